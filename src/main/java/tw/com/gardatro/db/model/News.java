/*
 * Serializable row of the news table, with public constants for each column name; read is the only
 * INTEGER column. Each setter stores its argument unchanged except setImage_url, which adds a
 * fixed size parameter. As a result, getImage_url returns a longer string than the one that was
 * passed in.
 */
package tw.com.gardatro.db.model;

import java.io.Serializable;

import tw.com.gardatro.db.annotations.Column;
import tw.com.gardatro.db.annotations.Table;

@Table("news")
public class News implements Serializable {
	private static final long serialVersionUID = 3928636210082244236L;

	/**
	 * Field names carry a leading underscore that the accessors drop; for example, _publish_date
	 * is read by getPublish_date.
	 */
	@Column(name=ID)
	private String _id = "";
	
	@Column(name=TITLE)
	private String _title = "";

	@Column(name=PUBLISH_DATE)
	private String _publish_date = "";

	@Column(name=END_DATE)
	private String _end_date = "";

	@Column(name=BRIEF)
	private String _brief = "";

	@Column(name=CATEGORY)
	private String _category = "";

	@Column(name=IMAGE_URL)
	private String _image_url = "";
	
	@Column(name=READ,type=Column.FieldType.INTEGER)
	private Integer _read = 0;
	
	
	public static final String ID = "id";
	public static final String TITLE = "title";
	public static final String PUBLISH_DATE = "publish_date";
	public static final String END_DATE = "end_date";
	public static final String BRIEF = "brief";
	public static final String CATEGORY = "category";
	public static final String IMAGE_URL = "image_url";
	public static final String READ = "read";
	
	
	public String getBrief() {
		return _brief;
	}


	public String getCategory() {
		return _category;
	}


	public String getEnd_date() {
		return _end_date;
	}


	public String getId() {
		return _id;
	}


	public String getImage_url() {
		return _image_url;
	}


	public String getPublish_date() {
		return _publish_date;
	}


	public Integer getRead() {
		return _read;
	}


	public String getTitle() {
		return _title;
	}


	public void setBrief(String _brief) {
		this._brief = _brief;
	}


	public void setCategory(String _category) {
		this._category = _category;
	}


	public void setEnd_date(String _end_date) {
		this._end_date = _end_date;
	}


	public void setId(String _id) {
		this._id = _id;
	}


	// Appends the thumbnail size parameter to the image URL.
	public void setImage_url(String image_url) {
		// The suffix begins with &, so it joins an existing query: "a.jpg?id=3" becomes
		// "a.jpg?id=3&p=175x190". String concatenation turns null into "null&p=175x190". Passing a
		// stored value back through the setter adds the suffix a second time.
		this._image_url = image_url + "&p=175x190";
	}


	public void setPublish_date(String _publish_date) {
		this._publish_date = _publish_date;
	}


	public void setRead(Integer _read) {
		this._read = _read;
	}


	public void setTitle(String _title) {
		this._title = _title;
	}
}
