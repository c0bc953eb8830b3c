/*
 * Forwards each drag update to the scope's a and then stores value in offsetRef, so the shared
 * FloatRef holds the latest value after every call.
 */
package androidx.compose.material3.internal

import kotlin.jvm.internal.Ref

public class AnchoredDragUpdater(
    @JvmField val anchoredDragScope: AnchoredDragScope,
    @JvmField val offsetRef: Ref.FloatRef
) : Function2<Float, Float, Unit> {
    public override operator fun invoke(value: Float, currentOffset: Float) {
        this.anchoredDragScope.a(value, currentOffset)
        this.offsetRef.element = value
    }
}
