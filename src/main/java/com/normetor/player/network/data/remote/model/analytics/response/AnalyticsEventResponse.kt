/*
 * Holds the event_id returned for an analytics event. Gson fills the field, and callers can only
 * read it.
 */
package com.normetor.player.network.data.remote.model.analytics.response

import com.google.gson.annotations.SerializedName

class AnalyticsEventResponse {
    // Filled in by Gson during deserialization.
    @SerializedName("event_id")
    lateinit var eventId: String
        private set

    /**
     * If the JSON had no event_id, reading the field here, in hashCode or in toString throws
     * UninitializedPropertyAccessException.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AnalyticsEventResponse) return false
        if (eventId != other.eventId) return false
        return true
    }

    override fun hashCode(): Int = eventId.hashCode()

    override fun toString(): String = "AnalyticsEventResponse(eventId=$eventId)"
}
