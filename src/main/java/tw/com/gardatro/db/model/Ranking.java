/*
 * Serializable row of the ranking table that links a content id to a ranking type and a sort
 * position. The column names are public constants that the field annotations reuse.
 */
package tw.com.gardatro.db.model;

import java.io.Serializable;

import tw.com.gardatro.db.annotations.Column;
import tw.com.gardatro.db.annotations.Table;

@Table("ranking")
public class Ranking implements Serializable {
    private static final long serialVersionUID = 1002126539634670888L;

    public static final String TYPE = "type";
    public static final String CONTENT_ID = "content_id";
    public static final String SORT = "sort";

    @Column(name = TYPE)

    private String _type = "";

    @Column(name = CONTENT_ID)

    private String _content_id = "";

    /**
     * No type is given here, so the annotation reports the default VARCHAR even though the field
     * is an Integer that starts at 0.
     */
    @Column(name = SORT)

    private Integer _sort = 0;

    public String getContent_id() {
        return _content_id;
    }

    public Integer getSort() {
        return _sort;
    }

    public String getType() {
        return _type;
    }

    public void setContent_id(String _content_id) {
        this._content_id = _content_id;
    }

    public void setSort(Integer _sort) {
        this._sort = _sort;
    }

    public void setType(String _type) {
        this._type = _type;
    }
}
