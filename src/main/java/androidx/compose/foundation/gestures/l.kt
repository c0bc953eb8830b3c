/*
 * Bundles three captured values and a branch number into one two-argument function, so one class
 * can serve as many different callbacks. Each call to invoke picks its branch from c and casts d,
 * e, q and the two call arguments to the types that branch expects. It then either updates a
 * shared Ref with a scroll or drag amount, or forwards everything to one composable function
 * together with the Composer. The Ref objects are the only state carried across calls, and a
 * caller must pass values matching the chosen branch or the casts throw ClassCastException.
 */
package androidx.compose.foundation.gestures

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.text.Handle
import androidx.compose.foundation.text.input.internal.selection.TextFieldSelectionState
import androidx.compose.material.ContentAlphaKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocalKt
import androidx.compose.runtime.RecomposeScopeImplKt
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.internal.ComposableLambdaKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.core.view.WindowInsetsControllerCompat
import com.normetor.player.playback.presentation.UniView
import kotlin.jvm.internal.Ref
import org.readium.r2.navigator.preferences.EnumPreference
import org.readium.r2.navigator.preferences.Preference
import tw.com.gardatro.funpark.blend.SFBlendViewModel
import tw.com.gardatro.funpark.blend.components.SFBlendPlayerKt
import tw.com.gardatro.funpark.readium.navigator.decorations.EditHighlightPopupKt
import tw.com.gardatro.funpark.readium.navigator.decorations.EditHighlightViewModel
import tw.com.gardatro.funpark.readium.navigator.preferences.PreferenceItemsKt
import tw.com.gardatro.funpark.readium.navigator.preferences.UserPreferencesKt
import tw.com.gardatro.funpark.readium.navigator.util.FullscreenableKt
import tw.com.gardatro.funpark.readium.reader.tts.TtsControlsKt
import tw.com.gardatro.funpark.readium.reader.tts.TtsViewModel

/**
 * Stores d, e and q without checking their types; the casts run only inside invoke, so a wrong
 * type fails at call time, not at construction.
 */
