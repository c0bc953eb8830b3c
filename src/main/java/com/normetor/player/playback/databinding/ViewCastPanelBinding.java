/*
 * Wraps the cast panel, a FrameLayout root with one required cancel Button. inflate always goes
 * through bind, which finds the button among the root's descendants and throws
 * NullPointerException naming the id if it is absent. ViewEmbeddedControlPanelBinding calls the
 * same bind on an included copy of this layout.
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

/** View binding of view_cast_panel.xml, in the form the view-binding generator gives. */
public final class ViewCastPanelBinding implements ViewBinding {
  @NonNull
  private final android.widget.FrameLayout rootView;

  @NonNull
  public final android.widget.Button cancelButton;

  private ViewCastPanelBinding(@NonNull android.widget.FrameLayout rootView, @NonNull android.widget.Button cancelButton) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
  }

  @Override
  @NonNull
  public android.widget.FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewCastPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewCastPanelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by the addView below rather than by the inflater, so the returned
    // binding wraps the panel root either way.
    View root = inflater.inflate(R.layout.view_cast_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewCastPanelBinding bind(@NonNull View rootView) {
    // Only descendants are searched, so a root that itself carried this id would not satisfy the
    // check.
    android.widget.Button cancelButton = ViewBindings.findChildViewById(rootView, R.id.cancelButton);
    if (cancelButton == null) {
      throw missing(rootView, R.id.cancelButton);
    }
    // The FrameLayout cast runs after the button check, so a wrong root type shows up only once
    // the button is present.
    return new ViewCastPanelBinding((android.widget.FrameLayout) rootView, cancelButton);
  }

  private static NullPointerException missing(View rootView, int id) {
    return new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
  }
}
