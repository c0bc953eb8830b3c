/*
 * Dispatches on selector among two-argument functions, most of which cast p1 and p2 to the types
 * their branch expects, so a wrong type fails with ClassCastException. Branches 2 through 9 reduce
 * a state object in p2 to a list of its values, and the order of each list is what a reader must
 * follow. Branches 10, 11 and 26 onward take a Composer and an Int, pass flags derived from the
 * Int to composer.o, and call composer.D when it returns false. Branches 12 through 19 fold or
 * merge coroutine context elements, and branch 20 converts TTS player playback into navigator
 * playback.
 */
package androidx.compose.foundation.draganddrop

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridScrollPosition
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.text.TextFieldScrollerPosition
import androidx.compose.material.TextKt
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Backspace
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.IconKt
import androidx.compose.material3.carousel.CarouselPagerState
import androidx.compose.material3.carousel.CarouselState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.SnapshotMutableFloatStateImpl
import androidx.compose.runtime.SnapshotMutableIntStateImpl
import androidx.compose.runtime.SnapshotMutableStateImpl
import androidx.compose.runtime.saveable.SaverScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SaversKt
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.LayoutDirection
import kotlin.coroutines.CombinedContext
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineContextKt
import kotlinx.coroutines.debug.internal.ConcurrentWeakMap
import kotlinx.coroutines.flow.internal.SafeCollector
import kotlinx.coroutines.reactive.PublishKt
import org.readium.navigator.media.tts.TtsNavigator
import org.readium.navigator.media.tts.TtsPlayer
import org.readium.r2.lcp.license.Event
import org.readium.r2.lcp.license.State
import org.readium.r2.lcp.license.ValidatedDocuments
import org.readium.r2.shared.util.Url
import org.readium.r2.shared.util.data.ReadError

/**
 * selector is fixed at construction and picks the branch for every invoke call, and every value
 * above 28 falls to the last branch.
 */
class b(val selector: Int) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (selector) {
            0 -> {
                throw NullPointerException()
            }

            1 -> {
                val arrangement = Arrangement.a
                val size = p1 as Int
                val layoutDirection = p2 as LayoutDirection
                // A zero-sized item is aligned inside the size given in p1, so the returned offset
                // depends only on that size and layoutDirection.
                return Alignment.Companion.m.align(0, size, layoutDirection)
            }

            2 -> {
                val state = p2 as LazyListState
                // The two values come in this order, h() then i(), and anything that reads the
                // list must index it the same way.
                return listOf(state.h(), state.i())
            }

            3 -> {
                p2 as Int
                // Every item gets a span of 1, whatever Int arrives in p2.
                return GridItemSpan(1)
            }

            4 -> {
                // Both fields are cast to the concrete SnapshotMutableIntStateImpl before they are
                // read, so a state of any other class throws ClassCastException.
                val state = p2 as LazyGridState
                return listOf(
                    (state.d.a as SnapshotMutableIntStateImpl).d(),
                    (state.d.b as SnapshotMutableIntStateImpl).d()
                )
            }

            5 -> {
                val saverScope = p1 as SaverScope?
                val position: LazyStaggeredGridScrollPosition = (p2 as LazyStaggeredGridState).c
                return listOf(
                    position.b,
                    position.d,
                )
            }

            6 -> {
                val textFieldScrollerPosition = p2 as TextFieldScrollerPosition
                // Orientation is kept as a boolean that is true only for Orientation.Vertical, so
                // every other orientation is stored as false.
                return listOf(
                    (textFieldScrollerPosition.a as SnapshotMutableFloatStateImpl).a(),
                    ((textFieldScrollerPosition.f as SnapshotMutableStateImpl<*>).value as Orientation) == Orientation.Vertical
                )
            }

            7 -> {
                val state = p2 as CarouselPagerState
                // The second value is clamped to the range [-0.5, 0.5]. For example, 0.8 becomes
                // 0.5, -0.7 becomes -0.5, and 0.2 stays 0.2.
                return listOf(
                    state.l(),
                    state.m().coerceIn(-0.5f, 0.5f),
                    (state.K as SnapshotMutableStateImpl<*>).value
                )
            }

