/*
 * Retrofit interface in which every method takes its relative path as @Url, so one interface
 * serves each endpoint. All methods except download parse the reply as BaseResult; download
 * returns the raw body.
 */
package unnamed

import com.dalnonia.network.gson.BaseResult
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * The server's calls as HttpEngine makes them; each path is relative to the base URL.
 */
interface ApiService {
    @GET
    fun get(@Url path: String, @QueryMap params: Map<String, String>): Call<BaseResult>

    @POST
    fun postJson(@Url path: String, @Body body: RequestBody): Call<BaseResult>

    /**
     * The token is sent in a header named "token", alongside the JSON body.
     */
    @POST
    fun postWithToken(@Url path: String, @Header("token") token: String, @Body body: RequestBody): Call<BaseResult>

    @FormUrlEncoded
    @POST
    fun postForm(@Url path: String, @FieldMap params: Map<String, String>): Call<BaseResult>

    @Multipart
    @POST
    fun upload(@Url path: String, @Part parts: List<MultipartBody.Part>): Call<BaseResult>

    @Streaming
    @POST
    fun download(@Url path: String, @Body body: RequestBody): Call<ResponseBody>
}
