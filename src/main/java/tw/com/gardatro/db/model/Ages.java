/*
 * A plain row bean for the "ages" table. Each private field is tied by its @Column annotation to a
 * column of that name and type, and is read and written only through its getter and setter.
 */
package tw.com.gardatro.db.model;

import tw.com.gardatro.db.annotations.Column;
import tw.com.gardatro.db.annotations.Table;

/** An age group of the catalogue filter. */
@Table("ages")
public class Ages {

    @Column(name = "id", type = Column.FieldType.VARCHAR)
    private String id;

    @Column(name = "name", type = Column.FieldType.VARCHAR)
    private String name;

    /**
     * This is a boxed Integer rather than an int, so a row may leave it null and a getSort caller
     * has to allow for that.
     */
    @Column(name = "sort", type = Column.FieldType.INTEGER)
    private Integer sort;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }
}
