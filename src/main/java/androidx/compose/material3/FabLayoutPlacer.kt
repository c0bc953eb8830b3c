/*
 * Places a scaffold's parts in a measured area. The content and top bar go at the origin, and the
 * snackbar is centred between the two window insets and raised snackbarOffsetFromBottom from the
 * bottom. The bottom bar sits layoutHeight minus its d from the top, and the FAB is placed only
 * when fabPlacement is present.
 */
package androidx.compose.material3

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.SubcomposeMeasureScope

public class FabLayoutPlacer(
    @JvmField val contentPlaceable: Placeable,
    @JvmField val topBarPlaceable: Placeable,
    @JvmField val snackbarPlaceable: Placeable,
    @JvmField val layoutWidth: Int,
    @JvmField val contentWindowInsets: WindowInsets,
    @JvmField val measureScope: SubcomposeMeasureScope,
    @JvmField val layoutHeight: Int,
    @JvmField val snackbarOffsetFromBottom: Int,
    @JvmField val bottomBarPlaceable: Placeable,
    @JvmField val fabPlacement: FabPlacement?,
    @JvmField val fabPlaceable: Placeable,
    @JvmField val fabOffsetFromBottom: Int?,
) : Function1<Placeable.PlacementScope, Unit> {
    public override operator fun invoke(p1: Placeable.PlacementScope) {
        Placeable.PlacementScope.l(p1, this.contentPlaceable, 0, 0)
        p1.j(this.topBarPlaceable, 0, 0, 0.0f)
        // Example: with layoutWidth 400, snackbar c 300, inset d 20 and inset b 0, the result is
        // (20 + 100 - 0) / 2 = 60. Integer division truncates odd sums.
        val freeWidth = this.layoutWidth - this.snackbarPlaceable.c
        val layoutDirection = this.measureScope.layoutDirection
        // Centre the snackbar between the left and right insets
        val snackbarX = (this.contentWindowInsets.d(this.measureScope, layoutDirection) + freeWidth -
                this.contentWindowInsets.b(this.measureScope, this.measureScope.layoutDirection)) / 2
        p1.j(this.snackbarPlaceable, snackbarX, this.layoutHeight - this.snackbarOffsetFromBottom, 0.0f)
        p1.j(this.bottomBarPlaceable, 0, this.layoutHeight - this.bottomBarPlaceable.d, 0.0f)
        val placement = this.fabPlacement
        if (placement != null) {
            // Precondition: whenever fabPlacement is non-null, fabOffsetFromBottom must be
            // non-null too, or the !! throws NullPointerException. The x position is placement.a.
            p1.j(this.fabPlaceable, placement.a, this.layoutHeight - this.fabOffsetFromBottom!!, 0.0f)
        }
    }
}
