/*
 * Holds analytics settings and identity values that the repository and the send use case read for
 * each event.
 */
package com.normetor.player.analytics.domain.model

data class AnalyticsConfigPayload(
    val enableAnalyticsService: Boolean,
    val token: String,
    val sessionId: String,
    val resourceId: String,
    val resourceType: String,
    val userId: String,
    val tags: List<String>,
    val customData: MutableMap<String, Any>
)
