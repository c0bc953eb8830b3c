/*
 * Declares a session provider contract with no members to implement.
 */
package com.normetor.player.analytics.domain.provider

interface SessionProvider {
    
}
