/*
 * Packs a Float d, two captured values and a branch number c_2 into a one-argument callback.
 * Branch 0 advances an UpdatableAnimationState by one frame and reports how far its value moved.
 * Branch 1 turns each animation frame into a scroll step capped at d. Any other branch draws onto
 * a saved canvas, using d in the transform. Only the captured objects' mutable fields and the Ref
 * carry anything between calls.
 */
package androidx.compose.foundation.gestures

import androidx.compose.animation.core.AnimationScope
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.lazy.layout.LazyLayoutScrollScope
import androidx.compose.runtime.SnapshotMutableStateImpl
import androidx.compose.ui.graphics.BlendModeColorFilter
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import kotlin.jvm.internal.Ref
import kotlin.math.roundToLong

class o(
    @JvmField val d: Float,
    @JvmField val e: Any?,
    @JvmField val q: Any?,
    @JvmField val c_2: Int
) : Function1<Any?, Unit> {

    /**
     * Selects branch 0, placing f in d and the animation state and callback in e and q.
     */
    constructor(updatableAnimationState: UpdatableAnimationState, f: Float, function1: Function1<*, *>) : this(
        f, updatableAnimationState, function1, 0
    )

    override fun invoke(p1: Any?): Unit {
        when (this.c_2) {
            0 -> {
                val updatableAnimationState: UpdatableAnimationState =
                    e as UpdatableAnimationState
                val function1: Function1<Float, Unit> = q as Function1<Float, Unit>
                val frameTime: Long = p1 as Long
                // Long.MIN_VALUE marks that no frame has been seen yet, so the first frame becomes
                // the start time.
                if (updatableAnimationState.b == Long.MIN_VALUE) {
                    updatableAnimationState.b = frameTime
                }
                val value: Float = updatableAnimationState.e
                val valueVector: AnimationVector1D =
                    AnimationVector1D(value)
                val targetVector: AnimationVector1D =
                    UpdatableAnimationState.f
                // With d = 0, the time comes from a.c instead of a division by zero; otherwise
                // frames 16 apart with d = 2 give 8.
                val playTime: Long = if (d == 0.0f) {
                    updatableAnimationState.a.c(AnimationVector1D(value), targetVector, updatableAnimationState.c)
                } else {
                    ((frameTime - updatableAnimationState.b) / d).roundToLong()
                }
                val newValue: Float = (updatableAnimationState.a.g(playTime, valueVector, targetVector, updatableAnimationState.c) as AnimationVector1D).a
                // Field c is replaced only after a.g has already read its old value.
                updatableAnimationState.c = updatableAnimationState.a.f(playTime, valueVector, targetVector, updatableAnimationState.c) as AnimationVector1D
                updatableAnimationState.b = frameTime
                // The callback receives old value minus new value, so 10 followed by 6 gives 4.
                val delta: Float = updatableAnimationState.e - newValue
                updatableAnimationState.e = newValue
                function1.invoke(delta)
            }
            1 -> {
                val consumedRef: Ref.FloatRef = e as Ref.FloatRef
                val scrollScope: ScrollScope = q as LazyLayoutScrollScope
                val animationScope: AnimationScope<*, *> =
                    p1 as AnimationScope<*, *>
                var target: Float = 0.0f
                // Caps the animated value at d in d's direction: d = 100 turns 120 into 100 and
                // leaves 80 as 80, while d = 0 keeps the target at 0.
                if (d > 0.0f) {
                    val current: Float = ((animationScope.e as SnapshotMutableStateImpl<*>).value as Number).toFloat()
                    target = if (current > d) {
                        d
                    } else {
                        current
                    }
                } else {
                    if (d < 0.0f) {
                        val current: Float = ((animationScope.e as SnapshotMutableStateImpl<*>).value as Number).toFloat()
                        target = if (current < d) {
                            d
                        } else {
                            current
                        }
                    }
                }
                val step: Float = target - consumedRef.element
                // Stops the animation when the scroll scope's d returns something other than the
                // step asked for, or when the target was capped.
                if (step != scrollScope.d(step) || target != ((animationScope.e as SnapshotMutableStateImpl<*>).value as Number).toFloat()) {
                    animationScope.a()
                }
                // Records the requested step, not the amount scrollScope.d returned.
                consumedRef.element = consumedRef.element + step
            }
            else -> {
                val imageBitmap: ImageBitmap = e as ImageBitmap
                val colorFilter: BlendModeColorFilter = q as BlendModeColorFilter
                val contentDrawScope: ContentDrawScope = p1 as ContentDrawScope
                contentDrawScope.f2()
                val drawContext = contentDrawScope.K1()
                // The size is saved before the canvas state so that finally can restore both, even
                // if drawing throws.
                val previousSize: Long = drawContext.d()
                drawContext.a().m()
                try {
                    val transform = drawContext.a
                    transform.f(d, 0.0f)
                    transform.d(0L, 45.0f)
                    DrawScope.c0(contentDrawScope, imageBitmap, 0L, 0.0f, colorFilter, 0, 46)
                } finally {
                    // Restores the canvas and the size saved before the transform.
                    unnamed.DrawContextUtils.restoreDrawContext(drawContext, previousSize)
                }
            }
        }
        return Unit
    }
}
