/*
 * Sets up horizontal scrolling for a spread web view in two steps chosen by the kind. Kind 0
 * requests a layout and registers a kind-1 copy of itself as the view's next-layout listener. That
 * copy builds a WebViewScrollController from the view, calls f on it with the ratio and direction,
 * stores it in the spread scroll state and finally sets the captured flag state to false.
 */
package org.readium.navigator.web.fixedlayout.spread;

import androidx.compose.foundation.gestures.Orientation;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotMutableStateImpl;
import androidx.compose.ui.unit.LayoutDirection;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.readium.navigator.web.internals.webview.RelaxedWebView;
import org.readium.navigator.web.internals.webview.WebViewScrollController;

public final class k implements Function0 {
    public final int c;
    public final RelaxedWebView d;
    public final double e;
    public final LayoutDirection q;
    public final SpreadScrollState s;
    public final MutableState x;

    public k(RelaxedWebView relaxedWebView, double ratio, LayoutDirection layoutDirection, SpreadScrollState spreadScrollState, MutableState mutableState, int kind) {
        this.c = kind;
        this.d = relaxedWebView;
        this.e = ratio;
        this.q = layoutDirection;
        this.s = spreadScrollState;
        this.x = mutableState;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.c) {
            case 0:
                RelaxedWebView view = this.d;
                // The layout is requested before the listener is attached, so a pass is already
                // pending when the listener is registered. Creating the controller is put off
                // until the view has gone through that pass.
                view.requestLayout();
                // Once the next layout pass is done, set up the scroll controller.
                view.setNextLayoutListener(new k(view, this.e, this.q, this.s, this.x, 1));
                break;
            default:
                WebViewScrollController controller = new WebViewScrollController(this.d);
                // f gets the ratio, true, horizontal orientation and the layout direction before
                // the controller is published, so readers of the scroll state only see it after
                // this call.
                controller.f(this.e, true, Orientation.Horizontal, this.q);
                ((SnapshotMutableStateImpl) this.s.a).setValue(controller);
                // The flag is cleared last, only after the controller has been stored.
                this.x.setValue(Boolean.FALSE);
                break;
        }
        return Unit.INSTANCE;
    }
}
