// Stand-in for androidx.mediarouter's MediaRouteButton (the cast button), which no registry here
// serves: the player view only tells a cast button apart from its other menu views.
package androidx.mediarouter.app

import android.content.Context
import android.util.AttributeSet
import android.view.View

open class MediaRouteButton(context: Context, attrs: AttributeSet? = null) : View(context, attrs)
