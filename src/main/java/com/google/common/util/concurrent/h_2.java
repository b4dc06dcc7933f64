/*
 * Runnable that stores a kind and two arguments and on run passes them to a static helper: kind 0
 * to AggregateFuture with an ImmutableCollection, any other kind to Callables with a Supplier and
 * a Runnable.
 */
package com.google.common.util.concurrent;

import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableCollection;

public final class h_2 implements Runnable {
    // Selects which action is run on the two arguments.
    public final int a;
    public final Object b;
    public final Object c;

    public h_2(int kind, Object first, Object second) {
        this.a = kind;
        this.b = first;
        this.c = second;
    }

    @Override
    public final void run() {
        int kind = this.a;
        Object second = this.c;
        Object first = this.b;
        switch (kind) {
            case 0:
                AggregateFuture.x((AggregateFuture) first, (ImmutableCollection) second);
                return;
            default:
                Callables.b((Supplier) first, (Runnable) second);
                return;
        }
    }
}
