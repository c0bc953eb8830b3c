/*
 * Creates a decoration API from the captured web view and decoration templates and stores it in
 * the captured MutableState. The kind code picks the double-spread, single-spread or reflowable
 * variant.
 */
package org.readium.navigator.web.fixedlayout.spread;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.readium.navigator.web.common.WebDecorationTemplates;
import org.readium.navigator.web.internals.webapi.FixedDoubleDecorationApi;
import org.readium.navigator.web.internals.webapi.FixedSingleDecorationApi;
import org.readium.navigator.web.internals.webapi.ReflowableDecorationApi;
import org.readium.navigator.web.internals.webview.RelaxedWebView;

public final class e implements Function0 {
    public final int c;
    public final RelaxedWebView d;
    public final WebDecorationTemplates e;
    public final MutableState q;

    public e(RelaxedWebView relaxedWebView, WebDecorationTemplates webDecorationTemplates, MutableState mutableState, int kind) {
        this.c = kind;
        this.d = relaxedWebView;
        this.e = webDecorationTemplates;
        this.q = mutableState;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Kind 0 gives a FixedDoubleDecorationApi, kind 1 a FixedSingleDecorationApi, and any
        // other kind, including negatives, a ReflowableDecorationApi. All three are built from the
        // same web view and templates pair. A new instance is made on every call, so each invoke
        // replaces the state's value with a new object, even when the inputs have not changed.
        switch (this.c) {
            case 0:
                FixedDoubleDecorationApi doubleDecorationApi = new FixedDoubleDecorationApi(this.d, this.e);
                this.q.setValue(doubleDecorationApi);
                break;
            case 1:
                FixedSingleDecorationApi singleDecorationApi = new FixedSingleDecorationApi(this.d, this.e);
                this.q.setValue(singleDecorationApi);
                break;
            default:
                ReflowableDecorationApi reflowableDecorationApi = new ReflowableDecorationApi(this.d, this.e);
                this.q.setValue(reflowableDecorationApi);
                break;
        }
        return Unit.INSTANCE;
    }
}
