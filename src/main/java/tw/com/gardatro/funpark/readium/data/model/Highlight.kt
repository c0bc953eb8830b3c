package tw.com.gardatro.funpark.readium.data.model

/**
 * A highlight of the e-book reader: the book and the place in it.
 */
data class Highlight(val bookId: Long, val locator: String)
