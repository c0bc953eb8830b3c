/*
 * Keeps the panel's views in viewMap keyed by ViewType id, so a click is mapped back to its type
 * and handed to the presenter, as are the time bar's scrub callbacks. Playback state reaches
 * subclasses through the abstract hooks and through MutableStateFlows. These flows hold the latest
 * live-edge, position and duration, buffered, fast-forward and rewind values, and stay null until
 * something is reported. The top and bottom option menus are swapped in and out of the TOP_PANEL
 * and BOTTOM_PANEL containers.
 */
package com.normetor.player.playback.presentation.panel

import android.content.Context
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.exoplayer2.ui.TimeBar
import com.google.android.exoplayer2.util.Util
import com.normetor.player.playback.domain.delegate.UniContract
import com.normetor.player.playback.domain.delegate.UniContract.View.ViewType
import com.normetor.player.playback.domain.model.Content
import java.util.Formatter
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * A player control panel: its views are registered in viewMap under their ViewType ids, and their
 * taps and the time bar's scrubbing go to the presenter.
 */
abstract class PaaSBaseControlPanel(context: Context) : FrameLayout(context), View.OnClickListener,
    TimeBar.OnScrubListener {

    /**
     * A view that is not stored here cannot be mapped back to a type in onClick, and is not
     * touched by setEnabledState.
     */
    val viewMap = SparseArray<View>()
    var presenter: UniContract.Presenter? = null

    val topViews = mutableListOf<View>()
    val bottomViews = mutableListOf<View>()

    /**
     * A state flow keeps only its latest value, so a collector that starts late still sees the
     * current state.
     */
    val onLiveEdgeFlow = MutableStateFlow<Boolean?>(null)
    val onContentPositionAndDuration = MutableStateFlow<Pair<Long, Long>?>(null)
    val onBufferedPosFlow = MutableStateFlow<Long?>(null)
    val onChangeFastForwardFlow = MutableStateFlow<Boolean?>(null)
    val onChangeRewindFlow = MutableStateFlow<Boolean?>(null)

    private val formatBuilder = StringBuilder()
    /**
     * The formatter writes into formatBuilder, so every formatTime call shares this one buffer.
     */
    private val formatter = Formatter(formatBuilder, Locale.getDefault())

    val isAttached: Boolean
        get() = isAttachedToWindow

    fun findView(type: ViewType): View? = viewMap[type.id]

    /**
     * getView does the same lookup as findView and is null when no view of that type is
     * registered.
     */
    fun getView(type: ViewType): View? = findView(type)

    override fun onClick(v: View?) {
        // When v is not registered, indexOfValue gives -1 and the presenter gets a null type.
        val index = viewMap.indexOfValue(v)
        val type = if (index >= 0) ViewType.of(viewMap.keyAt(index)) else null
        presenter?.handleViewAction(type)
    }

    override fun onScrubStart(timeBar: TimeBar, position: Long) {
        presenter?.onScrubStart(position)
    }

    override fun onScrubMove(timeBar: TimeBar, position: Long) {
        presenter?.onScrubMove(position)
    }

    override fun onScrubStop(timeBar: TimeBar, position: Long, canceled: Boolean) {
        // Only the stop position is forwarded, whether or not the scrub was canceled.
        presenter?.onProgressChanged(position)
    }

    fun setShown(shown: Boolean) {
        // GONE rather than INVISIBLE, so a hidden panel takes no layout space.
        visibility = if (shown) View.VISIBLE else View.GONE
    }

    fun setState(enabled: Boolean, visible: Boolean) {
        setEnabledState(enabled)
        setShown(visible)
    }

    fun setEnabledState(enabled: Boolean) {
        // Views outside viewMap keep their enabled state.
        for (i in 0 until viewMap.size()) viewMap.valueAt(i).isEnabled = enabled
    }

    /**
     * Shows the play, pause or replay control.
     */
    fun show(type: ViewType) = setControlVisible(type)

    fun reset() {
        // Resets the live-edge and buffered flows to null; the fast-forward and rewind flows keep
        // their values.
        resetDuration()
        onLiveEdgeFlow.value = null
        onBufferedPosFlow.value = null
    }

    fun resetTimeViews() {
        // A zero pair rather than null, so collectors show 0 instead of treating the time as
        // unreported.
        onContentPositionAndDuration.value = 0L to 0L
    }

    fun updateContent(content: Content) {
        // setLive runs first, so the subclass already knows whether the content is live when
        // bindContent runs.
        setLive(content is Content.Live)
        bindContent(content)
    }

    /**
     * isLive: the position is at the live edge of a live stream.
     */
    fun updateProgress(position: Long, duration: Long, bufferedPosition: Long, isLive: Boolean) =
        updatePlayback(position, bufferedPosition, duration, isLive)

    /**
     * A live stream has no time bar to seek on.
     */
    fun setTagToAdjustVisibility(content: Content) {
        // The content is stored as the view's tag; the time bar gets the live flag with isAd
        // false, and the live indicator is turned off.
        tag = content
        setTimeBarEnabled(content is Content.Live, false)
        setLiveIndicator(false)
    }

    /**
     * ExoPlayer's helper prints mm:ss, or h:mm:ss from one hour; for example 65000 ms gives
     * "01:05".
     */
    fun formatTime(timeMs: Long): String = Util.getStringForTime(formatBuilder, formatter, timeMs)

    fun setupTopOptionsMenu(views: List<View>) = setupMenu(ViewType.TOP_PANEL, topViews, views)

    fun setupBottomOptionsMenu(views: List<View>) = setupMenu(ViewType.BOTTOM_PANEL, bottomViews, views)

    /**
     * Removes the views added last time, then records and adds the new ones; if the container is
     * missing or is not a ViewGroup, the list is still replaced but no view is added.
     */
    private fun setupMenu(panelType: ViewType, current: MutableList<View>, views: List<View>) {
        val panel = findView(panelType) as? ViewGroup
        current.forEach { panel?.removeView(it) }
        current.clear()
        current.addAll(views)
        views.forEach { panel?.addView(it) }
    }

    fun setFastForwardVisible(visible: Boolean) {
        // A panel without this button ignores the call.
        findView(ViewType.FORWARD_BUTTON)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setRewindVisible(visible: Boolean) {
        findView(ViewType.REWIND_BUTTON)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Does nothing here; a subclass with a seek preview overrides it.
     */
    open fun setThumbnailStart(currentPos: Long) {}

    abstract fun setLive(isLive: Boolean)

    abstract fun setControlVisible(viewType: ViewType)

    abstract fun setTimeBarEnabled(isLive: Boolean, isAd: Boolean)

    abstract fun setLiveIndicator(isLive: Boolean)

    abstract fun resetDuration()

    abstract fun updatePlayback(curPos: Long, bufferPercent: Long, totalDuration: Long, onLiveEdge: Boolean)

    abstract fun bindContent(content: Content)
}
