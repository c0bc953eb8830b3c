/*
 * Declares an analytics helper contract with no members; DefaultAnalyticsHelper implements it.
 */
package com.normetor.player.analytics.domain.helper

interface AnalyticsHelper {
}
