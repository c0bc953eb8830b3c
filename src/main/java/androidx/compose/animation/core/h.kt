package androidx.compose.animation.core

import kotlin.jvm.internal.Ref

/**
 * Runs [SuspendAnimationKt.i] on the scope held by [holder], which must already be set.
 */
class h(
    val holder: Ref.ObjectRef<AnimationScope<Any?, AnimationVector>?>,
    val target: Float,
    val animation: Animation<Any?, AnimationVector>,
    val state: AnimationState<Any?, AnimationVector>,
    val callback: Function1<*, *>
) : Function1<Long, Unit> {
    /**
     * The !! throws NullPointerException if holder has not been set before this frame.
     */
    override fun invoke(frameTime: Long) {
        SuspendAnimationKt.i(
            holder.element!!,
            frameTime,
            target,
            animation,
            state,
            callback as Function1<Any?, Any?>
        )
    }
}
