/*
 * Result page that shows only the keyword with its type in brackets; start is the way to pass
 * both.
 */
package com.example.a9hifi.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.example.a9hifi.BaseActivity;
import com.example.a9hifi.R;

/**
 * 搜索结果页：显示传入的关键词和类型
 */
public class SearchResultActivity extends BaseActivity {

    public static void start(Context context, String keyword, String type) {
        Intent intent = new Intent(context, SearchResultActivity.class);
        intent.putExtra("keyword", keyword);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_result;
    }

    @Override
    public void initViews() {
        TextView keywordText = findViewById(R.id.search_keyword);
        // String joining turns a missing extra into the text null; keyword abc with type 1 reads
        // abc（1）.
        keywordText.setText(getIntent().getStringExtra("keyword") + "（" + getIntent().getStringExtra("type") + "）");
    }
}
