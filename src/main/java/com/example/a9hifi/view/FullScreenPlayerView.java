/*
 * Full-screen variant of VideoPlayView that borrows a shared player from PlayerManager, keyed by
 * playerKey, while it is active. activate moves this view's own PlayerView and the holder's
 * control view into itself, prepares the video unless the holder already has it, and starts
 * playback. deactivate unbinds the PlayerView again. A close button and the controls' full-play
 * button both report to a PlayClickListener, and the close button can optionally follow the
 * controls' visibility.
 */
package com.example.a9hifi.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.example.a9hifi.R;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;

import common.lib.app.player.PlayerHolder;
import common.lib.app.player.PlayerManager;
import app.common.ScreenUtils;

public class FullScreenPlayerView extends VideoPlayView{

    public PlayerView  playerView;
    public PlayClickListener listener;
    public ImageView closeButton;
    /**
     * When true, the close button is shown and hidden together with the player controls.
     */
    public boolean syncCloseVisibility=false;
    public FullScreenPlayerView(@NonNull Context context) {
       this(context,null);
    }

    public FullScreenPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context,attrs,0);
    }

    public FullScreenPlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflated with no parent, so it is not attached anywhere until activate adds it.
        playerView=(PlayerView) LayoutInflater.from(context).inflate(R.layout.test_video_full_play,null,false);
        // Found among this view's own children, not inside the PlayerView.
        closeButton=findViewById(R.id.close_iv);
    }

    @Override
    public void setVideoSize(int mWidth, int mHeight) {
        // A portrait video, such as 720x1280, is sized to the full screen regardless of its
        // aspect. Landscape sizing is left to the parent class.
        if(mWidth<mHeight){//竖向视频铺满全屏
             int  parentWidth= ScreenUtils.getScreenWidth();
             int  parentHeight=ScreenUtils.getScreenHeight();
             ViewGroup.LayoutParams   player_lp = getLayoutParams();
             player_lp.width =parentWidth;
             player_lp.height = parentHeight;
             setLayoutParams(player_lp);
        }else{
            super.setVideoSize(mWidth, mHeight);
        }
    }

    @Override
    public void activate() {
        PlayerHolder playerHolder = PlayerManager.getHolder(playerKey);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
        PlayerControlView playerControl = playerHolder.controlView;
        fullPlayButton=playerControl.findViewById(R.id.full_play_img);
        closeButton.setVisibility(VISIBLE);
        // Click handlers are attached here only if setmSmallPlay was called before activate.
        // Otherwise this call adds no handlers to either button.
        if (fullPlayButton!=null&&listener!=null) {
           fullPlayButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   fullPlayButton.setImageResource(R.drawable.video_full);
                    listener.onPlayClick();
               }
           });
           closeButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   fullPlayButton.setImageResource(R.drawable.video_full);
                   listener.onPlayClick();
               }
           });
        }
        SimpleExoPlayer exoPlayer = playerHolder.exoPlayer;
        if (playerView == null) {
            return;
        }
        playerHolder.bindPlayerView(playerView, true);
        ViewParent view = playerView.getParent();
        if (view != this) {
            if (view != null) {
                ((ViewGroup) view).removeView(playerView);
            }
            // Index 0 keeps the video underneath the close button and any other children.
            addView(playerView,0);
        }
        ViewParent playerViewParent = playerControl.getParent();
        if (playerViewParent != this) {
            if (playerViewParent != null) {
                ((ViewGroup) playerViewParent).removeView(playerControl);
            }
            // Controls span the full width and sit at the bottom edge of this frame.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM;
            addView(playerControl, layoutParams);
        }
        // The holder is shared. If it already holds this URL, the prepared media is reused and the
        // ready state is replayed. Otherwise the new source is prepared and its URL recorded.
        if (TextUtils.equals(playerHolder.playUrl, videoUrl)) {
            onPlayerStateChanged(true,Player.STATE_READY);
        } else {
            exoPlayer.prepare(PlayerManager.createMediaSource(videoUrl));
            playerHolder.playUrl = videoUrl;
        }
        playerControl.show();
        // Registering this view routes control visibility changes to onVisibilityChange and player
        // events to the listener methods it inherits.
        playerControl.addVisibilityListener(this);
        exoPlayer.addListener(this);
        exoPlayer.setPlayWhenReady(true);

    }

    @Override
    public void deactivate(){
        super.deactivate();
        PlayerHolder playerHolder = PlayerManager.getHolder(playerKey);
        // Releases the holder's binding to this PlayerView after the parent's own teardown.
        playerHolder.bindPlayerView(playerView,false);
    }
    /**
     * 监听用户点击播放控件按钮
     * */
     public interface PlayClickListener {
        void onPlayClick();
    }

    @Override
    public void onVisibilityChange(int visibility) {
        super.onVisibilityChange(visibility);
        if(syncCloseVisibility){
            closeButton.setVisibility(visibility);
        }
    }

    public void setmSmallPlay(PlayClickListener listener){
        this.listener=listener;
    }

}
