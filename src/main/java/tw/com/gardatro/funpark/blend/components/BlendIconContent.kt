/*
 * Implements one two-argument function whose behavior is picked once by the index given at
 * construction, so a single class can serve many small content lambdas. Most indexes take a
 * Composer and an Int, test bits of that Int through composer.o, and then either show one filled
 * icon with a content description or call composer.D(). Index 8 shows nothing, 2 and 12 call
 * SFBlendPlayerContent and UserPreferencesContent, and 3 returns its SFBookMediaItem argument. The
 * download, share, edit, back, bookmark, menu, skip previous and skip next vectors are built from
 * path commands only when a shared top-level field reads null, then stored there so later calls
 * reuse them. The instance holds no state besides index.
 */
package tw.com.gardatro.funpark.blend.components

import androidx.compose.material.icons.filled.ArrowBackKt
import androidx.compose.material.icons.filled.BookmarkKt
import androidx.compose.material.icons.filled.DeleteKt
import androidx.compose.material.icons.filled.DownloadKt
import androidx.compose.material.icons.filled.EditKt
import androidx.compose.material.icons.filled.MenuKt
import androidx.compose.material.icons.filled.SettingsKt
import androidx.compose.material.icons.filled.ShareKt
import androidx.compose.material.icons.filled.SkipNextKt
import androidx.compose.material.icons.filled.SkipPreviousKt
import androidx.compose.material3.IconKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.RecomposeScopeImplKt
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.res.StringResources_androidKt
import androidx.compose.ui.unit.dp
import tw.com.gardatro.funpark.readium.reader.preferences.UserPreferencesKt
import tw.com.gardatro.funpark.utils.SFBookMediaItem

// Shared content lambdas (mostly icons) used by the blend screens; the index picks which one runs.
class BlendIconContent(val index: Int) : (Any?, Any?) -> Any {
    // The first argument is not used.
    @Suppress("UNUSED_PARAMETER")
    constructor(@Suppress("UNUSED_PARAMETER") seed: Int, index: Int) : this(index)

