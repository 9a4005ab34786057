/*
 * Member list page that shows its title, tid and uid extras and, once the user is loaded, sets the
 * activity result to that user's count for the tid. Each emission from loadUser replaces the
 * result, so the caller gets whichever count was set last before the page closed. MemberProList
 * reuses this flow and changes only result.
 */
package com.example.a9hifi.activity.member;

import android.content.Intent;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.example.a9hifi.BaseActivity;
import com.example.a9hifi.R;
import com.example.a9hifi.model.User;

import app.core.UserManager;

/**
 * 我的帖子页：只显示传入的标题和类型（tid 1 图片 2 视频 3 评析 4 问答），返回该类型的最新数量 "num"
 */
public class MemberJLList extends BaseActivity {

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
                setResult(RESULT_OK, result(user));
            }
        });
    }

    /** The list's current count for the user, as the user centre reads it back. */
    public Intent result(User user) {
        int tid = getIntent().getIntExtra("tid", 0);
        // tid 1, 2 and 3 pick fb_pic, fb_video and fb_evaluating; every other value, including 4
        // and the default 0, picks fb_wd.
        String num = tid == 1 ? user.fb_pic : tid == 2 ? user.fb_video : tid == 3 ? user.fb_evaluating : user.fb_wd;
        return new Intent().putExtra("num", num);
    }
}
