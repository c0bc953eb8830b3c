/*
 * Declares an analytics repository contract with no members; AnalyticsRepositoryImpl implements
 * it.
 */
package com.normetor.player.analytics.domain.repository

interface AnalyticsRepository {
}
