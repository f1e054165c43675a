package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's payment call (the SDK is not served by any registry). It takes
 * no money: every payment answers "cancelled by the user" (resultStatus 6001), unless a test has
 * called {@link #approveNextPayment()}, which lets the next one answer paid (9000).
 */
public class PayTask {
    private static boolean approveNext;

    public PayTask(Activity activity) {
    }

    /** For tests only: the next payment answers paid. */
    public static synchronized void approveNextPayment() {
        approveNext = true;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        boolean paid;
        synchronized (PayTask.class) {
            paid = approveNext && orderInfo != null && !orderInfo.isEmpty();
            approveNext = false;
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("memo", paid ? "" : "用户中途取消");
        result.put("result", paid ? orderInfo : "");
        return result;
    }
}
