/*
 * Receives the success message once a payment completes.
 */
package app.core;

/**
 * 支付结果回调：由承载支付页面的 Activity 实现
 */
public interface PayCallback {
    void onPaySuccess(String message);
}
