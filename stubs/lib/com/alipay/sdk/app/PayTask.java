/*
 * Answers at once from a static status; the SDK's payV2 blocks while the Alipay payment runs.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the pay SDK's PayTask (a billing service, not rebuilt): every order is answered
 * unpaid ("6001"). Only a test's own call to {@link #setResultStatus} gives another answer.
 */
public class PayTask {
    private static String resultStatus = "6001";

    public final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** The answer every later payment gets, e.g. "9000" for paid. */
    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    /** Pays the order: answers resultStatus, result (the order when paid) and memo. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> answer = new HashMap<>();
        boolean paid = "9000".equals(resultStatus);
        answer.put("resultStatus", resultStatus);
        answer.put("result", paid ? orderInfo : "");
        answer.put("memo", paid ? "" : "未支付");
        return answer;
    }
}
