/*
 * Wraps a BVPlayerView in a FrameLayout, adds an embedded control panel on top of it and opens
 * setting and error panels in an overlay when asked, so that a presenter can drive the player
 * screen through UniContract.View. The constructor builds a UniPresenterImpl with this view, a
 * SettingItemHelper and a KeepScreenOnWrapper that calls back into setKeepScreenOnMode, then gives
 * that same presenter to the control panel. Most view callbacks pass the call on to controlPanel
 * with a safe call, so they do nothing while it is null. Subtitle cues from the player view are
 * turned into CueItem lists and offered as a cold Flow whose listener lives only while it is
 * collected.
 */
package com.normetor.player.playback.presentation

import android.app.Activity
import android.content.ContextWrapper
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.mediarouter.app.MediaRouteButton
import androidx.viewbinding.ViewBindings

import com.normetor.ottfs.player.BVPlayer
import com.normetor.ottfs.player.data.BVCue
import com.normetor.ottfs.player.data.BVResizeMode
import com.normetor.ottfs.player.data.BVSurfaceType
import com.normetor.ottfs.player.listener.BVCueListener
import com.normetor.ottfs.player.ui.BVPlayerView
import com.normetor.player.common.data.extension.setViewEnabled
import com.normetor.player.common.data.extension.setViewVisible
import com.normetor.player.playback.R
import com.normetor.player.playback.databinding.ViewBvPlayerServiceBinding
import com.normetor.player.playback.domain.delegate.DialogEventListener
import com.normetor.player.playback.domain.delegate.UniContract
import com.normetor.player.playback.domain.model.Content
import com.normetor.player.playback.domain.model.SettingItem
import com.normetor.player.playback.presentation.delegate.PlayerAttachListener
import com.normetor.player.playback.presentation.delegate.UserInterfaceButtonEventListener
import com.normetor.player.playback.presentation.model.CueItem
import com.normetor.player.playback.presentation.model.InPlayerFunctionEvent
import com.normetor.player.playback.presentation.model.ResizeMode
import com.normetor.player.playback.presentation.model.SubtitleMode
import com.normetor.player.playback.presentation.model.SubtitleStyle
import com.normetor.player.playback.presentation.model.SurfaceType
import com.normetor.player.playback.presentation.model.internal.DialogIntent
import com.normetor.player.playback.presentation.model.setting.SettingOption
import com.normetor.player.playback.presentation.panel.InPlayerErrorPanel
import com.normetor.player.playback.presentation.panel.InPlayerSettingPanel
import com.normetor.player.playback.presentation.panel.PaaSBaseControlPanel
import com.normetor.player.playback.presentation.presenter.UniPlayerImpl
import com.normetor.player.playback.presentation.presenter.UniPresenterImpl
import com.normetor.player.playback.presentation.manager.KeepScreenOnWrapper
import com.normetor.player.playback.presentation.manager.SettingItemHelper
import com.normetor.player.playback.presentation.panel.EmbeddedControlPanel

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * The player view that the Activity interacts with.
 *
 * The Activity can call the public functions of this class to update view states, such as
 * [setControlPanelVisibility], [setViewState], [setPanelEnabled], [setPanelState] and [setMuteIcon].
 */
