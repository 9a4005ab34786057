/*
 * Shows four tabbed JllistFragment lists under a header image and a banner, with pull-to-refresh.
 * initViews builds the fragments, scales the header and banner to the screen width, and wires the
 * tab listener that switches the header image levels. It then links the tabs to the pager, applies
 * the optional type extra and fills the banner. The type extra, the fragment type codes and the
 * drawable levels all use the numbers 1 to 4, while pager positions order them 2, 1, 3, 4. The
 * refresh listener reloads only the fragment under the selected tab, and onDestroy removes the tab
 * listener added in initViews.
 */
package com.example.a9hifi.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.example.a9hifi.BaseActivity;
import com.example.a9hifi.R;
import com.example.a9hifi.adapter.ViewPagerAdapter;
import com.example.a9hifi.fragment.JllistFragment;
import com.example.a9hifi.model.BannerBean;
import com.example.a9hifi.view.PhotoViewPager;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

import lib.app.common.cache.CacheStore;
import app.common.ScreenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class JLListActivity extends BaseActivity {
    /**
     * Intent extra key for the starting type; start puts it and initViews reads it, defaulting to
     * 0.
     */
    public static final String EXTRA_TYPE = "type";
    public TabLayout tabLayout;
    //fragment类型
    public List<JllistFragment> fragments;
    public ImageView titleImage;
    public PhotoViewPager viewPager;
    public List<String> labels = new ArrayList<>();
    public ViewPagerAdapter pagerAdapter;
    public ImageView bgImage;
    public Banner banner;
    public RefreshLayout refreshLayout;
    /**
     * Titles in pager order; their count also sets the offscreen page limit, so all four pages are
     * kept once created.
     */
    public String[] tabTitles = new String[]{"视频", "图片", "评测", "问答"};
    public FrameLayout frameLayout;
    public TabLayout.OnTabSelectedListener tabSelectedListener;

    @Override
    public int getLayoutId() {
        return R.layout.lay_jl_type_list;
    }

    /**
     * The index in this list equals the tab position and the first argument is the type code, so
     * position 0 holds type 2 and position 1 holds type 1, matching the page mapping in initViews
     * and the image levels in the tab listener.
     */
    private void initFragments(){
        fragments = new ArrayList<>();

        fragments.add(JllistFragment.newInstance(2,0));
        fragments.add(JllistFragment.newInstance(1,0));
        fragments.add(JllistFragment.newInstance(3,0));
        fragments.add(JllistFragment.newInstance(4,0));
    }

    /**
     * Reads the banner list cached under "bannerList" and keeps only entries whose type is 9; if
     * nothing is cached the banner is left without an adapter.
     */
    private void initBanner() {
        Object obj = CacheStore.get("bannerList");
        if (obj != null) {
            List<BannerBean> bannerList = (List<BannerBean>) obj;
            //筛选type为9的banner
            List<BannerBean> bannerBeans = bannerList.stream().filter(bannerBean -> bannerBean.type == 9).collect(Collectors.toList());
            // The adapter and click handler are installed only once, so a repeat call neither
            // replaces them nor picks up a changed cache.
            if (banner.getAdapter() == null) {
                banner.setAdapter(new BannerImageAdapter<BannerBean>(bannerBeans) {
                    @Override
                    public void onBindView(BannerImageHolder holder, BannerBean data, int position, int size) {
                        // Each image is loaded with Glide from the filtered list by position,
                        // showing banner_img_ad until the picture arrives.
                        Glide.with(holder.imageView).load(bannerBeans.get(position).pic).placeholder(R.drawable.banner_img_ad).into(holder.imageView);
                    }
                });
                banner.setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(Object data, int position) {
                        // A link containing "http" anywhere opens in the web view screen; "#" is
                        // ignored, and any other link is passed to a search with type "jl".
                        String url = bannerBeans.get(position).link;
                        if (url.indexOf("http") != -1) {
                            Intent intent = new Intent(JLListActivity.this, TestWebViewActivity.class);
                            intent.putExtra("url", url);
                            startActivity(intent);
                        } else {
                            if (!TextUtils.equals(url, "#")) {
                                String type = "jl";
                                SearchResultActivity.start(JLListActivity.this, url, type);
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void initViews() {
        super.initViews();

        initFragments();

        // The refresh callback reads tabLayout, fragments and titleImage, which are all set by the
        // time the user can pull; initFragments must run first because the pager adapter below
        // takes the same list.
        refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull final RefreshLayout refreshLayout) {
                // The tab position indexes fragments directly, so position 2 refreshes the type-3
                // list. The spinner is closed after a fixed second, posted on titleImage,
                // independently of how long refreshData takes.
                int type = tabLayout.getSelectedTabPosition();
                fragments.get(type).refreshData();
                titleImage.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                    }
                }, 1000);
            }
        });
        titleImage = (ImageView) findViewById(R.id.jl_title_img);
        bgImage = (ImageView) findViewById(R.id.bg_img);
        frameLayout = (FrameLayout) findViewById(R.id.frame_layout);
        ViewGroup.LayoutParams layoutParams = bgImage.getLayoutParams();
        layoutParams.width = ScreenUtils.getScreenWidth();
        // The header keeps a 1242:520 ratio at full screen width: a 1080 px screen gives 1080 /
        // 1242 × 520 ≈ 452.2, rounded to 452, and the frame around it is 20 px taller, 472 in that
        // case.
        float titleHeight = 520;
        float width = 1242;
        float height = layoutParams.width / width * titleHeight;
        layoutParams.height = Math.round(height);

        ViewGroup.LayoutParams lp = frameLayout.getLayoutParams();
        lp.width = ScreenUtils.getScreenWidth();
        lp.height = layoutParams.height + 20;

        tabLayout = (TabLayout) findViewById(R.id.tab_lay);

        // Sets both header images to the drawable level for the selected tab, using the same
        // position-to-type mapping as initFragments; unselect and reselect do nothing.
        tabSelectedListener=new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        titleImage.setImageLevel(2);
                        bgImage.setImageLevel(2);
                        break;
                    case 1:
                        titleImage.setImageLevel(1);
                        bgImage.setImageLevel(1);
                        break;
                    case 2:
                        titleImage.setImageLevel(3);
                        bgImage.setImageLevel(3);
                        break;
                    case 3:
                        titleImage.setImageLevel(4);
                        bgImage.setImageLevel(4);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };

        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        viewPager = (PhotoViewPager) findViewById(R.id.viewpager1);
        pagerAdapter = new ViewPagerAdapter<>(getSupportFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);

        banner = (Banner) findViewById(R.id.home_banner1);
        banner.addBannerLifecycleObserver(this);
        CircleIndicator circleIndicator = new CircleIndicator(this);
        banner.setIndicator(circleIndicator);
        // The banner keeps a 1122:300 ratio across the screen width minus 40 dp; for example, if
        // dpToPx(40) returns 120 on a 1080 px screen, the width is 960 and the height is 960 /
        // 1122 × 300 ≈ 256.7, rounded to 257.
        ViewGroup.LayoutParams params = findViewById(R.id.home_banner1).getLayoutParams();
        params.width = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(40);
        params.height = Math.round(params.width / 1122f * 300f);

        tabLayout.setupWithViewPager(viewPager);
        viewPager.setOffscreenPageLimit(tabTitles.length);

        // Converts the type extra to a pager position (1→1, 2→0, 3→2, 4→3). A type of 0 keeps the
        // first page and the default images; any other value outside 1 to 4 leaves page 0 but
        // still becomes the image level.
        Intent intent = getIntent();
        int page = 0;
        int type = intent.getIntExtra(EXTRA_TYPE, 0);
        switch (type) {
            case 1:
                page = 1;
                break;
            case 2:
                page = 0;
                break;
            case 3:
                page = 2;
                break;
            case 4:
                page = 3;
                break;
        }
        if (type != 0) {
            viewPager.setCurrentItem(page);
            titleImage.setImageLevel(type);
            bgImage.setImageLevel(type);
        }
        // The banner is filled last because initBanner uses the banner view found above.
        initBanner();
    }

    /**
     * type picks the starting tab, 1 to 4; 0 opens the first tab with the default images.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, JLListActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener added in initViews so the tab layout no longer holds this
        // activity's anonymous listener.
        tabLayout.removeOnTabSelectedListener(tabSelectedListener);
    }
}
