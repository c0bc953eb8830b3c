package tw.com.gardatro.funpark.blend.utils

/**
 * A media file of a book queued for offline play. [id] is the download's id in the player SDK's
 * downloader (the MPD url it was requested with); [downloaded] turns true when that download ends.
 */
data class OfflineRecord(
    val bookId: String,
    val mediaId: String,
    val title: String,
    val id: String?,
    val mpdUrl: String?,
    var downloaded: Boolean = false
) {
    fun isComplete(): Boolean = downloaded
}
