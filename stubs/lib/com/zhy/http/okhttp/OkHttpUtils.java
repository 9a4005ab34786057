package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Stand-in for OkHttpUtils, the HTTP helper the app was written against (it is not served):
 * request builders whose work OkHttp does, with answers delivered on the main thread.
 *
 * <p>The system property {@value #SERVER} (e.g. {@code http://127.0.0.1:8080}) points every
 * request at that address: it replaces the scheme, host and port of each URL.
 */
public class OkHttpUtils {

    public static final String SERVER = "a9hifi.server";

    public static final OkHttpClient client = new OkHttpClient();

    /** A GET request builder. */
    public static GetBuilder get() {
        return new GetBuilder();
    }

    /** A POST form builder. */
    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    /** Runs the answer on the main thread. */
    public static void runOnMainThread(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /** The URL as requested, or moved to the address of the {@value #SERVER} setting. */
    public static HttpUrl resolve(String url) {
        HttpUrl target = HttpUrl.get(url);
        String server = System.getProperty(SERVER);
        if (server == null || server.isEmpty()) {
            return target;
        }
        HttpUrl base = HttpUrl.get(server);
        // The library sends each request to its own URL; here only the scheme, host and port
        // change, and the path and query are kept.
        return target.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
    }
}
