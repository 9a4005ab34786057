/*
 * Full-screen player screen. It reads the url, width and height extras, passes them to
 * FullScreenPlayerView as a VIDEO_TYPE item, and finishes when the view's small-play callback
 * fires. Playback follows the activity lifecycle: resume in onResume and deactivate in onPause.
 */
package com.example.a9hifi.exoplayer;

import android.content.Intent;

import com.example.a9hifi.BaseActivity;
import com.example.a9hifi.PhotoDetailActivity;
import com.example.a9hifi.R;
import com.example.a9hifi.view.FullScreenPlayerView;

/**
 * 全屏播放 url：用详情页的同一个播放器接着播，点全屏按钮或关闭回到详情页
 */
public class FullPlayActivity extends BaseActivity {
    public FullScreenPlayerView playerView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_full_play;
    }

    @Override
    public void initViews() {
        super.initViews();
        playerView = findViewById(R.id.full_player);
        // Tapping the player's small-play control ends this activity, which returns the user to
        // the screen that started it.
        playerView.setmSmallPlay(new FullScreenPlayerView.PlayClickListener() {
            @Override
            public void onPlayClick() {
                finish();
            }
        });
        Intent intent = getIntent();
        // A missing width or height extra is passed as 0.
        playerView.setVideo(PhotoDetailActivity.VIDEO_TYPE, intent.getStringExtra("url"),
                intent.getIntExtra("width", 0), intent.getIntExtra("height", 0));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with deactivate in onPause, so the player only runs while this activity is in the
        // foreground.
        playerView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        playerView.deactivate();
    }
}
