/*
 * Serializable row of the content_available table. Only account and content_id carry @Column. The
 * tag, the buyout flag and the list of Content_age_ship links have no column annotation.
 */
package tw.com.gardatro.db.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import tw.com.gardatro.db.annotations.Column;
import tw.com.gardatro.db.annotations.Table;

@Table("content_available")
public class Content_available implements Serializable {
    /**
     * The constant is public so other code can name the content_id column with it, and the
     * content_id field's annotation uses it too.
     */
    public static final String ID = "content_id";
    private static final long serialVersionUID = 8247899860043086083L;
    @Column(name = "account")
    String account = "";

    @Column(name = ID)
    String content_id = "";

    String tag = "";

    boolean isBuyout = false;


    /**
     * Starts as an empty list. setContent_age_ships replaces the reference itself, so passing null
     * makes the getter return null.
     */
    private List<Content_age_ship> content_age_ships = new ArrayList<>();

    public String getAccount() {
        return account;
    }

    /**
     * The getter and setter names differ: getBuyoutFlag reads isBuyout and setBuyout writes it.
     */
    public boolean getBuyoutFlag() {
        return isBuyout;
    }

    public List<Content_age_ship> getContent_age_ships() {
        return content_age_ships;
    }

    public String getContent_id() {
        return content_id;
    }

    public String getTag() {
        return tag;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setBuyout(boolean buyout) {
        isBuyout = buyout;
    }

    public void setContent_age_ships(List<Content_age_ship> content_age_ships) {
        this.content_age_ships = content_age_ships;
    }

    public void setContent_id(String content_id) {
        this.content_id = content_id;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
