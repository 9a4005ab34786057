package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.Request;

/**
 * Stand-in for OkHttpUtils' GET builder (see {@link OkHttpUtils}).
 */
public class GetBuilder {

    public String url;

    /** The URL. */
    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    /** Builds the request. */
    public RequestCall build() {
        return new RequestCall(new Request.Builder().url(OkHttpUtils.resolve(url)).build(), false);
    }
}
