/*
 * Declares a Retrofit service type with no endpoints.
 */
package com.normetor.player.network.data.remote.api.analytics

interface AnalyticsHeartBeatAPI