            8 -> {
                val carouselState = p2 as CarouselState
                val pagerState = carouselState.a
                return listOf(
                    carouselState.a.l(),
                    pagerState.m(),
                    pagerState.o()
                )
            }

            9 -> {
                val saverScope = p1 as SaverScope
                val value = p2 as TextFieldValue
                // Each field goes through SaversKt.a together with saverScope. The text field is
                // passed with SaversKt.a, and the selection is wrapped in a TextRange and passed
                // with SaversKt.p. The list keeps that order.
                return arrayListOf(
                    SaversKt.a(
                        value.a,
                        SaversKt.a,
                        saverScope
                    ),
                    SaversKt.a(
                        TextRange(value.b),
                        SaversKt.p,
                        saverScope
                    )
                )
            }

            10 -> {
                val composer = p1 as Composer
                val changed = p2 as Int
                // The first flag is bit 0 of changed, and the second is false only when the low
                // two bits equal 2. For example, 2 gives (0, false), 3 gives (1, true) and 6 gives
                // (0, false). This branch emits nothing.
                if (!composer.o(changed and 1, (changed and 3) != 2)) {
                    composer.D()
                }
                return Unit
            }

            11 -> {
                val composer = p1 as Composer
                val changed = p2 as Int
                if (composer.o(changed and 1, (changed and 3) != 2)) {
                    TextKt.c(null, 0L, 0L, 0L, 0L, 0, false, 0, null, null, composer, 6)
                } else {
                    composer.D()
                }
                return Unit
            }

            12 -> {
                val acc = p1 as String
                val element = p2 as CoroutineContext.Element
                // This is one folding step. An empty accumulator yields just the element, and
                // otherwise the element is appended after a comma, so folding A and then B from ""
                // gives "A, B".
                if (acc.length == 0) {
                    return element.toString()
                }
                return "$acc, $element"
            }

            13 -> {
                val element0 = p1 as CoroutineContext?
                val element1 = p2 as CoroutineContext.Element?

                var newContext: CoroutineContext = element1!!
                // Removing element1's key first means that an existing element with the same key
                // is replaced rather than kept twice.
                val minusContext = element0!!.minusKey(element1.key)

                // When nothing else remains, for example when adding to an empty context or
                // replacing its only element, element1 is returned with no wrapper.
                if (minusContext === EmptyCoroutineContext) {
                    return element1
                }

                // The continuation interceptor, if any, is moved to the outermost position
                var interceptor2 = minusContext[ContinuationInterceptor.Key]
                    ?: return CombinedContext(minusContext, element1)

                var interceptor1 = minusContext.minusKey(ContinuationInterceptor.Key)

                return if (interceptor1 === EmptyCoroutineContext) {
                    CombinedContext(newContext, interceptor2)
                } else {
                    val left = CombinedContext(interceptor1, element1)
                    val newContextObj = left
                    CombinedContext(newContextObj, interceptor2)
                }
            }

            14 -> {
                // Branches 14 through 19 only cast their arguments and forward them, in order, to
                // the named helper, returning its result unchanged.
                return CoroutineContextKt.c(
                    p1 as Boolean,
                    p2 as CoroutineContext.Element)
            }

            15 -> {
                return CoroutineContextKt.b(
                    p1 as CoroutineContext,
                    p2 as CoroutineContext.Element)
            }

            16 -> {
                val obj = p2
                return ConcurrentWeakMap.a(p1, obj)
            }

            17 -> {
                val obj = p2
                return ConcurrentWeakMap.b(p1, obj)
            }

            18 -> {
                return SafeCollector.a(
                    p1 as Int,
                    p2 as CoroutineContext.Element)
            }

            19 -> {
                return PublishKt.b(
                    p1 as Throwable,
                    p2 as CoroutineContext)
            }

