/*
 * Picture viewer. start puts a list and a start index into the intent, and initViews reads them
 * back and builds a ViewPager adapter that creates one ImageView per page on demand. Glide loads
 * each page's img into its view, tapping any page closes the viewer, and pages that leave the
 * pager's window are removed from the container.
 */
package com.example.a9hifi.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.example.a9hifi.BaseActivity;
import com.example.a9hifi.R;
import com.example.a9hifi.model.JlPicBean;

import java.io.Serializable;
import java.util.List;

/**
 * 图片浏览：从给定位置开始显示传入的图片
 */
public class PhotoViewActivity extends BaseActivity {
    public ViewPager viewPager;
    public List<JlPicBean> urls;

    public static void start(Context context, int position, List<JlPicBean> urls) {
        Intent intent = new Intent(context, PhotoViewActivity.class);
        intent.putExtra("position", position);
        // The list travels as a Serializable, so it must be a serializable list, such as an
        // ArrayList of serializable items, or the cast fails.
        intent.putExtra("urls", (Serializable) urls);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_photo_view;
    }

    @Override
    public void initViews() {
        urls = (List<JlPicBean>) getIntent().getSerializableExtra("urls");
        viewPager = findViewById(R.id.photo_pager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the view itself as the page key, so an identity check is
                // enough.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView imageView = new ImageView(PhotoViewActivity.this);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // Glide ties the load to this activity, so loads stop when the activity is
                // destroyed.
                Glide.with(PhotoViewActivity.this).load(urls.get(position).img).into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        // ViewPager clamps the index, so position 5 with three pictures opens the last one, and a
        // missing extra opens the first.
        viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }
}
