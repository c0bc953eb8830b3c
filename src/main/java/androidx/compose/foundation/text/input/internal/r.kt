/*
 * Bundles many unrelated deferred actions into one zero-argument function object. The integer tag
 * `c` selects a branch, and `d` and `e` are that branch's two operands, cast to whatever types the
 * branch expects. Nothing runs at construction; work happens only when `invoke` is called. The
 * branches cover Compose runtime and text-field housekeeping, reflection checks for the window
 * library, serialization helpers, building Readium CSS properties and page layout for a reflowable
 * web view, and app UI callbacks. If a tag is paired with operands of the wrong type, `invoke`
 * throws ClassCastException when it reaches the cast.
 */
package androidx.compose.foundation.text.input.internal

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.collection.MutableScatterSet
import androidx.collection.ScatterSet
import androidx.compose.foundation.text.input.internal.selection.TextFieldSelectionState
import androidx.compose.material3.v0
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.ControlledComposition
import androidx.compose.runtime.MovableContentStateReference
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.NextFrameEndCallbackQueue
import androidx.compose.runtime.RememberObserverHolder
import androidx.compose.runtime.SlotTableKt
import androidx.compose.runtime.tooling.ComposeStackTrace
import androidx.compose.runtime.tooling.ComposeStackTraceBuilderKt
import androidx.compose.runtime.tooling.CompositionErrorContextImpl
import androidx.compose.runtime.tooling.ObjectLocation
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.core.view.WindowInsetsControllerCompat
import androidx.window.area.SafeWindowAreaComponentProvider
import androidx.window.layout.WindowInfoTrackerImpl
import androidx.window.reflection.ReflectionUtils
import com.normetor.player.playback.domain.model.PseConfirmDialogData
import com.normetor.player.playback.presentation.callback.DefaultDialogEventListener
import com.normetor.player.playback.presentation.dialog.DefaultPseConfirmDialogFragment
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt
import kotlin.text.Regex
import kotlinx.datetime.internal.format.parser.NumberSpanParserOperation
import kotlinx.serialization.SealedClassSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.internal.EnumSerializer
import kotlinx.serialization.internal.ObjectSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNamingStrategy
import kotlinx.serialization.json.internal.JsonNamesMapKt
import org.readium.navigator.web.internals.server.WebViewServer
import org.readium.navigator.web.internals.util.AbsolutePaddingValues
import org.readium.navigator.web.internals.util.LanguageKt
import org.readium.navigator.web.internals.webview.RelaxedWebView
import org.readium.navigator.web.reflowable.ReflowableLayoutDelegate
import org.readium.navigator.web.reflowable.css.Color
import org.readium.navigator.web.reflowable.css.Hyphens
import org.readium.navigator.web.reflowable.css.Length
import org.readium.navigator.web.reflowable.css.Ligatures
import org.readium.navigator.web.reflowable.css.ReadiumCssInjector
import org.readium.navigator.web.reflowable.css.ReadiumCssInjectorKt
import org.readium.navigator.web.reflowable.css.ReadiumCssLayout
import org.readium.navigator.web.reflowable.css.RsProperties
import org.readium.navigator.web.reflowable.css.UserProperties
import org.readium.navigator.web.reflowable.layout.Layout
import org.readium.navigator.web.reflowable.layout.LayoutConstants
import org.readium.navigator.web.reflowable.layout.LayoutResolver
import org.readium.r2.navigator.preferences.ImageFilter
import org.readium.r2.navigator.preferences.PreferencesEditor
import org.readium.r2.navigator.preferences.ReadingProgression
import org.readium.r2.navigator.preferences.TextAlign
import org.readium.r2.shared.util.Either
import org.readium.r2.shared.util.RelativeUrl
import tw.com.gardatro.funpark.MainActivity
import tw.com.gardatro.funpark.blend.SFBlendViewModel
import tw.com.gardatro.funpark.blend.`SFBlendViewModel$onShareListener$1`
import tw.com.gardatro.funpark.readium.reader.tts.TtsViewModel

