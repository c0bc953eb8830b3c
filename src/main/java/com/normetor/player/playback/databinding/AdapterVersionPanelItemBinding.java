/*
 * Wraps one inflated version-panel row, a LinearLayout with an ImageView and a TextView, so
 * callers read both children as fields instead of calling findViewById again. Both inflate
 * overloads end in bind. bind resolves the children once and throws as soon as either is absent.
 * The binding holds only final view references and keeps no other state.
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

/** View binding of adapter_version_panel_item.xml, in the form the view-binding generator gives. */
public final class AdapterVersionPanelItemBinding implements ViewBinding {
  /**
   * Private and reachable only through getRoot, which narrows the ViewBinding return type to
   * LinearLayout.
   */
  @NonNull
  private final android.widget.LinearLayout rootView;

  @NonNull
  public final android.widget.ImageView selected;

  @NonNull
  public final android.widget.TextView text;

  private AdapterVersionPanelItemBinding(@NonNull android.widget.LinearLayout rootView, @NonNull android.widget.ImageView selected, @NonNull android.widget.TextView text) {
    this.rootView = rootView;
    this.selected = selected;
    this.text = text;
  }

  @Override
  @NonNull
  public android.widget.LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterVersionPanelItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the row is inflated detached and gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterVersionPanelItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the row itself and not the parent. The
    // parent still supplies layout params. With attachToParent true, a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.adapter_version_panel_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterVersionPanelItemBinding bind(@NonNull View rootView) {
    // findChildViewById searches the root's descendants, not the root itself. A view under this id
    // that is not an ImageView fails with ClassCastException on this assignment.
    android.widget.ImageView selected = ViewBindings.findChildViewById(rootView, R.id.selected);
    if (selected == null) {
      throw missing(rootView, R.id.selected);
    }
    android.widget.TextView text = ViewBindings.findChildViewById(rootView, R.id.text);
    if (text == null) {
      throw missing(rootView, R.id.text);
    }
    // Checks run in field order, so a missing selected view is reported before a missing text
    // view. The root cast comes last and throws ClassCastException if the root is not a
    // LinearLayout.
    return new AdapterVersionPanelItemBinding((android.widget.LinearLayout) rootView, selected, text);
  }

  private static NullPointerException missing(View rootView, int id) {
    // getResourceName turns the numeric id into its full resource name, so the message says which
    // view is absent.
    return new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
  }
}
