package com.normetor.player.analytics.di

import com.google.gson.Gson

/**
 * Gson is built once, on first access; lazy synchronizes initialization.
 */
object AnalyticsInjector {

    // Created on first use
    val gson: Gson by lazy { Gson() }
}
