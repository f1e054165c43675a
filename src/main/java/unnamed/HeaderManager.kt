package unnamed

import java.util.concurrent.ConcurrentHashMap

/**
 * The headers every request carries. HttpEngine reads the live map on each request, so a header
 * added or cleared later applies to the requests after it.
 */
class HeaderManager private constructor() {
    private val headers = ConcurrentHashMap<String, Any>()

    fun addHeader(key: String, value: Any) {
        headers[key] = value
    }

    fun getHeaders(): Map<String, Any> = headers

    fun clear() {
        headers.clear()
    }

    companion object {
        val instance: HeaderManager by lazy { HeaderManager() }
    }
}
