/*
 * A plain row bean for the "sub_categories" table. Each field maps by its @Column annotation to
 * the column of the same name, and each field has one getter and one setter.
 */
package tw.com.gardatro.db.model;

import tw.com.gardatro.db.annotations.Column;
import tw.com.gardatro.db.annotations.Table;

/** A sub-category of the catalogue filter, within one category. */
@Table("sub_categories")
public class SubCategory {

    @Column(name = "id", type = Column.FieldType.VARCHAR)
    private String id;

    @Column(name = "name", type = Column.FieldType.VARCHAR)
    private String name;

    /**
     * This is a VARCHAR string, not a reference to a category object, so nothing in this class
     * checks that the value names an existing category.
     */
    @Column(name = "category", type = Column.FieldType.VARCHAR)
    private String category;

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

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
