/*
 * Compound view that shows an avatar, a name, a VIP label and a shop mark, filled either from
 * loaded data through setUserInfo or from a local drawable through setDefaultInfo.
 */
package com.example.a9hifi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.example.a9hifi.R;

/**
 * 用户头像、名称、VIP等级和商家标记
 */
public class UserImageText extends LinearLayout {
    public ImageView userImg;
    public TextView userName;
    public TextView userVip;
    public TextView userShop;

    public UserImageText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.lay_user_image_text, this);
        userImg = findViewById(R.id.user_img);
        userName = findViewById(R.id.user_name);
        userVip = findViewById(R.id.user_vip);
        userShop = findViewById(R.id.user_shop);
    }

    public void setUserInfo(String img, String name, String vip, boolean shop) {
        // Glide loads the image asynchronously and crops it to a circle; with(this) ties the
        // request to this view's lifetime.
        Glide.with(this).load(img).circleCrop().into(userImg);
        userName.setText(name);
        userVip.setText(vip);
        // A null or empty level hides the VIP label instead of showing an empty badge, so vip ""
        // gives GONE.
        userVip.setVisibility(vip == null || vip.isEmpty() ? View.GONE : View.VISIBLE);
        userShop.setVisibility(shop ? View.VISIBLE : View.GONE);
    }

    public void setDefaultInfo(@DrawableRes int img, String name) {
        userImg.setImageResource(img);
        userName.setText(name);
        // The placeholder state hides both badges, so marks left by an earlier setUserInfo do not
        // stay on screen.
        userVip.setVisibility(View.GONE);
        userShop.setVisibility(View.GONE);
    }
}
