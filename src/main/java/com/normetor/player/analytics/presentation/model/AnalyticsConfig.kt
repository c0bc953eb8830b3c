package com.normetor.player.analytics.presentation.model

/**
 * Analytics settings. The service is off unless enabled; events wait in the queue until a
 * licence token is known and are resent every resendIntervalMillis.
 */
class AnalyticsConfig private constructor(
    val enableAnalyticsService: Boolean,
    val token: String,
    val resourceId: String,
    val resourceType: String,
    val userId: String,
    val tags: List<String>,
    val customData: Map<String, Any>,
    val resendIntervalMillis: Long
) {
    class Builder {
        private var enableAnalyticsService = false
        private var token = ""
        private var userId = ""
        private var resendIntervalMillis = 5000L

        fun setEnableAnalyticsService(enabled: Boolean) = apply { enableAnalyticsService = enabled }
        fun setToken(token: String) = apply { this.token = token }
        fun setUserId(userId: String) = apply { this.userId = userId }
        fun setResendIntervalMillis(millis: Long) = apply { resendIntervalMillis = millis }

        fun build() = AnalyticsConfig(
            enableAnalyticsService, token, "", "", userId, emptyList(), emptyMap(), resendIntervalMillis
        )
    }
}
