/*
 * Runnable that applies one of four static actions to a stored target, and the target's required
 * type depends on the kind: 1 an adapter, 2 a Callable, 3 a Closeable, anything else a Future.
 */
package com.google.common.util.concurrent;

import java.io.Closeable;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public final class c implements Runnable {
    // Selects which action is run on the target.
    public final int a;
    public final Object b;

    public c(Object target, int kind) {
        this.a = kind;
        this.b = target;
    }

    @Override
    public final void run() {
        int kind = this.a;
        Object target = this.b;
        switch (kind) {
            case 1:
                JdkFutureAdapters.ListenableFutureAdapter.b((JdkFutureAdapters.ListenableFutureAdapter) target);
                return;
            case 2:
                WrappingExecutorService.a((Callable) target);
                return;
            case 3:
                ClosingFuture.a((Closeable) target);
                return;
            // Kind 0 and any value outside 1 to 3 land here, so the target must then be a Future.
            default:
                Futures.a((Future) target);
                return;
        }
    }
}
