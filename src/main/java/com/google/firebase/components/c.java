/*
 * Runnable that holds a kind and two arguments and on run passes them to a static helper: kinds 0
 * and 1 go to ComponentRuntime with an OptionalProvider or a LazySet plus a Provider, any other
 * kind to EventBus with a map entry and an Event.
 */
package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.inject.Provider;

import java.util.Map;

public final class c implements Runnable {
    // Selects which action is run on the two arguments.
    public final int a;
    public final Object c;
    public final Object b;

    public c(int kind, Object target, Object argument) {
        this.a = kind;
        this.c = target;
        this.b = argument;
    }

    @Override
    public final void run() {
        int kind = this.a;
        Object argument = this.b;
        Object target = this.c;
        switch (kind) {
            case 0:
                ComponentRuntime.d((OptionalProvider) target, (Provider) argument);
                return;
            case 1:
                ComponentRuntime.c((LazySet) target, (Provider) argument);
                return;
            default:
                EventBus.a((Map.Entry) target, (Event) argument);
                return;
        }
    }
}
