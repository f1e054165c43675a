/*
 * Sends HTTP requests through Retrofit and OkHttp from a single shared instance, and reports
 * results to the caller's listeners. init must run first: it builds the OkHttp client with header
 * and logging interceptors, then creates ApiService. Each request method merges ParamManager's
 * shared parameters with the caller's own, letting the caller's values win on equal keys. It then
 * enqueues the call with one of the nested callbacks. Those callbacks turn responses into
 * BaseResult or a written file, and report network failures as onError(-1, message).
 */
package unnamed

import com.google.gson.Gson
import com.dalnonia.network.gson.BaseResult
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal class HttpEngine : HttpClient {
    private var api: ApiService? = null
    private var retrofit: Retrofit? = null
    /**
     * create builds the instance lazily on first use; getInstance holds the companion's lock while
     * calling it.
     */
    companion object{
         fun create():HttpEngine?{
            if (INSTANCE == null){
                INSTANCE =
                    HttpEngine()
            }
             return INSTANCE
         }

        @Synchronized
        fun getInstance(): HttpEngine {
            return create()!!
        }
        /**
         * Rebuilds the request with the same URL, method and body and adds every configured
         * header. addHeader appends, so a header already on the request keeps its value and gains
         * another.
         */
        fun headerInterceptor(headers: Map<String,Any>,
                              chain: Interceptor.Chain
        ): okhttp3.Response {
            val original = chain.request()
            val requestBuilder =  original.newBuilder()
            requestBuilder.url(original.url.newBuilder().build()).method(original.method,original.body)
            for ((key, value) in headers) {
                requestBuilder.addHeader(key, value.toString())
            }
            val request = requestBuilder.build()

            return chain.proceed(request)
        }
        var INSTANCE: HttpEngine? = null
    }

    /**
     * Requires init to have run, since api!! throws otherwise. The returned Call lets the caller
     * cancel, and FileDownloadCallback checks that once per chunk.
     */
    override fun getFile(
        path: String,
        params: Map<String, Any>,
        callback: DownloadListener
    ):Call<ResponseBody> {
        val file = api!!.download(path, buildJsonBody(params))
        file.enqueue(FileDownloadCallback(callback))
        return file
    }

    override fun postJson(path: String, params: Map<String, Any>, callback: ResultCallback) {
        api!!.postJson(path, buildJsonBody(params)).enqueue(JsonBodyCallback(callback))
    }

    /**
     * For a query string, the shared parameters go in first and the caller's go in second. A key
     * such as "page" given by both ends up with the caller's value, turned to text.
     */
    override fun get(path: String, params: Map<String, Any>, callback: ResultCallback) {
        val query = mutableMapOf<String, String>()
        ParamManager.getInstance().getParams().forEach { (key, value) -> query[key] = value.toString() }
        params.forEach { (key, value) -> query[key] = value.toString() }
        api!!.get(path, query).enqueue(JsonBodyCallback(callback))
    }

    override fun postWithToken(path: String, token: String, params: Map<String, Any>, callback: ResultCallback) {
        api!!.postWithToken(path, token, buildJsonBody(params)).enqueue(JsonBodyCallback(callback))
    }

    /**
     * Builds the client once per call. Calling init again replaces both retrofit and api, so later
     * requests use the new domain and logging choice.
     */
    override fun init(domain: String, logging: Boolean) {
        retrofit = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create(GsonSettings().configure().create()))
            .baseUrl(domain)
            .client(buildClient(logging))
            .build()
        api = retrofit!!.create(ApiService::class.java)
    }

    override fun postForm(path: String, params: Map<String, Any>, callback: ResultCallback) {
        val map = mutableMapOf<String,String>()
        ParamManager.getInstance().getParams().forEach { (key, value) ->
            map[key] = value.toString()
        }
        params.forEach { (key, value) ->
            map[key] = value.toString()
        }
        api!!.postForm(path, map).enqueue(FormBodyCallback(callback))
    }

    /**
     * Adds every merged parameter as a text part, then the file as a part named "file" under its
     * own file name. The file's content is read only when OkHttp writes the body, after enqueue.
     */
    override fun uploadFile(path: String, filePath: String, params: Map<String, Any>, callback: ResultCallback) {
        val file = File(filePath)
        val requestFile = file.asRequestBody("multipart/form-data".toMediaTypeOrNull())
        val sendMap = ParamManager.getInstance().getParams()
        // Writes the caller's params into the map returned by getParams, so equal keys take the
        // caller's values.
        sendMap.putAll(params)
        val bodyBuild = MultipartBody.Builder()
        sendMap.forEach {
            bodyBuild.addFormDataPart(it.key,it.value.toString())
        }
        bodyBuild.addFormDataPart("file", file.name, requestFile)
        api!!.upload(path, bodyBuild.build().parts).enqueue(UploadCallback(callback))
    }

    /**
     * JSONObject.put replaces an existing key, so a caller value overrides a shared parameter of
     * the same name.
     */
    fun buildJsonBody(params: Map<String, Any>): RequestBody {
        val jsonObj = JSONObject()
        ParamManager.getInstance().getParams().forEach { (key, value) ->
            jsonObj.put(key, value)
        }
        params.forEach { (key, value) ->
            jsonObj.put(key, value)
        }
        return jsonObj.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
    }

    /**
     * Interceptors run in the order they are added. The header interceptor runs first, so the
     * logging interceptor sees the added headers. HttpLogger drops every line, so logging=true
     * prints nothing.
     */
    fun buildClient(logging: Boolean): OkHttpClient {
        val loggingInterceptor = HttpLoggingInterceptor(HttpLogger())
        loggingInterceptor.level = HttpLoggingInterceptor.Level.HEADERS
        val headers = HeaderManager.instance.getHeaders()

        val interceptor: Interceptor = Interceptor { chain ->
            headerInterceptor(headers, chain)
        }
        val okhttpClientBuilder =
            OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(interceptor)
        if (logging) { // 判断是否需要打印日志
            okhttpClientBuilder.addInterceptor(loggingInterceptor)
        }
        return okhttpClientBuilder.build()
    }


    /**
     * A null body covers non-2xx replies. The error body is then parsed as BaseResult, which gives
     * null when it is empty, and a parse exception also yields onResult(null). Network failures
     * alone go to onError.
     */
    class JsonBodyCallback(val callback: ResultCallback) : Callback<BaseResult> {
        override fun onResponse(call: Call<BaseResult>, response: Response<BaseResult>) {
            if (response.body() == null) {
                try {
                    val result = Gson().fromJson(
                        response.errorBody()?.string(),
                        BaseResult::class.java
                    )
                    callback.onResult(result)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    callback.onResult(null)
                }
            } else {
                callback.onResult(response.body())
            }
        }

        override fun onFailure(call: Call<BaseResult>, t: Throwable) {
            callback.onError(-1, t.message)
        }
    }
    /**
     * Handles form posts exactly as JsonBodyCallback handles JSON ones, parsing the error body
     * when the success body is null.
     */
    class FormBodyCallback(private val callback: ResultCallback) : Callback<BaseResult> {
        override fun onFailure(call: Call<BaseResult>, t: Throwable) {
            callback.onError(-1, t.message)
        }

        override fun onResponse(call: Call<BaseResult>, response: Response<BaseResult>) {
            if (response.body() == null) {
                try {
                    val result = Gson().fromJson(
                        response.errorBody()?.string(),
                        BaseResult::class.java
                    )
                    callback.onResult(result)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    callback.onResult(null)
                }
            } else {
                callback.onResult(response.body())
            }
        }
    }
     class HttpLogger : HttpLoggingInterceptor.Logger {
        override fun log(message: String) {
        }
    }
    /**
     * Unlike the other callbacks, passes the success body straight through. A non-2xx reply
     * therefore reaches onResult as null, without its error body being read.
     */
    internal class UploadCallback(private val callback: ResultCallback) : Callback<BaseResult> {
        override fun onFailure(call: Call<BaseResult>, t: Throwable) {
            callback.onError(-1, t.message)
        }

        override fun onResponse(call: Call<BaseResult>, response: Response<BaseResult>) {
            callback.onResult(response.body())
        }
    }
    /**
     * Writes the response into callback.getDirectory()/getFileName() on a Dispatchers.IO
     * coroutine. Every listener method, onStart included, is called on that background thread.
     */
    class FileDownloadCallback(private val callback: DownloadListener) : Callback<ResponseBody> {
        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            callback.onError(-1, t.message)
        }

        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            // A fresh Job per response, so the coroutine is tied to no outside lifecycle and runs
            // until the stream ends or throws.
            val job = Job()
            val scope = CoroutineScope(job)
            scope.launch(Dispatchers.IO) {
                callback.onStart()
                val body = response.body()
                // A null body still follows onStart, so listeners may see onStart then onError.
                if (body == null) {
                    callback.onError(-1, response.message())
                    return@launch
                }
                var inputStream: InputStream? = null
                //此处一定要定要初始化outputStream 否则会报错
                var outputStream: FileOutputStream? = null
                try {
                    inputStream = body.byteStream()
                    outputStream = FileOutputStream(File(callback.getDirectory(),callback.getFileName()))
                    val data = ByteArray(1024 * 8)
                    var temp: Int
                    var total: Long = 0
                    // contentLength is -1 when the server sends no length.
                    val fileSize = body.contentLength()
                    // Reports 0 of fileSize before the first chunk.
                    callback.onProgress(total, fileSize)
                    while (inputStream.read(data).also { temp = it } != -1) {
                        // Cancellation is checked once per chunk, so a cancelled call stops
                        // writing at the next read and is reported as an error.
                        if (call.isCanceled) throw IOException("Canceled")
                        val progress = total * 100 / fileSize
                        outputStream.write(data, 0, temp)
                        total += temp.toLong()
                        // Fires only when the whole percent changes. With fileSize 20000, an
                        // 8192-byte first chunk moves from 0 to 40, so onProgress(8192, 20000) is
                        // sent, while small chunks inside one percent are skipped.
                        if (total * 100 / fileSize != progress) {
                            callback.onProgress(total, fileSize)
                        }
                    }
                    callback.onComplete()
                } catch (e: IOException) {
                    callback.onError(-1, e.message)
                } finally {
                    if (inputStream != null) {
                        inputStream.close()
                    }
                    if (outputStream != null) {
                        outputStream.close()
                    }
                    body.close()
                }
            }

        }
    }
}
