package com.example.a9hifi.activity.member;

import android.content.Intent;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.example.a9hifi.BaseActivity;
import com.example.a9hifi.R;
import com.example.a9hifi.model.User;

import app.core.UserManager;

/**
 * 我的商品页：只显示传入的标题和类型（tid 1 已上架 0 已下架），返回最新数量 "num"；
 * 这里不下架商品，"offline" 为 0
 */
public class MemberProList extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_member_page;
    }

    @Override
    public void initViews() {
        TextView pageText = findViewById(R.id.page_text);
        pageText.setText(getIntent().getStringExtra("title") + "（tid " + getIntent().getIntExtra("tid", 0)
                + "，uid " + getIntent().getStringExtra("uid") + "）");
    }

    @Override
    public void initData() {
        UserManager.getInstance().loadUser().observe(this, new Observer<User>() {
            @Override
            public void onChanged(User user) {
                int num = getIntent().getIntExtra("tid", 0) == 1 ? user.proNum3 : user.proNum2;
                setResult(RESULT_OK, new Intent().putExtra("num", String.valueOf(num)).putExtra("offline", 0));
            }
        });
    }
}
