package n7;

/** How far the download of one book has got, in percent. */
public class DownloadProgress {

    private final String bookId;
    private volatile float progress;

    public DownloadProgress(String bookId) {
        this.bookId = bookId;
    }

    public String getBookId() {
        return bookId;
    }

    /** 0 to 100. */
    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }
}
