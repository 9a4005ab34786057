/*
 * Web page activity that hosts WebViewFragment, built from the title, url, uid and img extras, and
 * acts as the PayCallback for payment success.
 */
package com.example.a9hifi.activity;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.example.a9hifi.fragment.WebViewFragment;

import app.common.ToastUtils;
import app.core.PayCallback;

/**
 * 网页：支付成功后以 RESULT_OK 和 "pay" = true 返回
 */
public class TestWebViewActivity extends SingleFragmentActivity implements PayCallback {

    @Override
    public Fragment createFragment() {
        Intent intent = getIntent();
        return WebViewFragment.newInstance(intent.getStringExtra("title"), intent.getStringExtra("url"),
                intent.getStringExtra("uid"), intent.getStringExtra("img"));
    }

    @Override
    public void onPaySuccess(String message) {
        // The toast uses the application context, so it stays on screen after this activity
        // finishes.
        ToastUtils.showToast(message);
        Intent data = new Intent();
        data.putExtra("pay", true);
        setResult(RESULT_OK, data);
        finish();
    }
}
