package e.q.a.a;

import android.os.Handler;
import android.os.Looper;

import e.q.a.a.d.g_2;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Stand-in for the HTTP helper the app was written against (it is not served): request builders
 * whose work OkHttp does, with answers delivered on the main thread.
 *
 * <p>The system property {@value #SERVER} (e.g. {@code http://127.0.0.1:8080}) points every
 * request at that address: it replaces the scheme, host and port of each URL.
 */
public class b_2 {

    public static final String SERVER = "a9hifi.server";

    public static final OkHttpClient client = new OkHttpClient();

    /** A GET request builder. */
    public static g_2 d() {
        return new g_2(false);
    }

    /** A POST form builder. */
    public static g_2 h() {
        return new g_2(true);
    }

    /** Runs the answer on the main thread. */
    public static void post(Runnable answer) {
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
        return target.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
    }
}
