package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Stand-in for OkHttpUtils' POST form builder (see {@link OkHttpUtils}): form fields, sent as
 * multipart when files are added.
 */
public class PostFormBuilder {

    public String url;
    public final Map<String, String> headers = new LinkedHashMap<>();
    public final MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
    public final FormBody.Builder form = new FormBody.Builder();
    public boolean hasFiles;

    /** The URL. */
    public PostFormBuilder url(String url) {
        this.url = url;
        return this;
    }

    /** A form field. */
    public PostFormBuilder addParams(String key, String value) {
        // A repeated key is sent twice here; the library stores params in a map, so the last value
        // wins.
        form.add(key, value);
        multipart.addFormDataPart(key, value);
        return this;
    }

    /** Request headers. */
    public PostFormBuilder headers(Map<String, String> headers) {
        this.headers.putAll(headers);
        return this;
    }

    /** A file field. */
    public PostFormBuilder addFile(String name, String fileName, File file) {
        // Files go as octet-stream; the library guesses the type from fileName.
        multipart.addFormDataPart(name, fileName,
                RequestBody.create(MediaType.get("application/octet-stream"), file));
        hasFiles = true;
        return this;
    }

    /** Builds the request. */
    public RequestCall build() {
        Request.Builder request = new Request.Builder().url(OkHttpUtils.resolve(url));
        for (Map.Entry<String, String> header : headers.entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        request.post(hasFiles ? multipart.build() : form.build());
        return new RequestCall(request.build(), hasFiles);
    }
}
