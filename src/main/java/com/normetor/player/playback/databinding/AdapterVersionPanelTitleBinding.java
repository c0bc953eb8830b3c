/*
 * Wraps the version-panel title layout, whose root is itself the TextView. No child lookup is
 * needed, and title and getRoot return the same object. Both inflate overloads inflate the layout
 * and pass its root to bind.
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

/** View binding of adapter_version_panel_title.xml, in the form the view-binding generator gives. */
public final class AdapterVersionPanelTitleBinding implements ViewBinding {
  @NonNull
  private final android.widget.TextView rootView;

  @NonNull
  public final android.widget.TextView title;

  private AdapterVersionPanelTitleBinding(@NonNull android.widget.TextView rootView) {
    this.rootView = rootView;
    // title aliases the root: text, visibility or listeners set through either field act on the
    // one view.
    this.title = rootView;
  }

  @Override
  @NonNull
  public android.widget.TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterVersionPanelTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterVersionPanelTitleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent here only supplies layout params. The root is added below only when
    // attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.adapter_version_panel_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterVersionPanelTitleBinding bind(@NonNull View rootView) {
    // No view is searched for, so bind never raises a missing-view error. It fails only with
    // ClassCastException when the given view is not a TextView.
    return new AdapterVersionPanelTitleBinding((android.widget.TextView) rootView);
  }

  private static NullPointerException missing(View rootView, int id) {
    return new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
  }
}
