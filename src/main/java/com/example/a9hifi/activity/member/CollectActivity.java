/*
 * Member page that shows only the type number it was started with, in a text view.
 */
package com.example.a9hifi.activity.member;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.example.a9hifi.BaseActivity;
import com.example.a9hifi.R;

/**
 * 收藏、意向、访客页：只显示传入的类型（1 收藏 2 商品收藏 3 意向 4 访客）
 */
public class CollectActivity extends BaseActivity {

    public static void start(Context context, int type) {
        Intent intent = new Intent(context, CollectActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_member_page;
    }

    @Override
    public void initViews() {
        TextView pageText = findViewById(R.id.page_text);
        // A missing type reads as 0, so the text becomes 类型 0, while type 3 gives 类型 3.
        pageText.setText("类型 " + getIntent().getIntExtra("type", 0));
    }
}
