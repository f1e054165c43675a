/*
 * Asks ConnectivityManager for the active network. A missing service and no active network both
 * give false.
 */
package unnamed

import android.content.Context
import android.net.ConnectivityManager

/**
 * Whether the phone has a connected network.
 */
object NetworkChecker {
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.isConnected == true
    }
}
