/*
 * Sends analytics events through the repository and keeps those worth retrying in an in-memory
 * queue that a background loop drains. invoke does nothing when analytics is disabled. It queues
 * events sent without a token while caching is on, and it queues failed sends unless the error is
 * a client error. resendCachedEvents must be called to start the loop, which then re-invokes one
 * queued event per interval and may queue it again if it fails.
 */
package com.normetor.player.analytics.domain.usecase

import com.normetor.player.analytics.data.repository.AnalyticsRepositoryImpl
import com.normetor.player.network.data.remote.model.common.exception.ClientErrorException
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class SendEventUseCase(
    private val resendIntervalMillis: Long,
    private val repository: AnalyticsRepositoryImpl,
    externalMainScope: CoroutineScope
) {

    private val pendingEvents = ConcurrentLinkedQueue<Pair<String, Map<String, Any?>>>()
    private var resendJob: Job? = null
    private val scope: CoroutineScope = externalMainScope

    suspend operator fun invoke(eventName: String, eventMap: Map<String, Any?>): Result<Unit> {
        val config = repository.analyticsHelper.state.value
        if (!config.enableAnalyticsService) return Result.success(Unit)
        // Events sent before a token is available are also kept for a later resend
        val queued = repository.cachingEnabled.get() && config.token.isEmpty()
        if (queued) {
            pendingEvents.add(eventName to eventMap)
        }
        // Only the first emission of the flow is used, and a success returns at once.
        val error = repository.sendEvent(eventName, eventMap).first().exceptionOrNull()
            ?: return Result.success(Unit)
        // Client errors are not retried, and an event already kept is not kept twice
        if (error !is ClientErrorException && !queued) {
            pendingEvents.add(eventName to eventMap)
        }
        return Result.failure(error)
    }

    fun resendCachedEvents() {
        // A second call does nothing while the job field is set, so only one loop runs.
        if (resendJob != null) return
        resendJob = scope.launch {
            while (isActive) {
                delay(resendIntervalMillis)
                if (pendingEvents.isNotEmpty()) {
                    pendingEvents.poll()?.let { (eventName, eventMap) ->
                        invoke(eventName, eventMap)
                    }
                }
            }
        }
    }
}
