/*
 * Embedded player control panel that inflates its layout, registers its views in viewMap so
 * findView can resolve view types, and sends every button click and timeline event to the panel
 * itself. updatePlayback only emits values into flows. While the view is attached, coroutines tied
 * to the window's lifecycle owner collect those flows and write positions, durations, buffer state
 * and live-edge styling into the views. Detaching cancels that collection, and a later attach
 * starts it again. setLive, setTimeBarEnabled and setControlVisible change visibility directly.
 */
package com.normetor.player.playback.presentation.panel

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.util.set
import androidx.core.view.isVisible
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.findViewTreeLifecycleOwner
import com.normetor.player.common.data.extension.visible
import com.normetor.player.playback.R
import com.normetor.player.playback.databinding.ViewEmbeddedControlPanelBinding
import com.normetor.player.playback.domain.delegate.UniContract
import com.normetor.player.playback.domain.model.Content
import com.normetor.player.playback.presentation.manager.ThumbnailViewManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull

class EmbeddedControlPanel(
    context: Context
) : PaaSBaseControlPanel(context) {

    private val binding: ViewEmbeddedControlPanelBinding

    init {
        // The layout is inflated with attachToRoot false and then added by hand, so viewRoot is
        // the inflated root itself and can be passed to bind.
        val viewRoot = LayoutInflater.from(context).inflate(R.layout.view_embedded_control_panel, this, false)
        addView(viewRoot)
        binding = ViewEmbeddedControlPanelBinding.bind(viewRoot)
        val viewType = UniContract.View.ViewType.KKS_CONTROL_PANEL
        // Views registered under their view type ids, looked up through findView
        viewMap[1] = binding.controlPanel.backButton
        viewMap[2] = binding.controlPanel.titleLayout
        viewMap[3] = binding.controlPanel.settingButton
        viewMap[4] = binding.controlPanel.castButton
        viewMap[6] = binding.controlPanel.topPanel
        viewMap[7] = binding.controlPanel.bottomPanel
        viewMap[8] = binding.controlPanel.playButton
        viewMap[9] = binding.controlPanel.pauseButton
        viewMap[10] = binding.controlPanel.replayButton
        viewMap[11] = binding.progressBar
        viewMap[14] = binding.controlPanel.rewindButton
        viewMap[15] = binding.controlPanel.fastForwardButton
        // Key 0 maps to the whole panel root, which is also the view that gets the root click
        // listener below.
        viewMap[0] = binding.root
        viewMap[20] = binding.controlPanel.liveButton
        viewMap[21] = binding.controlPanel.timeline

        // The panel is the one click handler for the root, each button and the cast cancel button,
        // and also the timeline listener, so the shared handler must tell the sources apart by
        // view.
        binding.root.setOnClickListener(this)

        binding.controlPanel.backButton.setOnClickListener(this)
        binding.controlPanel.settingButton.setOnClickListener(this)
        binding.controlPanel.playButton.setOnClickListener(this)
        binding.controlPanel.pauseButton.setOnClickListener(this)
        binding.controlPanel.replayButton.setOnClickListener(this)
        binding.controlPanel.rewindButton.setOnClickListener(this)
        binding.controlPanel.fastForwardButton.setOnClickListener(this)
        binding.controlPanel.liveButton.setOnClickListener(this)
        binding.controlPanel.timeline.addListener(this)
        binding.castView.cancelButton.setOnClickListener(this)
        // With motion-event splitting off, a second finger cannot send touches to another child
        // while one child is being touched, so two controls cannot be pressed at once. A null or
        // non-ViewGroup result leaves everything unchanged.
        val layout = findView(UniContract.View.ViewType.CONTROL_PANEL)
        if (layout is ViewGroup) {
            layout.isMotionEventSplittingEnabled = false
        }
    }

    /**
     * Properties and init blocks run in declaration order, so this is created after the views are
     * bound and registered. setThumbnailStart reads the thumbnail view, time text, time bar and
     * formatter from it.
     */
    private val thumbnailViewManager: ThumbnailViewManager? =
        ThumbnailViewManager(this)

    override fun setLive(isLive: Boolean) {
        reset()
        resetTimeViews()

        // Both are hidden first, so exactly one of the live button and the time layout is visible
        // afterwards, whatever the earlier state.
        binding.controlPanel.liveButton.visibility = View.GONE
        binding.controlPanel.timeLayout.visibility = View.GONE

        if (isLive) {
            binding.controlPanel.liveButton.visibility = View.VISIBLE
        } else {
            binding.controlPanel.timeLayout.visibility = View.VISIBLE
        }

        // Seek buttons are shown only for non-live content. The live-edge collector may change
        // them again later.
        binding.controlPanel.rewindButton.visible(isLive.not())
        binding.controlPanel.fastForwardButton.visible(isLive.not())
    }

    override fun setControlVisible(viewType: UniContract.View.ViewType) {
        // All three play-state buttons are hidden before the requested view is shown, so switching
        // between them never leaves two showing. If findView returns null for viewType, all three
        // stay hidden.
        binding.controlPanel.playButton.visible(false)
        binding.controlPanel.pauseButton.visible(false)
        binding.controlPanel.replayButton.visible(false)

        val changeView = findView(viewType)
        changeView?.let {
            it.isClickable = true
            it.visible(true)
        }
    }

    override fun setTimeBarEnabled(isLive: Boolean, isAd: Boolean) {
        binding.controlPanel.timeline.apply {
            // The bar is hidden only for live content outside an ad. For example, live true with
            // ad false gives GONE and disabled, while live with an ad, or any non-live case, gives
            // a visible, enabled bar.
            visibility = if (isLive && isAd.not()) View.GONE else View.VISIBLE
            isEnabled = isLive.not() || isAd
        }
    }

    override fun setLiveIndicator(isLive: Boolean) {
        // Both views switch on the same flag, so exactly one of the progress bar and the center
        // panel is shown.
        binding.progressBar.visible(isLive)
        binding.controlPanel.centerPanel.visible(isLive.not())
    }

    override fun resetDuration() {
        // Unset time (Long.MIN_VALUE + 1)
        binding.controlPanel.timeline.setDuration(-9223372036854775807L)
    }

    override fun updatePlayback(
        curPos: Long,
        bufferPercent: Long,
        totalDuration: Long,
        onLiveEdge: Boolean
    ) {
        // tryEmit does not suspend, so this can be called from plain callbacks. The values reach
        // the views only through the collectors started in onAttachedToWindow, so nothing is drawn
        // while the panel is detached.
        onLiveEdgeFlow.tryEmit(onLiveEdge)
        onContentPositionAndDuration.tryEmit(Pair(curPos, totalDuration))
        onBufferedPosFlow.tryEmit(bufferPercent)
        // Fast forward stays available only while more than 500 remain: curPos 9600 with
        // totalDuration 10000 gives 9600 < 9500, which is false. Rewind becomes available once the
        // position is past 0.
        onChangeFastForwardFlow.tryEmit(curPos < totalDuration - 500)
        onChangeRewindFlow.tryEmit(curPos > 0)
    }

    override fun bindContent(content: Content) {
        binding.controlPanel.tvEpisodeTitle.text = content.title
        setTagToAdjustVisibility(content)
    }

    /**
     * Parent of the five collector coroutines. Holding it lets onDetachedFromWindow cancel them
     * all at once.
     */
    private var observerJob: Job? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Without a lifecycle owner in the view tree, no collectors start and observerJob stays
        // null on a first attach.
        findViewTreeLifecycleOwner()?.let { lifecycleOwner ->
            observerJob = lifecycleOwner.lifecycleScope.launch {
                launch {
                    // flowWithLifecycle collects only while the lifecycle is at least STARTED, its
                    // default, and resumes when it returns there, so a hidden screen does no view
                    // work. filterNotNull skips null values.
                    onLiveEdgeFlow.flowWithLifecycle(lifecycleOwner.lifecycle)
                        .filterNotNull()
                        .collectLatest { onLiveEdge ->
                            Log.d("initObserver", "onLiveEdge: $onLiveEdge")
                            // At the live edge the live button uses the edge drawable and the
                            // remaining time is hidden. Behind the edge, the remaining time is
                            // shown only while the live button is visible, for example after
                            // setLive(true).
                            if (onLiveEdge) {
                                binding.controlPanel.liveButton.setImageResource(R.drawable.bv_ic_live_edge)
                                binding.controlPanel.remainingTimeText.visibility = View.GONE
                            } else {
                                binding.controlPanel.liveButton.setImageResource(
                                    R.drawable.bv_ic_live_off_gray
                                )

                                if (binding.controlPanel.liveButton.isVisible) binding.controlPanel.remainingTimeText.visibility =
                                    View.VISIBLE
                            }
                            // Seek buttons are hidden at the live edge and shown behind it.
                            binding.controlPanel.rewindButton.visible(onLiveEdge.not())
                            binding.controlPanel.fastForwardButton.visible(onLiveEdge.not())

                        }
                }
                launch {
                    onContentPositionAndDuration.flowWithLifecycle(lifecycleOwner.lifecycle)
                        .filterNotNull()
                        .collectLatest { contentPositionAndDuration ->
                            val curPos = contentPositionAndDuration.first
                            val totalDuration = contentPositionAndDuration.second
                            Log.d(
                                "initObserver",
                                "onContentPositionAndDuration: $curPos, $totalDuration"
                            )
                            // Formatting runs on Dispatchers.Default. With collectLatest, a newer
                            // pair arriving during formatting cancels this block, so stale text
                            // never reaches the views. Remaining time is totalDuration minus
                            // curPos: 10000 and 2500 give 7500 before formatting.
                            val (currentTime, totalTime, remainTime) = withContext(Dispatchers.Default) {
                                Triple(
                                    formatTime(curPos),
                                    formatTime(totalDuration),
                                    formatTime(totalDuration - curPos)
                                )
                            }
                            // Views are written after withContext returns, back on the lifecycle
                            // scope's dispatcher.
                            binding.controlPanel.timeline.setPosition(curPos)
                            binding.controlPanel.positionText.text = currentTime
                            binding.controlPanel.timeline.setDuration(totalDuration)
                            binding.controlPanel.durationText.text = totalTime
                            binding.controlPanel.remainingTimeText.text = remainTime
                        }
                }
                launch {
                    onBufferedPosFlow.flowWithLifecycle(lifecycleOwner.lifecycle)
                        .filterNotNull()
                        .collectLatest {
                            Log.d("initObserver", "onBufferedPos: $it")
                            binding.controlPanel.timeline.setBufferedPosition(it)
                        }
                }
                launch {
                    onChangeFastForwardFlow.flowWithLifecycle(lifecycleOwner.lifecycle)
                        .filterNotNull()
                        .collectLatest {
                            Log.d("initObserver", "onChangeFastForward: $it")
                            setFastForwardVisible(it)
                        }
                }
                launch {
                    onChangeRewindFlow.flowWithLifecycle(lifecycleOwner.lifecycle)
                        .filterNotNull()
                        .collectLatest {
                            Log.d("initObserver", "onChangeRewind: $it")
                            setRewindVisible(it)
                        }
                }

            }
        }
    }

    override fun onDetachedFromWindow() {
        // Cancelling the parent job stops all five collectors before the view leaves the window.
        // Resetting it to null lets the next attach start a fresh set.
        observerJob?.cancel()
        observerJob = null
        super.onDetachedFromWindow()
    }

    override fun setThumbnailStart(currentPos: Long) {
        thumbnailViewManager?.let {
            val thumbnailView = it.thumbnailView
            val timeText = it.timeText
            val scrubberBarRight = it.timeBar.scrubberBarRight
            // Largest left offset that still keeps the whole thumbnail inside the time bar.
            val maxTranslationX = it.timeBar.width - thumbnailView.width
            // Keep the thumbnail inside the time bar
            val thumbnailTranslationX = when {
                // The thumbnail is centred on scrubberBarRight and then clamped. With a bar 1000
                // wide and a thumbnail 200 wide, the maximum is 800, so a scrubber at 50 gives 0,
                // at 950 gives 800, and at 500 gives 400.
                scrubberBarRight - thumbnailView.width / 2 < 0 -> 0f
                scrubberBarRight - thumbnailView.width / 2 > maxTranslationX -> maxTranslationX.toFloat()
                else -> scrubberBarRight - thumbnailView.width / 2f
            }
            thumbnailView.x = thumbnailTranslationX
            // The time label shares the thumbnail's left edge, so it follows the thumbnail. Both
            // are then shown, with the label giving the formatted scrub position.
            timeText.x = thumbnailView.x
            timeText.text = it.timeFormatter.formatTime(currentPos)
            thumbnailView.visible(true)
            timeText.visible(true)
        }
    }
}
