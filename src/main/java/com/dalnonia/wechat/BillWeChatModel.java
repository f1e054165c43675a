package com.dalnonia.wechat;

import com.google.gson.annotations.SerializedName;

/**
 * A WeChat order from the shop server; its body holds the fields of the SDK's payment request.
 */
public final class BillWeChatModel {
    private String custom_oid;
    private Body body;

    public Body getBody() {
        return body;
    }

    public static final class Body {
        public String appid;
        public String partnerid;
        public String prepayid;
        @SerializedName("package")
        public String packageValue;
        public String noncestr;
        public String timestamp;
        public String sign;
    }
}
