package unnamed

import com.dalnonia.network.gson.BaseResult

/**
 * The code of a failed answer; -1 when there is no answer to read.
 */
object ErrorCodes {
    @JvmStatic
    fun fromResult(result: BaseResult?): Int = result?.code ?: -1
}
