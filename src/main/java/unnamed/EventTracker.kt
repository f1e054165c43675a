package unnamed

import android.content.Context
import com.umeng.analytics.MobclickAgent

/**
 * Sends the app's usage events to the analytics SDK: the category is the event, the action and
 * label its attributes.
 */
object EventTracker {
    fun trackEvent(context: Context?, category: String, action: String, label: Any?) {
        if (context == null) return
        MobclickAgent.onEventObject(context, category, mapOf("action" to action, "label" to (label ?: "").toString()))
    }
}
