/*
 * Names the four states a control panel can be in.
 */
package com.normetor.player.playback.presentation.manager

enum class ControlState { INIT, NORMAL, SEEK, ERROR }
