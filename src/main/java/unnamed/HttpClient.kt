/*
 * The request contract ApiClientHolder forwards to. init sets the host and logging before the
 * other calls are used. Each request answers through a ResultCallback, except getFile, which
 * reports through a DownloadListener and also returns its Retrofit Call.
 */
package unnamed

import okhttp3.ResponseBody
import retrofit2.Call

/**
 * The requests the app makes; HttpEngine implements them with Retrofit.
 */
interface HttpClient {
    fun init(domain: String, logging: Boolean)

    fun get(path: String, params: Map<String, Any>, callback: ResultCallback)

    fun postJson(path: String, params: Map<String, Any>, callback: ResultCallback)

    fun postWithToken(path: String, token: String, params: Map<String, Any>, callback: ResultCallback)

    fun postForm(path: String, params: Map<String, Any>, callback: ResultCallback)

    fun uploadFile(path: String, filePath: String, params: Map<String, Any>, callback: ResultCallback)

    fun getFile(path: String, params: Map<String, Any>, callback: DownloadListener): Call<ResponseBody>
}
