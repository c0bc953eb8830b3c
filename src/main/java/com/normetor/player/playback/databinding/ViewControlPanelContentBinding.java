/*
 * Resolves the nineteen child views of the player control content layout, plus its FrameLayout
 * root, into final fields so panel code can drive buttons, texts and the PaaSTimeBar directly.
 * bind walks the ids in one fixed order and stops at the first absent one, so a layout missing
 * several views reports only the earliest in that order. The same bind serves this class's inflate
 * and ViewEmbeddedControlPanelBinding, which passes the included control panel view as the root.
 */
package com.normetor.player.playback.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.normetor.player.playback.R;

/** View binding of view_control_panel_content.xml, in the form the view-binding generator gives. */
public final class ViewControlPanelContentBinding implements ViewBinding {
  /**
   * Private and returned only through getRoot. It must be a FrameLayout or bind fails at its final
   * cast.
   */
  @NonNull
  private final android.widget.FrameLayout rootView;

  /**
   * Every field is final and checked non-null before construction, so code holding a binding can
   * use any of them without a null check.
   */
  @NonNull
  public final android.widget.Button backButton;

  @NonNull
  public final android.widget.LinearLayout titleLayout;

  @NonNull
  public final android.widget.TextView tvEpisodeTitle;

  @NonNull
  public final android.widget.Button castButton;

  @NonNull
  public final android.widget.Button settingButton;

  @NonNull
  public final android.widget.LinearLayout topPanel;

  @NonNull
  public final android.widget.LinearLayout centerPanel;

  @NonNull
  public final android.widget.Button rewindButton;

  @NonNull
  public final android.widget.Button playButton;

  @NonNull
  public final android.widget.Button pauseButton;

  @NonNull
  public final android.widget.Button replayButton;

  @NonNull
  public final android.widget.Button fastForwardButton;

  @NonNull
  public final android.widget.LinearLayout bottomPanel;

  /**
   * Bound as an ImageView, while the other controls here are Buttons, so Button-only calls are not
   * available on it.
   */
  @NonNull
  public final android.widget.ImageView liveButton;

  @NonNull
  public final android.widget.TextView remainingTimeText;

  /**
   * Typed as PaaSTimeBar, so the element under this id in the layout must be that class or a
   * subclass.
   */
  @NonNull
  public final com.normetor.player.playback.presentation.panel.PaaSTimeBar timeline;

  @NonNull
  public final android.widget.LinearLayout timeLayout;

  @NonNull
  public final android.widget.TextView positionText;

  @NonNull
  public final android.widget.TextView durationText;

