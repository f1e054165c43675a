package unnamed

import com.dalnonia.network.gson.BaseResult

/**
 * The text of a failed answer: the server's message, or an empty text when there is no answer.
 */
class ErrorMessages {
    companion object {
        @JvmStatic
        fun parse(result: BaseResult?): String = result?.message ?: ""
    }
}
