/*
 * Plays a pooled video inline: setVideo records the pool key and URL and sizes the view, then
 * activate (run by resume) attaches a PlayerView and the key's shared control bar, prepares the
 * URL only if the pooled player holds a different one, and starts playback. pause only stops
 * playback, while deactivate also removes this view's listeners and unbinds the player. Because
 * the player and the control bar belong to the pool, another view using the same key takes them
 * over and continues the same playback.
 */
package com.example.a9hifi.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.example.a9hifi.R;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;

import app.common.ScreenUtils;
import common.lib.app.player.PlayerHolder;
import common.lib.app.player.PlayerManager;

/**
 * 页面里的视频：用播放器池里 playerKey 的播放器播放 videoUrl，控制条上的按钮打开全屏
 */
public class VideoPlayView extends FrameLayout implements Player.EventListener, PlayerControlView.VisibilityListener {
    /**
     * Pool key; while it is null, pause and resume do nothing.
     */
    public String playerKey;
    public String videoUrl;
    public ImageView fullPlayButton;
    public PlayerView videoView;
    public FullPlayListener fullPlayListener;

    public interface FullPlayListener {
        void onFullPlay();
    }

    public VideoPlayView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPlayView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
        //关闭按钮，只有全屏时显示
        ImageView closeButton = new ImageView(context);
        closeButton.setId(R.id.close_iv);
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeButton.setVisibility(GONE);
        addView(closeButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
    }

    /** Sets the video; it plays once the view is activated (resume). */
    public void setVideo(String key, String url, int width, int height) {
        playerKey = key;
        videoUrl = url;
        // Sizing has an effect only once the view has layout params, that is, after it has been
        // added to a parent.
        setVideoSize(width, height);
    }

    public void setmFullPlay(FullPlayListener listener) {
        fullPlayListener = listener;
    }

    /** Full width, height by the video's ratio. */
    public void setVideoSize(int width, int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Without layout params, or with a zero or negative dimension, the size is left unchanged,
        // which also keeps the division below from dividing by zero.
        if (lp == null || width <= 0 || height <= 0) {
            return;
        }
        // A fixed positive width is kept; MATCH_PARENT or WRAP_CONTENT, both negative, fall back
        // to the screen width.
        lp.width = lp.width > 0 ? lp.width : ScreenUtils.getScreenWidth();
        // Height keeps the video's ratio: a 1080-wide view showing a 1920x1080 video gets
        // 1080*1080/1920 = 607.5, rounded to 608.
        lp.height = Math.round(lp.width * (float) height / width);
        setLayoutParams(lp);
    }

    /** Shows the pooled player here, with its control bar, and plays videoUrl. */
    public void activate() {
        PlayerHolder playerHolder = PlayerManager.getHolder(playerKey);
        // The PlayerView is created once per view and reused on later activations.
        if (videoView == null) {
            videoView = new PlayerView(getContext());
            // Its built-in controller stays off because the pool's control bar is attached
            // instead.
            videoView.setUseController(false);
            // Index 0 keeps the video below the close button and the control bar.
            addView(videoView, 0);
        }
        playerHolder.bindPlayerView(videoView, true);
        PlayerControlView controlView = playerHolder.controlView;
        ViewParent parent = controlView.getParent();
        // Every view with this key shares one control bar, and a view can have only one parent, so
        // the bar is moved here from wherever it was last shown.
        if (parent != this) {
            if (parent != null) {
                ((ViewGroup) parent).removeView(controlView);
            }
            addView(controlView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        // The button is looked up and given a new handler on every activation, because the control
        // bar may last have been shown in another view with its own handler.
        fullPlayButton = controlView.findViewById(R.id.full_play_img);
        fullPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fullPlayListener != null) {
                    fullPlayListener.onFullPlay();
                }
            }
        });
        // Preparing only when the URL differs lets a second view on the same key continue the
        // current playback instead of restarting it.
        if (!TextUtils.equals(playerHolder.playUrl, videoUrl)) {
            playerHolder.exoPlayer.prepare(PlayerManager.createMediaSource(videoUrl));
            playerHolder.playUrl = videoUrl;
        }
        // Removing before adding keeps this view from being registered twice when activate runs
        // more than once.
        controlView.removeVisibilityListener(this);
        controlView.addVisibilityListener(this);
        playerHolder.exoPlayer.addListener(this);
        playerHolder.exoPlayer.setPlayWhenReady(true);
    }

    /** Stops playing and lets the player go. */
    public void deactivate() {
        PlayerHolder playerHolder = PlayerManager.getHolder(playerKey);
        playerHolder.controlView.removeVisibilityListener(this);
        playerHolder.exoPlayer.removeListener(this);
        playerHolder.exoPlayer.setPlayWhenReady(false);
        if (videoView != null) {
            // Only a view that has been activated has a PlayerView to unbind.
            playerHolder.bindPlayerView(videoView, false);
        }
    }

    public void pause() {
        if (playerKey != null) {
            // The player stays bound and prepared, so a later resume continues from the same
            // position.
            PlayerManager.getHolder(playerKey).exoPlayer.setPlayWhenReady(false);
        }
    }

    public void resume() {
        if (playerKey != null) {
            // Running activate again also takes back the control bar if another view has moved it
            // away.
            activate();
        }
    }

    @Override
    public void onVisibilityChange(int visibility) {
    }
}
