/*
 * Settings screen with two layers in one layout: the list view and a fragment container. Clicking
 * a list row calls switchPage with its page number. switchPage either hides the list and puts the
 * matching fragment in the container, or, for page 0, removes the fragment and shows the list
 * again. Because it is a PageSwitcher, other code can make the same switches.
 */
package com.example.a9hifi.activity.member;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.example.a9hifi.BaseActivity;
import com.example.a9hifi.R;
import com.example.a9hifi.fragment.UserImgSetting;
import com.example.a9hifi.fragment.UserSafe;
import com.example.a9hifi.fragment.UserSetting;

import app.base.lib.core.PageSwitcher;

/**
 * 设置：0 为设置列表，1 昵称，2 头像，3 账号安全
 */
public class MemberSettingActivity extends BaseActivity implements PageSwitcher, View.OnClickListener {
    public View settingList;

    public static Intent newIntent(Activity activity) {
        return new Intent(activity, MemberSettingActivity.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_member_setting;
    }

    @Override
    public void initViews() {
        super.initViews();
        settingList = findViewById(R.id.setting_list);
        findViewById(R.id.setting_name).setOnClickListener(this);
        findViewById(R.id.setting_img).setOnClickListener(this);
        findViewById(R.id.setting_safe).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_name:
                switchPage(1);
                break;
            case R.id.setting_img:
                switchPage(2);
                break;
            case R.id.setting_safe:
                switchPage(3);
                break;
        }
    }

    @Override
    public void switchPage(int page) {
        // Whatever fragment sits in the container now; it is null while the list is showing.
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.setting_content);
        if (page == 0) {
            if (current != null) {
                getSupportFragmentManager().beginTransaction().remove(current).commit();
            }
            settingList.setVisibility(View.VISIBLE);
            return;
        }
        // Any page other than 0, 1 and 2 opens UserSafe, so 3 and out-of-range values alike land
        // there.
        Fragment fragment = page == 1 ? new UserSetting() : page == 2 ? new UserImgSetting() : new UserSafe();
        settingList.setVisibility(View.GONE);
        // replace keeps at most one page in the container, and because there is no back stack,
        // Back closes the activity instead of returning to the list.
        getSupportFragmentManager().beginTransaction().replace(R.id.setting_content, fragment).commit();
    }
}
