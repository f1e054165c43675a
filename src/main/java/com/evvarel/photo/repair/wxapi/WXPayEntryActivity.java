/*
 * Receives WeChat's payment answer. onCreate hands the launching intent to the OpenSDK, which
 * calls onResp, and then closes the activity straight away. onResp maps the answer's code onto the
 * callback that WeChat.pay stored.
 */
package com.evvarel.photo.repair.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.dalnonia.wechat.WeChat;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import unnamed.WeChatPayCallback;

/**
 * WeChat starts this activity with the answer to a payment; the answer goes to the callback that
 * WeChat.pay was given.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API is built with the app id kept by WeChat.pay, and the intent is handled before
        // finish.
        WXAPIFactory.createWXAPI(this, WeChat.INSTANCE.getAppId()).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        WeChatPayCallback callback = WeChat.INSTANCE.getCallback();
        // With no stored callback, the answer is dropped.
        if (callback == null) {
            return;
        }
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            callback.onSuccess();
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            callback.onCancel();
        } else {
            // Every code other than success or user cancel counts as a failure; a null errStr
            // becomes an empty text.
            callback.onFailure(resp.errStr != null ? resp.errStr : "");
        }
    }
}
