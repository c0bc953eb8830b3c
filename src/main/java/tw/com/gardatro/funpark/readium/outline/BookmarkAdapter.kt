package tw.com.gardatro.funpark.readium.outline

import tw.com.gardatro.funpark.readium.data.model.Bookmark

/**
 * The reader's bookmark list; a tap on a row opens that bookmark.
 */
class BookmarkAdapter(val onBookmarkClick: (Bookmark) -> Unit)
