/*
 * For a given frame time, builds an AnimationScope that carries that time in both of its time
 * positions and passes the scope to SuspendAnimationKt.i. Only after i returns is the scope stored
 * in result, so result stays unchanged if i throws.
 */
package androidx.compose.animation.core

import kotlin.jvm.internal.Ref

/**
 * Builds an [AnimationScope] starting at the given time, runs [SuspendAnimationKt.i] on it
 * and then stores it in [result].
 */
class f(
    val result: Ref.ObjectRef<AnimationScope<Any?, AnimationVector>>,
    val value: Any?,
    val animation: Animation<Any?, AnimationVector>,
    val vector: AnimationVector,
    val state: AnimationState<Any?, AnimationVector>,
    val initialValue: Float,
    val callback: Function1<*, *>
) : Function1<Long, Unit> {
    override fun invoke(frameTime: Long) {
        val scope = AnimationScope(
            value,
            animation.e() as TwoWayConverter<Any?, AnimationVector>,
            vector,
            frameTime,
            animation.g(),
            frameTime,
            g(1, state)
        )

        SuspendAnimationKt.i(
            scope,
            frameTime,
            initialValue,
            animation,
            state,
            callback as Function1<Any?, Any?>
        )
        result.element = scope
    }
}
