/*
 * Supplier that passes its stored service, cast to ServiceDelegate, to a static helper on every
 * get call.
 */
package com.google.common.util.concurrent;

import com.google.common.base.Supplier;

public final class b_2 implements Supplier {
    public final AbstractService a;

    public b_2(AbstractService service) {
        this.a = service;
    }

    @Override
    public final Object get() {
        return AbstractScheduledService.ServiceDelegate.i((AbstractScheduledService.ServiceDelegate) this.a);
    }
}
