/*
 * Supplier used as a lock factory: each get with kind 0, 1 or 2 builds a new lock object, while
 * any other kind returns whatever Striped.b gives.
 */
package com.google.common.util.concurrent;

import com.google.common.base.Supplier;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class p_2 implements Supplier {
    // Selects which kind of lock is created.
    public final int a;

    public p_2(int kind) {
        this.a = kind;
    }

    @Override
    public final Object get() {
        int kind = this.a;
        if (kind == 0) {
            return new Striped.WeakSafeReadWriteLock();
        }
        if (kind == 1) {
            return new Striped.PaddedLock(false);
        }
        // The checks run in order, so only kind 2 reaches the plain ReentrantReadWriteLock below.
        if (kind != 2) {
            return Striped.b();
        }
        return new ReentrantReadWriteLock();
    }
}
