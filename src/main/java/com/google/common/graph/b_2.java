/*
 * Wraps a Network and a kind code as a Guava Function, so one class can stand in for several
 * per-element mappings; apply reads the kind on every call and passes the input on to the selected
 * call.
 */
package com.google.common.graph;

import com.google.common.base.Function;

public final class b_2 implements Function {
    // Selects which network function is applied.
    public final int a;
    public final Network b;

    public b_2(Network network, int kind) {
        this.a = kind;
        this.b = network;
    }

    @Override
    public final Object apply(Object input) {
        int kind = this.a;
        Network network = this.b;
        switch (kind) {
            case 0:
                return network.incidentNodes(input);
            case 1:
                return ImmutableNetwork.d(network, input);
            // Every kind other than 0 and 1 ends up here, negative values included.
            default:
                return ImmutableNetwork.c(network, input);
        }
    }
}
