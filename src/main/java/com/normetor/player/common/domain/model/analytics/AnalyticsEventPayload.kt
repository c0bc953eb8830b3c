package com.normetor.player.common.domain.model.analytics

/**
 * One event as sent: eventData is the JSON of the event's properties.
 */
data class AnalyticsEventPayload(
    val licenseToken: String,
    val eventName: String,
    val eventData: String,
    val eventTime: String,
    val tag: List<String>
)
