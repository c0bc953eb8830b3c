package event;

/**
 * How far a book's download has got, in percent.
 */
public class DownloadProgressEvent {
    public final String bookId;
    public final float progress;

    public DownloadProgressEvent(String bookId, float progress) {
        this.bookId = bookId;
        this.progress = progress;
    }
}
