/*
 * Draws the graphics layer cached in cacheOwner.a into the scope that invoke receives. A selector
 * of 0 expects a ContentDrawScope, and any other selector expects a DrawScope.
 */
package androidx.compose.foundation.draganddrop

import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.layer.drawLayer

class a(
    val cacheOwner: CacheDrawScopeDragShadowCallback,
    val selector: Int
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (selector) {
            0 -> {
                val contentDrawScope = p1 as ContentDrawScope
                val layer = cacheOwner.a!!
                contentDrawScope.drawLayer(layer)
            }

            else -> {
                val drawScope = p1 as DrawScope
                // Selector 0 reads the same field with !!, so when no layer is cached it fails
                // with NullPointerException rather than with this message.
                val layer = cacheOwner.a
                    ?: throw IllegalArgumentException(
                        "No cached drag shadow. Check if the drag source node was rendered first"
                    )

                drawScope.drawLayer(layer)
            }
        }
    }
}
