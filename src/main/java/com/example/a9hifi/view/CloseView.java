/*
 * ImageView that, when tapped, finishes the Activity it sits in. If a position of 0 or more was
 * set, it first sets RESULT_OK with that position in a "position" extra, so the screen that
 * started the activity can tell which row was affected. The view must be inflated with an Activity
 * context, because getContext is cast to Activity on click.
 */
package com.example.a9hifi.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

/**
 * 关闭按钮：关闭所在页面；设置了位置时把位置带回列表（取消收藏后列表移除该项）
 */
public class CloseView extends ImageView {
    /**
     * -1 means no position, so the activity finishes without setting a result.
     */
    public int position = -1;

    public CloseView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = (Activity) getContext();
                if (position >= 0) {
                    Intent intent = new Intent();
                    intent.putExtra("position", position);
                    activity.setResult(Activity.RESULT_OK, intent);
                }
                activity.finish();
            }
        });
    }

    /**
     * Set this before the tap; the click handler reads the field only when the tap happens.
     */
    public void setPosition(int position) {
        this.position = position;
    }
}
