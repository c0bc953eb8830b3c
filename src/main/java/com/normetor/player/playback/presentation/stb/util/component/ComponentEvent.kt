package com.normetor.player.playback.presentation.stb.util.component

/**
 * An event sent to a TV (set-top box) player component.
 */
abstract class ComponentEvent
