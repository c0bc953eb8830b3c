/*
 * Wraps one setting group row, a LinearLayout with two TextViews, so a list adapter can fill the
 * row's name and value without repeated lookups. inflate creates the row and always passes it to
 * bind. bind resolves both texts and throws NullPointerException naming the first id it cannot
 * find.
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

/** View binding of view_setting_item_group.xml, in the form the view-binding generator gives. */
public final class ViewSettingItemGroupBinding implements ViewBinding {
  @NonNull
  private final android.widget.LinearLayout rootView;

  /**
   * The TextView found under textFieldName. Like textValue, it is fixed when bind runs and never
   * changes afterwards.
   */
  @NonNull
  public final android.widget.TextView textFieldName;

  @NonNull
  public final android.widget.TextView textValue;

  private ViewSettingItemGroupBinding(@NonNull android.widget.LinearLayout rootView, @NonNull android.widget.TextView textFieldName, @NonNull android.widget.TextView textValue) {
    this.rootView = rootView;
    this.textFieldName = textFieldName;
    this.textValue = textValue;
  }

  @Override
  @NonNull
  public android.widget.LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSettingItemGroupBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent layout params. In a list row, the parent-taking overload
    // with attachToParent false is the one that keeps the container's params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSettingItemGroupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the row itself is returned; addView below attaches it only on
    // request.
    View root = inflater.inflate(R.layout.view_setting_item_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSettingItemGroupBinding bind(@NonNull View rootView) {
    // textFieldName is checked before textValue, so a row missing both reports textFieldName.
    android.widget.TextView textFieldName = ViewBindings.findChildViewById(rootView, R.id.textFieldName);
    if (textFieldName == null) {
      throw missing(rootView, R.id.textFieldName);
    }
    android.widget.TextView textValue = ViewBindings.findChildViewById(rootView, R.id.textValue);
    if (textValue == null) {
      throw missing(rootView, R.id.textValue);
    }
    // The LinearLayout cast comes after both lookups, so a wrong root type is reported only when
    // both texts exist.
    return new ViewSettingItemGroupBinding((android.widget.LinearLayout) rootView, textFieldName, textValue);
  }

  private static NullPointerException missing(View rootView, int id) {
    return new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
  }
}
