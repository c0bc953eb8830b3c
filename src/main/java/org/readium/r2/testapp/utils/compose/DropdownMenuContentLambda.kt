/*
 * Wraps a composable menu-content lambda so it can be called with a column scope. It first merges
 * whether the scope changed into the change flags. Then it either skips the group or calls the
 * content with a remembered toggle function for menuState. Because the action is kept in the
 * composer, the same function reference is reused on every recomposition.
 */
package org.readium.r2.testapp.utils.compose

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ComposableLambda
import kotlin.reflect.KFunction

@OptIn(InternalComposeApi::class)
class DropdownMenuContentLambda(
    val menuState: MutableState<Boolean>,
    val content: ComposableLambda
) : (ColumnScope, Composer, Int) -> Unit {
    override fun invoke(scope: ColumnScope, composer: Composer, changed: Int) {
        var dirty = changed

        // The composer is asked about the scope only when neither bit of 6 is set in changed; for
        // example, changed 0 gives dirty 4 if the scope changed and dirty 2 if not.
        if (changed and 6 == 0) {
            dirty =
                dirty or if (composer.changed(scope)) {
                    4
                } else {
                    2
                }
        }

        // The first argument is false only when dirty masked by 19 equals 18; with dirty 2 or 4 it
        // is true.
        if (composer.shouldExecute(
                dirty and 19 != 18,
                dirty and 1
            )
        ) {
            // The menu action is created once and kept across recompositions
            var action = composer.rememberedValue()
            if (action == Composer.Empty) {
                action = menuState::dropdownMenuButtonAction
                composer.updateRememberedValue(action)
            }

            content(
                scope,
                action as KFunction<*>,
                composer,
                dirty and 14 or 48
            )
        } else {
            composer.skipToGroupEnd()
        }
    }
}

/**
 * Flips the shared Boolean, so each call opens a closed menu or closes an open one.
 */
private fun MutableState<Boolean>.dropdownMenuButtonAction() {
    value = !value
}