class UniView constructor(activity: Activity) :
    FrameLayout(activity), UniContract.View, InPlayerSettingPanel.Listener,
    InPlayerErrorPanel.Listener {

    /**
     * Built on first use with this view as its listener; hideSettingPanel and the ErrorEvent
     * branch also build it if no SettingEvent came first.
     */
    private val settingPanel by lazy { InPlayerSettingPanel(context).apply { setListener(this@UniView) } }
    /**
     * Built only when the first ErrorEvent arrives, and registers this view to receive its
     * callbacks.
     */
    private val errorPanel by lazy { InPlayerErrorPanel(context).apply { setListener(this@UniView) } }

    /**
     * Walks the ContextWrapper chain through baseContext until it meets an Activity; for example,
     * a ContextThemeWrapper around the Activity takes one step. It returns null if the chain ends
     * at a context that is neither a wrapper nor an Activity.
     */
    private val activity: Activity?
        get() {
            var context = context
            while (context is ContextWrapper) {
                if (context is Activity) return context
                context = context.baseContext
            }
            return null
        }

    /**
     * Assigned when the view is made, with the embedded control panel.
     */
    internal lateinit var presenter: UniPresenterImpl
    val binding: ViewBvPlayerServiceBinding
    /**
     * Set to an EmbeddedControlPanel in init; because the type is nullable, every method that uses
     * it falls back to doing nothing when it is null.
     */
    var controlPanel: PaaSBaseControlPanel? = null
    /**
     * Called after attachPlayer has handed the player to the player view, so the listener sees a
     * view that already has its player.
     */
    var playerAttachListener: PlayerAttachListener? = null

    /**
     * Each new collection registers a fresh cue listener, and that listener is removed when the
     * collection ends.
     */
    val cueList: Flow<List<CueItem>>

    companion object {
        const val defaultIndex = 0
    }

    init {
        // The root passed here is this view, so the layout is attached to it and the returned view
        // is this FrameLayout, which the child lookups below search.
        val view = inflate(context, R.layout.view_bv_player_service, this)
        // Each required child is looked up by id, and a missing one throws with the resource name,
        // which fails the construction of the whole view.
        val playerView = ViewBindings.findChildViewById<BVPlayerView>(view, R.id.playerView)
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.playerView)}")
        val panelContainer = ViewBindings.findChildViewById<FrameLayout>(view, R.id.panelContainer)
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.panelContainer)}")
        // The two shade images are only checked for presence; they are not stored in the binding.
        val topShadeImage = ViewBindings.findChildViewById<ImageView>(view, R.id.topShadeImage)
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.topShadeImage)}")
        val overlayContainer = ViewBindings.findChildViewById<FrameLayout>(view, R.id.overlayContainer)
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.overlayContainer)}")
        val bottomShadeImage = ViewBindings.findChildViewById<ImageView>(view, R.id.bottomShadeImage)
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.bottomShadeImage)}")
        val rootView = view as FrameLayout
        // The binding is built by hand from the three children this class uses later.
        binding = ViewBvPlayerServiceBinding(playerView, panelContainer, overlayContainer)
        // The player view's own buffering indicator is turned off.
        binding.playerView.setShowDefaultBuffering(false)
        binding.playerView.setSubtitleStyle(BVPlayerView.SubtitleStyle.TextDefaultWithBlackBackground)
        // The presenter has to exist before the control panel below, because the panel is given
        // this same instance.
        presenter = UniPresenterImpl(this, SettingItemHelper(), KeepScreenOnWrapper { setKeepScreenOnMode(it) })
        controlPanel = EmbeddedControlPanel(context).also {
            it.presenter = presenter
            panelContainer.addView(it)
        }

        // callbackFlow starts producing only when a collector arrives; awaitClose keeps the
        // producer suspended until the collector cancels and then clears the listener, so the
        // player view stops calling into a closed channel.
        cueList = callbackFlow {
            binding.playerView.setCueListener(object : BVCueListener {
                override fun onCue(list: List<BVCue>) {
                    // Any text alignment other than the three known values maps to null, and all
                    // other cue fields are copied across in order.
                    val mapList = list.map {
                        CueItem(
                            it.text,
                            when (it.textAlignment) {
                                BVCue.BVTextAlignment.TextNormal -> CueItem.TextAlignment.Normal
                                BVCue.BVTextAlignment.TextOpposite -> CueItem.TextAlignment.Opposite
                                BVCue.BVTextAlignment.TextCenter -> CueItem.TextAlignment.Center
                                else -> null
                            },
                            it.bitmap,
                            it.line,
                            it.lineType,
                            it.lineAnchor,
                            it.position,
                            it.positionAnchor,
                            it.size,
                            it.bitmapHeight,
                            it.windowColorSet,
                            it.windowColor,
                            it.textSizeType,
                            it.textSize,
                            it.verticalType
                        )
                    }
                    // trySend does not suspend inside the callback; if the channel buffer is full
                    // the result is ignored and that cue list is dropped.
                    trySend(mapList)
                }
            })
            awaitClose {
                binding.playerView.setCueListener(null)
            }
        }
    }

    override fun setControlsShown(shown: Boolean) {
        controlPanel?.apply { setShown(shown) }
    }

    /**
     * The media route button is skipped so it keeps its own state, while every other top and
     * bottom view becomes unclickable and drawn at alpha 0.5 when disabled, or clickable at 1.0
     * when enabled.
     */
    override fun setControlsEnabled(enabled: Boolean) {
        val customPanel = controlPanel ?: return
        customPanel.topViews.forEach {
            if (it is MediaRouteButton) return@forEach
            it.isClickable = enabled
            it.alpha = if (enabled) 1F else 0.5F
        }
        customPanel.bottomViews.forEach {
            if (it is MediaRouteButton) return@forEach
            it.isClickable = enabled
            it.alpha = if (enabled) 1F else 0.5F
        }
    }

    override fun switchToPseView() {
        binding.playerView.changeToPSEViewDuringPlayback()
    }

    override fun setPanelState(enabled: Boolean, visible: Boolean) {
        controlPanel?.setState(enabled, visible)
    }

    override fun setMuteIcon(isMuted: Boolean) {
        // The mute view is found by the tag "MUTE" among the bottom views; nothing happens if the
        // panel is null, no view has that tag, or the view is not an ImageView.
        val muteIcon = controlPanel?.bottomViews?.firstOrNull { it.tag == "MUTE" } ?: return
        val iconRes = if (isMuted) R.drawable.icon_mute_original else R.drawable.icon_speaker_original
        (muteIcon as? ImageView)?.setImageResource(iconRes)
    }

    /**
     * This acts only once the panel reports that it is attached; before that the call is ignored.
     */
    override fun setControlPanelVisibility(visibility: Boolean) {
        controlPanel?.takeIf { it.isAttached }
            ?.getView(UniContract.View.ViewType.CONTROL_PANEL)
            ?.setViewVisible(visibility)
    }

    override fun setViewState(
        viewType: UniContract.View.ViewType,
        visibility: Boolean
    ) {
        // setViewState maps its flag to visibility for most view types, but to the enabled state
        // for the three transport buttons.
        when (viewType) {
            // These types are toggled through their enabled state instead of their visibility
            UniContract.View.ViewType.NEXT,
            UniContract.View.ViewType.PREVIOUS,
            UniContract.View.ViewType.PLAY_PAUSE ->
                controlPanel?.getView(viewType)?.setViewEnabled(visibility)
            else -> controlPanel?.getView(viewType)?.apply {
                // Clickability follows visibility, so a hidden view cannot take clicks.
                isClickable = visibility
                setViewVisible(visibility)
            }
        }
    }

    override fun setPanelEnabled(isEnable: Boolean) {
        controlPanel?.setEnabledState(isEnable)
    }

    override fun attachPlayer(player: BVPlayer, autoPlay: Boolean) {
        binding.playerView.setPlayer(player, autoPlay)
        playerAttachListener?.onAttach()
    }

    override fun showPanelView(type: UniContract.View.ViewType) {
        controlPanel?.show(type)
    }

    override fun hideSettingPanel() {
        settingPanel.hide()
    }

    override fun resetControls() {
        controlPanel?.reset()
    }

    override fun updateContent(content: Content) {
        controlPanel?.updateContent(content)
    }

    /**
     * Closing means finishing the hosting Activity; when the context chain holds none, nothing
     * happens.
     */
    override fun requestClose() {
        finishActivity()
    }

    override fun finishActivity() {
        activity?.finish()
    }

    override fun onPlaybackIdle() {

    }

    /**
     * This returns true only if the panel and its CONTROL_PANEL child are both VISIBLE; INVISIBLE
     * or GONE on either one, or a null panel, gives false.
     */
    override fun isControlPanelVisible(): Boolean = controlPanel?.takeIf { it.visibility == View.VISIBLE }
        ?.getView(UniContract.View.ViewType.CONTROL_PANEL)
        ?.takeIf { it.visibility == View.VISIBLE } != null

    /**
     * The elvis operator to Unit keeps this expression body of type Unit when there is no panel.
     */
    override fun updateProgress(
        position: Long,
        duration: Long,
        bufferedPosition: Long,
        reset: Boolean
    ) = controlPanel?.updateProgress(position, duration, bufferedPosition, reset) ?: Unit

    /**
     * On each event the chosen panel is filled with the event's data and then added to
     * overlayContainer.
     */
    override fun showFunctionPanel(uniInPlayerFunctionEvent: InPlayerFunctionEvent) {
        when (uniInPlayerFunctionEvent) {
            is InPlayerFunctionEvent.SettingEvent -> {
                settingPanel.apply {
                    setSettingData(uniInPlayerFunctionEvent.settingData)
                    this@UniView.binding.overlayContainer.addView(this)
                }
            }

            is InPlayerFunctionEvent.ErrorEvent -> {
                // Settings are closed first so that only the error panel is left on the overlay.
                settingPanel.hide()
                errorPanel.apply {
                    setError(uniInPlayerFunctionEvent.error)
                    binding.overlayContainer.addView(this)
                }
            }
        }
    }

    override fun onSettingItemSelected(item: SettingItem) {
        when (item.type) {
            // Only AUTO_REPEAT is applied at once to the current player impl; other types take
            // effect only through the saved settings.
            SettingItem.Type.AUTO_REPEAT -> presenter.playerImpl?.applySettingValue(item.isOn)
            else -> Unit
        }
        // Every selected item is saved through the presenter, whatever its type.
        presenter.saveSettings(listOf(item))
    }

    override fun applySettingOption(option: SettingOption) {
        // The panel is closed before the presenter handles the option, so anything the option
        // opens is not covered by it.
        settingPanel.hide()
        presenter.handleSettingOption(option)
    }

    override fun onSettingMenuExited() {
        presenter.playerImpl?.onSettingMenuExited()
    }

    /**
     * Any player that is not a UniPlayerImpl, including null, reaches the presenter as null.
     */
    fun setUnifiedPlayer(player: UniPlayer?) {
        (player as? UniPlayerImpl).let { newImpl ->
            presenter.onPlayerImplChanging(newImpl)
        }
    }

    fun setSubtitleMode(mode: SubtitleMode) {
        // Each SubtitleMode maps one to one to the player view's subtitle type.
        binding.playerView.setSubtitleViewType(mode.toType())
    }

    private fun SubtitleMode.toType(): BVPlayerView.SubtitleType {
        return when (this) {
            SubtitleMode.MODE_WEB -> BVPlayerView.SubtitleType.MODE_WEB
            SubtitleMode.MODE_CANVAS -> BVPlayerView.SubtitleType.MODE_CANVAS
        }
    }

    fun setResizeMode(resizeMode: ResizeMode) {
        // Each ResizeMode maps to the BVResizeMode of the same name.
        binding.playerView.setResizeMode(resizeMode.toMode())
    }

    private fun ResizeMode.toMode(): BVResizeMode {
        return when (this) {
            ResizeMode.FillMode -> BVResizeMode.FillMode
            ResizeMode.FitMode -> BVResizeMode.FitMode
            ResizeMode.FixHeightMode -> BVResizeMode.FixHeightMode
            ResizeMode.FixedWidthMode -> BVResizeMode.FixedWidthMode
            ResizeMode.ZoomMode -> BVResizeMode.ZoomMode
        }
    }

    fun setSurfaceType(surfaceType: SurfaceType) {
        // Each SurfaceType maps to the BVSurfaceType constant of the same name.
        binding.playerView.setSurfaceType(surfaceType.toType())
    }

    private fun SurfaceType.toType(): BVSurfaceType {
        return when (this) {
            SurfaceType.SURFACE_TYPE_NONE -> BVSurfaceType.SURFACE_TYPE_NONE
            SurfaceType.SURFACE_TYPE_SURFACE_VIEW -> BVSurfaceType.SURFACE_TYPE_SURFACE_VIEW
            SurfaceType.SURFACE_TYPE_TEXTURE_VIEW -> BVSurfaceType.SURFACE_TYPE_TEXTURE_VIEW
            SurfaceType.SURFACE_TYPE_SPHERICAL_GL_SURFACE_VIEW -> BVSurfaceType.SURFACE_TYPE_SPHERICAL_GL_SURFACE_VIEW
            SurfaceType.SURFACE_TYPE_VIDEO_DECODER_GL_SURFACE_VIEW -> BVSurfaceType.SURFACE_TYPE_VIDEO_DECODER_GL_SURFACE_VIEW
        }
    }

    fun setSubtitleStyle(style: SubtitleStyle) {
        throw NullPointerException()
    }

    fun setSurfaceSecure(isSecure: Boolean) {
        binding.playerView.setSurfaceViewSecure(isSecure)
    }

    override fun setKeepLastFrameWhenLoading(isKeepContentOnPlayerReset: Boolean) {
        binding.playerView.setKeepContentOnPlayerReset(isKeepContentOnPlayerReset)
    }

    internal fun handleDialogIntent(intent: DialogIntent) =
        presenter.handleDialogIntent(intent)

    @Suppress("DEPRECATION")
    override fun setKeepScreenOnMode(turnOn: Boolean) {
        // This is skipped when there is no Activity or it is already finishing; otherwise
        // FLAG_KEEP_SCREEN_ON is added to or cleared from its window. The presenter reaches this
        // through the KeepScreenOnWrapper set up in init.
        activity?.takeIf { !it.isFinishing }?.run {
            if (turnOn) {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }
    }

    fun setupTopMenuItems(newItems: List<View>) {
        controlPanel?.setupTopOptionsMenu(newItems)
    }

    fun setupBottomMenuItems(newItems: List<View>) {
        controlPanel?.setupBottomOptionsMenu(newItems)
    }

    fun setDialogEventListener(listener: DialogEventListener) {
        // The listener goes both to the presenter and to its default player callback, so dialog
        // events from either path reach the same listener.
        presenter.dialogEventListener = listener
        presenter.defaultPlayerCallback.setDialogEventListener(listener)
    }

    fun setUserInterfaceButtonEventListener(listener: UserInterfaceButtonEventListener) {
        presenter.userInterfaceButtonListener = listener
    }

    fun setThumbnailStart(currentPos: Long) {
        controlPanel?.setThumbnailStart(currentPos)
    }

    /**
     * This returns 0 when no player impl is set.
     */
    fun getCurrentVolume(): Float = presenter.playerImpl?.getCurrentVolume() ?: 0F
}
