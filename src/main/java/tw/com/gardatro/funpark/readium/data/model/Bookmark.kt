package tw.com.gardatro.funpark.readium.data.model

/**
 * A bookmark of the e-book reader: the book and the place in it.
 */
data class Bookmark(val bookId: Long, val locator: String)
