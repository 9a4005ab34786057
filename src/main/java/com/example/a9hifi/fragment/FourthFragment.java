/*
 * Shows the logged-in member's profile page: counters for posts, listings and favourites, the shop
 * sections, banner images and the app version, and sends each tap to a list, collection, web or
 * login screen. The member is read from UserManager into the user field on load, on resume and
 * when the fragment is shown again. observeUser then fetches a fresh copy, whose LiveData result
 * redraws the views through updateUserViews and bindUserData. Taps that need a member call
 * startLogin while user is null. Child screens are started with request codes, and
 * onActivityResult uses the same codes to tell login, settings, payment and counter results apart
 * and to update the matching item.
 */
package com.example.a9hifi.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.example.a9hifi.LoginActivity;
import com.example.a9hifi.R;
import com.example.a9hifi.activity.GoldActivity;
import com.example.a9hifi.activity.PhotoViewActivity;
import com.example.a9hifi.activity.TestWebViewActivity;
import com.example.a9hifi.activity.member.CollectActivity;
import com.example.a9hifi.activity.member.MemberJLList;
import com.example.a9hifi.activity.member.MemberProList;
import com.example.a9hifi.activity.member.MemberSettingActivity;
import com.example.a9hifi.dialog.OpenDialog;
import com.example.a9hifi.model.BannerData;
import com.example.a9hifi.model.JlPicBean;
import com.example.a9hifi.model.User;
import com.example.a9hifi.view.ImageText;
import com.example.a9hifi.view.UserImageText;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.core.UserManager;
import app.common.ScreenUtils;
import app.common.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * One listener, this fragment, serves every clickable view, and onClick picks the action by view
 * id.
 */
public class FourthFragment extends BaseFragment implements View.OnClickListener {
    private String userName;
    private ImageText picItem;
    private ImageText videoItem;
    private ImageText pingxiItem;
    private ImageText wendaItem;
    private ImageText fabuItem;
    private ImageText xiajiaItem;
    private ImageText yixiangItem;
    private ImageText visitItem;
    private ImageText collectItem;
    private ImageText proCollectItem;
    private TextView versionText;
    private LinearLayout shop1Layout;
    private LinearLayout shop2Layout;
    private TextView shopNameText;
    private LinearLayout spareLayout1;
    private LinearLayout spareLayout2;
    private User user;
    private RefreshLayout refreshLayout;
    private ImageView proImage;
    private TextView tip1Text;
    private TextView tip2Text;
    /**
     * Set in onClick just before openMemberJLList or openProList, which pass it as the request
     * code; onActivityResult gets the same value back, e.g. 401 after the picture item, and
     * updates picItem.
     */
    private int pendingRequest;//加载列表的请求方式
    private String pageTitle;//打开加载录的标题
    private ImageView adImage1, adImage2, adImage3;
    private ImageView topAdImage, vipAdImage;
    /**
     * Only the ad branches of onClick overwrite it before openWebView reads it, so other web
     * openings reuse whatever value the last ad tap left, starting from 1.
     */
    private int adType = 1;//传给网页的背景类型
    private ImageView memberSettingImage;
    /**
     * Refreshed by bindUserData and loadData; the first two ad images open their link only while
     * it is 0.
     */
    private int shopStatus=0;//商家状态，取自 user.sj
    private UserImageText userImageText;
    /**
     * Keeps observeUser from adding a second observer while a load is still pending; onChanged
     * clears it.
     */
    private boolean userLoading = false;
    /**
     * Computed once in initView and passed to Glide's override for the three small ad images.
     */
    private int adWidth = 0, adHeight = 0;//广告图的宽高

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_user;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the cached member on every resume so a login or logout elsewhere shows here;
        // with no member only the header falls back to the default image and prompt, and the
        // counters keep what they last showed.
        loadCurrentUser();

