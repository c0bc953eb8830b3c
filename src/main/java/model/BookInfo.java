/*
 * Holds five strings, each set once in the constructor and returned unchanged by its getter;
 * nothing is checked, so any of them may be null.
 */
package model;

/** A shelf entry: a book's id, name, category, tags and the path of its cover. */
public class BookInfo {

    private final String id;
    private final String name;
    private final String category;
    private final String tags;
    private final String coverPath;

    /**
     * The arguments come in the order id, name, category, tags, cover path; all five are Strings,
     * so swapped arguments still compile.
     */
    public BookInfo(String id, String name, String category, String tags, String coverPath) {
        this.id = id;
        this.name = name;
        this.category = category;
        this.tags = tags;
        this.coverPath = coverPath;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public String getTags() {
        return tags;
    }

    public String getCoverPath() {
        return coverPath;
    }
}
