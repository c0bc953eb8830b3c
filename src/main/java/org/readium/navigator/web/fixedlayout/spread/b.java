/*
 * Re-invokes one of two spread composables with a fixed set of captured arguments. Kind 0 calls
 * DoubleViewportSpreadKt.a with a DoubleSpreadState, and any other kind calls
 * SingleViewportSpreadKt.a with a SingleSpreadState. Both take the same thirteen arguments in the
 * same order and differ only in the spread state's type.
 */
package org.readium.navigator.web.fixedlayout.spread;

import android.view.ActionMode;

import androidx.compose.foundation.pager.PagerState;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.unit.LayoutDirection;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.readium.navigator.web.common.WebDecorationTemplates;

public final class b implements Function2 {
    public final int c;
    public final PagerState d;
    public final SpreadScrollState e;
    public final double q;
    public final LayoutDirection s;
    public final Function1 x;
    public final Function2 y;
    public final Function1 X;
    public final ActionMode.Callback Y;
    /**
     * Held as Object because its real type depends on the kind. The kind and the stored state must
     * agree, or the cast in invoke throws ClassCastException.
     */
    public final Object p1;
    public final long Z;
    public final WebDecorationTemplates m1;
    public final Map n1;
    public final Function1 o1;

    /**
     * The kind is the last constructor argument and picks the branch in invoke. The changed
     * argument does not reach invoke, which always builds its flags from 1.
     */
    public b(PagerState pagerState, SpreadScrollState spreadScrollState, double ratio, LayoutDirection layoutDirection, Function1 onSelectionChange, Function2 content, Function1 onNavigate, ActionMode.Callback callback, Object spreadState, long paddingHorizontal, WebDecorationTemplates webDecorationTemplates, Map map, Function1 onDecorationActivated, int changed, int kind) {
        this.c = kind;
        this.d = pagerState;
        this.e = spreadScrollState;
        this.q = ratio;
        this.s = layoutDirection;
        this.x = onSelectionChange;
        this.y = content;
        this.X = onNavigate;
        this.Y = callback;
        this.p1 = spreadState;
        this.Z = paddingHorizontal;
        this.m1 = webDecorationTemplates;
        this.n1 = map;
        this.o1 = onDecorationActivated;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        // Any kind other than 0, including negatives, takes the single-spread branch.
        switch (this.c) {
            case 0: {
                DoubleSpreadState spreadState = (DoubleSpreadState) this.p1;
                Composer composer = (Composer) obj;
                ((Number) obj2).intValue();
                // The flags come from the constant 1 through updateChangedFlags. The int that
                // invoke receives is only unboxed, so a non-Number argument throws
                // ClassCastException.
                int changed = RecomposeScopeImplKt.updateChangedFlags(1);
                DoubleViewportSpreadKt.a(this.d, this.e, this.q, this.s, this.x, this.y, this.X, this.Y, spreadState, this.Z, this.m1, this.n1, this.o1, composer, changed);
                break;
            }
            default: {
                SingleSpreadState spreadState = (SingleSpreadState) this.p1;
                Composer composer = (Composer) obj;
                ((Number) obj2).intValue();
                int changed = RecomposeScopeImplKt.updateChangedFlags(1);
                // Apart from the state type, this call matches the double branch. A change to
                // either composable's parameter list must be mirrored in both branches.
                SingleViewportSpreadKt.a(this.d, this.e, this.q, this.s, this.x, this.y, this.X, this.Y, spreadState, this.Z, this.m1, this.n1, this.o1, composer, changed);
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
