/*
 * Binds the settings options layout, a LinearLayout holding a back button and a RecyclerView of
 * options, to typed fields. inflate builds the layout from its resource and passes the root to
 * bind. bind looks up each child by id and throws a NullPointerException naming the id it could
 * not find. The private constructor is reached only through bind.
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

/** View binding of view_setting_options.xml, in the form the view-binding generator gives. */
public final class ViewSettingOptionsBinding implements ViewBinding {
  @NonNull
  private final android.widget.LinearLayout rootView;

  @NonNull
  public final android.widget.Button backButton;

  @NonNull
  public final androidx.recyclerview.widget.RecyclerView optionList;

  private ViewSettingOptionsBinding(@NonNull android.widget.LinearLayout rootView, @NonNull android.widget.Button backButton, @NonNull androidx.recyclerview.widget.RecyclerView optionList) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.optionList = optionList;
  }

  @Override
  @NonNull
  public android.widget.LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSettingOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSettingOptionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so it can supply layout params, but attachToParent is always false
    // here; attaching is done separately below. When attachToParent is true, parent must be
    // non-null or addView throws.
    View root = inflater.inflate(R.layout.view_setting_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSettingOptionsBinding bind(@NonNull View rootView) {
    android.widget.Button backButton = ViewBindings.findChildViewById(rootView, R.id.backButton);
    if (backButton == null) {
      throw missing(rootView, R.id.backButton);
    }
    androidx.recyclerview.widget.RecyclerView optionList = ViewBindings.findChildViewById(rootView, R.id.optionList);
    if (optionList == null) {
      throw missing(rootView, R.id.optionList);
    }
    // The cast assumes the layout's root is a LinearLayout; any other root throws
    // ClassCastException.
    return new ViewSettingOptionsBinding((android.widget.LinearLayout) rootView, backButton, optionList);
  }

  private static NullPointerException missing(View rootView, int id) {
    return new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
  }
}
