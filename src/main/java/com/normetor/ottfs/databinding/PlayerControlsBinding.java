package com.normetor.ottfs.databinding;

import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.google.android.exoplayer2.ui.DefaultTimeBar;

/**
 * Arguments are positional, and seven of them share the ImageButton type. Swapping two still
 * compiles but wires the wrong view, so keep the order backButton, btnRw, btnSkipPrev,
 * btnPlayPause, btnSkipNext, btnFf, btnSettings.
 */
public final class PlayerControlsBinding implements ViewBinding {
    public final ImageButton backButton;
    public final ImageButton btnFf;
    public final ImageButton btnPlayPause;
    public final ImageButton btnSkipPrev;
    public final LinearLayout controlsLayout;
    public final TextView currentTimeTextView;
    public final TextView durationTextView;
    public final DefaultTimeBar timeBar;

    public PlayerControlsBinding(ImageButton backButton, ImageButton btnRw, ImageButton btnSkipPrev, ImageButton btnPlayPause, ImageButton btnSkipNext, ImageButton btnFf, ImageButton btnSettings, LinearLayout controlsLayout, DefaultTimeBar timeBar, TextView currentTimeTextView, TextView durationTextView) {
        this.backButton = backButton;
        this.btnSkipPrev = btnSkipPrev;
        this.btnPlayPause = btnPlayPause;
        this.btnFf = btnFf;
        this.controlsLayout = controlsLayout;
        this.timeBar = timeBar;
        this.currentTimeTextView = currentTimeTextView;
        this.durationTextView = durationTextView;
    }
}
