/*
 * Placeholder that stands in for a list or page's content and switches between loading, empty,
 * error and content states. Its image, texts and a Lottie loading animation come from an inflated
 * layout, and EmptyView XML attributes can override the image and text resources. Views registered
 * through setHideViews are hidden whenever a placeholder state shows and shown again by
 * showContent, so the two always swap visibility.
 */
package com.example.a9hifi.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.example.a9hifi.R;

import common.lib.app.state.StateView;

public class EmptyView extends LinearLayout implements StateView {
    public ImageView image;
    public TextView titleText;
    public TextView subtitleText;
    public LottieAnimationView animationView;
    public int[] imageResIds={0,0};   // 0:空数据图片 1:错误图片
    public int[] textResIds={0,0,0};  // 0:空数据文字 1:错误文字 2:加载文字

    /**
     * Null until setHideViews is called. While it is null or empty, the state methods change only
     * this view.
     */
    public View[] hideViews ;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public EmptyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.lay_empty,this);
        image=(ImageView) findViewById(R.id.empty_img);
        titleText=(TextView) findViewById(R.id.txt_empty);
        subtitleText=(TextView) findViewById(R.id.txt2_empty);
        // Each attribute falls back to a built-in drawable or string when the XML leaves it out.
        // The array must be recycled after reading, which happens at the end of the constructor.
        TypedArray typedArray=context.obtainStyledAttributes(attrs,R.styleable.EmptyView);
        imageResIds[0]=typedArray.getInt(R.styleable.EmptyView_emptyImage, R.drawable.bg_img_searcha);
        imageResIds[1]=typedArray.getInt(R.styleable.EmptyView_errorImage, R.drawable.icon_empty_no_data);
        textResIds[0]=typedArray.getInt(R.styleable.EmptyView_emptyText,R.string.empty);
        textResIds[1]=typedArray.getInt(R.styleable.EmptyView_errorText,R.string.error);
        textResIds[2]=typedArray.getInt(R.styleable.EmptyView_loadingText,R.string.loading);
        animationView=(LottieAnimationView) findViewById(R.id.lt_gift);
        // Caching the parsed composition avoids parsing it again each time loading is shown.
        animationView.setCacheComposition(true);
        typedArray.recycle();
    }

    /**
     * 根据是否有数据切换状态
     * true - 隐藏空视图，显示内容
     * false - 显示空数据状态
     * */
    @Override
    public void showResult(boolean hasData) {
        if(hasData){
            showContent();
        }else{
            showEmpty();
        }
    }

    /**
     * 显示错误状态（图片和错误文字）
     * */
    @Override
    public void showError() {
        hideAnimation();
        image.setImageResource(imageResIds[1]);
        titleText.setVisibility(VISIBLE);
        titleText.setText(textResIds[1]);
        image.setVisibility(View.VISIBLE);
        setVisibility(VISIBLE);
        setHideViewsVisibility(GONE);
    }

    /**
     * 只显示错误文字
     * */
    @Override
    public void showErrorText() {
        // Unlike showError, this leaves the image's visibility as the previous state set it, so
        // only the error text is certain to show.
        hideAnimation();
        titleText.setVisibility(VISIBLE);
        titleText.setText(textResIds[1]);
        setVisibility(View.VISIBLE);
        setHideViewsVisibility(View.GONE);
    }

    /**
     * 显示加载动画
     * */
    @Override
    public void showLoading() {
        // Image and both texts are hidden so that only the Lottie animation shows while loading.
        image.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        subtitleText.setVisibility(View.GONE);
        setVisibility(VISIBLE);
        playAnimation();
        setHideViewsVisibility(GONE);
    }

    /**
     * 显示”暂无内容“的状态
     * */
    @Override
    public void showEmpty() {
        hideAnimation();
        image.setImageResource(imageResIds[0]);
        titleText.setVisibility(VISIBLE);
        titleText.setText(textResIds[0]);
        subtitleText.setVisibility(View.VISIBLE);
        image.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
        setHideViewsVisibility(View.GONE);
    }

    /**
     * 隐藏空视图，显示内容视图
     * */
    @Override
    public void showContent() {
        // Hiding this whole view also hides the subtitle, which is why it is not touched here.
        hideAnimation();
        setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        image.setVisibility(View.GONE);
        setHideViewsVisibility(View.VISIBLE);
    }

    private void playAnimation() {
        animationView.setVisibility(VISIBLE);
        animationView.playAnimation();
    }
    private void hideAnimation() {
        animationView.cancelAnimation();
        animationView.setVisibility(GONE);
    }

    /**
     * 配置需要隐藏的视图
     * @param views 需要隐藏的视图数组
     */
    public void setHideViews(View... views) {
        this.hideViews = views;
    }

    /**
     * 设置隐藏视图的可见性
     * @param visibility 要设置的可见性状态（GONE/VISIBLE）
     */
    private void setHideViewsVisibility(int visibility) {
        // Every element passed to setHideViews must be non-null, because the loop calls each one
        // directly.
        if (hideViews == null || hideViews.length == 0) return;

        for (View view : hideViews) {
            view.setVisibility(visibility);
        }

    }

}
