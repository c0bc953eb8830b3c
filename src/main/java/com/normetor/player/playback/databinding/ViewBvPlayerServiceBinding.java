/*
 * Holds three views of the player service layout as final fields. Unlike the other bindings here
 * it has no inflate or bind, so whoever creates it must find the views and pass them to the public
 * constructor.
 */
package com.normetor.player.playback.databinding;

import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import com.normetor.ottfs.player.ui.BVPlayerView;

/** The views of view_bv_player_service.xml that UniView looks up and keeps. */
public final class ViewBvPlayerServiceBinding {
  @NonNull
  public final BVPlayerView playerView;

  @NonNull
  public final FrameLayout panelContainer;

  @NonNull
  public final FrameLayout overlayContainer;

  public ViewBvPlayerServiceBinding(@NonNull BVPlayerView playerView, @NonNull FrameLayout panelContainer,
      @NonNull FrameLayout overlayContainer) {
    this.playerView = playerView;
    this.panelContainer = panelContainer;
    this.overlayContainer = overlayContainer;
  }
}
