/*
 * Sends one OkHttp request through the shared client, either waiting for the response or queued
 * with the body, error or upload progress posted to the main thread. Every callback here gets the
 * id 0 in this stub, unlike OkHttpUtils, which passes the id set on the request's builder.
 */
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Stand-in for OkHttpUtils' built request (see {@link OkHttpUtils}): sent now, or sent in the
 * background with the answer on the main thread.
 */
public class RequestCall {

    public final Request request;
    public final boolean reportProgress;

    public RequestCall(Request request, boolean reportProgress) {
        this.request = request;
        this.reportProgress = reportProgress;
    }

    /** Sends the request and waits for the response. */
    public Response execute() throws IOException {
        return OkHttpUtils.client.newCall(request).execute();
    }

    /** Sends the request; the callback gets the body, the error or the upload progress. */
    public void execute(final StringCallback callback) {
        Request sent = request;
        if (reportProgress) {
            sent = request.newBuilder().method(request.method(), withProgress(request.body(), callback)).build();
        }
        OkHttpUtils.client.newCall(sent).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                OkHttpUtils.runOnMainThread(() -> callback.onError(call, e, 0));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String body = response.body().string();
                    if (!response.isSuccessful()) {
                        throw new IOException("request failed, response code " + response.code());
                    }
                    OkHttpUtils.runOnMainThread(() -> callback.onResponse(body, 0));
                } catch (IOException e) {
                    OkHttpUtils.runOnMainThread(() -> callback.onError(call, e, 0));
                } finally {
                    response.close();
                }
            }
        });
    }

    private static RequestBody withProgress(final RequestBody body, final StringCallback callback) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                final long total = contentLength();
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    long written;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        written += byteCount;
                        final float progress = written * 1f / total;
                        OkHttpUtils.runOnMainThread(() -> callback.inProgress(progress, total, 0));
                    }
                });
                body.writeTo(counting);
                counting.flush();
            }
        };
    }
}
