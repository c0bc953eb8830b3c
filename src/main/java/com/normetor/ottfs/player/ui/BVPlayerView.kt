/*
 * Hosts a BVPlayer's video and subtitles. The video view sits at index 0 of an
 * AspectRatioFrameLayout, beneath a black shutter, and the subtitle view and a centred ProgressBar
 * cover the whole view above it. setPlayer detaches the ComponentListener and surface from the
 * previous SimpleExoPlayer and attaches them to the new one. The listener then sets the frame's
 * aspect ratio, hides the shutter on the first rendered frame, toggles the buffering indicator and
 * forwards cues. replaceSurface swaps video views: it unhooks the player from the old view before
 * removing it, then hooks the player to the new one.
 */
package com.normetor.ottfs.player.ui

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.normetor.ottfs.player.BVPlayer
import com.normetor.ottfs.player.BVPlayerImpl
import com.normetor.ottfs.player.data.BVResizeMode
import com.normetor.ottfs.player.data.BVSurfaceType
import com.normetor.ottfs.player.data.toBVCue
import com.normetor.ottfs.player.listener.BVCueListener
import com.normetor.ottfs.player.pse.PseSurfaceView
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.text.Cue
import com.google.android.exoplayer2.text.TextOutput
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.CaptionStyleCompat
import com.google.android.exoplayer2.ui.SubtitleView
import com.google.android.exoplayer2.video.VideoDecoderGLSurfaceView
import com.google.android.exoplayer2.video.VideoListener
import com.google.android.exoplayer2.video.spherical.SphericalGLSurfaceView

/**
 * Shows a [BVPlayer]: its video on a surface of the chosen [BVSurfaceType] in an aspect-ratio
 * frame, a shutter until the first frame, its subtitles, and a buffering indicator.
 */
class BVPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    enum class SubtitleStyle { TextDefaultWithBlackBackground }

    enum class SubtitleType { MODE_WEB, MODE_CANVAS }

    private val contentFrame = AspectRatioFrameLayout(context)
    private val shutterView = View(context).apply { setBackgroundColor(Color.BLACK) }
    private val subtitleView = SubtitleView(context)
    private val bufferingView = ProgressBar(context).apply { visibility = View.GONE }
    private val componentListener = ComponentListener()

    private var surfaceView: View? = null
    /**
     * The default type; init creates a SurfaceView for it.
     */
    private var surfaceType = BVSurfaceType.SURFACE_TYPE_SURFACE_VIEW
    private var surfaceSecure = false
    private var showBuffering = true
    private var keepContentOnPlayerReset = false
    private var cueListener: BVCueListener? = null
    /**
     * The SimpleExoPlayer inside player when player is a BVPlayerImpl, otherwise null; every
     * surface and listener hookup goes through this reference.
     */
    private var exoPlayer: SimpleExoPlayer? = null

    var player: BVPlayer? = null
        private set

    init {
        addView(contentFrame, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        contentFrame.addView(shutterView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(subtitleView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(bufferingView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        // Runs after the shutter is added, so the surface inserted at index 0 lies beneath it;
        // exoPlayer is still null here, so no player is hooked.
        replaceSurface(createSurface(surfaceType))
    }

    /** Shows [player]; starts it when [autoPlay]. */
    fun setPlayer(player: BVPlayer?, autoPlay: Boolean) {
        // Unhooks the previous player first, so it no longer renders into this view or calls the
        // listener.
        exoPlayer?.let { detach(it) }
        this.player = player
        // Any other BVPlayer type leaves exoPlayer null, so no video, cues or buffering state are
        // shown for it; only autoPlay still applies.
        exoPlayer = (player as? BVPlayerImpl)?.player
        // The shutter covers the old frame until onRenderedFirstFrame hides it, unless
        // keepContentOnPlayerReset is set.
        if (!keepContentOnPlayerReset) shutterView.visibility = View.VISIBLE
        // Clears the previous player's subtitles.
        subtitleView.setCues(null)
        exoPlayer?.let { attach(it) }
        updateBuffering()
        if (autoPlay) player?.play()
    }

    fun setShowDefaultBuffering(show: Boolean) {
        showBuffering = show
        updateBuffering()
    }

    fun setSubtitleStyle(style: SubtitleStyle) {
        when (style) {
            SubtitleStyle.TextDefaultWithBlackBackground -> subtitleView.setStyle(CaptionStyleCompat.DEFAULT)
        }
    }

    fun setSubtitleViewType(type: SubtitleType) {
        subtitleView.setViewType(
            if (type == SubtitleType.MODE_WEB) SubtitleView.VIEW_TYPE_WEB else SubtitleView.VIEW_TYPE_CANVAS
        )
    }

    /** Also receives the cues the subtitle view shows; null stops it. */
    fun setCueListener(listener: BVCueListener?) {
        cueListener = listener
    }

    fun setResizeMode(mode: BVResizeMode) {
        contentFrame.resizeMode = when (mode) {
            BVResizeMode.FillMode -> AspectRatioFrameLayout.RESIZE_MODE_FILL
            BVResizeMode.FitMode -> AspectRatioFrameLayout.RESIZE_MODE_FIT
            BVResizeMode.FixHeightMode -> AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT
            BVResizeMode.FixedWidthMode -> AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
            BVResizeMode.ZoomMode -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        }
    }

    fun setSurfaceType(type: BVSurfaceType) {
        // Asking for the current type does nothing and keeps the existing surface.
        if (type == surfaceType) return
        surfaceType = type
        replaceSurface(createSurface(type))
    }

    /** A secure SurfaceView cannot be captured in screenshots or by non-secure displays. */
    fun setSurfaceViewSecure(secure: Boolean) {
        // Remembered for SurfaceViews that createSurface makes later; only a SurfaceView takes the
        // flag.
        surfaceSecure = secure
        (surfaceView as? SurfaceView)?.setSecure(secure)
    }

    /** Keeps the last frame on screen when another player is set, instead of the black shutter. */
    fun setKeepContentOnPlayerReset(keep: Boolean) {
        keepContentOnPlayerReset = keep
    }

    /** Moves the running video onto the GL view that draws it through the effect filter. */
    fun changeToPSEViewDuringPlayback() {
        // The PSE view delivers its Surface from its GL setup, and post moves setVideoSurface onto
        // the main thread, where exoPlayer is read at that moment. surfaceType is left unchanged,
        // so a later setSurfaceType with that type keeps the PSE view.
        val pseView = PseSurfaceView(context) { surface -> post { exoPlayer?.setVideoSurface(surface) } }
        replaceSurface(pseView)
    }

    private fun createSurface(type: BVSurfaceType): View? = when (type) {
        // NONE leaves no video view, and the player gets no surface.
        BVSurfaceType.SURFACE_TYPE_NONE -> null
        // Picks up the current secure flag when created.
        BVSurfaceType.SURFACE_TYPE_SURFACE_VIEW -> SurfaceView(context).apply { setSecure(surfaceSecure) }
        BVSurfaceType.SURFACE_TYPE_TEXTURE_VIEW -> TextureView(context)
        BVSurfaceType.SURFACE_TYPE_SPHERICAL_GL_SURFACE_VIEW -> SphericalGLSurfaceView(context)
        BVSurfaceType.SURFACE_TYPE_VIDEO_DECODER_GL_SURFACE_VIEW -> VideoDecoderGLSurfaceView(context)
    }

    private fun replaceSurface(view: View?) {
        // The old view is cleared from the player before it is removed, so the player doesn't keep
        // a surface from a view that has left the layout.
        exoPlayer?.let { clearSurface(it) }
        surfaceView?.let { contentFrame.removeView(it) }
        surfaceView = view
        // Index 0 places the surface beneath the shutter.
        view?.let { contentFrame.addView(it, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }
        exoPlayer?.let { setSurface(it) }
    }

    private fun setSurface(exo: SimpleExoPlayer) {
        // PseSurfaceView is tested before SurfaceView because it is one, through GLSurfaceView. It
        // gets its Surface through the callback in changeToPSEViewDuringPlayback, so nothing is
        // set here; a null view also sets nothing.
        when (val view = surfaceView) {
            is TextureView -> exo.setVideoTextureView(view)
            is PseSurfaceView -> Unit
            is SurfaceView -> exo.setVideoSurfaceView(view)
        }
    }

    private fun clearSurface(exo: SimpleExoPlayer) {
        // Same branch order as setSurface. The PSE Surface was set directly, so clearVideoSurface
        // drops whatever surface the player holds.
        when (val view = surfaceView) {
            is TextureView -> exo.clearVideoTextureView(view)
            is PseSurfaceView -> exo.clearVideoSurface()
            is SurfaceView -> exo.clearVideoSurfaceView(view)
        }
    }

    private fun attach(exo: SimpleExoPlayer) {
        setSurface(exo)
        exo.addListener(componentListener)
        exo.addVideoListener(componentListener)
        exo.addTextOutput(componentListener)
    }

    private fun detach(exo: SimpleExoPlayer) {
        clearSurface(exo)
        exo.removeListener(componentListener)
        exo.removeVideoListener(componentListener)
        exo.removeTextOutput(componentListener)
    }

    private fun updateBuffering() {
        // Shown only while the player is buffering and set to play; a paused player that is
        // buffering shows no indicator.
        val buffering = exoPlayer?.let { it.playbackState == Player.STATE_BUFFERING && it.playWhenReady } ?: false
        bufferingView.visibility = if (showBuffering && buffering) View.VISIBLE else View.GONE
    }

    private inner class ComponentListener : Player.EventListener, VideoListener, TextOutput {
        override fun onPlaybackStateChanged(state: Int) = updateBuffering()

        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) = updateBuffering()

        override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
            // The ratio includes the pixel aspect ratio: 1440x1080 with 1.333 gives 1440 × 1.333 /
            // 1080 ≈ 1.78. A zero height is skipped, so the division never has a zero divisor.
            if (height > 0) contentFrame.setAspectRatio(width * pixelWidthHeightRatio / height)
            (surfaceView as? PseSurfaceView)?.setFrameSize(width, height)
        }

        override fun onRenderedFirstFrame() {
            // Reveals the surface once the player has drawn; setPlayer shows the shutter again.
            shutterView.visibility = View.INVISIBLE
        }

        override fun onCues(cues: MutableList<Cue>) {
            subtitleView.setCues(cues)
            // Cues are converted to BVCue only when a listener is set.
            cueListener?.onCue(cues.map { it.toBVCue() })
        }
    }
}
