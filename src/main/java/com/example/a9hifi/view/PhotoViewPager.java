/*
 * ViewPager that adds no behaviour of its own; it only supplies the constructor used from XML.
 */
package com.example.a9hifi.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * 列表页的翻页容器
 */
public class PhotoViewPager extends ViewPager {
    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
