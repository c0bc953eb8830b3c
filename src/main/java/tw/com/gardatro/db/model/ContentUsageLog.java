/*
 * Serializable record for the contentUsageLog table, one entry per usage of a content item by an
 * account and sub-account, with start and end times and an uploaded value. Each annotated field
 * names its column through the public COLUMN_ constants, so other code can use the same strings.
 * id and uploaded are INTEGER columns and the rest default to VARCHAR. The strings start empty and
 * uploaded starts at 0, while id stays null until setId is called.
 */
package tw.com.gardatro.db.model;

import java.io.Serializable;

import tw.com.gardatro.db.annotations.Column;
import tw.com.gardatro.db.annotations.Table;

@Table("contentUsageLog")
public class ContentUsageLog implements Serializable {
    /**
     * A fixed value keeps serialized instances readable after compatible edits to the class.
     */
    private static final long serialVersionUID = -1866385973646476232L;
    /**
     * id has no initializer, so it is the only field here that is null by default.
     */
    @Column(name = COLUMN_ID, type = Column.FieldType.INTEGER)
    
    private Integer id;

    /**
     * Starts at 0, but setUploaded accepts null and will replace the default with it.
     */
    @Column(name = COLUMN_UPLOADED, type = Column.FieldType.INTEGER)
    
    private Integer uploaded = 0;

    @Column(name = COLUMN_ACCOUNT_ID)
    private String accountID = "";

    @Column(name = COLUMN_SUB_ACCOUNT_ID)
    private String subAccountID = "";

    @Column(name = COLUMN_START_TIME)
    private String startTime = "";

    @Column(name = COLUMN_END_TIME)
    private String endTime = "";

    @Column(name = COLUMN_CONTENT_UID)
    private String contentUID = "";

    /**
     * These are compile-time constants, so the annotations above can refer to them before they are
     * declared.
     */
    public static final String COLUMN_ACCOUNT_ID = "accountID";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_UPLOADED = "uploaded";
    public static final String COLUMN_SUB_ACCOUNT_ID = "subAccountID";
    public static final String COLUMN_START_TIME = "startTime";
    public static final String COLUMN_END_TIME = "endTime";
    public static final String COLUMN_CONTENT_UID = "contentUID";

    public String getAccountID() {
        return accountID;
    }

    public String getContentUID() {
        return contentUID;
    }

    public String getEndTime() {
        return endTime;
    }

    public Integer getId() {
        return id;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getSubAccountID() {
        return subAccountID;
    }

    public Integer getUploaded() {
        return uploaded;
    }

    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }

    public void setContentUID(String contentUID) {
        this.contentUID = contentUID;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setSubAccountID(String subAccountID) {
        this.subAccountID = subAccountID;
    }

    public void setUploaded(Integer uploaded) {
        this.uploaded = uploaded;
    }
}