        if (user != null) observeUser();
        else {
            userImageText.setDefaultInfo(R.drawable.user_img_head2, "(未登录)请点击登录");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing a hidden fragment does not call onResume, so the member is reloaded here as
        // well; unlike onResume, nothing resets the header when no one is logged in.
        if (!hidden) {
            loadCurrentUser();
            if (user != null)
                observeUser();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        // Three ad images share the screen width minus 40dp of margins, e.g. a 1080px screen where
        // 40dp is 120px gives (1080 - 120) / 3 = 320px wide and 320 + 50 = 370px tall.
        adWidth = (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(40)) / 3;
        adHeight = adWidth + 50;
        rootView.findViewById(R.id.gold_btn).setOnClickListener(this);
        wendaItem = rootView.findViewById(R.id.wenda_view);
        wendaItem.setOnClickListener(this);
        picItem = rootView.findViewById(R.id.pic_view);
        picItem.setOnClickListener(this);
        pingxiItem = rootView.findViewById(R.id.pingxi_view);
        pingxiItem.setOnClickListener(this);
        videoItem = rootView.findViewById(R.id.video_view);
        videoItem.setOnClickListener(this);
        fabuItem = rootView.findViewById(R.id.fabu_view);
        fabuItem.setOnClickListener(this);
        xiajiaItem = rootView.findViewById(R.id.xiajia_view);
        xiajiaItem.setOnClickListener(this);
        yixiangItem = rootView.findViewById(R.id.yixiang_view);
        yixiangItem.setOnClickListener(this);
        visitItem = rootView.findViewById(R.id.visti_view);
        visitItem.setOnClickListener(this);
        collectItem = rootView.findViewById(R.id.jl_sc_view);
        collectItem.setOnClickListener(this);
        proCollectItem = rootView.findViewById(R.id.pro_sc_view);
        proCollectItem.setOnClickListener(this);

        versionText = rootView.findViewById(R.id.version_name);
        shop1Layout = rootView.findViewById(R.id.shop1);
        shop2Layout = rootView.findViewById(R.id.shop2);
        shopNameText = rootView.findViewById(R.id.shop_name);
        vipAdImage = rootView.findViewById(R.id.vip_ad);
        topAdImage = rootView.findViewById(R.id.top_ad);
        memberSettingImage = rootView.findViewById(R.id.member_settting);
        adImage1 = rootView.findViewById(R.id.ggimg1);
        adImage2 = rootView.findViewById(R.id.ggimg2);
        adImage3 = rootView.findViewById(R.id.ggimg3);
        proImage = rootView.findViewById(R.id.pro_img);
        userImageText = rootView.findViewById(R.id.user_img_text);
        memberSettingImage.setOnClickListener(this);
        adImage1.setOnClickListener(this);
        adImage2.setOnClickListener(this);
        adImage3.setOnClickListener(this);
        proImage.setOnClickListener(this);
        vipAdImage.setOnClickListener(this);
        topAdImage.setOnClickListener(this);
        userImageText.setOnClickListener(this);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        // Pull-to-refresh only starts a reload when a member is cached, and it stops the indicator
        // at once instead of waiting for the load to finish.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                if (user != null)
                    observeUser();
                refreshLayout.finishRefresh();
            }
        });
        tip1Text = rootView.findViewById(R.id.tip1);
        tip1Text.setOnClickListener(this);
        tip2Text = rootView.findViewById(R.id.tip2);
        tip2Text.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        super.loadData();

        try {
            // Version name and code both come from the host app's package info; a
            // NameNotFoundException jumps to the catch below, which also skips the banner request.
            String verName = getActivity().getPackageManager().
                    getPackageInfo(getActivity().getPackageName(), 0).versionName;

            int version = getActivity().getPackageManager().
                    getPackageInfo(getActivity().getPackageName(), 0).versionCode;//得到app的版本号
            versionText.setText("Version " + verName + " (" + version + ")");
            //获取广告
            OkHttpUtils.get()
                    .url("http://api.shop.example/apk/get_data.ashx?action=banner&tid=8")
                    .build()
                    .execute(new StringCallback() {
                        // Loads images by list position: 0 to 2 go into the small ads at adWidth
                        // by adHeight, 3 into the VIP ad, 4 into the top ad and 5 into the product
                        // image, so the list must hold at least six entries.
                        @Override
                        public void onResponse(String response, int id) {
                            BannerData bannerData = new Gson().fromJson(response, BannerData.class);
                            if (bannerData != null && bannerData.result != null) {
                                Glide.with(getContext())
                                        .load(bannerData.result.get(0).pic)
                                        .override(adWidth, adHeight)
                                        .into(adImage1);
                                Glide.with(getContext())
                                        .load(bannerData.result.get(1).pic)
                                        .override(adWidth, adHeight)
                                        .into(adImage2);
                                Glide.with(getContext())
                                        .load(bannerData.result.get(2).pic)
                                        .override(adWidth, adHeight)
                                        .into(adImage3);

                                Glide.with(getContext())
                                        .load(bannerData.result.get(3).pic)
                                        .into(vipAdImage);
                                Glide.with(getContext())
                                        .load(bannerData.result.get(4).pic)
                                        .into(topAdImage);
                                Glide.with(getContext())
                                        .load(bannerData.result.get(5).pic)
                                        .into(proImage);
                            }
                        }

                        // A failed banner request is ignored, and the ad images keep their layout
                        // content.
                        @Override
                        public void onError(Call call, Exception e, int id) {

                        }
                    });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The banner request runs asynchronously, so the cached member is bound right away and
        // observeUser then fetches a fresh copy; with no member the counters keep their layout
        // values.
        loadCurrentUser();
        if (user == null) return;
        bindUserData();

        shopStatus = user.sj;

        observeUser();
    }

    @Override
    public void onClick(View v) {
        // Only the ad branches set url; after the switch a non-empty value other than "#" is
        // opened in the web view, so a "#" link does nothing.
        String url = null;
        switch (v.getId()) {
            case R.id.gold_btn:
                GoldActivity.start(getContext());
                break;
            case R.id.jl_sc_view:
                if (user == null) {
                    startLogin();
                    return;
                }
                CollectActivity.start(getContext(), 1);
                break;
            // Title and request code are set here before the login check, unlike the other list
            // items; with no member they only change state.
            case R.id.pic_view:
                pageTitle = "图片";
                pendingRequest = 401;
                if (user == null) {
                    startLogin();
                    return;
                }
                openMemberJLList(1);
                break;
            case R.id.pingxi_view:
                if (user == null) {
                    startLogin();
                    return;
                }
                pageTitle = "评析";
                pendingRequest = 403;
                openMemberJLList(3);
                break;
            case R.id.pro_img:
                if (user == null) {
                    startLogin();
                    return;
                }
                // Takes the sixth advert link from the member and appends the uid of UserManager's
                // member; adType is left unchanged, so the web view gets whatever the last ad tap
                // set.
                openWebView(user.advert.get(5).link + "&uid=" + UserManager.getInstance().getUser().uid);
                break;
            case R.id.wenda_view:
                if (user == null) {
                    startLogin();
                    return;
                }
                pageTitle = "问答";
                pendingRequest = 404;
                openMemberJLList(4);
                break;
            case R.id.xiajia_view:
                if (user == null) {
                    startLogin();
                    return;
                }
                // Opened with tid 0 and the title above; the result comes back under 502, while
                // the listed-items branch uses tid 1 and returns under 501.
                pageTitle = "已下架的商品";
                pendingRequest = 502;
                openProList(0);
                break;
            case R.id.fabu_view:
                if (user == null) {
                    startLogin();
                    return;
                }
                pageTitle = "已上架的商品";
                pendingRequest = 501;
                openProList(1);
                break;
            case R.id.video_view:
                if (user == null) {
                    startLogin();
                    return;
                }
                pageTitle = "视频";
                pendingRequest = 402;
                openMemberJLList(2);
                break;
            case R.id.yixiang_view:
                if (user == null) {
                    startLogin();
                    return;
                }
                CollectActivity.start(getContext(), 3);
                break;
            case R.id.visti_view:
                if (user == null) {
                    startLogin();
                    return;
                }
                CollectActivity.start(getContext(), 4);
                break;
            case R.id.pro_sc_view:
                if (user == null) {
                    startLogin();
                    return;
                }
                CollectActivity.start(getContext(), 2);
                break;
            case R.id.member_settting:
                // Settings opens without a login check; a RESULT_OK under 200 makes
                // onActivityResult call goBack.
                startActivityForResult(MemberSettingActivity.newIntent(getActivity()), 200);
                break;
            case R.id.ggimg1:
                if (user == null) {
                    startLogin();
                    return;
                }
                // Ads 1 and 2 open their link only when shopStatus is 0, so for any other status
                // the tap does nothing; adType 4 or 5 is passed to the web page as its background
                // type.
                if (shopStatus == 0) {
                    url = user.advert.get(0).link;
                    adType = 4;
                }
                break;
            case R.id.ggimg2:
                if (user == null) {
                    startLogin();
                    return;
                }
                if (shopStatus == 0) {
                    url = user.advert.get(1).link;
                    adType = 5;
                }
                break;
            case R.id.ggimg3:
                if (user == null) {
                    startLogin();
                    return;
                }
                adType = 3;
                // The third ad opens directly, so its link skips the empty and "#" check after the
                // switch.
                openWebView(user.advert.get(2).link);
                break;
            case R.id.top_ad:
                if (user == null) {
                    startLogin();
                    return;
                }
                adType = 2;
                // Top and VIP ads append the member uid and go through the url check after the
                // switch.
                url = user.advert.get(4).link + "&uid=" + UserManager.getInstance().getUser().uid;
                break;
            case R.id.vip_ad:
                if (user == null) {
                    startLogin();
                    return;
                }
                adType = 2;
                url = user.advert.get(3).link + "&uid=" + UserManager.getInstance().getUser().uid;
                break;
            case R.id.user_img_text:
                // Tapping the header shows the member's head image full-screen as a one-item list
                // opened at index 0; with no member it opens login instead.
                if (user != null) {
                    List<JlPicBean> list = new ArrayList<>();
                    JlPicBean bean = new JlPicBean();
                    bean.img = user.headerImg;
                    list.add(bean);
                    PhotoViewActivity.start(getActivity(), 0, list);
                } else
                    startLogin();
                break;
            case R.id.tip1:
            case R.id.tip2:
                // Both tips show the same dialog layout.
                OpenDialog.newInstance(1, R.layout.lay_zhiding, null).show(getFragmentManager(), "tip");
                break;
        }
        if (url != null && !TextUtils.isEmpty(url) && !url.equals("#"))
            openWebView(url);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Any result other than RESULT_OK is dropped, whatever its request code.
        if (resultCode != Activity.RESULT_OK) return;
        // Login returns the member in the "member" extra, and it is bound directly without asking
        // UserManager.
        if (requestCode == 100) {//登录返回
            if (data != null) {
                user = (User) data.getSerializableExtra("member");
                updateUserViews();
            }
        } else if (requestCode == 200) {//设置pop返回
            goBack();
        } else if (requestCode == 1000) {//支付返回
            // Every web page returns here under 1000, and data is read without a null check, so
            // the page is expected to return an intent. When "pay" is true, each return adds
            // another observer that updates only the header and shows the shop sections, never
            // hiding them.
            boolean pay = data.getBooleanExtra("pay", false);
            if (pay) {
                ToastUtils.setBgColor(Color.WHITE);
                ToastUtils.setGravity(Gravity.CENTER, 0, 0);
                ToastUtils.showToast("正在刷新数据");
                UserManager.getInstance().loadUser().observe(this, new Observer<User>() {
                    @Override
                    public void onChanged(User user) {
                        if (user != null) {
                            userImageText.setUserInfo(user.headerImg, user.uName, user.vip, user.sj > 0);
                            if (user.sj != 0) {
                                shop1Layout.setVisibility(View.VISIBLE);
                                shop2Layout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }
        } else {//其他数量更新
            // Counter results: a missing or empty "num" becomes "0", and the request code picks
            // which item shows it.
            if (data == null) return;
            String num = data.getStringExtra("num");
            if (TextUtils.isEmpty(num)) num = "0";
            if (requestCode == 401) {//图片
                picItem.setNum(num);
            } else if (requestCode == 402) {//视频
                videoItem.setNum(num);
            } else if (requestCode == 403) {//评析
                pingxiItem.setNum(num);
            } else if (requestCode == 404) {//问答
                wendaItem.setNum(num);
            } else if (requestCode == 501) {//发布
                // Shown over the total, e.g. num "3" and proNum 10 give "3/10"; the "offline"
                // count from that screen is added to the taken-down item, so "2" plus 1 becomes
                // "3", which needs getNum to return an integer string for parseInt.
                fabuItem.setNum(num + "/" + user.proNum);
                //上架
                int offline = data.getIntExtra("offline", 0);//下架数量
                int offlineNum = Integer.parseInt(xiajiaItem.getNum());
                xiajiaItem.setNum(String.valueOf(offlineNum + offline));
            } else if (requestCode == 502) {//下架
                xiajiaItem.setNum(num);
            }
        }
    }

    private void loadCurrentUser() {
        // Null means nobody is logged in; every tap branch checks this field, not UserManager.
        user = UserManager.getInstance().getUser();
    }

    private void startLogin() {
        // Request code 100 is how onActivityResult recognises the login return.
        startActivityForResult(new Intent(getActivity(), LoginActivity.class), 100);
    }

    private void updateUserViews() {
        // Single redraw path after user changes: the default header when null, the full bind
        // otherwise.
        if (user == null) {
            userImageText.setDefaultInfo(R.drawable.user_img_head2, "(未登录)请点击登录");
        } else {
            bindUserData();
        }
    }

    private void openMemberJLList(int tid) {
        // Both list openers use pendingRequest as the request code, so onClick must set it and
        // pageTitle first; user must be non-null because its token and uid are read.
        Intent intent = new Intent(getContext(), MemberJLList.class);
        intent.putExtra("tid", tid);
        intent.putExtra("title", pageTitle);
        intent.putExtra("token", user.token);
        intent.putExtra("uid", String.valueOf(user.uid));
        startActivityForResult(intent, pendingRequest);
    }

    private void openProList(int tid) {
        Intent intent = new Intent(getContext(), MemberProList.class);
        intent.putExtra("tid", tid);
        intent.putExtra("title", pageTitle);
        intent.putExtra("token", user.token);
        intent.putExtra("uid", String.valueOf(user.uid));
        startActivityForResult(intent, pendingRequest);
    }

    /**
     * Copies every counter from the member onto its item, so user must be non-null. The visit item
     * is always reset to "0", and an empty wantBuy shows "0".
     */
    private void bindUserData() {
        userName = user.uName;
        shopStatus = user.sj;
        videoItem.setNum(user.fb_video);
        pingxiItem.setNum(user.fb_evaluating);
        picItem.setNum(user.fb_pic);
        wendaItem.setNum(user.fb_wd);
        shopNameText.setText(user.sjname);
        fabuItem.setNum(user.proNum3 + "/" + user.proNum);
        xiajiaItem.setNum(String.valueOf(user.proNum2));
        if (!TextUtils.isEmpty(user.wantBuy)) {
            yixiangItem.setNum(user.wantBuy);
        } else yixiangItem.setNum("0");
        visitItem.setNum("0");
        collectItem.setNum(user.fb_sc);
        proCollectItem.setNum(user.pro_sc);

        // The last flag is sj > 0 while the shop sections below show for any non-zero sj, so a
        // negative sj shows the sections without setting that flag.
        userImageText.setUserInfo(user.headerImg, user.uName, user.vip, user.sj > 0);

        if (user.sj != 0) {
            shop1Layout.setVisibility(View.VISIBLE);
            shop2Layout.setVisibility(View.VISIBLE);
        } else {
            shop1Layout.setVisibility(View.GONE);
            shop2Layout.setVisibility(View.GONE);
        }
    }

    private void observeUser() {
        // The flag stays true until onChanged runs, so further calls are skipped until the
        // LiveData emits once. The fragment is the lifecycle owner, and a null emission keeps the
        // current user.
        if (userLoading) return;
        userLoading = true;
        UserManager.getInstance().loadUser().observe(this, new Observer<User>() {
            @Override
            public void onChanged(User u) {
                if (u != null) {
                    user = u;
                    updateUserViews();
                }
                userLoading = false;
            }
        });
    }

    private void goBack() {
        // Reached only after settings returns RESULT_OK, and hands control to the host activity's
        // back handling.
        getActivity().onBackPressed();
    }

    private void openWebView(String url) {
        // All web pages open under request code 1000, which onActivityResult reads as a payment
        // return; token and uid come from user, so it must be non-null.
        Intent intent = new Intent(getContext(), TestWebViewActivity.class);
        intent.putExtra("token", user.token);
        intent.putExtra("url", url);
        intent.putExtra("bg", adType);
        intent.putExtra("uid", String.valueOf(user.uid));
        startActivityForResult(intent, 1000);
    }
}
