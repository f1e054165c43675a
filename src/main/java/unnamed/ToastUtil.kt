package unnamed

import android.content.Context
import android.widget.Toast

/**
 * Short toasts for the app's messages; a null or empty text shows nothing.
 */
object ToastUtil {
    fun show(context: Context?, text: String?) {
        if (context == null || text.isNullOrEmpty()) return
        Toast.makeText(context.applicationContext, text, Toast.LENGTH_SHORT).show()
    }
}
