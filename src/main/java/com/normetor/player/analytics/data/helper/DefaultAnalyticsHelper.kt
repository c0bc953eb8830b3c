/*
 * Holds the current analytics configuration in a state flow that readers sample through state, and
 * lets only the license token be replaced while the other fields stay as they were.
 */
package com.normetor.player.analytics.data.helper

import com.normetor.player.analytics.domain.helper.AnalyticsHelper
import com.normetor.player.analytics.domain.model.AnalyticsConfigPayload
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class DefaultAnalyticsHelper(payload: AnalyticsConfigPayload) : AnalyticsHelper {

    private val stateFlow = MutableStateFlow(payload)
    val state: StateFlow<AnalyticsConfigPayload> = stateFlow.asStateFlow()

    /**
     * update applies the copy atomically, so concurrent token changes are not lost.
     */
    fun updateToken(newLicenseToken: String) {
        stateFlow.update {
            it.copy(token = newLicenseToken)
        }
    }
}
