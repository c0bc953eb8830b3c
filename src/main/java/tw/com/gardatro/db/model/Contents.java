/*
 * Serializable row of the contents table, with each column name held in a public constant that the
 * annotations and other code can share. version and baby_coin are INTEGER columns and the rest
 * default to VARCHAR. Every setter stores its argument as given except setCategory_id, which keeps
 * a value only if it equals some Category's string. The Category enum maps several constant names
 * onto the same stored string.
 */
package tw.com.gardatro.db.model;

import java.io.Serializable;

import tw.com.gardatro.db.annotations.Column;
import tw.com.gardatro.db.annotations.Table;

@Table("contents")
public class Contents implements Serializable {

    private static final long serialVersionUID = -5504332027144091707L;

    @Column(name = ID)
    private String id = "";

    @Column(name = NAME)
    private String name = "";

    /**
     * Starts at 0 rather than null, like baby_coin.
     */
    @Column(name = VERSION, type = Column.FieldType.INTEGER)
    private Integer version = 0;

    @Column(name = DESCRIPTION)
    private String description = "";

    @Column(name = THUMB_URL)
    private String thumb_url = "";

    @Column(name = CATEGORY_ID)
    private String category_id = "";

    @Column(name = TAG)
    private String tag = "";

    @Column(name = BABY_COIN, type = Column.FieldType.INTEGER)
    private Integer baby_coin = 0;

    @Column(name = SUB_CATEGORY)
    private String sub_category = "";

    @Column(name = BUYOUT)
    private String buyout = "";

    @Column(name = DUE_DATE)
    private String due_date = "";

    public static final String VERSION = "version";
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String DESCRIPTION = "description";
    public static final String THUMB_URL = "thumb_url";
    public static final String CATEGORY_ID = "category_id";
    public static final String TAG = "tag";
    public static final String BABY_COIN = "baby_coin";
    public static final String SUB_CATEGORY = "sub_category";
    public static final String BUYOUT = "buyout";
    public static final String DUE_DATE = "due_date";
    public static final String EIGHT = "eight";
    public static final String SUBJECT = "subject";

    public Integer getBaby_coin() {
        return baby_coin;
    }

    public String getBuyout() {
        return buyout;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSub_category() {
        return sub_category;
    }

    public String getTag() {
        return tag;
    }

    public String getThumb_url() {
        return thumb_url;
    }

    public Integer getVersion() {
        return version;
    }

    public void setBaby_coin(Integer baby_coin) {
        this.baby_coin = baby_coin;
    }

    public void setBuyout(String buyout) {
        this.buyout = buyout;
    }

    // Only values matching a known category are stored; others are ignored.
    public void setCategory_id(String category_id) {
        // The loop compares against each constant's value() and not its name, so "story" matches
        // while "STORY" does not. When nothing matches, the previous category_id stays, which is
        // "" on a new object. A null argument never matches, because equals is called on the
        // enum's string. Since several constants share a value, the first match stores the same
        // string that any later match would.
        Category[] categories = Category.values();

        for (Category category : categories) {
            if (category.value().equals(category_id)) {
                this.category_id = category.value();
                break;
            }
        }
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSub_category(String sub_category) {
        this.sub_category = sub_category;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setThumb_url(String thumb_url) {
        this.thumb_url = thumb_url;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    /**
     * The constant names differ from their stored strings. STORY and OPEN711 both give "story",
     * and MOVIE, NICK_JR and FOUR_K_MEDIA all give "multimedia", so a stored category_id cannot
     * tell which constant it came from.
     */
    public enum Category {
        STORY("story"),
        ENGLISH("english"),
        STUDY("learning"),
        MAGAZINE("magazine"),
        MUSIC("music"),
        MOVIE("multimedia"),
        POEM("poems"),
        OPEN711("story"),
        NICK_JR("multimedia"),
        FOUR_K_MEDIA("multimedia");

        private final String value;

        Category(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }
}
