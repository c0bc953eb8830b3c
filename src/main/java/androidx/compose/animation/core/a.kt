/*
 * Runs one of four frame callbacks chosen by kind, casting the captured first to fourth values on
 * every call. Kind 0 may write a changed value back into two states, kind 1 advances every child
 * of an InfiniteTransition for one frame time, and kinds 2 and 3 pass animated deltas to scrolling
 * code and call the scope's a() when that code's answers meet the stop checks. Values that must
 * last between frames live in Ref holders shared with the caller.
 */
package androidx.compose.animation.core

import androidx.compose.foundation.gestures.MouseWheelScrollableKt
import androidx.compose.foundation.gestures.MouseWheelScrollingLogic
import androidx.compose.foundation.gestures.NestedScrollScope
import androidx.compose.foundation.gestures.i
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SnapshotMutableStateImpl
import androidx.compose.runtime.State
import androidx.compose.runtime.collection.MutableVector
import androidx.compose.ui.geometry.Offset
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import org.readium.navigator.web.internals.gestures.DefaultFling2DBehavior
import org.readium.navigator.web.internals.gestures.Scroll2DScope

/**
 * Merged single-argument lambda; [kind] selects which body runs.
 */
class a : Function1<Any?, Any?> {
    /**
     * Picks the branch of invoke: 0, 1 and 2 have their own bodies, and any other value, including
     * the 3 set by the secondary constructor, runs the last branch.
     */
    val kind: Int
    val first: Any?
    val second: Any?
    val third: Any?
    val fourth: Any?

    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, kind: Int) { this.kind = kind; this.first = first; this.second = second; this.third = third; this.fourth = fourth }

    /**
     * Always selects kind 3, so instances built here run the else branch of invoke.
     */
    constructor(
        first: Ref.LongRef,
        second: Scroll2DScope,
        third: Ref.LongRef,
        fourth: Ref.BooleanRef,
        behavior: DefaultFling2DBehavior
    ) { kind = 3; this.first = first; this.second = second; this.third = third; this.fourth = fourth }

    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val animation = first as Animatable<*, *>
                val animationState = second as AnimationState<*, *>
                val finishedListener = third as Function1<Any?, *>?
                val endReason = fourth as Ref.BooleanRef
                val scope = p1 as AnimationScope<*, *>

                val internalState = animation.c
                SuspendAnimationKt.k(scope, internalState)
                val valueState = scope.e as SnapshotMutableStateImpl<Any?>
                val clampedValue = Animatable.a(animation, valueState.value)

                // If Animatable.a gives a value other than the scope's value, that value goes into
                // both the animatable's state and the caller's state, then the listener runs,
                // scope.a() is called and the shared flag is set. Otherwise only the listener
                // runs, so it is called once per invoke either way.
                if (clampedValue != valueState.value) {
                    (internalState.d as SnapshotMutableStateImpl<Any?>).setValue(clampedValue)
                    (animationState.d as SnapshotMutableStateImpl<Any?>).setValue(clampedValue)
                    finishedListener?.invoke(animation as Any)
                    scope.a()
                    endReason.element = true
                } else {
                    finishedListener?.invoke(animation as Any)
                }
            }
            1 -> {
                // p1 is the frame time. When the state in first holds a non-null State, that
                // State's value is used as the play time instead.
                val durationScale = p1 as Long
                val transitionTime = first as MutableState<*>
                val toolingOverride = transitionTime.value as State<*>?
                val playTimeNanos: Long =
                    if (toolingOverride != null) (toolingOverride.value as Number).toLong() else durationScale
                val transition: InfiniteTransition = second as InfiniteTransition
                val playTimeScaleRef: Ref.FloatRef = third as Ref.FloatRef
                val scope: CoroutineScope = fourth as CoroutineScope
                val animations: MutableVector<*> = transition.a

                // Long.MIN_VALUE in transition.c means no start frame is recorded yet. On that
                // frame, or when the scale from SuspendAnimationKt.j differs from the one kept in
                // third, the start moves to this frame, every child gets X = true, and the new
                // scale is stored.
                if (transition.c == Long.MIN_VALUE || playTimeScaleRef.element != SuspendAnimationKt.j(scope.coroutineContext)) {
                    transition.c = durationScale
                    val content = animations.c
                    val size = animations.e
                    for (i in 0 until size) {
                        val animation = content[i] as InfiniteTransition.TransitionAnimationState<*, *>
                        animation.X = true
                    }
                    playTimeScaleRef.element = SuspendAnimationKt.j(scope.coroutineContext)
                }

                val durationScale2: Float = playTimeScaleRef.element

                if (durationScale2 == 0f) {
                    // infinite transition is paused if coroutine has zero durationScale
                    val content = animations.c
                    val size = animations.e
                    for (i in 0 until size) {
                        val animation = content[i] as InfiniteTransition.TransitionAnimationState<*, *>
                        val value = animation.x.c
                        (animation.q as SnapshotMutableStateImpl<Any?>).setValue(value)
                        animation.X = true
                    }
                } else {
                    // Elapsed time is divided by the scale and truncated. Start 1000 and play time
                    // 3000 give 1000 at scale 2 and 4000 at scale 0.5.
                    val playTime = ((playTimeNanos - transition.c) / durationScale2).toLong()
                    var allFinished = true
                    val content = animations.c
                    val size = animations.e
                    for (i in 0 until size) {
                        val animation = content[i] as InfiniteTransition.TransitionAnimationState<*, *>
                        if (!animation.y) {
                            (animation.`this$0`.b as SnapshotMutableStateImpl<Any?>).setValue(false)

                            // A child flagged by X takes the current play time as its own start Y,
                            // so its first updated frame uses local time 0. With playTime 1000 the
                            // local time is 0, and a next playTime of 1500 gives 500.
                            if (animation.X) {
                                animation.X = false
                                animation.Y = playTime
                            }
                            val playTime2 = playTime - animation.Y
                            val typedValue = animation.x.f(playTime2)
                            (animation.q as SnapshotMutableStateImpl<Any?>).setValue(typedValue)
                            animation.y = animation.x.c(playTime2)
                        }

                        // transition.d ends up true while any child's y is false. It becomes false
                        // once all are true, or when there are no children.
                        if (!animation.y) allFinished = false
                    }

                    (transition.d as SnapshotMutableStateImpl<Any?>).setValue(!allFinished)
                }
            }
            2 -> {
                val mappedDelta = p1 as AnimationScope<*, *>
                val currentDelta = ((mappedDelta.e as SnapshotMutableStateImpl<*>).value as Number).toFloat()

                val delta = currentDelta - (first as Ref.FloatRef).element
                // When MouseWheelScrollableKt.a(delta) is false, the delta goes to second.c with
                // the scope in third. If the part it did not take also fails that check, scope.a()
                // is called and the lambda returns before the fourth check.
                if (!MouseWheelScrollableKt.a(delta)) {
                    val consumed = (second as MouseWheelScrollingLogic).c(third as NestedScrollScope, delta)
                    val notConsumed = delta - consumed

                    if (!MouseWheelScrollableKt.a(notConsumed)) {
                        mappedDelta.a()
                        return Unit
                    } else {
                        val mutableValue = (first as Ref.FloatRef)
                        mutableValue.element += delta
                    }
                }

                if ((fourth as i).invoke((first as Ref.FloatRef).element) as Boolean) {
                    mappedDelta.a()
                }
            }
            else -> {
                val animationScope = p1 as AnimationScope<*, *>
                val currentAnimationValue = (animationScope.e as SnapshotMutableStateImpl<*>).value as Offset

                val delta = Offset.e(currentAnimationValue.a, (first as Ref.LongRef).element)
                val consumed = (second as Scroll2DScope).a(delta)

                (first as Ref.LongRef).element = ((animationScope.e as SnapshotMutableStateImpl<*>).value as Offset).a
                (third as Ref.LongRef).element = (animationScope.b() as Offset).a

                // x is packed in the high 32 bits, y in the low 32 bits
                val deltaX = Float.fromBits((delta shr 32).toInt())
                val deltaY = Float.fromBits((delta and 0xffffffffL).toInt())
                // An axis freezes when its delta is at most 0.5 in size or when the consumed part
                // differs from it by more than 0.5. For example, deltaX 10 with 3 consumed
                // freezes, and 10 with 10 consumed does not.
                val isHorizontalFreezingAnimation =
                    abs(deltaX) <= 0.5f || abs(deltaX - Float.fromBits((consumed shr 32).toInt())) > 0.5f
                val isVerticalFreezingAnimation =
                    abs(deltaY) <= 0.5f ||
                            abs(deltaY - Float.fromBits((consumed and 0xffffffffL).toInt())) > 0.5f

                // Because fourth is set true only after this check, a call that finds it false
                // cannot call scope.a(). After that, both axes must freeze in the same frame.
                if ((fourth as Ref.BooleanRef).element && isHorizontalFreezingAnimation && isVerticalFreezingAnimation)
                    animationScope.a()

                (fourth as Ref.BooleanRef).element = true
            }
        }
        return Unit
    }
}
