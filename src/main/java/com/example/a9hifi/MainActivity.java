/*
 * Launcher activity that shows FourthFragment and, each time it is created, fetches the banners
 * for tid 9 into CacheStore under "bannerList" for later pages to read. The request runs on every
 * onCreate, rotation included, while SingleFragmentActivity adds the fragment only once.
 */
package com.example.a9hifi;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.example.a9hifi.activity.SingleFragmentActivity;
import com.example.a9hifi.fragment.FourthFragment;
import com.example.a9hifi.model.BannerData;
import com.google.gson.Gson;

import app.common.ApiConfig;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import lib.app.common.cache.CacheStore;
import okhttp3.Call;

/**
 * 启动页：显示用户中心，并把横幅列表放进缓存（"bannerList"，列表页取 type 9 的）
 */
public class MainActivity extends SingleFragmentActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OkHttpUtils.get().url(ApiConfig.DATA_ACTION_URL + "banner&tid=9")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        BannerData bannerData = new Gson().fromJson(response, BannerData.class);
                        // When the reply has no result list, or the request fails, nothing is
                        // stored and the cache is left untouched.
                        if (bannerData != null && bannerData.result != null)
                            CacheStore.put("bannerList", bannerData.result);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }
                });
    }

    @Override
    public Fragment createFragment() {
        return new FourthFragment();
    }
}
