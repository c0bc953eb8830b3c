/*
 * Binds the embedded control panel, a FrameLayout holding a progress bar, a thumbnail image with
 * its time text, and two included layouts. The includes are not flattened into this class. Each is
 * found by id as a plain View and handed to its own binding's bind, and access goes through the
 * nested controlPanel and castView bindings. A failure inside a nested bind throws from that class
 * and names the nested layout's missing id.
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

/** View binding of view_embedded_control_panel.xml, in the form the view-binding generator gives. */
public final class ViewEmbeddedControlPanelBinding implements ViewBinding {
  @NonNull
  private final android.widget.FrameLayout rootView;

  @NonNull
  public final android.widget.ProgressBar progressBar;

  @NonNull
  public final android.widget.ImageView thumbnailView;

  @NonNull
  public final android.widget.TextView thumbnailTimeText;

  /**
   * Nested binding whose root is the view found under the controlPanel id. That view must be a
   * FrameLayout carrying every control content child.
   */
  @NonNull
  public final ViewControlPanelContentBinding controlPanel;

  /**
   * Nested binding for the cast panel. Its root must be a FrameLayout containing a cancelButton.
   */
  @NonNull
  public final ViewCastPanelBinding castView;

  private ViewEmbeddedControlPanelBinding(@NonNull android.widget.FrameLayout rootView, @NonNull android.widget.ProgressBar progressBar, @NonNull android.widget.ImageView thumbnailView, @NonNull android.widget.TextView thumbnailTimeText, @NonNull ViewControlPanelContentBinding controlPanel, @NonNull ViewCastPanelBinding castView) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.thumbnailView = thumbnailView;
    this.thumbnailTimeText = thumbnailTimeText;
    this.controlPanel = controlPanel;
    this.castView = castView;
  }

  @Override
  @NonNull
  public android.widget.FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewEmbeddedControlPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewEmbeddedControlPanelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is returned even when attached, because the inflater is never asked to attach it.
    View root = inflater.inflate(R.layout.view_embedded_control_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewEmbeddedControlPanelBinding bind(@NonNull View rootView) {
    // The three plain views are checked before either include, so their absence is reported before
    // any nested-layout problem.
    android.widget.ProgressBar progressBar = ViewBindings.findChildViewById(rootView, R.id.progressBar);
    if (progressBar == null) {
      throw missing(rootView, R.id.progressBar);
    }
    android.widget.ImageView thumbnailView = ViewBindings.findChildViewById(rootView, R.id.thumbnailView);
    if (thumbnailView == null) {
      throw missing(rootView, R.id.thumbnailView);
    }
    android.widget.TextView thumbnailTimeText = ViewBindings.findChildViewById(rootView, R.id.thumbnailTimeText);
    if (thumbnailTimeText == null) {
      throw missing(rootView, R.id.thumbnailTimeText);
    }
    // Looked up as a plain View because its concrete type is checked by the nested bind's
    // FrameLayout cast, not here.
    View controlPanelView = ViewBindings.findChildViewById(rootView, R.id.controlPanel);
    if (controlPanelView == null) {
      throw missing(rootView, R.id.controlPanel);
    }
    // The nested bind searches only below controlPanelView and throws its own missing-view errors
    // from ViewControlPanelContentBinding.
    ViewControlPanelContentBinding controlPanel = ViewControlPanelContentBinding.bind(controlPanelView);
    View castViewView = ViewBindings.findChildViewById(rootView, R.id.castView);
    if (castViewView == null) {
      throw missing(rootView, R.id.castView);
    }
    // The cast panel is bound after the control panel, so when both includes are broken, the
    // control panel error is the one reported.
    ViewCastPanelBinding castView = ViewCastPanelBinding.bind(castViewView);
    // The outer FrameLayout cast runs last, after both nested bindings have succeeded.
    return new ViewEmbeddedControlPanelBinding((android.widget.FrameLayout) rootView, progressBar, thumbnailView, thumbnailTimeText, controlPanel, castView);
  }

  private static NullPointerException missing(View rootView, int id) {
    return new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
  }
}
