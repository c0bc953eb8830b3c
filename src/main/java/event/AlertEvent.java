package event;

/**
 * A book's download (or its attachment list) is complete.
 */
public class AlertEvent {
    public final String bookId;

    public AlertEvent(String bookId) {
        this.bookId = bookId;
    }
}
