/*
 * Returns the current value of one of two state holders on a SingleSpreadState: kind 0 reads e,
 * and any other kind reads f.
 */
package org.readium.navigator.web.fixedlayout.spread;

import kotlin.jvm.functions.Function0;

public final class h implements Function0 {
    public final int c;
    public final SingleSpreadState d;

    public h(SingleSpreadState singleSpreadState, int kind) {
        this.c = kind;
        this.d = singleSpreadState;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        Object value;
        switch (this.c) {
            case 0:
                // The value is read on every call rather than captured once, so each invoke
                // returns what the holder contains at that moment.
                value = this.d.e.getValue();
                break;
            default:
                value = this.d.f.getValue();
                break;
        }
        return value;
    }
}
