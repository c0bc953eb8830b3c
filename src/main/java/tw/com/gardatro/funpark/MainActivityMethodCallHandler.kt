/*
 * Dispatches calls from the player method channel by method name. "movie" turns the arguments into
 * an SFBook, opens SFBlendActivity with the book as an extra and replies true at once.
 * "removeVideo" needs non-empty bookId and mediaId strings. It runs MainActivity.removeVideo in
 * the activity's lifecycle scope and replies with its Boolean or an error. Any other name gets
 * notImplemented.
 */
package tw.com.gardatro.funpark

import android.content.Intent
import androidx.lifecycle.lifecycleScope
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.launch
import timber.log.Timber
import tw.com.gardatro.funpark.blend.SFBlendActivity
import tw.com.gardatro.funpark.utils.SFBook
import tw.com.gardatro.funpark.utils.gson

class MainActivityMethodCallHandler(private val activity: MainActivity) :
    MethodChannel.MethodCallHandler {
    override fun onMethodCall(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        val callMethod = call.method
        val arguments = call.arguments
        if (callMethod == "movie") {
            // Serialising the loosely typed channel arguments to JSON and parsing the result lets
            // Gson bind them to SFBook's fields.
            val json = gson.toJson(arguments)
            val book = gson.fromJson(json, SFBook::class.java)!!

            // 取得參數，回傳結果
            val intent =
                Intent(
                    activity,
                    tw.com.gardatro.funpark.blend.SFBlendActivity::class.java
                )
            intent.putExtra("extra_book", book)

            activity.startActivity(intent)
            result.success(true)
        } else if (callMethod == "removeVideo") {
            Timber.d("removeVideo start")
            // A non-map argument, a missing key or a non-string value each becomes an empty
            // string, which fails the check below.
            val args = arguments as? Map<*, *>
            val bookId = args?.get("bookId") as? String ?: ""
            val mediaId = args?.get("mediaId") as? String ?: ""
            if (bookId.isNotEmpty() && mediaId.isNotEmpty()) {
                // The reply is sent from the coroutine after removal finishes, so onMethodCall
                // returns first; any exception is reported as error code -1 with its message.
                activity.lifecycleScope.launch {
                    try {
                        val removeVideo = activity.removeVideo(bookId, mediaId)
                        result.success(removeVideo)
                    } catch (e: Exception) {
                        result.error(
                            "-1",
                            e.message,
                            null
                        )
                    }
                }
            } else {
                result.error(
                    "INVALID_ARGUMENTS",
                    "Missing bookId($bookId) or mediaId($mediaId)",
                    null
                )
            }
        } else {
            result.notImplemented()
        }
    }
}
