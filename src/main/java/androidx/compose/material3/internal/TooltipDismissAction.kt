/*
 * When the tooltip is visible, launches dismiss() in coroutineScope and clears visibleState. When
 * the tooltip is not visible, it does nothing.
 */
package androidx.compose.material3.internal

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TooltipState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
public class TooltipDismissAction(
    @JvmField val tooltipState: TooltipState,
    @JvmField val coroutineScope: CoroutineScope,
    @JvmField val visibleState: MutableState<Boolean>
) : Function0<Unit> {
    override operator fun invoke() {
        val tooltipState = this.tooltipState
        if (tooltipState.isVisible) {
            coroutineScope.launch { tooltipState.dismiss() }
            // visibleState becomes false immediately, before the launched dismiss has run.
            visibleState.value = false
        }
    }
}
