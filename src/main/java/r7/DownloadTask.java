package r7;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import b8.ImageLoader;
import event.AlertEvent;
import event.DownloadProgressEvent;
import event.EventType;
import j7.AppSession;
import n7.DownloadProgress;
import n7.FlowRequest;
import q7.DownloadManager;
import s7.StepContext;
import tw.com.gardatro.App;
import tw.com.gardatro.db.DBRunner;
import tw.com.gardatro.db.model.Contents;
import tw.com.gardatro.flow.step.Step;
import tw.com.gardatro.layer.RunningObjectUIListener;

/**
 * Downloads a whole book (its archive, unpacked into the book's folder, with progress events) or
 * one attachment file of a book; tells the listeners with an AlertEvent for the book when done,
 * and with SHOW_ALERT_MESSAGE and the web API's message when refused. Cancelled, it stops the
 * transfer, deletes what was fetched and tells nothing.
 */
public class DownloadTask extends FlowRequest {

    private final String bookId;
    private final String fileName;
    private final RunningObjectUIListener listener;

    /** Downloads book bookId; listener hears of it also when it is not registered. */
    public DownloadTask(RunningObjectUIListener listener, String bookId) {
        this.bookId = bookId;
        this.fileName = null;
        this.listener = listener;
        addStep(new FetchBook());
        addStep(new Unpack());
    }

    /**
     * Downloads the attachment fileName (of type 0 book, 1 music, 2 video, 3 test) of book bookId
     * to bookId/fileName; a book or test (an archive) is also unpacked into the book folder of its
     * name without extension, where the level screens look for it.
     */
    public DownloadTask(String bookId, String fileName, int type) {
        this.bookId = bookId;
        this.fileName = fileName;
        this.listener = null;
        addStep(new FetchAttachment(type == 0 || type == 3));
    }

    @Override
    public String getBookId() {
        return fileName == null ? bookId : null;
    }

    private void tell(Object event, Object... args) {
        AppSession.getInstance().post(event, args);
        if (listener != null && !AppSession.getInstance().hasListener(listener)) {
            listener.handleEvent(event, args);
        }
    }

    @Override
    public void onError(Exception e) {
        DownloadManager.setProgress(bookId, null);
        DownloadManager.setPreparing(bookId, false);
        if (!isCancelled()) {
            tell(EventType.SHOW_ALERT_MESSAGE, e.getMessage());
        }
    }

    private File archive() {
        return new File(App.getContext().getCacheDir(), "book-" + bookId + ".zip");
    }

    private final class FetchBook implements Step<Object, File> {
        @Override
        public File execute(Object... params) throws Exception {
            DownloadProgress progress = new DownloadProgress(bookId);
            DownloadManager.setProgress(bookId, progress);
            int[] shown = {-1};
            try {
                return new StepContext("book").param("id", bookId)
                        .param("session", AppSession.getInstance().loginData.getSessionKey())
                        .download(archive(), (done, total) -> {
                            if (isCancelled()) {
                                throw new InterruptedIOException("cancelled: " + bookId);
                            }
                            int percent = total > 0 ? (int) (done * 100 / total) : 0;
                            if (percent != shown[0]) {
                                shown[0] = percent;
                                progress.setProgress(percent);
                                tell(new DownloadProgressEvent(bookId, percent));
                            }
                        });
            } finally {
                DownloadManager.setProgress(bookId, null);
                dropIfCancelled();
            }
        }

        /** Runs when the fetch ended, also when the flow was cancelled while it waited for it. */
        @Override
        public void afterExecute(File result) {
            dropIfCancelled();
        }

        /** A cancelled flow runs no unpack, which would delete the archive: it goes here. */
        private void dropIfCancelled() {
            if (isCancelled()) {
                archive().delete();
            }
        }
    }

    private final class Unpack implements Step<Object, String> {
        @Override
        public String execute(Object... params) throws Exception {
            DownloadManager.setPreparing(bookId, true);
            try {
                File dir = ImageLoader.getBookPath(bookId);
                File[] old = dir.listFiles();
                for (int i = 0; old != null && i < old.length; i++) {
                    String n = old[i].getName();
                    if (!n.equals("preview") && !n.equals(t7.AttachmentList.FILE)) {
                        deleteTree(old[i]);
                    }
                }
                unzip(archive(), dir);
                archive().delete();
                Contents row = DBRunner.shareInstance().getContentsByUid(bookId);
                Integer version = row == null ? null : row.getVersion();
                library.Book.setVersion(version == null ? 0 : version, bookId);
                return bookId;
            } finally {
                DownloadManager.setPreparing(bookId, false);
            }
        }

        @Override
        public void afterExecute(String result) {
            tell(new AlertEvent(bookId));
        }
    }

    private final class FetchAttachment implements Step<Object, File> {
        private final boolean unpack;

        FetchAttachment(boolean unpack) {
            this.unpack = unpack;
        }

        @Override
        public File execute(Object... params) throws Exception {
            File f = new StepContext("attachment").param("id", bookId).param("file", fileName)
                    .param("session", AppSession.getInstance().loginData.getSessionKey())
                    .download(ImageLoader.getFile(bookId + "/" + fileName), null);
            if (unpack) {
                int dot = fileName.lastIndexOf('.');
                unzip(f, ImageLoader.getBookPath(dot < 0 ? fileName : fileName.substring(0, dot)));
            }
            return f;
        }

        @Override
        public void afterExecute(File result) {
            tell(new AlertEvent(bookId));
        }
    }

    private static void deleteTree(File f) {
        File[] files = f.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            deleteTree(files[i]);
        }
        f.delete();
    }

    /** Unpacks zip into dir; an entry that would land outside dir is refused. */
    static void unzip(File zip, File dir) throws IOException {
        String root = dir.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            byte[] b = new byte[16384];
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                File f = new File(dir, e.getName());
                if (!f.getCanonicalPath().startsWith(root)) {
                    throw new IOException("bad entry in book archive: " + e.getName());
                }
                if (e.isDirectory()) {
                    f.mkdirs();
                    continue;
                }
                f.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(f)) {
                    for (int n; (n = in.read(b)) > 0; ) {
                        out.write(b, 0, n);
                    }
                }
            }
        }
    }
}
