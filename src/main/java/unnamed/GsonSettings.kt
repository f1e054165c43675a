package unnamed

import com.google.gson.GsonBuilder

/**
 * The Gson that reads the server's answers.
 */
class GsonSettings {
    fun configure(): GsonBuilder = GsonBuilder().serializeNulls()
}
