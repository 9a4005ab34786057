/*
 * Text view that shows a count above its label: the label is read once from the XML text, and
 * every setNum rewrites the text as the count, a line break, then that label, so "5" gives
 * "5\nlabel".
 */
package com.example.a9hifi.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * 图标（drawableTop）、数量和名称（android:text）
 */
public class ImageText extends AppCompatTextView {
    public CharSequence label;
    public String num = "0";

    public ImageText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        label = getText();
        setNum(num);
    }

    public void setNum(String num) {
        this.num = num;
        setText(num + "\n" + label);
    }

    public String getNum() {
        return num;
    }
}
