/*
 * Shows the passed head image and name through UserImageText; start is the way to pass all four
 * extras.
 */
package com.example.a9hifi.activity;

import android.content.Context;
import android.content.Intent;

import com.example.a9hifi.BaseActivity;
import com.example.a9hifi.R;
import com.example.a9hifi.view.UserImageText;

/**
 * 某个用户的帖子：显示传入的用户头像和名称
 */
public class UserJLListActivity extends BaseActivity {

    /**
     * uid and type go in as int extras and must be read back with getIntExtra.
     */
    public static void start(Context context, int uid, int type, String name, String headImg) {
        Intent intent = new Intent(context, UserJLListActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("type", type);
        intent.putExtra("name", name);
        intent.putExtra("headImg", headImg);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_jl_list;
    }

    @Override
    public void initViews() {
        UserImageText userView = findViewById(R.id.user_img_text);
        userView.setUserInfo(getIntent().getStringExtra("headImg"), getIntent().getStringExtra("name"), null, false);
    }
}
