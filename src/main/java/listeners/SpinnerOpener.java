package listeners;

import android.view.View;
import android.widget.Spinner;

/** A tap on the library field opens the hidden library spinner under it. */
public final class SpinnerOpener implements View.OnClickListener {
    private final Spinner spinner;

    public SpinnerOpener(Spinner spinner) {
        this.spinner = spinner;
    }

    @Override
    public void onClick(View v) {
        spinner.performClick();
    }
}