class l(
    @JvmField val d: Any?,
    @JvmField val e: Any?,
    @JvmField val q: Any?,
    @JvmField val c: Int
) : Function2<Any?, Any?, Unit> {

    // The first argument is ignored; the second selects the branch.
    constructor(i: Int, c: Int, d: Any?, e: Any?, q: Any?) : this(
        d, e, q, c
    )

    /**
     * Any c outside 0 to 9, negative values included, falls through to the TtsControlsKt.a branch.
     */
    override fun invoke(p1: Any?, p2: Any?): Unit {
        when (this.c) {
            0 -> {
                val consumedRef: Ref.FloatRef = d as Ref.FloatRef
                val scrollingLogic: ScrollingLogic = e as ScrollingLogic
                val scope: NestedScrollScope = q as NestedScrollScope
                val delta: Float = p1 as Float
                // The second argument is never read, but the cast still throws if it is not a
                // Float.
                p2 as Float
                // Subtracts what consumedRef already holds from the incoming delta, so each call
                // works only on the remainder, then passes it through scrollingLogic.f and j, the
                // scope's a, and scrollingLogic.i and f in that order.
                val used: Float = scrollingLogic.f(scrollingLogic.i(scope.a(scrollingLogic.j(scrollingLogic.f(delta - consumedRef.element)))))
                // Accumulates the result for the next call; a delta of 10 with 4 already recorded
                // sends 6 through the chain, and if 6 comes back the total becomes 10.
                consumedRef.element = consumedRef.element + used
                return Unit
            }
            1 -> {
                val dragRef: Ref.LongRef = d as Ref.LongRef
                val selectionState: TextFieldSelectionState = e as TextFieldSelectionState
                val startRef: Ref.LongRef = q as Ref.LongRef
                p1 as PointerInputChange?
                val offset: Offset = p2 as Offset
                // Folds each drag offset into dragRef, so it holds the running drag across calls
                // rather than only the latest step.
                dragRef.element = Offset.f(dragRef.element, offset.a)
                // Combines the fixed start in startRef with the running drag, hands the result to
                // the selection state for the cursor handle, and only then calls m.
                selectionState.x(Handle.Cursor, Offset.f(startRef.element, dragRef.element))
                selectionState.m()
                return Unit
            }
            2 -> {
                val colorState: State<*> = d as State<*>
                val padding: PaddingValues = e as PaddingValues
                val content: ComposableLambdaImpl = q as ComposableLambdaImpl
                val composer: Composer = p1 as Composer
                val changed: Int = p2 as Int
                // Passes the low bit of changed and whether its two low bits differ from 2;
                // changed = 2 gives false for the second value and changed = 3 gives true. When
                // the call returns false the content is skipped and composer.D runs instead.
                if (composer.o(changed and 1, changed and 3 != 2)) {
                    val color: Long = (colorState.value as Color).a
                    // Provides a value built from the colour by ContentAlphaKt.a.b, and wraps
                    // padding and content in a composable lambda keyed by a fixed integer.
                    CompositionLocalKt.a(
                        ContentAlphaKt.a.b(Color.d(color)),
                        ComposableLambdaKt.b(
                            -869936862,
                            androidx.compose.material.k(padding, content, 0),
                            composer
                        ),
                        composer,
                        56
                    )
                } else {
                    composer.D()
                }
                return Unit
            }
            3 -> {
                val consumedRef: Ref.LongRef = d as Ref.LongRef
                val scrollingLogic: org.readium.navigator.web.internals.gestures.ScrollingLogic = e as org.readium.navigator.web.internals.gestures.ScrollingLogic
                val scope: org.readium.navigator.web.internals.gestures.NestedScrollScope = q as org.readium.navigator.web.internals.gestures.NestedScrollScope
                val offset: Offset = p1 as Offset
                p2 as Offset?
                val consumed: Long = scrollingLogic.c(scope.a(scrollingLogic.c(Offset.e(offset.a, consumedRef.element))))
                // Folds the returned amount into consumedRef with Offset.f, keeping the running
                // total for the next call.
                consumedRef.element = Offset.f(consumedRef.element, consumed)
                return Unit
            }
            4 -> {
                val uniView: UniView = d as UniView
                val viewModel: SFBlendViewModel = e as SFBlendViewModel
                val callback: Function0<*> = q as Function0<*>
                val composer: Composer = p1 as Composer
                p2 as Int
                // From here on each branch has one shape: the three captured values plus the
                // Composer go to a single composable function, the Int argument is cast but
                // unused, and the last argument comes from RecomposeScopeImplKt.a with a
                // per-branch constant.
                SFBlendPlayerKt.a(uniView, viewModel, callback, composer, RecomposeScopeImplKt.a(1))
                return Unit
            }
            5 -> {
                val viewModel: EditHighlightViewModel = d as EditHighlightViewModel
                val callback: Function0<*> = e as Function0<*>
                val otherCallback: Function0<*> = q as Function0<*>
                val composer: Composer = p1 as Composer
                p2 as Int
                EditHighlightPopupKt.a(viewModel, callback, otherCallback, composer, RecomposeScopeImplKt.a(49))
                return Unit
            }
            6 -> {
                val modifier: Modifier = d as Modifier
                val items: List<*> = e as List<*>
                val callback: Function1<*, *> = q as Function1<*, *>
                val composer: Composer = p1 as Composer
                p2 as Int
                EditHighlightPopupKt.c(modifier, items, callback, composer, RecomposeScopeImplKt.a(1))
                return Unit
            }
            7 -> {
                val label: String = d as String
                val preference: EnumPreference<*> = e as EnumPreference<*>
                val callback: Function1<*, *> = q as Function1<*, *>
                val composer: Composer = p1 as Composer
                p2 as Int
                PreferenceItemsKt.a(label, preference, callback, composer, RecomposeScopeImplKt.a(1))
                return Unit
            }
            8 -> {
                val preference: EnumPreference<*> = d as EnumPreference<*>
                val otherPreference: EnumPreference<*> = e as EnumPreference<*>
                val thirdPreference: Preference<*> = q as Preference<*>
                val composer: Composer = p1 as Composer
                p2 as Int
                UserPreferencesKt.a(preference, otherPreference, thirdPreference, composer, RecomposeScopeImplKt.a(1))
                return Unit
            }
            9 -> {
                val state: State<*> = d as State<*>
                val insetsController: WindowInsetsControllerCompat = e as WindowInsetsControllerCompat
                val content: ComposableLambdaImpl = q as ComposableLambdaImpl
                val composer: Composer = p1 as Composer
                p2 as Int
                val changedFlags: Int = RecomposeScopeImplKt.a(391)
                FullscreenableKt.a(state, insetsController, content, composer, changedFlags)
                return Unit
            }
            else -> {
                val viewModel: TtsViewModel = d as TtsViewModel
                val callback: Function0<*> = e as Function0<*>
                val modifier: Modifier = q as Modifier
                val composer: Composer = p1 as Composer
                p2 as Int
                TtsControlsKt.a(viewModel, callback, modifier, composer, RecomposeScopeImplKt.a(1))
            }
        }
    }
}
