/*
 * Plays one video file whose path comes from the "path" extra.
 */
package com.example.a9hifi;

import android.app.Activity;
import android.content.Intent;
import android.widget.VideoView;

/**
 * 视频预览：播放传入的视频文件
 */
public class PreviewActivity extends BaseActivity {

    public static void start(Activity activity, String path, boolean flag, String extra, int width, int height) {
        Intent intent = new Intent(activity, PreviewActivity.class);
        intent.putExtra("path", path);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_preview;
    }

    @Override
    public void initViews() {
        VideoView videoView = findViewById(R.id.preview_video);
        videoView.setVideoPath(getIntent().getStringExtra("path"));
        // VideoView prepares the file asynchronously, and calling start now makes playback begin
        // as soon as it is ready.
        videoView.start();
    }
}
