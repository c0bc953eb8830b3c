/*
 * Carries the event_id returned for a heartbeat. Gson sets the field during deserialization, and
 * outside code can only read it.
 */
package com.normetor.player.network.data.remote.model.analytics.response

import com.google.gson.annotations.SerializedName

class AnalyticsHeartBeatResponse {
    // Filled in by Gson during deserialization.
    @SerializedName("event_id")
    lateinit var eventId: String
        private set

    /**
     * When Gson found no event_id, this comparison, hashCode and toString throw
     * UninitializedPropertyAccessException.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AnalyticsHeartBeatResponse) return false
        if (eventId != other.eventId) return false
        return true
    }

    override fun hashCode(): Int = eventId.hashCode()

    override fun toString(): String = "AnalyticsHeartBeatResponse(eventId=$eventId)"
}
