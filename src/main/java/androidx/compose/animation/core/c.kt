/*
 * Runs one of eleven two-argument callbacks chosen by kind, casting target and both arguments to
 * the types each branch expects. Most branches forward to a single call: an alignment offset, a
 * flow-collector or future helper, a URL callback, a tap event, or a Composer-driven body. Kinds 1
 * and 2 return an IntOffset, and kinds 4 to 6 return the helper's result. The rest return Unit.
 */
package androidx.compose.animation.core

import android.graphics.PointF
import android.graphics.RectF
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.RecomposeScopeImplKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.RectHelper_androidKt
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.text.TextInclusionStrategy
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.internal.SafeCollector
import kotlinx.coroutines.flow.internal.SafeCollector_commonKt
import kotlinx.coroutines.future.FutureKt
import org.readium.r2.navigator.image.ImageNavigatorFragment
import org.readium.r2.navigator.input.TapEvent
import org.readium.r2.shared.util.AbsoluteUrl
import org.readium.r2.testapp.utils.compose.ColorPickerKt

/**
 * Merged two-argument lambda; [kind] selects which body runs.
 */
class c(val target: Any?, val kind: Int) : Function2<Any?, Any?, Any?> {
    /**
     * The middle argument is dropped; only target and kind are kept.
     */
    constructor(target: Any?, ignored: Int, kind: Int) : this(target, kind)

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val a = p1
        val b = p2
        when (kind) {
            0 -> {
                val transition = target as InfiniteTransition
                val composer = a as Composer
                transition.a(RecomposeScopeImplKt.a(1), composer)
            }

            1 -> {
                val vertical = target as BiasAlignment.Vertical
                val contentIntSize = a as IntSize
                val layoutDirection = b as LayoutDirection
                // x is 0 in the high 32 bits. y is what vertical.a returns for 0 and the low 32
                // bits of the packed content size, masked so a negative y cannot set bits in x.
                val offset = IntOffset(
                    (0L shl 32) or (vertical.a(0, (contentIntSize.a and 0xFFFFFFFFL).toInt()).toLong() and 0xFFFFFFFFL)
                )
                return offset
            }

            2 -> {
                val target1 = target as Alignment
                val contentIntSize = a as IntSize
                val layoutDirection = b as LayoutDirection
                // target1.a receives a zero packed size, the content size and the layout
                // direction. Its packed result becomes the offset as is.
                val offset = IntOffset(
                    target1.a(0L, contentIntSize.a, layoutDirection)
                )
                return offset
            }

            3 -> {
                val lastPosition = target as Ref.LongRef
                val event = a as PointerInputChange
                val position = b as Offset
                event.a()
                // event.a() runs before the position is stored, and only the packed Offset value
                // is kept in the shared LongRef.
                lastPosition.element = position.a
            }

            4 -> {
                val strategy = target as TextInclusionStrategy
                return strategy.a(RectHelper_androidKt.e(a as RectF), RectHelper_androidKt.e(b as RectF))
            }

            5 -> {
                val collector = target as SafeCollector<Any?>
                val index = a as Int
                val element = b as CoroutineContext.Element?
                return SafeCollector_commonKt.a(collector, index, element)
            }

            6 -> {
                val future = target as CompletableDeferred<Any?>
                val v = a
                val t = b as Throwable?
                return FutureKt.c(future, v, t)
            }

            7 -> {
                val block = target as (AbsoluteUrl, String) -> Unit
                block(a as AbsoluteUrl, b as String)
            }

            8 -> {
                val f = target as ImageNavigatorFragment
                // The two Float arguments become the point of a TapEvent handed to p2.a on the
                // fragment.
                f.p2.a(TapEvent(PointF(a as Float, b as Float)))
            }

            9 -> {
                val text = target as String
                val composer = a as Composer
                val changed = b as Int
                // composer.o gets bit 0 of changed and whether its low two bits equal 2. For
                // example, changed 2 passes 0 and false, and changed 3 passes 1 and true. A true
                // result draws text through TextKt.b; otherwise composer.D() runs.
                if (composer.o(changed and 1, (changed and 3) != 2)) {
                    TextKt.b(text, null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
                } else {
                    composer.D()
                }
            }

            else -> {
                val onValueChange = target as Function1<Any?, Unit>
                val composer = a as Composer
                ColorPickerKt.b(onValueChange, composer, RecomposeScopeImplKt.a(1))
            }
        }
        return Unit
    }
}
