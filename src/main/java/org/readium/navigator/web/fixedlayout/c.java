/*
 * A callback that stores the selection API it receives in the delegate's c structure. It uses the
 * index captured at construction as the key and then returns Unit.
 */
package org.readium.navigator.web.fixedlayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.readium.navigator.web.internals.webapi.FixedDoubleSelectionApi;
import org.readium.navigator.web.internals.webapi.FixedSingleSelectionApi;

public final class c implements Function1 {
    public final int c;
    public final FixedSelectionDelegate d;
    public final int e;

    public c(FixedSelectionDelegate fixedSelectionDelegate, int index, int kind) {
        this.c = kind;
        this.d = fixedSelectionDelegate;
        this.e = index;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        int index = this.e;
        // Kind 0 expects a FixedDoubleSelectionApi, and any other kind expects a
        // FixedSingleSelectionApi; a non-null argument of another type throws ClassCastException.
        // Both branches write into the same structure under the same captured index, so the kind
        // changes only the cast.
        switch (this.c) {
            case 0:
                FixedDoubleSelectionApi doubleApi = (FixedDoubleSelectionApi) obj;
                this.d.c.put(index, doubleApi);
                break;
            default:
                FixedSingleSelectionApi singleApi = (FixedSingleSelectionApi) obj;
                this.d.c.put(index, singleApi);
                break;
        }
        return Unit.INSTANCE;
    }
}
