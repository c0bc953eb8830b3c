/*
 * Combines three lambdas in one class, chosen by switch. Index 0 registers a dispose callback that
 * forwards to tooltipState.onDispose. Index 1 sets r1 on a ParentSemanticsNode, runs its q1 on a
 * semantics receiver and calls W on the result of g. Any other index places a Placeable at the
 * origin.
 */
package androidx.compose.material3.internal

import androidx.compose.material3.TooltipState
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.node.DelegatableNodeKt
import androidx.compose.ui.node.TraversableNode
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

public class TooltipMultiLambda(
    @JvmField val obj: Any,
    @JvmField val `switch`: Int
) : Function1<Any?, Any?> {

    override operator fun invoke(p1: Any?): Any? {
        return when (`switch`) {
            0 -> {
                val tooltipState = this.obj as TooltipState
                val disposableEffectScope = p1 as DisposableEffectScope
                // The DisposableEffectResult from onDispose is what this branch returns.
                disposableEffectScope.onDispose { tooltipState.onDispose() }
            }
            1 -> {
                val receiver = this.obj as SemanticsPropertyReceiver
                // The node is cast on to ParentSemanticsNode, so any other node type throws
                // ClassCastException.
                val parentNode = p1 as TraversableNode as ParentSemanticsNode
                parentNode.r1 = true
                parentNode.q1.invoke(receiver)
                DelegatableNodeKt.g(parentNode).W()
                // This branch returns the Boolean false, while the other branches return Unit or
                // the dispose result.
                false
            }
            else -> {
                val placeable = this.obj as Placeable
                Placeable.PlacementScope.l(p1 as Placeable.PlacementScope, placeable, 0, 0)
                Unit
            }
        }
    }
}
