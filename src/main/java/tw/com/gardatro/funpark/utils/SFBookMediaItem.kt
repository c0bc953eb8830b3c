package tw.com.gardatro.funpark.utils

import java.io.Serializable

/** One media file of a book: its title, id and the stream (MPD) url it is played and downloaded from. */
data class SFBookMediaItem(
    val title: String = "",
    val mediaId: String = "",
    val url: String = ""
) : Serializable
