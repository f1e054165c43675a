package unnamed

/**
 * The one client every screen and view model goes through. Each caller names the host it wants
 * before a request; when the server setting is given (system property "server.url", read by
 * AppSetup.init), every request goes to that server instead.
 */
class ApiClientHolder private constructor() {
    private val engine: HttpClient = HttpEngine.getInstance()

    fun setBaseUrl(url: String, logging: Boolean) {
        engine.init(server ?: url, logging)
    }

    fun get(path: String, params: Map<String, Any>, callback: ResultCallback) {
        engine.get(path, params, callback)
    }

    fun post(path: String, params: Map<String, Any>, callback: ResultCallback) {
        engine.postJson(path, params, callback)
    }

    fun upload(path: String, filePath: String, params: Map<String, Any>, callback: ResultCallback) {
        engine.uploadFile(path, filePath, params, callback)
    }

    fun postWithToken(path: String, token: String, params: Map<String, Any>, callback: ResultCallback) {
        engine.postWithToken(path, token, params, callback)
    }

    companion object {
        /** The server every request goes to, or null for the hosts the callers name. */
        @JvmStatic
        var server: String? = null

        val instance: ApiClientHolder by lazy { ApiClientHolder() }
    }
}
