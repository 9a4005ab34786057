package e.q.a.a.d;

import java.io.IOException;

import e.q.a.a.b_2;
import e.q.a.a.e.d_2;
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
 * Stand-in for the HTTP helper's built request (see {@link b_2}): sent now, or sent in the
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
    public Response b() throws IOException {
        return b_2.client.newCall(request).execute();
    }

    /** Sends the request; the callback gets the body, the error or the upload progress. */
    public void b(final d_2 callback) {
        Request sent = request;
        if (reportProgress) {
            sent = request.newBuilder().method(request.method(), withProgress(request.body(), callback)).build();
        }
        b_2.client.newCall(sent).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                b_2.post(() -> callback.a(call, e, 0));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String body = response.body().string();
                    if (!response.isSuccessful()) {
                        throw new IOException("request failed, response code " + response.code());
                    }
                    b_2.post(() -> callback.a(body, 0));
                } catch (IOException e) {
                    b_2.post(() -> callback.a(call, e, 0));
                } finally {
                    response.close();
                }
            }
        });
    }

    private static RequestBody withProgress(final RequestBody body, final d_2 callback) {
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
                        b_2.post(() -> callback.a(progress, total, 0));
                    }
                });
                body.writeTo(counting);
                counting.flush();
            }
        };
    }
}
