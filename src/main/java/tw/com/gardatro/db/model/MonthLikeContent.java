/*
 * Serializable holder of five public string fields, UID, Age, Category, Subject and Eight, each
 * starting empty. It carries no @Table or @Column, so code that reads those annotations finds
 * nothing on it. Because the fields are public, callers can read and write them directly without
 * the accessors.
 */
package tw.com.gardatro.db.model;

import java.io.Serializable;

public class MonthLikeContent implements Serializable {
    public String UID = "";
    public String Age = "";
    public String Category = "";
    public String Subject = "";
    public String Eight = "";

    public String getAge() {
        return Age;
    }

    public String getCategory() {
        return Category;
    }

    public String getEight() {
        return Eight;
    }

    public String getSubject() {
        return Subject;
    }

    public String getUID() {
        return UID;
    }

    public void setAge(String age) {
        Age = age;
    }

    public void setCategory(String category) {
        Category = category;
    }

    public void setEight(String eight) {
        Eight = eight;
    }

    public void setSubject(String subject) {
        Subject = subject;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }
}
