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
        private var resourceId = ""
        private var resourceType = ""
        private var userId = ""
        private var tags: List<String> = emptyList()
        private var customData: Map<String, Any> = emptyMap()
        private var resendIntervalMillis = 5000L

        fun setEnableAnalyticsService(enabled: Boolean) = apply { enableAnalyticsService = enabled }
        fun setToken(token: String) = apply { this.token = token }
        fun setResourceId(resourceId: String) = apply { this.resourceId = resourceId }
        fun setResourceType(resourceType: String) = apply { this.resourceType = resourceType }
        fun setUserId(userId: String) = apply { this.userId = userId }
        fun setTags(tags: List<String>) = apply { this.tags = tags }
        fun setCustomData(customData: Map<String, Any>) = apply { this.customData = customData }
        fun setResendIntervalMillis(millis: Long) = apply { resendIntervalMillis = millis }

        fun build() = AnalyticsConfig(
            enableAnalyticsService, token, resourceId, resourceType, userId, tags, customData, resendIntervalMillis
        )
    }
}
