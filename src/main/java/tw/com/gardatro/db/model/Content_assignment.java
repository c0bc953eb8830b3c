/*
 * Serializable row of the content_assignment table that ties a content id to an account and
 * sub-account, with a read flag and a due date. Every field is package-private and starts empty,
 * or at 0 for the flag.
 */
package tw.com.gardatro.db.model;

import java.io.Serializable;

import tw.com.gardatro.db.annotations.Column;
import tw.com.gardatro.db.annotations.Table;

@Table("content_assignment")
public class Content_assignment implements Serializable {
    private static final long serialVersionUID = 3664558991657605268L;
    @Column(name = "account")
    String account = "";

    @Column(name = "sub_account")
    String sub_account = "";

    @Column(name = "content_id")
    String content_id = "";

    /**
     * The Java field isRead maps to the column named read, stored as INTEGER.
     */
    @Column(name = "read", type = Column.FieldType.INTEGER)
    Integer isRead = 0;

    @Column(name = "due_date")
    String due_date = "";

    public String getAccount() {
        return account;
    }

    public String getContent_id() {
        return content_id;
    }

    /**
     * The accessor names drop the underscore: getDuedate and setDuedate read and write due_date.
     */
    public String getDuedate() {
        return due_date;
    }

    public Integer getIsRead() {
        return isRead;
    }

    public String getSub_account() {
        return sub_account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setContent_id(String content_id) {
        this.content_id = content_id;
    }

    public void setDuedate(String due_date) {
        this.due_date = due_date;
    }

    public void setIsRead(Integer isRead) {
        this.isRead = isRead;
    }

    public void setSub_account(String sub_account) {
        this.sub_account = sub_account;
    }
}
