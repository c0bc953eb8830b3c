/*
 * Wraps one toggle setting row: a LinearLayout holding a title, a subtitle and a Switch. inflate
 * always ends in bind. bind resolves the three children in that order and throws
 * NullPointerException naming the first missing id, then casts the root. Callers use the fields to
 * set texts and read or change the switch state.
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

/** View binding of view_setting_item_toggle.xml, in the form the view-binding generator gives. */
public final class ViewSettingItemToggleBinding implements ViewBinding {
  @NonNull
  private final android.widget.LinearLayout rootView;

  @NonNull
  public final android.widget.TextView textTitle;

  @NonNull
  public final android.widget.TextView textSubTitle;

  /**
   * An android.widget.Switch, so the element under this id must be that platform class or a
   * subclass, not some other toggle widget.
   */
  @NonNull
  public final android.widget.Switch toggle;

  private ViewSettingItemToggleBinding(@NonNull android.widget.LinearLayout rootView, @NonNull android.widget.TextView textTitle, @NonNull android.widget.TextView textSubTitle, @NonNull android.widget.Switch toggle) {
    this.rootView = rootView;
    this.textTitle = textTitle;
    this.textSubTitle = textSubTitle;
    this.toggle = toggle;
  }

  @Override
  @NonNull
  public android.widget.LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSettingItemToggleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSettingItemToggleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach the row, which keeps the returned binding's root the row
    // itself.
    View root = inflater.inflate(R.layout.view_setting_item_toggle, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSettingItemToggleBinding bind(@NonNull View rootView) {
    // Only descendants of this row's root are searched, so the textTitle id shared with the option
    // row layout cannot cross between bindings.
    android.widget.TextView textTitle = ViewBindings.findChildViewById(rootView, R.id.textTitle);
    if (textTitle == null) {
      throw missing(rootView, R.id.textTitle);
    }
    android.widget.TextView textSubTitle = ViewBindings.findChildViewById(rootView, R.id.textSubTitle);
    if (textSubTitle == null) {
      throw missing(rootView, R.id.textSubTitle);
    }
    // A view under the toggle id that is not a Switch throws ClassCastException on this assignment
    // rather than the missing-view error.
    android.widget.Switch toggle = ViewBindings.findChildViewById(rootView, R.id.toggle);
    if (toggle == null) {
      throw missing(rootView, R.id.toggle);
    }
    // All three checks pass before the LinearLayout cast, so the cast is the last way bind can
    // fail.
    return new ViewSettingItemToggleBinding((android.widget.LinearLayout) rootView, textTitle, textSubTitle, toggle);
  }

  private static NullPointerException missing(View rootView, int id) {
    return new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
  }
}
