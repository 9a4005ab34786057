/*
 * Shows the member's sign-in points page: name, head image, point total, the count of consecutive
 * sign-in days and an eight-slot reward strip. loadData reads the cached member and closes the
 * host activity when there is none; otherwise it requests the point data. The sign-in tap posts a
 * sign request only while today's flag is 0. Both responses replace memberPoint and are drawn by
 * bindMemberPoint.
 */
package com.example.a9hifi.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.a9hifi.R;
import com.example.a9hifi.model.MemberPoint;
import com.example.a9hifi.model.User;
import com.example.a9hifi.view.CustomPointView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import app.common.ToastUtils;
import app.core.UserManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class GoldFragment extends BaseFragment implements View.OnClickListener {
    private CustomPointView pointView1;
    private CustomPointView pointView2;
    private CustomPointView pointView3;
    private CustomPointView pointView4;
    private CustomPointView pointView5;
    private CustomPointView pointView6;
    private CustomPointView pointView7;
    private CustomPointView pointView8;
    private TextView pointsText;
    private TextView totalDaysText;
    private TextView nameText;TextView signText;
    private ImageView avatarImage, proBgImage;
    private User user;
    /**
     * Last parsed point data; it stays null until the first response arrives, and until then
     * sign-in taps do nothing.
     */
    private MemberPoint memberPoint;

    @Override
    public int getLayoutId() {
        return R.layout.lay_gold_fragment;
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        pointsText = rootView.findViewById(R.id.tv_point);
        totalDaysText = rootView.findViewById(R.id.tv_all);
        nameText = rootView.findViewById(R.id.uname);
        avatarImage = rootView.findViewById(R.id.user_img_head);
        proBgImage = rootView.findViewById(R.id.pro_bg);
        signText=rootView.findViewById(R.id.tv_sign);
        signText.setOnClickListener(this);
        pointView1 = rootView.findViewById(R.id.custom_point1);
        pointView2 = rootView.findViewById(R.id.custom_point2);
        pointView3 = rootView.findViewById(R.id.custom_point3);
        pointView4 = rootView.findViewById(R.id.custom_point4);
        pointView5 = rootView.findViewById(R.id.custom_point5);
        pointView6 = rootView.findViewById(R.id.custom_point6);
        pointView7 = rootView.findViewById(R.id.custom_point7);
        pointView8 = rootView.findViewById(R.id.custom_point8);

    }

    @Override
    public void loadData() {
        super.loadData();
        user = UserManager.getInstance().getUser();
        // Without a member there is no token for the requests, so the page closes its host
        // activity instead of showing.
        if (user == null) {
            getActivity().finish();
            return;
        }
        loadUserAndPoints();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sign:
                // Posts only once the point data has arrived and today is still unsigned; the
                // response is the updated point data, drawn the same way as the first load.
                if (memberPoint != null && memberPoint.sign == 0)
                    OkHttpUtils.post()
                            .url("https://api.shop.example/apk/user.ashx?action=member_sign")
                            .addParams("token", user.token)
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onResponse(String response, int id) {
                                    memberPoint = new Gson().fromJson(response, MemberPoint.class);
                                    bindMemberPoint();
                                }

                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    ToastUtils.showToast("签到失败");
                                }
                            });
                break;
        }
    }

    private void loadUserAndPoints() {
        nameText.setText(user.uName);

        Glide.with(getContext())
                .load(user.headerImg)
                .into(avatarImage);

        OkHttpUtils.post()
                .url("https://api.shop.example/apk/user.ashx?action=member_point")
                .addParams("token", user.token)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        memberPoint = new Gson().fromJson(response, MemberPoint.class);
                        bindMemberPoint();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure the page keeps its layout values and memberPoint stays as it
                        // was.
                        ToastUtils.showToast("加载失败，请稍后再试");
                    }
                });
    }

    private void bindMemberPoint() {
        if (memberPoint != null) {
            // The sign button is only ever switched to the signed look, never back.
            pointsText.setText(memberPoint.jifen);
            totalDaysText.setText("已连续签到" + memberPoint.days + "天");
            if (memberPoint.sign == 1) {
                signText.setText("今日已签到");
                signText.setBackgroundResource(R.drawable.point_no_sign);
                signText.setTextColor(getResources().getColor(R.color.sign,null));
            }

            // point is a comma list with at least eight entries, e.g. "1,2,3,4,5,6,7,8" gives "1"
            // to the first view and "8" to the last.
            String[] ps = memberPoint.point.split(",");

            // days must parse as an integer. Each view gets its entry, the day count, its 1-based
            // slot and today's sign flag.
            int day = Integer.parseInt(memberPoint.days);
            pointView1.bindPoint(ps[0], day, 1, memberPoint.sign);
            pointView2.bindPoint(ps[1], day, 2, memberPoint.sign);
            pointView3.bindPoint(ps[2], day, 3, memberPoint.sign);
            pointView4.bindPoint(ps[3], day, 4, memberPoint.sign);
            pointView5.bindPoint(ps[4], day, 5, memberPoint.sign);
            pointView6.bindPoint(ps[5], day, 6, memberPoint.sign);
            pointView7.bindPoint(ps[6], day, 7, memberPoint.sign);
            pointView8.bindPoint(ps[7], day, 8, memberPoint.sign);

            // Passing the view to Glide ties the request to that view's lifecycle.
            Glide.with(proBgImage)
                    .load(memberPoint.pro_img)
                    .into(proBgImage);
        }
    }
}
