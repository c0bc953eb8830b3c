package com.normetor.player.playback.domain.manager.log

import com.normetor.player.analytics.presentation.manager.AnalyticsManager
import com.normetor.player.common.presentation.model.log.LogEvent
import com.normetor.ottfs.log.OttLog
import com.normetor.player.playback.domain.model.CommonProperty
import com.normetor.player.playback.presentation.model.PlayerConfig

/**
 * Sends each log event, with the common and playback properties, to the host's logger and to
 * analytics. Events without a name are not sent.
 */
class PaaSLogEventHandler(
    private val commonProperty: CommonProperty,
    private val playLogger: PlayerConfig.PlayLogger?,
    private val paaSLoggerHelper: PaaSLoggerHelper,
    val analyticsManager: AnalyticsManager
) {
    fun logEvent(event: LogEvent, properties: Map<String, Any?>) = logEvent(event.eventName, properties)

    fun logEvent(eventName: String?, properties: Map<String, Any?>) {
        if (eventName == null) return
        val all = commonProperty.commonProperties + commonProperty.extra +
            mapOf("sdk_version" to commonProperty.version) + paaSLoggerHelper.playbackProperties() + properties
        OttLog.d("PaaSLogger", "$eventName $all")
        playLogger?.onLog(eventName, all)
        analyticsManager.logEvent(eventName, all)
    }
}
