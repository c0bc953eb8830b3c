/*
 * Serializable holder of two strings, ID and UID, marked with the paidcontent table. Neither field
 * has @Column, and both start null.
 */
package tw.com.gardatro.db.model;

import java.io.Serializable;

import tw.com.gardatro.db.annotations.Table;

@Table("paidcontent")
public class PaidContent implements Serializable {
    private String ID;
    private String UID;

    public String getID() {
        return ID;
    }

    public String getUID() {
        return UID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }
}
