/*
 * Holds a kind code, a graph and one fixed element, and as a Function passes that element plus
 * each input to a static helper of ImmutableNetwork or ImmutableValueGraph, picked by the kind on
 * every call.
 */
package com.google.common.graph;

import com.google.common.base.Function;

public final class e implements Function {
    // Selects whether the network or the value graph variant is applied.
    public final int a;
    public final Object c;
    public final Object b;

    public e(int kind, Object graph, Object element) {
        this.a = kind;
        this.c = graph;
        this.b = element;
    }

    @Override
    public final Object apply(Object input) {
        int kind = this.a;
        Object element = this.b;
        Object graph = this.c;
        switch (kind) {
            case 0:
                return ImmutableNetwork.b((Network) graph, element, input);
            // Any kind but 0 casts the stored graph to ValueGraph, so for those kinds it must be
            // one or the cast throws ClassCastException.
            default:
                return ImmutableValueGraph.e((ValueGraph) graph, element, input);
        }
    }
}
