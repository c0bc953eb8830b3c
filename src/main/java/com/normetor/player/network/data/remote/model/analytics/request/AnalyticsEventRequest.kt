/*
 * Models one playback analytics event as a Gson request body. The four constructor values and a
 * fixed event type map to snake_case JSON keys, and equality covers all five.
 */
package com.normetor.player.network.data.remote.model.analytics.request

import com.google.gson.annotations.SerializedName

class AnalyticsEventRequest(
    @SerializedName("event_content")
    val eventContent: String,
    @SerializedName("event_name")
    val eventName: String,
    @SerializedName("event_time")
    val eventTime: String,
    @SerializedName("tags")
    val tags: List<String>
) {
    /**
     * Set in the body rather than the constructor, so callers cannot change it, yet Gson still
     * writes it as event_type.
     */
    @SerializedName("event_type")
    val eventType = "playback_log"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AnalyticsEventRequest) return false
        if (eventContent != other.eventContent) return false
        if (eventName != other.eventName) return false
        if (eventTime != other.eventTime) return false
        if (eventType != other.eventType) return false
        // List equality compares elements in order, so the same tags in a different order make two
        // requests unequal.
        if (tags != other.tags) return false
        return true
    }

    /**
     * A constant eventType adds the same term to every hash, so only the other four fields change
     * the result.
     */
    override fun hashCode(): Int {
        var result = eventContent.hashCode()
        result = result * 31 + eventName.hashCode()
        result = result * 31 + eventTime.hashCode()
        result = result * 31 + eventType.hashCode()
        return result * 31 + tags.hashCode()
    }

    override fun toString(): String =
        "AnalyticsEventRequest(eventContent=$eventContent, eventName=$eventName, eventTime=$eventTime, " +
            "eventType=$eventType, tags=$tags)"
}
