/*
 * Product variant of MemberJLList that overrides only how the result intent is built.
 */
package com.example.a9hifi.activity.member;

import android.content.Intent;

import com.example.a9hifi.model.User;

/**
 * 我的商品页：只显示传入的标题和类型（tid 1 已上架 0 已下架），返回最新数量 "num"；
 * 这里不下架商品，"offline" 为 0
 */
public class MemberProList extends MemberJLList {

    @Override
    public Intent result(User user) {
        int num = getIntent().getIntExtra("tid", 0) == 1 ? user.proNum3 : user.proNum2;
        // The count is sent as a String, the same extra type MemberJLList uses for "num".
        return new Intent().putExtra("num", String.valueOf(num)).putExtra("offline", 0);
    }
}
