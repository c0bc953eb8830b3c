/*
 * Launches tooltipState.show() in coroutineScope and returns true at once, without waiting for the
 * tooltip to appear. The coroutine captures the local tooltipState copy.
 */
package androidx.compose.material3.internal

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TooltipState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
public class TooltipAnchorAction(
    @JvmField val coroutineScope: CoroutineScope,
    @JvmField val tooltipState: TooltipState
) : Function0<Boolean> {
    override operator fun invoke(): Boolean {
        val tooltipState = this.tooltipState
        coroutineScope.launch { tooltipState.show() }
        return true
    }
}
