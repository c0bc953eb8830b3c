package tw.com.gardatro.pdfImpl;

import android.widget.SeekBar;

/**
 * The PDF reader's page bar: dragging shows the page number it is on and keeps the controls up;
 * letting go turns to that page.
 */
final class PageSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    private final PdfViewer viewer;

    PageSeekBarListener(PdfViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            viewer.updatePageText(progress, viewer.pageCount);
            PdfViewer.scheduleHide(viewer);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        PdfViewer.scheduleHide(viewer);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        viewer.pdfView.jumpTo(seekBar.getProgress());
        PdfViewer.scheduleHide(viewer);
    }
}
