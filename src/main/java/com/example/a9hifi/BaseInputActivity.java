/*
 * Follows the same onCreate order as BaseActivity, but its hook is named initView and it has no
 * loading dialog or toast helper.
 */
package com.example.a9hifi;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the input pages: sets getLayoutId() as the content, then calls initView and initData.
 */
public abstract class BaseInputActivity extends AppCompatActivity {

    public abstract int getLayoutId();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initView();
        initData();
    }

    /**
     * Empty by default; it runs after the layout is set and before initData.
     */
    public void initView() {
    }

    public void initData() {
    }
}