            20 -> {
                val playback = p1 as TtsPlayer.Playback?
                val utterance = p2 as TtsPlayer.Utterance?
                val READY = TtsPlayer.State.Ready
                // Both arguments must be non-null, because the !! on playback and on utterance
                // throws NullPointerException for null.
                val ready = playback!!.a

                return TtsNavigator.Playback(
                    when (ready) {
                        // Ready maps to Ready and Ended maps to Ended. Failure.Content and
                        // Failure.Engine become Failure, wrapping ContentError or EngineError
                        // built from the failure's a. Any other state throws
                        // NoWhenBranchMatchedException.
                        READY -> TtsNavigator.State.Ready
                        TtsPlayer.State.Ended -> TtsNavigator.State.Ended
                        else -> when (ready) {
                            is TtsPlayer.State.Failure.Content -> TtsNavigator.State.Failure(
                                TtsNavigator.Error.ContentError(ready.a)
                            )
                            is TtsPlayer.State.Failure.Engine -> TtsNavigator.State.Failure(
                                TtsNavigator.Error.EngineError(ready.a)
                            )
                            else -> throw NoWhenBranchMatchedException()
                        }
                    },
                    playback.b, utterance!!.b.a, utterance.a, utterance.c
                )
            }

            // Branches 21 through 24 return Unit once both casts succeed. A mismatched type throws
            // ClassCastException, and the nullable casts in branch 23 also accept null.
            21 -> {
                p1 as Url
                p2 as ReadError
                return Unit
            }
            22 -> {
                p1 as Url
                p2 as ReadError
                return Unit
            }
            23 -> {
                p1 as ValidatedDocuments?
                p2 as Exception?
                return Unit
            }
            24 -> {
                p1 as State.failure
                p2 as Event
                return Unit
            }
            25 -> {
                // Equal, or closer to each other than 0.001
                val left = p1 as Double
                val right = p2 as Double
                // For example, 1.0 against 1.0005 gives true and 1.0 against 1.002 gives false.
                // NaN against any value, itself included, gives false, because both tests fail.
                return !(left != right && !(Math.abs(left - right) < 0.001))
            }

            26 -> {
                val composer = p1 as Composer
                val changed = p2 as Int
                // The flags are tested the same way as in branch 10. When composer.o accepts them,
                // the Remove icon is emitted with the description "Less"; otherwise composer.D
                // runs.
                if (composer.o(changed and 1, (changed and 3) != 2)) {
                    IconKt.b(
                        Icons.Filled.Remove, "Less",
                        null,
                        0L, composer,
                        48, 12
                    )
                } else {
                    composer.D()
                }
                return Unit
            }

            27 -> {
                val composer = p1 as Composer
                val intFlag = p2 as Int

                // This is the same pattern with the Add icon and the description "More".
                if (composer.o(intFlag and 1, (intFlag and 3) != 2)) {
                    IconKt.b(
                        Icons.Filled.Add, "More",
                        null,
                        0L, composer,
                        48, 12
                    )
                } else {
                    composer.D()
                }
                return Unit
            }

            28 -> {
                val composer = p1 as Composer
                val intFlag = p2 as Int

                // This is the same pattern with the auto-mirrored Backspace icon and the
                // description "Clear".
                if (composer.o(intFlag and 1, (intFlag and 3) != 2)) {
                    IconKt.b(
                        Icons.AutoMirrored.Filled.Backspace, "Clear",
                        null,
                        0L, composer,
                        48, 12
                    )
                } else {
                    composer.D()
                }
                return Unit
            }

            else -> {
                val composer = p1 as Composer
                val intFlag = p2 as Int

                if (composer.o(intFlag and 1, (intFlag and 3) != 2)) {
                    // Unlike the other icon branches, this one passes Color.f, 3120 and 4 where
                    // those pass 0L, 48 and 12.
                    IconKt.b(
                        Icons.Filled.Check, "全部檔案已經完成", null,
                        Color.f, composer, 3120,
                        4
                    )
                } else {
                    composer.D()
                }
                return Unit
            }
        }
    }

    /**
     * The owner argument is discarded, so b(owner, n) behaves exactly like b(n).
     */
    constructor(owner: Any?, selector: Int) : this(selector)
}
