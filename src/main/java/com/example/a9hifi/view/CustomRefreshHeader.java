/*
 * Pull-to-refresh header for the SmartRefreshLayout library that swaps a frame animation into one
 * image view for each refresh state. The three animations are loaded on a background executor
 * after inflation. The state callbacks and onFinish run on the main thread and skip any animation
 * that is not loaded yet. onStateChanged starts the animation for the new state, and onFinish
 * stops all three and rewinds them to their first frame.
 */
package com.example.a9hifi.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.arch.core.executor.ArchTaskExecutor;

import com.example.a9hifi.R;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;

public class CustomRefreshHeader extends LinearLayout implements RefreshHeader {

    public ImageView headerImage;
    public View contentView;
    // Set on a worker thread, read on the main thread
    public volatile AnimationDrawable pullAnimation;
    public volatile AnimationDrawable releaseAnimation;
    public volatile AnimationDrawable refreshAnimation;

    public CustomRefreshHeader(Context context) {
        this(context,null);
    }

    public CustomRefreshHeader(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("RestrictedApi")
    public CustomRefreshHeader(final Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as root attaches the layout and returns the header itself, so the
        // local contentView is this view.
        final View contentView=View.inflate(context, R.layout.refresh_header,this);
        headerImage=contentView.findViewById(R.id.header_img);
        // Drawables are loaded off the main thread. Until this task finishes, the three animation
        // fields stay null, which is why every use of them checks for null first.
        ArchTaskExecutor.getIOThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // 在子线程中执行耗时操作，例如图片初始化
                headerImage=contentView.findViewById(R.id.header_img);
                pullAnimation=(AnimationDrawable)context .getResources().getDrawable(R.drawable.loading1);
                releaseAnimation=(AnimationDrawable)context.getResources().getDrawable(R.drawable.songkai);
                refreshAnimation=(AnimationDrawable)context.getResources().getDrawable(R.drawable.refresh);
            }
        });
        setBackgroundColor(getResources().getColor(R.color.white,null));

    }
    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Translate style makes the header slide along with the content while it is pulled.
        return SpinnerStyle.Translate;
    }

    @Override
    public void setPrimaryColors( int... colors) {

    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {

    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {

    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {

    }

    @Override
    public void onHorizontalDrag(float percent, int offset, int height) {

    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {

    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        if(pullAnimation!=null){
            pullAnimation.stop();
            pullAnimation.selectDrawable(0);
            pullAnimation.setCallback(null);
        }
        if(releaseAnimation!=null){
            releaseAnimation.stop();
            releaseAnimation.selectDrawable(0);
            releaseAnimation.setCallback(null);
        }
        if(refreshAnimation!=null){
            refreshAnimation.stop();
            refreshAnimation.selectDrawable(0);
            refreshAnimation.setCallback(null);
        }
        return 0;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public boolean autoOpen(int duration, float dragRate, boolean animationOnly) {
        return false;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // Each of these states shows its animation only if it is loaded. Other states leave the
        // last image in place.
        switch (newState) {
            case PullDownToRefresh:
                if(pullAnimation!=null){
                    headerImage.setImageDrawable(pullAnimation);
                    pullAnimation.start();
                }
                break;
            case ReleaseToRefresh:
                if(releaseAnimation!=null){
                    headerImage.setImageDrawable(releaseAnimation);
                    releaseAnimation.start();
                }
                break;
            case Refreshing:
                if(refreshAnimation!=null){
                    headerImage.setImageDrawable(refreshAnimation);
                    refreshAnimation.start();
                }
                break;
        }
    }
}
