/*
 * Returns the current value of one of two state holders on a DoubleSpreadState: kind 0 reads g,
 * and any other kind reads h.
 */
package org.readium.navigator.web.fixedlayout.spread;

import kotlin.jvm.functions.Function0;

public final class g implements Function0 {
    public final int c;
    public final DoubleSpreadState d;

    public g(DoubleSpreadState doubleSpreadState, int kind) {
        this.c = kind;
        this.d = doubleSpreadState;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        Object value;
        switch (this.c) {
            case 0:
                // The value is read on every call rather than captured once, so each invoke
                // returns what the holder contains at that moment.
                value = this.d.g.getValue();
                break;
            default:
                value = this.d.h.getValue();
                break;
        }
        return value;
    }
}
