/*
 * Title bar that inflates its own layout, passes the close button's clicks to a CloseListener set
 * later through setmClose, and lets the page attach its own click handler to the publish button.
 */
package com.example.a9hifi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.example.a9hifi.R;

/**
 * 发布页标题栏：左边关闭，右边发布
 */
public class PubHeader extends RelativeLayout {
    public CloseListener mClose;

    public interface CloseListener {
        void close();
    }

    public PubHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.lay_pub_header, this);
        findViewById(R.id.pub_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may still be unset when the user taps, and a tap then does nothing.
                if (mClose != null) mClose.close();
            }
        });
    }

    public void setmClose(CloseListener close) {
        mClose = close;
    }

    public void setPubButton(View.OnClickListener listener) {
        findViewById(R.id.pub_btn).setOnClickListener(listener);
    }
}
