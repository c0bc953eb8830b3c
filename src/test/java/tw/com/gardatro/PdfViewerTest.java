package tw.com.gardatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.gardatro.ReadingApp.runUntil;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;

import j7.AppSession;
import tw.com.gardatro.pdfImpl.PdfViewer;
import tw.com.gardatro.funpark.R;
import tw.com.gardatro.layer.RunningObjectUIListener;

/**
 * The PDF reader, opened from the story shelf for a downloaded PDF book. The PDF engine's native
 * library (pdfium) cannot load on this host: the document's loading fails and the reader says so;
 * the test then gives the reader the engine's calls (pages loaded, page changed).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = PlayerFixture.DEVICE)
public class PdfViewerTest {

    private static final String PDF = "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
            + "2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
            + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 200]>>endobj\n"
            + "trailer<</Root 1 0 R>>\n%%EOF\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private PlayerFixture app;

    @Before
    public void start() throws Exception {
        app = new PlayerFixture(tmp.getRoot());
        app.addContent("p1", "Picture Book", "story");
        app.book("p1", "book.pdf", PDF.getBytes(StandardCharsets.US_ASCII));
        app.addContent("p2", "Poem Book", "poems");
        app.book("p2", "book.pdf", PDF.getBytes(StandardCharsets.US_ASCII));
        app.start();
        app.download("p1");
        app.download("p2");
    }

    @After
    public void stop() throws Exception {
        app.stop();
    }

    @Test
    public void opensThePdfBookShowsItsPagesAndReturnsToTheShelf() throws Exception {
        app.toShelf("StoryLayer", "icon_story");
        app.openBook("p1");
        Intent opened = shadowOf(app.login).peekNextStartedActivityForResult().intent;
        assertEquals("story", opened.getStringExtra("Category_type"));
        assertEquals("book.pdf", ((File) opened.getSerializableExtra("Name")).getName());
        PdfViewer pdf = app.next(PdfViewer.class).get();
        // the engine cannot open it here: the reader says why and stays open
        runUntil(() -> ShadowToast.getLatestToast() != null);
        assertTrue(!pdf.isFinishing());

        // the engine's calls: 3 pages loaded, then page 2 shown
        pdf.loadComplete(3);
        TextView pageText = pdf.findViewById(R.id.pageText);
        assertEquals("1 / 3", pageText.getText().toString());
        pdf.onPageChanged(1, 3);
        assertEquals("2 / 3", pageText.getText().toString());
        SeekBar bar = pdf.findViewById(R.id.pageSeekBar);
        assertEquals(2, bar.getMax());
        assertEquals(1, bar.getProgress());

        // dragging the page bar to the last page says which page it is on
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 2, true);
        assertEquals("3 / 3", pageText.getText().toString());

        pdf.findViewById(R.id.backButton).performClick();
        assertTrue(pdf.isFinishing());
        Intent result = shadowOf(pdf).getResultIntent();
        assertEquals("storyViewActivity", result.getStringExtra("isFromView"));
        // the story shelf, not the screen that listened last, hears the UI's events again
        AppSession.getInstance().addListener((RunningObjectUIListener) (source, args) -> { });
        shadowOf(app.login).receiveResult(opened, Activity.RESULT_OK, result);
        assertEquals(ReadingApp.layer(), AppSession.getInstance().getUIListener());
    }

    @Test
    public void aPoemBookReturnsToThePoemShelf() throws Exception {
        app.toShelf("PoemLayer", "icon_poem");
        app.openBook("p2");
        PdfViewer pdf = app.next(PdfViewer.class).get();
        pdf.findViewById(R.id.backButton).performClick();
        Intent result = shadowOf(pdf).getResultIntent();
        assertEquals("poemsViewActivity", result.getStringExtra("isFromView"));
        // the poem shelf, not the screen that listened last, hears the UI's events again
        AppSession.getInstance().addListener((RunningObjectUIListener) (source, args) -> { });
        shadowOf(app.login).receiveResult(pdf.getIntent(), Activity.RESULT_OK, result);
        assertEquals(ReadingApp.layer(), AppSession.getInstance().getUIListener());
    }

    @Test
    public void theControlsHideThreeSecondsAfterTheyWereLastShown() throws Exception {
        app.toShelf("StoryLayer", "icon_story");
        app.openBook("p1");
        PdfViewer pdf = app.next(PdfViewer.class).get();
        View bottom = pdf.findViewById(R.id.bottom_bar);
        ReadingApp.runFor(2500);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        ReadingApp.runFor(1000);
        assertEquals(View.GONE, bottom.getVisibility());

        // a tap on the page shows them again, for three seconds
        pdf.onTap(null);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        ReadingApp.runFor(3500);
        assertEquals(View.GONE, pdf.findViewById(R.id.backButton).getVisibility());
    }
}
