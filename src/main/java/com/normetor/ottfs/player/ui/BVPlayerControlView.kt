/*
 * Binds a BVPlayer to the inflated transport controls and keeps them current with a
 * self-rescheduling Runnable. Each run cancels its pending post, redraws the time texts, time bar
 * and play/pause icon, then posts itself again after progressUpdateInterval while attached.
 * Setting player, pressing a button, ending a scrub and attaching to a window all run it at once,
 * so the display jumps to the new state without waiting for the next tick. Every seek goes through
 * one helper that clamps the target.
 */
package com.normetor.ottfs.player.ui

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.normetor.ottfs.databinding.PlayerControlsBinding
import com.normetor.ottfs.player.BVPlayer
import com.normetor.ottfs.player.PlayerDefaults
import com.google.android.exoplayer2.ui.TimeBar
import java.util.Formatter
import java.util.Locale

/**
 * Transport controls for a [BVPlayer]: back, restart, rewind, play/pause, fast forward, a time bar
 * with position and duration, and the speed dialog. The progress is refreshed every
 * [progressUpdateInterval] ms while the view is attached.
 */
class BVPlayerControlView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * formatter writes into formatBuilder, and both are handed to PlayerDefaults.formatTime on
     * every time update.
     */
    val formatBuilder = StringBuilder()
    val formatter = Formatter(formatBuilder, Locale.getDefault())
    val binding: PlayerControlsBinding = PlayerControlsBinding.inflate(LayoutInflater.from(context), this, true)
    var isScrubbing = false
    var progressUpdateInterval = 1000L
    var player: BVPlayer? = null
        set(value) {
            field = value
            // Refreshes at once, so a new player, or null (which shows zero times), is displayed
            // immediately and the update loop starts if attached.
            updateProgressRunnable.run()
        }

    /** Shows the player's position, duration and buffered position, then runs again later. */
    val updateProgressRunnable: Runnable = object : Runnable {
        override fun run() = updateProgress(this)
    }

    private fun updateProgress(runnable: Runnable) {
        // Removing the pending post first keeps at most one update scheduled, however often run is
        // called directly.
        removeCallbacks(runnable)
        // While scrubbing, nothing is updated or rescheduled, so the time set by onScrubMove isn't
        // overwritten; onScrubStop starts the loop again.
        if (!isScrubbing) {
            val player = player
            val position = player?.currentPosition ?: 0L
            val duration = player?.duration ?: 0L
            val bufferedPosition = player?.bufferedPosition ?: 0L
            binding.currentTimeTextView.text = PlayerDefaults.formatTime(formatBuilder, formatter, position)
            binding.durationTextView.text = PlayerDefaults.formatTime(formatBuilder, formatter, duration)
            binding.timeBar.setPosition(position)
            binding.timeBar.setBufferedPosition(bufferedPosition)
            binding.timeBar.setDuration(duration)
            binding.btnPlayPause.setImageResource(
                if (player?.isPlaying() == true) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play
            )
            // Rescheduling stops once detached; onAttachedToWindow starts it again.
            if (isAttachedToWindow) postDelayed(runnable, progressUpdateInterval)
        }
    }

    init {
        binding.backButton.setOnClickListener { (context as? Activity)?.finish() }
        binding.btnSkipPrev.setOnClickListener { seekTo(0L) }
        // The rewind and fast-forward buttons move by SEEK_STEP_MS; seekTo clamps the target, so
        // rewinding at 4 s lands on 0 rather than −6 s.
        binding.btnRw.setOnClickListener { player?.let { seekTo(it.currentPosition - SEEK_STEP_MS) } }
        binding.btnFf.setOnClickListener { player?.let { seekTo(it.currentPosition + SEEK_STEP_MS) } }
        binding.btnSkipNext.isEnabled = false
        binding.btnPlayPause.setOnClickListener {
            player?.let { if (it.isPlaying()) it.pause() else it.play() }
            updateProgressRunnable.run()
        }
        binding.btnSettings.setOnClickListener {
            BVSpeedSettingDialog(context).apply {
                // Every tap builds a new dialog; the chosen speed goes to whatever player is set
                // when the speed is tapped.
                callback = BVSpeedSettingDialog.Callback { speed -> player?.speed = speed }
            }.show()
        }
        binding.timeBar.addListener(object : TimeBar.OnScrubListener {
            override fun onScrubStart(timeBar: TimeBar, position: Long) {
                isScrubbing = true
            }

            override fun onScrubMove(timeBar: TimeBar, position: Long) {
                binding.currentTimeTextView.text = PlayerDefaults.formatTime(formatBuilder, formatter, position)
            }

            override fun onScrubStop(timeBar: TimeBar, position: Long, canceled: Boolean) {
                isScrubbing = false
                // A cancelled scrub seeks nowhere and only redraws the real position.
                if (!canceled) seekTo(position) else updateProgressRunnable.run()
            }
        })
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        updateProgressRunnable.run()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(updateProgressRunnable)
    }

    private fun seekTo(positionMs: Long) {
        val player = player ?: return
        // The target is clamped to 0..duration. A negative duration makes the upper bound 0, so
        // every seek then lands on 0.
        player.seekTo(positionMs.coerceIn(0L, maxOf(player.duration, 0L)))
        updateProgressRunnable.run()
    }

    companion object {
        private const val SEEK_STEP_MS = 10_000L
    }
}
