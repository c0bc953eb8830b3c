/*
 * Replays a call to FixedWebRenditionKt.a. Every argument is captured at construction. Each time
 * the function is invoked with a Composer and an int, it calls the composable again with those
 * same values.
 */
package org.readium.navigator.web.fixedlayout;

import android.view.ActionMode;

import androidx.compose.foundation.layout.WindowInsets;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.readium.navigator.common.DecorationListener;
import org.readium.navigator.common.HyperlinkListener;
import org.readium.navigator.common.InputListener;

public final class d implements Function2 {
    public final FixedWebRenditionState c;
    public final Modifier d;
    public final long e;
    public final WindowInsets q;
    public final InputListener s;
    public final HyperlinkListener x;
    public final DecorationListener y;
    public final ActionMode.Callback X;

    public d(FixedWebRenditionState fixedWebRenditionState, Modifier modifier, long paddingHorizontal, WindowInsets windowInsets, InputListener inputListener, HyperlinkListener hyperlinkListener, DecorationListener decorationListener, ActionMode.Callback callback, int changed) {
        this.c = fixedWebRenditionState;
        this.d = modifier;
        this.e = paddingHorizontal;
        this.q = windowInsets;
        this.s = inputListener;
        this.x = hyperlinkListener;
        this.y = decorationListener;
        this.X = callback;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Number) obj2).intValue();
        // The flags are built from the constant 1572913 through updateChangedFlags. The second
        // invoke argument is only unboxed, so its value does not change the call, and a non-Number
        // argument throws ClassCastException.
        int changed = RecomposeScopeImplKt.updateChangedFlags(1572913);
        // Every call reuses the same captured state, modifier, padding, insets and listeners.
        // Running with different values needs a new instance.
        FixedWebRenditionKt.a(this.c, this.d, this.e, this.q, this.s, this.x, this.y, this.X, composer, changed);
        return Unit.INSTANCE;
    }
}
