package unnamed

import android.app.Application

/**
 * Reads the server setting and builds the client, after the saved authorization is a header.
 */
object AppSetup {
    const val SERVER_PROPERTY = "server.url"

    @JvmStatic
    fun init(app: Application) {
        ApiClientHolder.server = System.getProperty(SERVER_PROPERTY)?.takeIf { it.isNotBlank() }
        ApiClientHolder.instance.setBaseUrl("https://image-api.example/", false)
    }
}
