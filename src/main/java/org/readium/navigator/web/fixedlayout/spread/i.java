/*
 * Re-runs SpreadWebViewKt.a with the arguments captured at construction whenever it is invoked
 * with a Composer. It keeps both the changed and defaults ints from construction and forwards them
 * on every call, instead of using a fixed constant.
 */
package org.readium.navigator.web.fixedlayout.spread;

import android.view.ActionMode;

import androidx.compose.foundation.pager.PagerState;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.unit.LayoutDirection;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;

import org.readium.navigator.web.internals.server.WebViewClient;
import org.readium.navigator.web.internals.webview.WebViewState;

public final class i implements Function2 {
    public final PagerState c;
    public final int d;
    public final WebViewState e;
    public final SpreadScrollState q;
    public final LayoutDirection s;
    public final double x;
    public final WebViewClient y;
    public final Function1 X;
    public final Function2 Y;
    public final long Z;
    public final ActionMode.Callback m1;
    public final Function4 n1;
    public final int o1;
    public final int p1;

    public i(PagerState pagerState, int index, WebViewState webViewState, SpreadScrollState spreadScrollState, LayoutDirection layoutDirection, double ratio, WebViewClient webViewClient, Function1 onPageLoaded, Function2 onInteraction, long paddingHorizontal, ActionMode.Callback callback, Function4 content, int changed, int defaults) {
        this.c = pagerState;
        this.d = index;
        this.e = webViewState;
        this.q = spreadScrollState;
        this.s = layoutDirection;
        this.x = ratio;
        this.y = webViewClient;
        this.X = onPageLoaded;
        this.Y = onInteraction;
        this.Z = paddingHorizontal;
        this.m1 = callback;
        this.n1 = content;
        // o1 and p1 hold the changed and defaults ints exactly as the caller passed them. Both go
        // through updateChangedFlags on each invoke.
        this.o1 = changed;
        this.p1 = defaults;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Number) obj2).intValue();
        // OR-ing 1 sets the lowest bit before the update; for example, a stored 16 becomes 17. The
        // defaults value is passed through without the OR.
        int changed = RecomposeScopeImplKt.updateChangedFlags(this.o1 | 1);
        int defaults = RecomposeScopeImplKt.updateChangedFlags(this.p1);
        // The argument order must match SpreadWebViewKt.a exactly: fields c through n1 in
        // constructor order, then the composer and the two flag ints. The second invoke argument
        // is only unboxed, so it has no effect on the call.
        SpreadWebViewKt.a(this.c, this.d, this.e, this.q, this.s, this.x, this.y, this.X, this.Y, this.Z, this.m1, this.n1, composer, changed, defaults);
        return Unit.INSTANCE;
    }
}
