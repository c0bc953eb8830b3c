/*
 * Lists five video resize modes as plain constants with no values attached.
 */
package com.normetor.ottfs.player.data

enum class BVResizeMode { FillMode, FitMode, FixHeightMode, FixedWidthMode, ZoomMode }
