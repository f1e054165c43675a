package unnamed

import com.dalnonia.network.gson.BaseResult

/**
 * The answer of a request: the parsed result (null when it could not be read), or a transport error.
 */
interface ResultCallback {
    fun onResult(result: BaseResult?)

    fun onError(code: Int, message: String?)
}
