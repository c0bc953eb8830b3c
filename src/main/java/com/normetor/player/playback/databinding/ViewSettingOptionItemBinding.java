/*
 * Wraps one option row in the settings options list: a LinearLayout with a title TextView and a
 * check ImageView. inflate always ends in bind. bind finds the two children among the root's
 * descendants and throws NullPointerException naming the first missing id, then casts the root.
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

/** View binding of view_setting_option_item.xml, in the form the view-binding generator gives. */
public final class ViewSettingOptionItemBinding implements ViewBinding {
  @NonNull
  private final android.widget.LinearLayout rootView;

  @NonNull
  public final android.widget.TextView textTitle;

  /**
   * The check image is bound as a view only; the binding sets no visibility or state on it.
   */
  @NonNull
  public final android.widget.ImageView imageViewCheck;

  private ViewSettingOptionItemBinding(@NonNull android.widget.LinearLayout rootView, @NonNull android.widget.TextView textTitle, @NonNull android.widget.ImageView imageViewCheck) {
    this.rootView = rootView;
    this.textTitle = textTitle;
    this.imageViewCheck = imageViewCheck;
  }

  @Override
  @NonNull
  public android.widget.LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSettingOptionItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSettingOptionItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but without attaching keeps the parent's layout params and returns
    // the row root.
    View root = inflater.inflate(R.layout.view_setting_option_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSettingOptionItemBinding bind(@NonNull View rootView) {
    // The same textTitle id also appears in the toggle row layout. Lookups here are scoped to this
    // row's root, so each binding gets its own view.
    android.widget.TextView textTitle = ViewBindings.findChildViewById(rootView, R.id.textTitle);
    if (textTitle == null) {
      throw missing(rootView, R.id.textTitle);
    }
    android.widget.ImageView imageViewCheck = ViewBindings.findChildViewById(rootView, R.id.imageViewCheck);
    if (imageViewCheck == null) {
      throw missing(rootView, R.id.imageViewCheck);
    }
    // The LinearLayout cast throws ClassCastException if the layout's root type changes.
    return new ViewSettingOptionItemBinding((android.widget.LinearLayout) rootView, textTitle, imageViewCheck);
  }

  private static NullPointerException missing(View rootView, int id) {
    return new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
  }
}
