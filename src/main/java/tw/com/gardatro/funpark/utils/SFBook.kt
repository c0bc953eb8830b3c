package tw.com.gardatro.funpark.utils

import java.io.Serializable

/**
 * A book as the Dart side sends it with "movie" (a map bound by [gson]); it travels to
 * SFBlendActivity in the Intent extra "extra_book".
 */
data class SFBook(
    val uid: String = "",
    val name: String = "",
    val licenseKey: String? = null,
    val mediaList: List<SFBookMediaItem> = emptyList()
) : Serializable
