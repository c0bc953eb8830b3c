/*
 * Combines three lambdas in one class, chosen by switch. Index 0 launches a coroutine that shows
 * or dismisses a tooltip as focus changes. Index 1 builds a shape's outline in a draw cache and
 * registers a draw-behind step. Any other index draws that outline filled with a ColorProducer's
 * colour. Branch 1 creates an index-2 instance of this class as its draw block, passing the
 * outline as target and the colour producer as argument.
 */
package androidx.compose.material3.internal

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TooltipState
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.graphics.ColorProducer
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.DrawScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
public class KeyboardShapeLambda(
    @JvmField val `switch`: Int,
    @JvmField val target: Any,
    @JvmField val argument: Any
) : Function1<Any?, Any?> {

    override operator fun invoke(p1: Any?): Any? {
        val argument = this.argument
        val target = this.target
        return when (`switch`) {
            0 -> {
                val coroutineScope = target as CoroutineScope
                val tooltipState = argument as TooltipState
                val focusState = p1 as FocusState
                // launch returns at once, so invoke returns Unit before the tooltip state changes.
                // Show or dismiss runs later in the scope.
                coroutineScope.launch {
                    if (focusState.isFocused) {
                        tooltipState.show()
                    } else {
                        tooltipState.dismiss()
                    }
                }
                Unit
            }
            1 -> {
                val shape = target as Shape
                val scope = p1 as CacheDrawScope
                // The outline is built once per cache pass. The value of scope.onDrawBehind is
                // what this branch returns.
                val outline = shape.createOutline(scope.size, scope.layoutDirection, scope)
                // Draw the outline behind the content, filled with the colour producer
                scope.onDrawBehind(KeyboardShapeLambda(2, outline, argument) as DrawScope.() -> Unit)
            }
            else -> {
                val outline = target as Outline
                val scope = p1 as DrawScope
                // The colour is read on every draw, not when the outline is cached, so a colour
                // change shows without rebuilding the outline.
                scope.drawOutline(outline, (argument as ColorProducer).invoke())
                Unit
            }
        }
    }
}
