/*
 * Declares a device provider contract with no members; DefaultDeviceProvider implements it.
 */
package com.normetor.player.analytics.domain.provider

interface DeviceProvider {
}
