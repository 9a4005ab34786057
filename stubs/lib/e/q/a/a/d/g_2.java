package e.q.a.a.d;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import e.q.a.a.b_2;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Stand-in for the HTTP helper's request builder (see {@link b_2}): a GET, or a POST of form
 * fields, sent as multipart when files are added.
 */
public class g_2 {

    public final boolean post;
    public String url;
    public final Map<String, String> headers = new LinkedHashMap<>();
    public final MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
    public final FormBody.Builder form = new FormBody.Builder();
    public boolean hasFiles;

    public g_2(boolean post) {
        this.post = post;
    }

    /** The URL. */
    public g_2 a(String url) {
        this.url = url;
        return this;
    }

    /** A form field. */
    public g_2 a(String key, String value) {
        form.add(key, value);
        multipart.addFormDataPart(key, value);
        return this;
    }

    /** Request headers. */
    public g_2 b(Map<String, String> headers) {
        this.headers.putAll(headers);
        return this;
    }

    /** A file field. */
    public g_2 a(String name, String fileName, File file) {
        multipart.addFormDataPart(name, fileName,
                RequestBody.create(MediaType.get("application/octet-stream"), file));
        hasFiles = true;
        return this;
    }

    /** Builds the request. */
    public RequestCall a() {
        Request.Builder request = new Request.Builder().url(b_2.resolve(url));
        for (Map.Entry<String, String> header : headers.entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        if (post) {
            request.post(hasFiles ? multipart.build() : form.build());
        }
        return new RequestCall(request.build(), hasFiles);
    }
}
