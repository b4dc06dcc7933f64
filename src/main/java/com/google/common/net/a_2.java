/*
 * Function that maps its input either by copying a Collection into an ImmutableMultiset (kind 0)
 * or by passing a String to a MediaType helper (any other kind).
 */
package com.google.common.net;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableMultiset;

import java.util.Collection;

public final class a_2 implements Function {
    // Selects which conversion is applied.
    public final int a;

    public a_2(int kind) {
        this.a = kind;
    }

    @Override
    public final Object apply(Object input) {
        switch (this.a) {
            case 0:
                return ImmutableMultiset.copyOf((Collection) input);
            default:
                return MediaType.a((String) input);
        }
    }
}
