package r7;

/** Reading time of one book by one sub-account, from start to end (the app's time strings). */
public class ContentUsageRecord {

    private final String subAccountId;
    private final String startTime;
    private final String endTime;
    private final String bookId;

    public ContentUsageRecord(String subAccountId, String startTime, String endTime, String bookId) {
        this.subAccountId = subAccountId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.bookId = bookId;
    }

    public String getSubAccountId() {
        return subAccountId;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getBookId() {
        return bookId;
    }
}
