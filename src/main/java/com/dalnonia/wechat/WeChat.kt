package com.dalnonia.wechat

import android.content.Context
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import unnamed.WeChatPayCallback

/**
 * Sends an order to the WeChat app through the WeChat OpenSDK. The app id and the callback are
 * kept for the app's wxapi.WXPayEntryActivity, which WeChat starts with its answer.
 */
object WeChat {
    var appId: String? = null
    var callback: WeChatPayCallback? = null

    fun pay(body: BillWeChatModel.Body?, context: Context, callback: WeChatPayCallback) {
        if (body == null) {
            callback.onFailure("")
            return
        }
        val api = WXAPIFactory.createWXAPI(context, body.appid, true)
        if (!api.isWXAppInstalled) {
            callback.onNotInstalled()
            return
        }
        api.registerApp(body.appid)
        val request = PayReq().apply {
            appId = body.appid
            partnerId = body.partnerid
            prepayId = body.prepayid
            packageValue = body.packageValue
            nonceStr = body.noncestr
            timeStamp = body.timestamp
            sign = body.sign
        }
        appId = body.appid
        this.callback = callback
        if (!api.sendReq(request)) {
            callback.onFailure("")
        }
    }
}
