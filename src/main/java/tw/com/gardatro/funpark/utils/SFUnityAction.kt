package tw.com.gardatro.funpark.utils

import android.app.Activity
import io.flutter.plugin.common.MethodChannel

/**
 * The AR content is the separate app [AR_PACKAGE_NAME], which the reading app's lobby launches
 * too. Every call on the unity channel launches it and answers true, or answers false when it is
 * not installed.
 */
object SFUnityAction {
    const val AR_PACKAGE_NAME = "tw.com.gardatro.funparkar"

    fun initUnityMethodChannel(channel: MethodChannel, activity: Activity) {
        channel.setMethodCallHandler { _, result ->
            val intent = activity.packageManager.getLaunchIntentForPackage(AR_PACKAGE_NAME)
            if (intent == null) {
                result.success(false)
            } else {
                activity.startActivity(intent)
                result.success(true)
            }
        }
    }
}
