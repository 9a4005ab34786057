/*
 * Static page that shows the release-finished layout and has no hooks or data.
 */
package com.example.a9hifi;

/**
 * 发布完成页
 */
public class ReleaseFinishActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_release_finish;
    }
}
