package tw.com.gardatro;

/**
 * A book search asked for by a link into the app, kept until the bookcase runs it.
 */
public final class SchemeEventHolder {
    public static final SchemeEventHolder instance = new SchemeEventHolder();

    /** The search waiting for the bookcase, or null. */
    public SchemeEventData pendingEvent;

    private SchemeEventHolder() {
    }

    public static final class SchemeEventData {
        public final String keywords;
        public final String bookId;

        public SchemeEventData(String keywords, String bookId) {
            this.keywords = keywords;
            this.bookId = bookId;
        }
    }
}
