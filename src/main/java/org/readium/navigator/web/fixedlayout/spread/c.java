/*
 * Builds one web API wrapper around the captured RelaxedWebView and publishes it through the
 * captured MutableState. The kind picks the wrapper type. Each invoke creates a fresh wrapper, so
 * calling it twice puts a new object into the state the second time.
 */
package org.readium.navigator.web.fixedlayout.spread;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.readium.navigator.web.internals.webapi.FixedDoubleAreaApi;
import org.readium.navigator.web.internals.webapi.FixedSingleAreaApi;
import org.readium.navigator.web.internals.webapi.ReadiumCssApi;
import org.readium.navigator.web.internals.webapi.ReflowableMoveApi;
import org.readium.navigator.web.internals.webview.RelaxedWebView;

public final class c implements Function0 {
    public final int c;
    public final RelaxedWebView d;
    public final MutableState e;

    public c(RelaxedWebView relaxedWebView, MutableState mutableState, int kind) {
        this.c = kind;
        this.d = relaxedWebView;
        this.e = mutableState;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Kind 0 builds a FixedDoubleAreaApi, kind 1 a FixedSingleAreaApi and kind 2 a
        // ReadiumCssApi. Any other kind, including negatives, builds a ReflowableMoveApi. The
        // state is untyped here, so code reading it must expect the wrapper that matches the kind
        // given at construction.
        switch (this.c) {
            case 0:
                FixedDoubleAreaApi doubleAreaApi = new FixedDoubleAreaApi(this.d);
                this.e.setValue(doubleAreaApi);
                break;
            case 1:
                FixedSingleAreaApi singleAreaApi = new FixedSingleAreaApi(this.d);
                this.e.setValue(singleAreaApi);
                break;
            case 2:
                ReadiumCssApi cssApi = new ReadiumCssApi(this.d);
                this.e.setValue(cssApi);
                break;
            default:
                ReflowableMoveApi moveApi = new ReflowableMoveApi(this.d);
                this.e.setValue(moveApi);
                break;
        }
        return Unit.INSTANCE;
    }
}