/**
 * Every instance carries one tag and two untyped operands. `invoke` interprets the operands again
 * on each call, so `d` and `e` must match the types expected by the branch for `c`.
 */
class r(
    @JvmField val c: Int,
    @JvmField val d: Any?,
    @JvmField val e: Any?,
) : Function0<Any?> {

    /**
     * Builds a tag-9 instance with the listener as `d` and the dialog data as `e`.
     */
    constructor(listener: DefaultDialogEventListener, data: PseConfirmDialogData, fragment: DefaultPseConfirmDialogFragment)
        : this(9, listener, data)

    /**
     * Dispatches on `c`. Side-effect branches return Unit, while the others return their computed
     * value. Any tag outside 0 to 24, including a negative one, falls through to the generic else
     * branch.
     */
    override fun invoke(): Any? = when (c) {
        0 -> {
            val state = d as TextFieldSelectionState
            val node = e as TextFieldDecoratorModifierNode
            // The focus call is reached only when the selection state's `a` is false and the
            // decorator's `D1` node has `p1` set; otherwise this branch does nothing.
            if (!state.a) {
                val focusableNode = node.D1
                if (focusableNode.p1) {
                    focusableNode.x1.L(7)
                }
            }
            Unit
        }
        1 -> {
            val composer = d as ComposerImpl
            val ref = e as MovableContentStateReference
            composer.g0(ref.a, ref.g, ref.b)
            Unit
        }
        2 -> {
            val queue = d as NextFrameEndCallbackQueue
            val callback = e as androidx.compose.runtime.k
            // The callback runs only when the queue's atomic counter `a` reads 0 at the moment of
            // the call. Any other value skips the callback without retrying.
            if (queue.a.get() == 0) callback.invoke()
            Unit
        }
        3 -> {
            val scatterSet: ScatterSet<*> = d as MutableScatterSet<*>
            val composition = e as ControlledComposition
            val elements = scatterSet.b
            val metadata = scatterSet.a
            // When the metadata array holds fewer than two words, `lastIndex` is negative and no
            // element is visited.
            val lastIndex = metadata.size - 2
            if (lastIndex >= 0) {
                var groupIndex = 0
                // Walk the metadata groups and hand every occupied slot to the composition
                while (true) {
                    var group = metadata[groupIndex]
                    if ((group.inv() shl 7 and group and -9187201950435737472L) != -9187201950435737472L) {
                        // For every group before the last, `groupIndex - lastIndex` is negative,
                        // its inverse is non-negative, and `ushr 31` gives 0, so all 8 slots are
                        // scanned. At the last group the difference is 0, the inverse is -1, and
                        // the shift gives 1, so only 7 slots are scanned.
                        val slots = 8 - ((groupIndex - lastIndex).inv() ushr 31)
                        for (slotIndex in 0 until slots) {
                            // Each byte of the group word describes one slot. A slot is handed on
                            // only when its low byte is below 128, and the shift by 8 below moves
                            // to the next slot's byte.
                            if ((group and 255L) < 128L) {
                                composition.s(elements[(groupIndex shl 3) + slotIndex])
                            }
                            group = group shr 8
                        }
                        // A group scanned with fewer than 8 slots can only be the last one, so the
                        // walk ends there.
                        if (slots != 8) break
                    }
                    if (groupIndex == lastIndex) break
                    groupIndex++
                }
            }
            Unit
        }
        4 -> {
            val composer = (d as CompositionErrorContextImpl).c
            val slotTable = composer.c_2
            // The reader is closed in the `finally` below, so it is released even when a cast or
            // lookup inside the search throws.
            val reader = slotTable.i()
            var location: ObjectLocation? = null
            try {
                var groupIndex = 0
                // Find the group or slot holding the object, either directly or through its RememberObserverHolder
                search@ while (groupIndex < slotTable.d) {
                    if (reader.l(groupIndex)) {
                        val node = reader.n(groupIndex)
                        // Matching uses identity (`===`), so an equal but distinct object is not
                        // found. An object wrapped in a RememberObserverHolder is matched through
                        // the holder's `a`.
                        if (node === e || (node as? RememberObserverHolder)?.a === e) {
                            location = ObjectLocation(groupIndex, null)
                            break@search
                        }
                    }
                    val groups = reader.b
                    val slotStart = SlotTableKt.d(groupIndex, groups)
                    val nextGroup = groupIndex + 1
                    // The slot count is the next group's slot start minus this group's slot start.
                    // For the last group, the reader's `e` is used as the end instead. Example:
                    // starts of 10 and 13 give slots 0, 1 and 2.
                    val slotCount = (if (nextGroup < reader.c_2) groups[nextGroup * 5 + 4] else reader.e) - slotStart
                    for (slotIndex in 0 until slotCount) {
                        val slot = reader.h(groupIndex, slotIndex)
                        if (slot === e || (slot as? RememberObserverHolder)?.a === e) {
                            location = ObjectLocation(groupIndex, slotIndex)
                            break@search
                        }
                    }
                    groupIndex = nextGroup
                }
            } finally {
                reader.c()
            }
            val trace = if (location != null) {
                // A second, separate reader builds the path to the found location, and it is
                // closed in its own `finally`.
                val traceReader = slotTable.i()
                val path = try {
                    ComposeStackTraceBuilderKt.c(traceReader, location.a, location.b)
                } finally {
                    traceReader.c()
                }
                // The composer's own frames come first and the located path is appended after
                // them. If the object was never found, the trace is empty.
                composer.i0() + path
            } else {
                emptyList()
            }
            ComposeStackTrace(trace)
        }
        5 -> {
            val index = d as MutableIntState
            val items = e as Array<*>
            val count = items.size
            // Advances the index cyclically. Example: index 2 with 3 items becomes 0. With an
            // empty array, the `% 0` throws ArithmeticException.
            index.f((index.d() + 1) % count)
            Unit
        }
        6 -> {
            val provider = e as SafeWindowAreaComponentProvider
            // `d!!` throws on a null operand, and `getMethod` throws NoSuchMethodException if the
            // method is absent. Neither case yields false.
            val method = d!!.javaClass.getMethod("getWindowAreaComponent")
            // A non-public method yields false without loading the component class.
            if (Modifier.isPublic(method.modifiers)) {
                val componentClass = provider.a.loadClass("androidx.window.extensions.area.WindowAreaComponent")
                ReflectionUtils.a(method, componentClass)
            } else false
        }
        7 -> {
            val tracker = d as WindowInfoTrackerImpl
            val consumer = e as androidx.window.layout.b
            tracker.b.a(consumer)
            Unit
        }
        8 -> {
            val c = d as Class<*>
            val method = e as Method
            // Looks up a public method on class `d` with the same name and parameter types as `e`.
            // The check passes only if that method is public and `ReflectionUtils.a` accepts it
            // against `e`'s return type.
            val first2 = c.getMethod(method.name, *method.parameterTypes)
            Modifier.isPublic(first2.modifiers) && ReflectionUtils.a(first2, method.returnType)
        }
        9 -> {
            val listener = d as DefaultDialogEventListener
            val data = e as PseConfirmDialogData
            data.b
            throw NullPointerException()
        }
        10 -> (d as Regex).a(e as CharSequence)
        // Example: with 3 in the IntRef, the message begins "Only found 3 digits in a row",
        // followed by the operation's required count.
        11 -> "Only found ${(d as Ref.IntRef).element} digits in a row, but need to parse ${(e as NumberSpanParserOperation).b()}"
        // The argument order differs between branches: tags 12 and 14 pass the string first, while
        // tag 13 passes the serializer first.
        12 -> SealedClassSerializer.b(d as String, e as SealedClassSerializer<*>)
        13 -> EnumSerializer.a(d as EnumSerializer<*>, e as String)
        14 -> ObjectSerializer.a(d as String, e as ObjectSerializer<*>)
        15 -> JsonNamesMapKt.a(d as SerialDescriptor, e as Json)
        16 -> JsonNamesMapKt.b(d as SerialDescriptor, e as JsonNamingStrategy)
        17 -> {
            val view = d as RelaxedWebView
            val callback = e as v0
            // `View.post` queues the runnable on the view's UI thread message queue, so it runs
            // after this call returns rather than inline.
            view.post(androidx.activity.d(23, view, callback))
            Unit
        }
        18 -> {
            @Suppress("UNCHECKED_CAST")
            val refs = d as List<Nothing>
            val delegate = e as ReflowableLayoutDelegate
            val scaleState = delegate.e
            val viewportSizeState = delegate.c
            val contentInsets = delegate.d

            // The starting injector has all-null RS and user properties, no language, the default
            // stylesheet and LTR. Everything below is layered onto it through
            // `ReadiumCssInjector.a` copies.
            val baseUrl = WebViewServer.k
            val resourcesUrl = RelativeUrl.Companion.a("readium/navigator/web/internals/generated/readium-css/")!!

            val rsProps = RsProperties(
                null, null, null, null, null, null, null, null,
                emptyMap()
            )
            val userProps = UserProperties(
                null, null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null, null,
                emptyMap()
            )
            val layout = ReadiumCssLayout(null, ReadiumCssLayout.Stylesheets.Default, ReadingProgression.LTR)
            val injector = ReadiumCssInjector(layout, rsProps, userProps, refs, emptyList(), baseUrl, resourcesUrl)

            // Preferences are read through `delegate.b()` here and again later. Each later call
            // reads them anew rather than reusing `prefs`.
            val prefs = delegate.b()

            val filter     = prefs.g
            val a11yNew    = prefs.z
            val a11yOld    = prefs.l
            val textColor  = prefs.a
            val bgColor    = prefs.w
            val readingDir = prefs.t
            val language   = prefs.h
            val isVertical = prefs.y

            // ---------- Stylesheet ----------
            val stylesheet = when {
                // The checks apply in order, so vertical text wins over a CJK language, which wins
                // over RTL. Example: vertical with RTL selects CjkVertical, and an RTL non-CJK
                // language selects Rtl.
                isVertical          -> ReadiumCssLayout.Stylesheets.CjkVertical
                language != null && LanguageKt.a(language) -> ReadiumCssLayout.Stylesheets.CjkHorizontal
                readingDir == ReadingProgression.RTL   -> ReadiumCssLayout.Stylesheets.Rtl
                else                -> ReadiumCssLayout.Stylesheets.Default
            }

            val newLayout = ReadiumCssLayout(language, stylesheet, readingDir)

            // -------- Prepare RS properties -----------
            val rsProperties = RsProperties.a(
                rsProps, null, null, null, null,
                Color.Int(bgColor), Color.Int(textColor), Color.Int(a11yOld), Color.Int(a11yNew),
                -6684673
            )

            // ---------- Prepare user properties -----------
            val scroll = prefs.u
            // Paged view results only when scrolling is off and the text is horizontal. Both
            // scrolling and vertical text lead to SCROLL.
            val av = if (  !scroll)
                if (  isVertical) org.readium.navigator.web.reflowable.css.View.SCROLL else org.readium.navigator.web.reflowable.css.View.PAGED
            else org.readium.navigator.web.reflowable.css.View.SCROLL
            val darkenImages = filter == ImageFilter.DARKEN
            val invertImages = filter == ImageFilter.INVERT
            // The user colours are only set when the colour flag is on
            val colorsEnabled = prefs.q
            val textColorValue  = Color.Int(bgColor).takeIf { colorsEnabled }
            val backgroundColor = Color.Int(textColor).takeIf { colorsEnabled }
            val linkColorVal    = Color.Int(a11yOld).takeIf { colorsEnabled }
            val visitedLinkVal  = Color.Int(a11yNew).takeIf { colorsEnabled }

            // ---------- Font family ----------
            val fontFamily = prefs.c_2
            // When no font family preference is set, `fontFamilies` stays null and no family
            // property is written.
            val fontFamilies = if (fontFamily != null) ReadiumCssInjectorKt.a(injector, fontFamily) else null

            // ---------- Font size ----------
            val fontSize = Length.Percent(prefs.d)

            // ---------- Font weight ----------
            val fontWeight = prefs.e?.let { weight ->
                (400 * weight.toDouble()).toInt().coerceIn(1, 1000)
            }

            // ---------- Text alignment ----------
            val textAlign = prefs.v?.let { alignment ->
                when (alignment) {
                    TextAlign.JUSTIFY -> org.readium.navigator.web.reflowable.css.TextAlign.JUSTIFY
                    TextAlign.LEFT    -> org.readium.navigator.web.reflowable.css.TextAlign.LEFT
                    TextAlign.RIGHT   -> org.readium.navigator.web.reflowable.css.TextAlign.RIGHT
                    TextAlign.START,
                    TextAlign.CENTER,
                    TextAlign.END     -> org.readium.navigator.web.reflowable.css.TextAlign.START
                }
            }

            // ---------- Paragraph space ----------
            val paragraphSpacing = prefs.k?.let { spacing ->
                val value: Any = spacing.toDouble()
                if (value is Length) Either.Left(value) else Either.Right(spacing.toDouble())
            }

            // ---------- Word spacing ----------
            val wordSpacing = prefs.s_2?.let { Length.Rem(it.toDouble()) }

            // ---------- Letter spacing ----------
            val letterSpacing = prefs.r?.let { Length.Rem(it.toDouble()) }

            // ---------- Indent width ----------
            val indentWidth = prefs.A?.let { Length.Rem(it.toDouble()) }

            // ---------- Page margins ----------
            val pageMargins = prefs.i?.let { Length.Rem(it.toDouble() / 2) }

            // ---------- Hyphens ----------
            val hyphens = prefs.f?.let { if (it) Hyphens.AUTO else Hyphens.NONE }

            // ---------- Ligatures ----------
            val ligatures = prefs.j?.let { if (it) Ligatures.COMMON else Ligatures.NONE }

            // The whitespace preference is passed through unchanged.
            val whitespaceNormalization = prefs.x

            // ---------- Writing mode ----------
            val writingMode = if (!isVertical) {
                "horizontal-tb"
            } else {
                // Horizontal text always uses "horizontal-tb". Vertical text uses "vertical-lr"
                // for LTR and "vertical-rl" for RTL, and the `when` covers both progressions
                // exhaustively.
                when (readingDir) {
                    ReadingProgression.LTR -> "vertical-lr"
                    ReadingProgression.RTL -> "vertical-rl"
                }
            }

            // ---------- Compose user properties ----------
            var updated = ReadiumCssInjector.a(
                injector,
                newLayout,
                rsProperties,
                UserProperties.a(
                    userProps, av, null, darkenImages, invertImages,
                    textColorValue, backgroundColor, linkColorVal, visitedLinkVal,
                    fontFamilies, fontSize, fontWeight, null, textAlign, paragraphSpacing,
                    wordSpacing, letterSpacing, indentWidth, pageMargins, hyphens, ligatures,
                    whitespaceNormalization, mapOf("writing-mode" to writingMode), 4354
                ),
                120
            )

            // ---------- Layout / viewport / page-gutter ----------
            if (viewportSizeState.value != null && contentInsets.value != null && scaleState.value != null) {
                // The layout, line-length and inset steps run only when viewport size, content
                // insets and scale are all non-null. Otherwise the properties from the first pass
                // are returned without them. The font size preference read here is the divisor for
                // every pixel value below.
                val baseFont = delegate.b().d
                val isVertical2 = delegate.b().y
                val pageInsets = (contentInsets.value as AbsolutePaddingValues?)!!
                val layoutSettings = delegate.b()
                val scale = (scaleState.value as Float?)!!
                val packedSize = (viewportSizeState.value as DpSize?)!!.a
                val insets = (contentInsets.value as AbsolutePaddingValues?)!!

                val isVerticalLayout = layoutSettings.y
                // The column size and the optional line-length hint and maximum are the layout
                // constants multiplied by the preference and by the scale. A null hint or maximum
                // stays null.
                var columnSize = LayoutConstants.e * layoutSettings.p.toFloat() * scale
                val lineLengthHint = layoutSettings.n?.let { Dp(LayoutConstants.d * it.toDouble().toFloat() * scale) }
                val maxLineLength = layoutSettings.m?.let { Dp(LayoutConstants.f * it.toDouble().toFloat() * scale) }

                // The margin never gets smaller than the insets on the inline axis
                var marginSize = LayoutConstants.c * layoutSettings.o.toFloat() * scale
                // Vertical layouts take the larger of insets `a_3` and `c_2` as the minimum
                // margin, while horizontal layouts take the larger of `d` and `b`. Example: a
                // computed margin of 12 with insets of 16 and 8 becomes 16.
                if (isVerticalLayout) {
                    val minMargin = Math.max(insets.a_3, insets.c_2)
                    if (marginSize < minMargin) marginSize = minMargin
                } else {
                    val minMargin = Math.max(insets.d, insets.b)
                    if (marginSize < minMargin) marginSize = minMargin
                }

                // Scrolling always produces a single column, whatever the column preference says.
                val layout2 = if (layoutSettings.u) {
                    // Scrolled with a single column
                    val inlineSize = if (isVerticalLayout) DpSize.c(packedSize) else DpSize.d(packedSize)
                    // The margin is capped at the inline size before it is doubled. Example: an
                    // inline size of 400 with a margin of 20 leaves a content size of 360.
                    val horizontalMarginSize = (if (marginSize > inlineSize) inlineSize else marginSize) * 2
                    val contentSize = inlineSize - horizontalMarginSize
                    val cappedWidth = maxLineLength?.let { Dp(if (!(it.c < horizontalMarginSize)) it.c else horizontalMarginSize) }
                    val limit = cappedWidth?.c ?: contentSize
                    // The line length is the smaller of the content size and the limit. The limit
                    // falls back to the content size when no maximum line length is set.
                    Layout(1, if (contentSize > limit) limit else contentSize)
                } else {
                    val pageWidth = DpSize.d(packedSize)
                    val columnCount = layoutSettings.b
                    if (columnCount == null) {
                        // Paginated with auto-size column(s)
                        if (columnSize > pageWidth) columnSize = pageWidth
                        val totalMargins = marginSize * 2
                        // Example: a page width of 1000, column size of 400 and margin of 10 give
                        // total margins of 20. That gives 2.5 × 20 / 1.05 ≈ 47.6, then (1000 −
                        // 47.6) / 400 ≈ 2.38, which floors to 2 columns.
                        var colCount2 = Math.floor(
                            ((pageWidth - pageWidth / columnSize * totalMargins / (totalMargins / columnSize + 1)) / columnSize).toDouble()
                        ).toFloat().roundToInt()
                        // A narrow page could floor to 0, so at least one column is kept.
                        if (colCount2 < 1) colCount2 = 1
                        val countValue = colCount2.toFloat()
                        val columnWidth2 = s.a(totalMargins, countValue, pageWidth, countValue)
                        var limit = maxLineLength?.c ?: columnWidth2
                        // The two comparisons together select the smaller of the maximum line
                        // length and the computed column width. When no maximum is set, the column
                        // width itself is used.
                        if (!(columnWidth2 > limit)) limit = columnWidth2
                        Layout(colCount2, if (!(limit > columnWidth2)) limit else columnWidth2)
                    } else {
                        // An explicit column count bypasses the auto-size computation, and
                        // `LayoutResolver.a` receives the margin, page width and both line-length
                        // values.
                        LayoutResolver.a(columnCount, marginSize, pageWidth, lineLengthHint, maxLineLength)
                    }
                }

                // ---------- Column count and line length ----------
                val resized = ReadiumCssInjector.a(
                    updated,
                    null,
                    null,
                    UserProperties.a(
                        updated.c_2, null, layout2.a, null, null, null, null, null, null, null,
                        null, null, Length.Px(layout2.b / baseFont), null, null, null, null, null, null, null,
                        null, null, null, 8384509
                    ),
                    123
                )

                // ---------- Page insets ----------
                val currentRs = resized.b
                // Vertical text writes insets `d` and `b` into the third and fourth RS slots.
                // Horizontal text writes `a_3` and `c_2` into the first two slots. Each inset is
                // divided by the base font, so for example 24 over 1.5 gives Px(16).
                updated = if (isVertical2) {
                    ReadiumCssInjector.a(
                        resized,
                        null,
                        RsProperties.a(
                            currentRs, null, null, Length.Px(pageInsets.d / baseFont), Length.Px(pageInsets.b / baseFont),
                            null, null, null, null, -385
                        ),
                        null,
                        125
                    )
                } else {
                    ReadiumCssInjector.a(
                        resized,
                        null,
                        RsProperties.a(
                            currentRs, Length.Px(pageInsets.a_3 / baseFont), Length.Px(pageInsets.c_2 / baseFont), null, null,
                            null, null, null, null, -97
                        ),
                        null,
                        125
                    )
                }
            }

            updated
        }
        19 -> {
            val onResult = d as Function1<Any?, Unit>
            (e as MutableState<Boolean>).value = false
            // The flag is cleared before the callback runs, so the callback already sees it as
            // false.
            onResult.invoke(null)
            Unit
        }
        20 -> {
            val onResult = d as Function0<Unit>
            val activity = e as Activity?
            onResult.invoke()
            // The activity is finished only after the callback returns. A null activity leaves
            // only the callback's effect.
            activity?.finish()
            Unit
        }
        21 -> {
            val viewModel = d as SFBlendViewModel
            val activity = e as Activity?
            val uid = viewModel.d.uid
            val channel2 = MainActivity.channel
            // When MainActivity.channel is null, nothing is sent and no listener is created.
            channel2?.invokeMethod(
                "shareBook",
                mapOf("uid" to uid),
                `SFBlendViewModel$onShareListener$1`(viewModel, activity)
            )
            Unit
        }
        22 -> {
            val context = d as Context
            val view = e as View
            // When the context is not an Activity, the window and controller stay null and both
            // calls are skipped.
            val activity = context as? Activity
            val window = activity?.window
            val compat = window?.let { WindowInsetsControllerCompat(it, view) }
            compat?.a(519)
            compat?.e()
            Unit
        }
        23 -> {
            val prefs = d as PreferencesEditor<*>
            val onDone = e as Function0<Unit>
            // The editor is cleared before `onDone` runs, so the callback sees the cleared
            // preferences.
            prefs.clear()
            onDone.invoke()
            Unit
        }
        24 -> {
            val viewModel = d as TtsViewModel
            if ((e as MutableState<Boolean>).value) {
                viewModel.c()
            } else {
                viewModel.c()
            }
            Unit
        }
        else -> {
            // Passes `e` unchanged to the function held in `d` and discards that function's
            // result.
            val onItem = d as Function1<Any?, Any?>
            onItem.invoke(e)
            Unit
        }
    }
}
