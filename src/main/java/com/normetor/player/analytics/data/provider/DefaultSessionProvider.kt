package com.normetor.player.analytics.data.provider

import com.normetor.player.analytics.domain.provider.SessionProvider

/**
 * Holds the analytics session id; empty until the first event or startSession makes one.
 */
class DefaultSessionProvider : SessionProvider {
    var sessionId: String = ""
}
