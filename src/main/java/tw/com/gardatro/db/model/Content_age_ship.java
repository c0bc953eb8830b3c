/*
 * Serializable link row for the content_age_ship table that pairs a content id with an age id.
 * Both are VARCHAR columns that start empty. The fields are package-private, so code in the same
 * package can skip the accessors.
 */
package tw.com.gardatro.db.model;

import java.io.Serializable;

import tw.com.gardatro.db.annotations.Column;
import tw.com.gardatro.db.annotations.Table;

@Table("content_age_ship")
public class Content_age_ship implements Serializable {
    private static final long serialVersionUID = -5510218100906067304L;
    @Column(name = "content_id")
    String content_id = "";

    @Column(name = "age_id")
    String age_id = "";

    public String getAge_id() {
        return age_id;
    }

    public String getContent_id() {
        return content_id;
    }

    public void setAge_id(String age_id) {
        this.age_id = age_id;
    }

    public void setContent_id(String content_id) {
        this.content_id = content_id;
    }
}
