/*
 * Binds the in-player setting panel: a FrameLayout root with a close Button, a RecyclerView named
 * groupList, and an included options layout bound through ViewSettingOptionsBinding. bind checks
 * the three ids in that order and stops at the first absent one. The nested options binding runs
 * only after the first two are found.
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

/** View binding of view_in_player_setting_panel.xml, in the form the view-binding generator gives. */
public final class ViewInPlayerSettingPanelBinding implements ViewBinding {
  @NonNull
  private final android.widget.FrameLayout rootView;

  @NonNull
  public final android.widget.Button closeButton;

  /**
   * The binding sets no adapter or layout manager on the list; it returns the view as inflated.
   */
  @NonNull
  public final androidx.recyclerview.widget.RecyclerView groupList;

  /**
   * Nested binding. Its views are reached through optionsLayout rather than as fields of this
   * class.
   */
  @NonNull
  public final ViewSettingOptionsBinding optionsLayout;

  private ViewInPlayerSettingPanelBinding(@NonNull android.widget.FrameLayout rootView, @NonNull android.widget.Button closeButton, @NonNull androidx.recyclerview.widget.RecyclerView groupList, @NonNull ViewSettingOptionsBinding optionsLayout) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.groupList = groupList;
    this.optionsLayout = optionsLayout;
  }

  @Override
  @NonNull
  public android.widget.FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewInPlayerSettingPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewInPlayerSettingPanelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. Attaching happens through addView when
    // attachToParent is true, and that needs a non-null parent.
    View root = inflater.inflate(R.layout.view_in_player_setting_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewInPlayerSettingPanelBinding bind(@NonNull View rootView) {
    android.widget.Button closeButton = ViewBindings.findChildViewById(rootView, R.id.closeButton);
    if (closeButton == null) {
      throw missing(rootView, R.id.closeButton);
    }
    androidx.recyclerview.widget.RecyclerView groupList = ViewBindings.findChildViewById(rootView, R.id.groupList);
    if (groupList == null) {
      throw missing(rootView, R.id.groupList);
    }
    // Taken as a plain View here, because ViewSettingOptionsBinding.bind is where its type is
    // checked.
    View optionsLayoutView = ViewBindings.findChildViewById(rootView, R.id.optionsLayout);
    if (optionsLayoutView == null) {
      throw missing(rootView, R.id.optionsLayout);
    }
    // The included view becomes the nested binding's root, so that binding's own checks and root
    // cast apply to it.
    ViewSettingOptionsBinding optionsLayout = ViewSettingOptionsBinding.bind(optionsLayoutView);
    // The FrameLayout cast runs only after the nested bind has succeeded.
    return new ViewInPlayerSettingPanelBinding((android.widget.FrameLayout) rootView, closeButton, groupList, optionsLayout);
  }

  private static NullPointerException missing(View rootView, int id) {
    return new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
  }
}