  /**
   * Private, so an instance exists only after bind has found all nineteen views. The parameter
   * order mirrors the field order.
   */
  private ViewControlPanelContentBinding(@NonNull android.widget.FrameLayout rootView, @NonNull android.widget.Button backButton, @NonNull android.widget.LinearLayout titleLayout, @NonNull android.widget.TextView tvEpisodeTitle, @NonNull android.widget.Button castButton, @NonNull android.widget.Button settingButton, @NonNull android.widget.LinearLayout topPanel, @NonNull android.widget.LinearLayout centerPanel, @NonNull android.widget.Button rewindButton, @NonNull android.widget.Button playButton, @NonNull android.widget.Button pauseButton, @NonNull android.widget.Button replayButton, @NonNull android.widget.Button fastForwardButton, @NonNull android.widget.LinearLayout bottomPanel, @NonNull android.widget.ImageView liveButton, @NonNull android.widget.TextView remainingTimeText, @NonNull com.normetor.player.playback.presentation.panel.PaaSTimeBar timeline, @NonNull android.widget.LinearLayout timeLayout, @NonNull android.widget.TextView positionText, @NonNull android.widget.TextView durationText) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.titleLayout = titleLayout;
    this.tvEpisodeTitle = tvEpisodeTitle;
    this.castButton = castButton;
    this.settingButton = settingButton;
    this.topPanel = topPanel;
    this.centerPanel = centerPanel;
    this.rewindButton = rewindButton;
    this.playButton = playButton;
    this.pauseButton = pauseButton;
    this.replayButton = replayButton;
    this.fastForwardButton = fastForwardButton;
    this.bottomPanel = bottomPanel;
    this.liveButton = liveButton;
    this.remainingTimeText = remainingTimeText;
    this.timeline = timeline;
    this.timeLayout = timeLayout;
    this.positionText = positionText;
    this.durationText = durationText;
  }

  @Override
  @NonNull
  public android.widget.FrameLayout getRoot() {
    // Returns the FrameLayout root, which callers add to or remove from a container as one unit.
    return rootView;
  }

  @NonNull
  public static ViewControlPanelContentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent, so the root receives default layout params when it is
    // added later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewControlPanelContentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the inflater return this layout's root rather than
    // the parent. The addView below then attaches it when asked.
    View root = inflater.inflate(R.layout.view_control_panel_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewControlPanelContentBinding bind(@NonNull View rootView) {
    // Each lookup searches the descendants of rootView in child order and returns the first match.
    // A duplicated id in the layout therefore binds whichever copy comes first.
    android.widget.Button backButton = ViewBindings.findChildViewById(rootView, R.id.backButton);
    if (backButton == null) {
      throw missing(rootView, R.id.backButton);
    }
    // Container views such as titleLayout, topPanel, centerPanel, bottomPanel and timeLayout are
    // required as strictly as the buttons. Removing one from the layout makes bind throw.
    android.widget.LinearLayout titleLayout = ViewBindings.findChildViewById(rootView, R.id.titleLayout);
    if (titleLayout == null) {
      throw missing(rootView, R.id.titleLayout);
    }
    android.widget.TextView tvEpisodeTitle = ViewBindings.findChildViewById(rootView, R.id.tvEpisodeTitle);
    if (tvEpisodeTitle == null) {
      throw missing(rootView, R.id.tvEpisodeTitle);
    }
    android.widget.Button castButton = ViewBindings.findChildViewById(rootView, R.id.castButton);
    if (castButton == null) {
      throw missing(rootView, R.id.castButton);
    }
    android.widget.Button settingButton = ViewBindings.findChildViewById(rootView, R.id.settingButton);
    if (settingButton == null) {
      throw missing(rootView, R.id.settingButton);
    }
    android.widget.LinearLayout topPanel = ViewBindings.findChildViewById(rootView, R.id.topPanel);
    if (topPanel == null) {
      throw missing(rootView, R.id.topPanel);
    }
    android.widget.LinearLayout centerPanel = ViewBindings.findChildViewById(rootView, R.id.centerPanel);
    if (centerPanel == null) {
      throw missing(rootView, R.id.centerPanel);
    }
    android.widget.Button rewindButton = ViewBindings.findChildViewById(rootView, R.id.rewindButton);
    if (rewindButton == null) {
      throw missing(rootView, R.id.rewindButton);
    }
    // playButton, pauseButton and replayButton are looked up independently. The binding does not
    // relate their visibility or state to one another.
    android.widget.Button playButton = ViewBindings.findChildViewById(rootView, R.id.playButton);
    if (playButton == null) {
      throw missing(rootView, R.id.playButton);
    }
    android.widget.Button pauseButton = ViewBindings.findChildViewById(rootView, R.id.pauseButton);
    if (pauseButton == null) {
      throw missing(rootView, R.id.pauseButton);
    }
    android.widget.Button replayButton = ViewBindings.findChildViewById(rootView, R.id.replayButton);
    if (replayButton == null) {
      throw missing(rootView, R.id.replayButton);
    }
    android.widget.Button fastForwardButton = ViewBindings.findChildViewById(rootView, R.id.fastForwardButton);
    if (fastForwardButton == null) {
      throw missing(rootView, R.id.fastForwardButton);
    }
    android.widget.LinearLayout bottomPanel = ViewBindings.findChildViewById(rootView, R.id.bottomPanel);
    if (bottomPanel == null) {
      throw missing(rootView, R.id.bottomPanel);
    }
    android.widget.ImageView liveButton = ViewBindings.findChildViewById(rootView, R.id.liveButton);
    if (liveButton == null) {
      throw missing(rootView, R.id.liveButton);
    }
    android.widget.TextView remainingTimeText = ViewBindings.findChildViewById(rootView, R.id.remainingTimeText);
    if (remainingTimeText == null) {
      throw missing(rootView, R.id.remainingTimeText);
    }
    // The generic lookup casts to PaaSTimeBar on assignment, so a plain view under this id throws
    // ClassCastException rather than the missing-view error.
    com.normetor.player.playback.presentation.panel.PaaSTimeBar timeline = ViewBindings.findChildViewById(rootView, R.id.timeline);
    if (timeline == null) {
      throw missing(rootView, R.id.timeline);
    }
    android.widget.LinearLayout timeLayout = ViewBindings.findChildViewById(rootView, R.id.timeLayout);
    if (timeLayout == null) {
      throw missing(rootView, R.id.timeLayout);
    }
    android.widget.TextView positionText = ViewBindings.findChildViewById(rootView, R.id.positionText);
    if (positionText == null) {
      throw missing(rootView, R.id.positionText);
    }
    android.widget.TextView durationText = ViewBindings.findChildViewById(rootView, R.id.durationText);
    if (durationText == null) {
      throw missing(rootView, R.id.durationText);
    }
    // Arguments must follow the constructor's parameter order. Many neighbours share a type,
    // Button or TextView, so a swap would still compile but bind the wrong view to a field.
    return new ViewControlPanelContentBinding((android.widget.FrameLayout) rootView, backButton, titleLayout, tvEpisodeTitle, castButton, settingButton, topPanel, centerPanel, rewindButton, playButton, pauseButton, replayButton, fastForwardButton, bottomPanel, liveButton, remainingTimeText, timeline, timeLayout, positionText, durationText);
  }

  private static NullPointerException missing(View rootView, int id) {
    // Returning the exception instead of throwing it lets each caller write throw missing(...),
    // which the compiler treats as ending that branch.
    return new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
  }
}
