package unnamed

import android.app.Activity
import com.alipay.sdk.app.PayTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Hands the server's order string to the Alipay SDK off the main thread and reports its result
 * status: 9000 paid, 6001 cancelled by the user, anything else failed.
 */
object AlipayPayer {
    suspend fun pay(orderInfo: String?, activity: Activity?, callback: PaymentCallback) {
        val result = withContext(Dispatchers.IO) { PayTask(activity).payV2(orderInfo, true) }
        when (result["resultStatus"]) {
            "9000" -> callback.onSuccess()
            "6001" -> callback.onCancel()
            else -> callback.onFailure(result["memo"] ?: "")
        }
    }
}
