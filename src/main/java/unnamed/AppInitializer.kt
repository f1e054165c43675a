package unnamed

import com.evvarel.photo.repair.NxzApp

/**
 * The token the support server's ticket upload takes: the logged-in user's authorization, or null
 * when nobody is logged in.
 */
object AppInitializer {
    fun getToken(): String? = NxzApp.instance?.userData?.authorization
}
