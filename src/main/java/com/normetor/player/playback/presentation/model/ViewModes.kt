/*
 * Enumerations of how video is resized, which surface renders it and how subtitles are drawn, plus
 * an empty subtitle style type.
 */
package com.normetor.player.playback.presentation.model

enum class ResizeMode { FillMode, FitMode, FixHeightMode, FixedWidthMode, ZoomMode }

enum class SurfaceType {
    SURFACE_TYPE_NONE,
    SURFACE_TYPE_SURFACE_VIEW,
    SURFACE_TYPE_TEXTURE_VIEW,
    SURFACE_TYPE_SPHERICAL_GL_SURFACE_VIEW,
    SURFACE_TYPE_VIDEO_DECODER_GL_SURFACE_VIEW
}

enum class SubtitleMode { MODE_WEB, MODE_CANVAS }

class SubtitleStyle
