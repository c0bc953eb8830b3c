package com.normetor.player.common.domain.model.analytics

/**
 * An event the analytics service accepted, by the id it gave it.
 */
data class AnalyticsEvent(val eventId: String)