    /**
     * The types of p1 and p2 depend on the branch: index 3 expects an Int and an SFBookMediaItem,
     * and every other index expects a Composer and an Int. A null or wrongly typed argument makes
     * the cast in that branch throw.
     */
    override fun invoke(p1: Any?, p2: Any?): Any {
        // Because index is a val, one instance always runs the same branch. Indexes 0 through 14
        // have their own branches, and any other value such as -1 or 15 falls to else.
        when (index) {
            0 -> {
                // The composer is the only object that reads or updates composition here, and
                // changed carries the bits that decide between the two paths below.
                val composer = p1 as Composer
                val changed = p2 as Int
                // The two arguments come from the low bits of changed: bit 0, and whether the two
                // low bits equal 2. For example, changed = 3 gives 1 and true, changed = 2 gives 0
                // and false, and changed = 6 also gives 0 and false because 6 and 3 is 2. Every
                // Composer branch except 2 and 12 uses this same test.
                if (composer.o(changed and 0x1, changed and 0x3 != 2)) {
                    // A null value means the vector hasn't been built yet. After the first build
                    // the value is non-null, so later calls skip straight to the icon call.
                    var icon = DownloadKt.a
                    if (icon == null) {
                        // The vector is 24 by 24 dp over a 24-unit viewport, so one path unit is
                        // one dp. autoMirror false keeps it unflipped in right-to-left layouts.
                        val builder = ImageVector.Builder(
                            name = "Filled.Download",
                            defaultWidth = 24.0.dp,
                            defaultHeight = 24.0.dp,
                            viewportWidth = 24.0f,
                            viewportHeight = 24.0f,
                            autoMirror = false
                        )
                        val color = SolidColor(Color.b)
                        val pathBuilder = PathBuilder()
                        // First subpath is the base bar: from (5,20) right 14 to (19,20), up 2 to
                        // (19,18), back to x 5, then down to y 20, which gives a 14 by 2
                        // rectangle.
                        pathBuilder.moveTo(5f, 20f)
                        pathBuilder.horizontalLineToRelative(14f)
                        pathBuilder.verticalLineToRelative(-2f)
                        pathBuilder.horizontalLineTo(5f)
                        pathBuilder.verticalLineTo(20f)
                        pathBuilder.close()
                        // Second subpath is the arrow. It goes from (19,9) to (15,9), up to the
                        // shaft top at (15,3), across to (9,3), down to (9,9), out to (5,9), down
                        // 7 and right 7 to the tip at (12,16), and back to (19,9).
                        pathBuilder.moveTo(19f, 9f)
                        pathBuilder.horizontalLineToRelative(-4f)
                        pathBuilder.verticalLineTo(3f)
                        pathBuilder.horizontalLineTo(9f)
                        pathBuilder.verticalLineToRelative(6f)
                        pathBuilder.horizontalLineTo(5f)
                        pathBuilder.lineToRelative(7f, 7f)
                        pathBuilder.lineTo(19f, 9f)
                        pathBuilder.close()
                        ImageVector.Builder.c(builder, pathBuilder.nodes, color)
                        icon = builder.build()
                        // Stores the built vector in the same field that was read, so the next
                        // invocation doesn't repeat the path work.
                        DownloadKt.a = icon
                    }
                    // Branches 0 and 1 take their description from a fixed escaped literal and
                    // pass Color.f. The other icon branches pass 0L in that slot and use either an
                    // English literal or a string resource.
                    IconKt.b(
                        icon,
                        "\u96e2\u7dda\u4e0b\u8f09\u5168\u90e8\u6a94\u6848",
                        null,
                        Color.f, composer, 3120, 4,
                    )
                } else {
                    // Reached when composer.o returns false. No icon call is made on this path.
                    composer.D()
                }
            }
            1 -> {
                val composer = p1 as Composer
                val changed = p2 as Int
                // Same bit test as branch 0. The share vector is cached and reused the same way as
                // the download vector.
                if (composer.o(changed and 0x1, changed and 0x3 != 2)) {
                    var icon = ShareKt.a
                    if (icon == null) {
                        val builder = ImageVector.Builder(
                            name = "Filled.Share",
                            defaultWidth = 24.0.dp,
                            defaultHeight = 24.0.dp,
                            viewportWidth = 24.0f,
                            viewportHeight = 24.0f,
                            autoMirror = false
                        )
                        val color = SolidColor(Color.b)
                        val pathBuilder = PathBuilder()
                        // Traces three circles joined by two diagonal strokes. They lie roughly
                        // around (18,5) and (6,12), with a smaller one of radius 2.92 around
                        // (18,19), where the outline starts at (18,16.08).
                        pathBuilder.moveTo(18.0f, 16.08f)
                        pathBuilder.curveToRelative(-0.76f, 0.0f, -1.44f, 0.3f, -1.96f, 0.77f)
                        pathBuilder.lineTo(8.91f, 12.7f)
                        pathBuilder.curveToRelative(0.05f, -0.23f, 0.09f, -0.46f, 0.09f, -0.7f)
                        // Each reflective curve reuses the previous curve's second control point,
                        // mirrored about the current point. This keeps each circle's outline
                        // smooth without restating that control point.
                        pathBuilder.reflectiveCurveToRelative(-0.04f, -0.47f, -0.09f, -0.7f)
                        pathBuilder.lineToRelative(7.05f, -4.11f)
                        pathBuilder.curveToRelative(0.54f, 0.5f, 1.25f, 0.81f, 2.04f, 0.81f)
                        pathBuilder.curveToRelative(1.66f, 0.0f, 3.0f, -1.34f, 3.0f, -3.0f)
                        pathBuilder.reflectiveCurveToRelative(-1.34f, -3.0f, -3.0f, -3.0f)
                        pathBuilder.reflectiveCurveToRelative(-3.0f, 1.34f, -3.0f, 3.0f)
                        pathBuilder.curveToRelative(0.0f, 0.24f, 0.04f, 0.47f, 0.09f, 0.7f)
                        pathBuilder.lineTo(8.04f, 9.81f)
                        pathBuilder.curveTo(7.5f, 9.31f, 6.79f, 9.0f, 6.0f, 9.0f)
                        pathBuilder.curveToRelative(-1.66f, 0.0f, -3.0f, 1.34f, -3.0f, 3.0f)
                        pathBuilder.reflectiveCurveToRelative(1.34f, 3.0f, 3.0f, 3.0f)
                        pathBuilder.curveToRelative(0.79f, 0.0f, 1.5f, -0.31f, 2.04f, -0.81f)
                        pathBuilder.lineToRelative(7.12f, 4.16f)
                        pathBuilder.curveToRelative(-0.05f, 0.21f, -0.08f, 0.43f, -0.08f, 0.65f)
                        pathBuilder.curveToRelative(0.0f, 1.61f, 1.31f, 2.92f, 2.92f, 2.92f)
                        pathBuilder.curveToRelative(1.61f, 0.0f, 2.92f, -1.31f, 2.92f, -2.92f)
                        pathBuilder.reflectiveCurveToRelative(-1.31f, -2.92f, -2.92f, -2.92f)
                        pathBuilder.close()
                        ImageVector.Builder.c(builder, pathBuilder.nodes, color)
                        icon = builder.build()
                        ShareKt.a = icon
                    }
                    // The share description is also a fixed escaped literal. The trailing
                    // arguments match branch 0.
                    IconKt.b(
                        icon,
                        "\u5206\u4eab\u9023\u7d50",
                        null,
                        Color.f, composer, 3120, 4,
                    )
                } else {
                    composer.D()
                }
            }
            2 -> {
                val composer = p1 as Composer
                // Only the composer is used. p2 still has to be an Int, or the cast throws before
                // the content call.
                p2 as Int
                // Restarts the player content when its scope is invalidated.
                SFBlendPlayerKt.SFBlendPlayerContent(RecomposeScopeImplKt.a(7), composer)
            }
            3 -> {
                // This is the only branch that takes a non-Composer first argument, and it still
                // requires p1 to be an Int.
                p1 as Int
                val item = p2 as SFBookMediaItem
                // This is the only branch that returns something other than Unit: the item is
                // handed back unchanged, so callers receive their own SFBookMediaItem.
                return item
            }
            4 -> {
                val composer = p1 as Composer
                val changed = p2 as Int
                if (composer.o(changed and 0x1, changed and 0x3 != 2)) {
                    // Uses the same lazy build-and-store pattern as branches 0 and 1, with the
                    // edit vector's own field.
                    var icon = EditKt.a
                    if (icon == null) {
                        val builder = ImageVector.Builder(
                            name = "Filled.Edit",
                            defaultWidth = 24.0.dp,
                            defaultHeight = 24.0.dp,
                            viewportWidth = 24.0f,
                            viewportHeight = 24.0f,
                            autoMirror = false
                        )
                        val color = SolidColor(Color.b)
                        val pathBuilder = PathBuilder()
                        // Pencil body: from (3,17.25) down to (3,21), right to (6.75,21),
                        // diagonally to (17.81,9.94), back 3.75 on both axes to (14.06,6.19), and
                        // closed at the start.
                        pathBuilder.moveTo(3.0f, 17.25f)
                        pathBuilder.verticalLineTo(21.0f)
                        pathBuilder.horizontalLineToRelative(3.75f)
                        pathBuilder.lineTo(17.81f, 9.94f)
                        pathBuilder.lineToRelative(-3.75f, -3.75f)
                        pathBuilder.lineTo(3.0f, 17.25f)
                        pathBuilder.close()
                        // Pencil cap: from (20.71,7.04) a curve to (20.71,5.63), then to
                        // (18.37,3.29), a curve to (16.96,3.29), then to (15.13,5.12), diagonally
                        // 3.75 to (18.88,8.87), and back by 1.83 to the start. The 3.75 step
                        // matches the edge of the body.
                        pathBuilder.moveTo(20.71f, 7.04f)
                        pathBuilder.curveToRelative(0.39f, -0.39f, 0.39f, -1.02f, 0.0f, -1.41f)
                        pathBuilder.lineToRelative(-2.34f, -2.34f)
                        pathBuilder.curveToRelative(-0.39f, -0.39f, -1.02f, -0.39f, -1.41f, 0.0f)
                        pathBuilder.lineToRelative(-1.83f, 1.83f)
                        pathBuilder.lineToRelative(3.75f, 3.75f)
                        pathBuilder.lineToRelative(1.83f, -1.83f)
                        pathBuilder.close()
                        ImageVector.Builder.c(builder, pathBuilder.nodes, color)
                        icon = builder.build()
                        EditKt.a = icon
                    }
                    // The description is an English literal. Branch 5 uses the same trailing
                    // integers, 48 and 12.
                    IconKt.b(
                        icon,
                        "Edit note",
                        null,
                        0L, composer, 48, 12,
                    )
                } else {
                    composer.D()
                }
            }
            5 -> {
                val composer = p1 as Composer
                val changed = p2 as Int
                if (composer.o(changed and 0x1, changed and 0x3 != 2)) {
                    // No path is built in this branch. The vector comes from calling DeleteKt.a(),
                    // and branch 7 uses the same call with a resource-based description.
                    IconKt.b(
                        DeleteKt.a(),
                        "Delete highlight",
                        null,
                        0L, composer, 48, 12,
                    )
                } else {
                    composer.D()
                }
            }
            6 -> {
                val composer = p1 as Composer
                val changed = p2 as Int
                if (composer.o(changed and 0x1, changed and 0x3 != 2)) {
                    // Back-arrow vector, cached in its own field with the same build-once rule.
                    var icon = ArrowBackKt.a
                    if (icon == null) {
                        val builder = ImageVector.Builder(
                            name = "Filled.ArrowBack",
                            defaultWidth = 24.0.dp,
                            defaultHeight = 24.0.dp,
                            viewportWidth = 24.0f,
                            viewportHeight = 24.0f,
                            autoMirror = false
                        )
                        val color = SolidColor(Color.b)
                        val pathBuilder = PathBuilder()
                        // Traced outline: from (20,11) left to (7.83,11), up-right to
                        // (13.42,5.41), to (12,4), down-left to the point at (4,12), down-right to
                        // (12,20), to (13.41,18.59), back to (7.83,13), right to (20,13), and up 2
                        // to close.
                        pathBuilder.moveTo(20f, 11f)
                        pathBuilder.horizontalLineTo(7.83f)
                        pathBuilder.lineToRelative(5.59f, -5.59f)
                        pathBuilder.lineTo(12f, 4f)
                        pathBuilder.lineToRelative(-8f, 8f)
                        pathBuilder.lineToRelative(8f, 8f)
                        pathBuilder.lineToRelative(1.41f, -1.41f)
                        pathBuilder.lineTo(7.83f, 13f)
                        pathBuilder.horizontalLineTo(20f)
                        pathBuilder.verticalLineToRelative(-2f)
                        pathBuilder.close()
                        ImageVector.Builder.c(builder, pathBuilder.nodes, color)
                        icon = builder.build()
                        ArrowBackKt.a = icon
                    }
                    // The description here is resolved through the composer from a string resource
                    // id. Branches 7, 9, 10, 11, 13, 14 and else do the same, each with its own
                    // id.
                    IconKt.b(
                        icon,
                        StringResources_androidKt.a(2131951796, composer),
                        null, 0L, composer, 0, 12,
                    )
                } else {
                    composer.D()
                }
            }
            7 -> {
                val composer = p1 as Composer
                val changed = p2 as Int
                if (composer.o(changed and 0x1, changed and 0x3 != 2)) {
                    // Same vector source as branch 5, but the description is a resource rather
                    // than the "Delete highlight" literal.
                    IconKt.b(
                        DeleteKt.a(),
                        StringResources_androidKt.a(2131951837, composer),
                        null,
                        0L, composer, 0, 12,
                    )
                } else {
                    composer.D()
                }
            }
            8 -> {
                val composer = p1 as Composer
                val changed = p2 as Int
                if (composer.o(changed and 0x1, changed and 0x3 != 2)) {
                    // When the test passes, this branch emits nothing. It is empty content with
                    // the same bit test as the icon branches.
                    Unit
                } else {
                    composer.D()
                }
            }
            9 -> {
                val composer = p1 as Composer
                val changed = p2 as Int
                if (composer.o(changed and 0x1, changed and 0x3 != 2)) {
                    // Bookmark vector, built once and stored like the others.
                    var icon = BookmarkKt.a
                    if (icon == null) {
                        val builder = ImageVector.Builder(
                            name = "Filled.Bookmark",
                            defaultWidth = 24.0.dp,
                            defaultHeight = 24.0.dp,
                            viewportWidth = 24.0f,
                            viewportHeight = 24.0f,
                            autoMirror = false
                        )
                        val color = SolidColor(Color.b)
                        val pathBuilder = PathBuilder()
                        // Outline: from (17,3) left to (7,3), a rounded corner to (5.01,5), down
                        // to (5,21), up to the notch at (12,18), down to (19,21), up to (19,5),
                        // and a rounded corner back to (17,3).
                        pathBuilder.moveTo(17.0f, 3.0f)
                        pathBuilder.horizontalLineTo(7.0f)
                        pathBuilder.curveToRelative(-1.1f, 0.0f, -1.99f, 0.9f, -1.99f, 2.0f)
                        pathBuilder.lineTo(5.0f, 21.0f)
                        pathBuilder.lineToRelative(7.0f, -3.0f)
                        pathBuilder.lineToRelative(7.0f, 3.0f)
                        pathBuilder.verticalLineTo(5.0f)
                        pathBuilder.curveToRelative(0.0f, -1.1f, -0.9f, -2.0f, -2.0f, -2.0f)
                        pathBuilder.close()
                        ImageVector.Builder.c(builder, pathBuilder.nodes, color)
                        icon = builder.build()
                        BookmarkKt.a = icon
                    }
                    IconKt.b(
                        icon,
                        StringResources_androidKt.a(2131951863, composer),
                        null, 0L, composer, 0, 12,
                    )
                } else {
                    composer.D()
                }
            }
            10 -> {
                val composer = p1 as Composer
                val changed = p2 as Int
                if (composer.o(changed and 0x1, changed and 0x3 != 2)) {
                    // Shows the same SettingsKt.a() vector as the else branch but with a different
                    // resource id. So index 10 and any out-of-range index show one icon with two
                    // different descriptions.
                    IconKt.b(
                        SettingsKt.a(),
                        StringResources_androidKt.a(2131951864, composer),
                        null,
                        0L, composer, 0, 12,
                    )
                } else {
                    composer.D()
                }
            }
            11 -> {
                val composer = p1 as Composer
                val changed = p2 as Int
                if (composer.o(changed and 0x1, changed and 0x3 != 2)) {
                    // Menu vector, cached in its own field.
                    var icon = MenuKt.a
                    if (icon == null) {
                        val builder = ImageVector.Builder(
                            name = "Filled.Menu",
                            defaultWidth = 24.0.dp,
                            defaultHeight = 24.0.dp,
                            viewportWidth = 24.0f,
                            viewportHeight = 24.0f,
                            autoMirror = false
                        )
                        val color = SolidColor(Color.b)
                        val pathBuilder = PathBuilder()
                        // Bottom bar spans x 3 to 21 and y 16 to 18, and the middle subpath
                        // repeats it at y 11 to 13. Each bar is 18 by 2.
                        pathBuilder.moveTo(3f, 18f)
                        pathBuilder.horizontalLineToRelative(18f)
                        pathBuilder.verticalLineToRelative(-2f)
                        pathBuilder.lineTo(3f, 16f)
                        pathBuilder.verticalLineToRelative(2f)
                        pathBuilder.close()
                        pathBuilder.moveTo(3f, 13f)
                        pathBuilder.horizontalLineToRelative(18f)
                        pathBuilder.verticalLineToRelative(-2f)
                        pathBuilder.lineTo(3f, 11f)
                        pathBuilder.verticalLineToRelative(2f)
                        pathBuilder.close()
                        // Top bar covers x 3 to 21 and y 6 to 8. It is traced vertically first, in
                        // the opposite turning order from the other two bars, so the bar's shape
                        // is unchanged.
                        pathBuilder.moveTo(3f, 6f)
                        pathBuilder.verticalLineToRelative(2f)
                        pathBuilder.horizontalLineToRelative(18f)
                        pathBuilder.lineTo(21f, 6f)
                        pathBuilder.lineTo(3f, 6f)
                        pathBuilder.close()
                        ImageVector.Builder.c(builder, pathBuilder.nodes, color)
                        icon = builder.build()
                        MenuKt.a = icon
                    }
                    IconKt.b(
                        icon,
                        StringResources_androidKt.a(2131951859, composer),
                        null, 0L, composer, 0, 12,
                    )
                } else {
                    composer.D()
                }
            }
            12 -> {
                val composer = p1 as Composer
                // Like branch 2, this branch runs without the composer.o bit test, so the content
                // call is reached whenever the casts succeed.
                p2 as Int
                // Restarts the preferences content when its scope is invalidated.
                UserPreferencesKt.UserPreferencesContent(RecomposeScopeImplKt.a(1), composer)
            }
            13 -> {
                val composer = p1 as Composer
                val changed = p2 as Int
                if (composer.o(changed and 0x1, changed and 0x3 != 2)) {
                    // Skip-previous vector, cached in its own field.
                    var icon = SkipPreviousKt.a
                    if (icon == null) {
                        val builder = ImageVector.Builder(
                            name = "Filled.SkipPrevious",
                            defaultWidth = 24.0.dp,
                            defaultHeight = 24.0.dp,
                            viewportWidth = 24.0f,
                            viewportHeight = 24.0f,
                            autoMirror = false
                        )
                        val color = SolidColor(Color.b)
                        val pathBuilder = PathBuilder()
                        // Bar from x 6 to 8 and y 6 to 18, which is 2 wide and 12 tall.
                        pathBuilder.moveTo(6f, 6f)
                        pathBuilder.horizontalLineToRelative(2f)
                        pathBuilder.verticalLineToRelative(12f)
                        pathBuilder.lineTo(6f, 18f)
                        pathBuilder.close()
                        // Triangle pointing left: the tip is at (9.5,12) and the base runs from
                        // (18,18) to (18,6).
                        pathBuilder.moveTo(9.5f, 12f)
                        pathBuilder.lineToRelative(8.5f, 6f)
                        pathBuilder.lineTo(18f, 6f)
                        pathBuilder.close()
                        ImageVector.Builder.c(builder, pathBuilder.nodes, color)
                        icon = builder.build()
                        SkipPreviousKt.a = icon
                    }
                    IconKt.b(
                        icon,
                        StringResources_androidKt.a(2131952498, composer), null, 0L, composer, 0,
                        12,
                    )
                } else {
                    composer.D()
                }
            }
            14 -> {
                val composer = p1 as Composer
                val changed = p2 as Int
                if (composer.o(changed and 0x1, changed and 0x3 != 2)) {
                    // Skip-next vector, the mirror of branch 13, cached in its own field.
                    var icon = SkipNextKt.a
                    if (icon == null) {
                        val builder = ImageVector.Builder(
                            name = "Filled.SkipNext",
                            defaultWidth = 24.0.dp,
                            defaultHeight = 24.0.dp,
                            viewportWidth = 24.0f,
                            viewportHeight = 24.0f,
                            autoMirror = false
                        )
                        val color = SolidColor(Color.b)
                        val pathBuilder = PathBuilder()
                        // Triangle pointing right: from (6,18) to the tip at (14.5,12), then to
                        // (6,6), and down 12 to close.
                        pathBuilder.moveTo(6f, 18f)
                        pathBuilder.lineToRelative(8.5f, -6f)
                        pathBuilder.lineTo(6f, 6f)
                        pathBuilder.verticalLineToRelative(12f)
                        pathBuilder.close()
                        // Bar from x 16 to 18 and y 6 to 18, which mirrors the bar in branch 13.
                        pathBuilder.moveTo(16f, 6f)
                        pathBuilder.verticalLineToRelative(12f)
                        pathBuilder.horizontalLineToRelative(2f)
                        pathBuilder.verticalLineTo(6f)
                        pathBuilder.horizontalLineToRelative(-2f)
                        pathBuilder.close()
                        ImageVector.Builder.c(builder, pathBuilder.nodes, color)
                        icon = builder.build()
                        SkipNextKt.a = icon
                    }
                    IconKt.b(
                        icon,
                        StringResources_androidKt.a(2131952495, composer), null, 0L, composer, 0,
                        12,
                    )
                } else {
                    composer.D()
                }
            }
            else -> {
                // Catches every index outside 0 through 14, including negative values. It uses the
                // same casts and bit test as the icon branches.
                val composer = p1 as Composer
                val changed = p2 as Int
                if (composer.o(changed and 0x1, changed and 0x3 != 2)) {
                    IconKt.b(
                        SettingsKt.a(),
                        StringResources_androidKt.a(2131952499, composer),
                        null,
                        0L, composer, 0, 12,
                    )
                } else {
                    composer.D()
                }
            }
        }
        // Every branch except 3 ends here, so callers get Unit back whether an icon was shown or
        // composer.D() ran.
        return Unit
    }
}
