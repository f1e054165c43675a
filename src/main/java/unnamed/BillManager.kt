package unnamed

import android.app.Activity
import android.content.Context
import com.dalnonia.wechat.BillWeChatModel
import com.dalnonia.wechat.WeChat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object BillManager {

    fun payWithAlipay(orderInfo: String?, activity: Activity?, callback: PaymentCallback) {
        CoroutineScope(Dispatchers.Main).launch {
            AlipayPayer.pay(orderInfo, activity, callback)
        }
    }

    fun payWithWeChat(
        weChatModel: BillWeChatModel.Body?,
        context: Context,
        callback: WeChatPayCallback
    ) {
        WeChat.pay(weChatModel, context, callback)
    }
}
