package com.zhy.http.okhttp.callback;

import okhttp3.Call;

/**
 * Stand-in for OkHttpUtils' string callback (the helper is not served). Every method runs on the
 * main thread.
 */
public abstract class StringCallback {

    /** The response body of a successful request. */
    public abstract void onResponse(String response, int id);

    /** A failed request: no connection, or a status other than 2xx. */
    public abstract void onError(Call call, Exception e, int id);

    /** Upload progress, 0 to 1, of a multipart request of total bytes. */
    public void inProgress(float progress, long total, int id) {
    }
}
