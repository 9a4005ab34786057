/*
 * Base activity that adds a lazily created loading dialog and a toast shortcut to the layout and
 * hook order.
 */
package com.example.a9hifi;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.example.a9hifi.dialog.LoadingDialog;

import app.common.ToastUtils;

/**
 * Sets getLayoutId() as the content, then calls initViews and initData.
 */
public abstract class BaseActivity extends AppCompatActivity {
    public LoadingDialog loadingDialog;

    /**
     * Read in onCreate before initViews, so the hooks can look up views in this layout.
     */
    public abstract int getLayoutId();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initViews();
        initData();
    }

    public void initViews() {
    }

    public void initData() {
    }

    public void showLoading(String message) {
        // One dialog is created on first use and then reused, and each call replaces its message.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    public void hideLoading() {
        // Does nothing if showLoading has never run.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void showToast(String message) {
        ToastUtils.showToast(message);
    }
}
