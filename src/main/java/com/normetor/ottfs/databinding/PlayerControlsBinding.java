/*
 * View binding for the player_controls layout that holds direct references to the transport
 * buttons, time labels, time bar and the root LinearLayout. inflate inflates the layout without
 * attaching it, optionally adds it to the parent, then hands the root to bind, which looks up each
 * child by id once so callers need no repeated findViewById calls.
 */
package com.normetor.ottfs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.google.android.exoplayer2.ui.DefaultTimeBar;

import tw.com.gardatro.funpark.R;

public final class PlayerControlsBinding implements ViewBinding {
    public final ImageButton backButton;
    public final ImageButton btnFf;
    public final ImageButton btnRw;
    public final ImageButton btnSettings;
    public final ImageButton btnSkipNext;
    public final ImageButton btnPlayPause;
    public final ImageButton btnSkipPrev;
    public final LinearLayout controlsLayout;
    public final TextView currentTimeTextView;
    public final TextView durationTextView;
    public final DefaultTimeBar timeBar;

    /**
     * Parameters come in a different order from the field declarations, so callers such as bind
     * must pass them positionally in exactly this order.
     */
    public PlayerControlsBinding(ImageButton backButton, ImageButton btnRw, ImageButton btnSkipPrev, ImageButton btnPlayPause, ImageButton btnSkipNext, ImageButton btnFf, ImageButton btnSettings, LinearLayout controlsLayout, DefaultTimeBar timeBar, TextView currentTimeTextView, TextView durationTextView) {
        this.backButton = backButton;
        this.btnRw = btnRw;
        this.btnSkipPrev = btnSkipPrev;
        this.btnSkipNext = btnSkipNext;
        this.btnSettings = btnSettings;
        this.btnPlayPause = btnPlayPause;
        this.btnFf = btnFf;
        this.controlsLayout = controlsLayout;
        this.timeBar = timeBar;
        this.currentTimeTextView = currentTimeTextView;
        this.durationTextView = durationTextView;
    }

    /** controlsLayout is the root of layout player_controls. */
    @Override
    public LinearLayout getRoot() {
        return controlsLayout;
    }

    public static PlayerControlsBinding bind(View root) {
        // The root itself is cast to LinearLayout and used as controlsLayout, so bind throws
        // ClassCastException for any other root type.
        return new PlayerControlsBinding(root.findViewById(R.id.backButton), root.findViewById(R.id.btnRw), root.findViewById(R.id.btnSkipPrev), root.findViewById(R.id.btnPlayPause), root.findViewById(R.id.btnSkipNext), root.findViewById(R.id.btnFf), root.findViewById(R.id.btnSettings), (LinearLayout) root, root.findViewById(R.id.timeBar), root.findViewById(R.id.currentTimeTextView), root.findViewById(R.id.durationTextView));
    }

    public static PlayerControlsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false and calling addView separately keeps the returned view
        // the inflated root rather than the parent; parent must be non-null when attachToParent is
        // true.
        View root = inflater.inflate(R.layout.player_controls, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
