/*
 * Models the heartbeat request body for an active player. Only the content and time vary. The
 * event name and type are fixed in the body, and Gson still serializes them under their annotated
 * keys.
 */
package com.normetor.player.network.data.remote.model.analytics.request

import com.google.gson.annotations.SerializedName

class AnalyticsHeartBeatEventRequest(
    @SerializedName("event_content")
    val eventContent: String,
    @SerializedName("event_time")
    val eventTime: String
) {
    /**
     * This is constant for every instance, so in equals and hashCode only eventContent and
     * eventTime can tell two heartbeats apart.
     */
    @SerializedName("event_name")
    val eventName = "playback_player_active"

    @SerializedName("event_type")
    val eventType = "heartbeat_log"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AnalyticsHeartBeatEventRequest) return false
        if (eventContent != other.eventContent) return false
        if (eventName != other.eventName) return false
        if (eventTime != other.eventTime) return false
        if (eventType != other.eventType) return false
        return true
    }

    /**
     * Uses the same 31-based fold as the event request, applied over four fields.
     */
    override fun hashCode(): Int {
        var result = eventContent.hashCode()
        result = result * 31 + eventName.hashCode()
        result = result * 31 + eventTime.hashCode()
        return result * 31 + eventType.hashCode()
    }

    override fun toString(): String =
        "AnalyticsHeartBeatEventRequest(eventContent=$eventContent, eventName=$eventName, " +
            "eventTime=$eventTime, eventType=$eventType)"
}
