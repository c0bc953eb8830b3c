/*
 * Full-screen PDF reader activity for a file passed in the launching intent. onCreate reads the
 * category and the File extras, then hands the path to openPdf, which configures the PDF view with
 * this activity as its load, page, tap, error and link listener. loadComplete and onPageChanged
 * keep the seek bar and the "page / total" label in step with the document. The back button and
 * the bottom bar fade out 3000 ms after opening or after being shown; a tap on the page toggles
 * them. The shared handler, hideControlsTask and controlsVisible flag coordinate this. Leaving by
 * back press or finishWithResult cancels all downloads, queues a book flow step for the current
 * book, and returns RESULT_OK with an "isFromView" extra.
 */
package tw.com.gardatro.pdfImpl;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.link.LinkHandler;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnTapListener;
import com.github.barteksc.pdfviewer.model.LinkTapEvent;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import j7.AppSession;
import app.ViewClickListener;

import java.io.File;
import java.io.IOException;

import n7.FlowRequest;

import q7.DownloadManager;

import tw.com.gardatro.flow.step.BookFlowStep;
import tw.com.gardatro.funpark.R;
import tw.com.gardatro.utilities.Util;

public class PdfViewer extends AppCompatActivity implements OnLoadCompleteListener, OnPageChangeListener,
        LinkHandler, OnTapListener, OnErrorListener {

    /**
     * Category from the "Category_type" extra; it is echoed back in the result, e.g. "english"
     * becomes "englishViewActivity".
     */
    String category;
    public static final int INITIAL_PAGE = 0;
    ImageView backButton;
    PDFView pdfView;
    private SeekBar pageSeekBar;
    private LinearLayout bottomBar;
    private TextView pageText;
    /**
     * Stays 0 until loadComplete reports the document's page count.
     */
    int pageCount = 0;

    /**
     * Starts true because the controls are visible when the layout appears; hide and show use it
     * so repeated calls do nothing.
     */
    private boolean controlsVisible = true;
    /**
     * Bound to the main looper so the delayed hide touches views on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so removeCallbacks can cancel a hide that is already pending
     * before a new one is posted.
     */
    Runnable hideControlsTask = () -> hideControls(this);

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.pdf_view);
        pdfView = (PDFView) findViewById(R.id.pdfView);
        backButton = (ImageView) findViewById(R.id.backButton);
        Bitmap bitmap = Util.loadBitmapFromAssets(this, "total/back.png", true);
        if (bitmap != null) {
            backButton.setImageBitmap(bitmap);
        }
        backButton.setOnClickListener(new ViewClickListener(this, 2));

        pageSeekBar = (SeekBar) findViewById(R.id.pageSeekBar);
        pageText = (TextView) findViewById(R.id.pageText);

        pageSeekBar.setOnSeekBarChangeListener(new PageSeekBarListener(this));

        // Precondition: the intent carries extras with a Category_type string; this read comes
        // before the null check on extras further down.
        this.category = (String) this.getIntent().getExtras().get("Category_type");
        {
            if (this.category.equals("english") || this.category.equals("study")) {
                // Only the english and study categories set this session flag.
                AppSession.getInstance().putBoolean("read123", true);
            }

            this.bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Clearing the force-not-fullscreen flag lets the fullscreen flag above take effect.
            w.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            // Keeps the display awake while the document is being read.
            w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            if (this.getIntent().getExtras() != null &&
                    this.getIntent().getExtras().get("Name") != null) {
                try {
                    // The "Name" extra must be a File; any other type fails the cast and lands in
                    // the catch below.
                    File file = (File) this.getIntent().getExtras().get("Name");
                    String path = file.getAbsolutePath();
                    if (path.isEmpty()) {
                        Toast.makeText(this, "無效的檔案路徑", Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                    openPdf(path);
                } catch (Exception e) {
                    // Any failure, including the missing-file IOException from openPdf, is shown
                    // as the engine's errors are. The activity stays open and the hide timer below
                    // is still started.
                    this.runOnUiThread(() -> showError(e));
                }
            } else {
                // Without a file extra there is nothing to show, so the activity closes; the
                // return skips starting the hide timer.
                Toast.makeText(this, "無效的檔案路徑", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            // Removing before posting leaves at most one pending hide, which runs after 3000 ms.
            handler.removeCallbacks(hideControlsTask);
            handler.postDelayed(hideControlsTask, 3000);
        }
    }



    @Override
    protected final void onDestroy() {
        super.onDestroy();
        // A null token removes every pending post, including the hide task, so it cannot run
        // against a destroyed activity.
        handler.removeCallbacksAndMessages(null); // 清除所有排程
    }

    public final void toggleControls() {
        if (controlsVisible) {
            hideControls(this);
        } else {
            showControls();
        }
    }

    /**
     * Static so the hideControlsTask lambda and outside callers can use it; once hidden, any
     * pending hide is dropped because there is nothing left to hide.
     */
    public static void hideControls(PdfViewer viewer) {
        if (viewer.controlsVisible) {
            viewer.controlsVisible = false;
            animateVisibility(viewer.backButton, false);
            animateVisibility(viewer.bottomBar, false);
            viewer.handler.removeCallbacks(viewer.hideControlsTask);
        }
    }

    /**
     * Showing restarts the 3000 ms timer, so the controls hide again unless another tap comes
     * first.
     */
    private void showControls() {
        if (!controlsVisible) {
            controlsVisible = true;
            animateVisibility(backButton, true);
            animateVisibility(bottomBar, true);
            handler.removeCallbacks(hideControlsTask);
            handler.postDelayed(hideControlsTask, 3000);
        }
    }

    /**
     * Fades over 300 ms. On show the view is made VISIBLE first so the fade-in can be seen; on
     * hide it becomes GONE only when the fade-out ends, so the bar stays laid out until then.
     */
    private static void animateVisibility(View view, boolean show) {
        if (show) {
            view.setVisibility(View.VISIBLE);
            view.animate().alpha(1f).setDuration(300).setListener(null);
        } else {
            view.animate().alpha(0f).setDuration(300).withEndAction(() -> view.setVisibility(View.GONE));
        }
    }

    /**
     * Same exit steps as onBackPressed, but it closes the activity with finish().
     */
    public static void finishWithResult(PdfViewer viewer) {
        DownloadManager.cancelAll();
        DownloadManager.enqueue(new FlowRequest(new BookFlowStep(AppSession.getInstance().currentBookId)));
        Bundle extras = new Bundle();
        extras.putString("isFromView", viewer.category + "ViewActivity");
        Intent result = new Intent();
        result.putExtras(extras);
        viewer.setResult(Activity.RESULT_OK, result);
        viewer.finish();
    }

    /**
     * Restarts the 3000 ms hide countdown; removing first keeps only one hide pending.
     */
    static void scheduleHide(PdfViewer viewer) {
        Handler handler = viewer.handler;
        Runnable task = viewer.hideControlsTask;
        handler.removeCallbacks(task);
        handler.postDelayed(task, 3000);
    }

    @Override
    public final void handleLinkEvent(LinkTapEvent event) {
        // Nothing to do.
    }

    /** A tap on the page shows or hides the controls. */
    @Override
    public final boolean onTap(MotionEvent e) {
        // Returning true marks the tap as handled by the reader.
        toggleControls();
        return true;
    }

    /** The document could not be opened or read: says why; the reader stays open. */
    @Override
    public final void onError(Throwable t) {
        showError(t);
    }

    private void showError(Throwable t) {
        // String.valueOf keeps a null message from failing; the toast then shows "null".
        Toast.makeText(this, String.valueOf(t.getMessage()), Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onBackPressed() {
        DownloadManager.cancelAll();
        // Downloads are cancelled before the book flow step for the current book is queued.
        DownloadManager.enqueue(new FlowRequest(new BookFlowStep(AppSession.getInstance().currentBookId)));

        Bundle extras = new Bundle();
        extras.putString("isFromView", this.category + "ViewActivity");
        Intent result = new Intent();
        result.putExtras(extras);
        // The result is set before super.onBackPressed() so it is delivered when the activity
        // finishes.
        setResult(Activity.RESULT_OK, result);
        super.onBackPressed();
    }

    /**
     * Throws IOException if the file is absent; onCreate catches it and shows it like an engine
     * error.
     */
    private void openPdf(String path) throws Exception {
        File file = new File(path);
        if (!file.exists()) {
            throw new IOException("檔案不存在");
        }
        PDFView.Configurator configurator = this.pdfView.fromFile(file);

        configurator.enableSwipe(true);
        // Horizontal swiping with pageSnap and pageFling below moves one page at a time, and
        // FitPolicy.BOTH with fitEachPage fits each page fully on screen.
        configurator.swipeHorizontal(true);
        configurator.enableDoubletap(true);
        configurator.defaultPage(INITIAL_PAGE);
        configurator.enableAnnotationRendering(false);
        // This activity receives the load, page change, tap, error and link callbacks; each is
        // reported through its own listener method.
        configurator.onLoad(this);
        configurator.enableAntialiasing(true);
        configurator.spacing(0);
        configurator.autoSpacing(true);
        configurator.pageFitPolicy(FitPolicy.BOTH);
        configurator.fitEachPage(true);
        configurator.pageSnap(true);
        configurator.pageFling(true);
        configurator.onPageChange(this);
        configurator.onTap(this);
        configurator.onError(this);
        configurator.linkHandler(this);
        // Starts loading; results arrive later through loadComplete or onError.
        configurator.load();
    }

    @Override
    public final void loadComplete(int count) {
        this.pageCount = count;
        // Pages are zero-based, so the seek bar range ends at count - 1; 10 pages give a max of 9.
        this.pageSeekBar.setMax(count - 1);
        this.updatePageText(this.pdfView.getCurrentPage(), this.pageCount);
        // Progress is set after the max so it is not clamped against the old range.
        this.pageSeekBar.setProgress(this.pdfView.getCurrentPage());
    }

    @Override
    public final void onPageChanged(int page, int total) {
        this.pageSeekBar.setProgress(page);
        this.updatePageText(page, total);
    }

    final void updatePageText(int page, int total) {
        // Numeric addition happens before string concatenation, so zero-based page 0 of 10 shows
        // as "1 / 10".
        this.pageText.setText(page + 1 + " / " + total);
    }
}
