package e.q.a.a.e;

import okhttp3.Call;

/**
 * Stand-in for the HTTP helper's string callback (the helper is not served). Every method runs
 * on the main thread.
 */
public abstract class d_2 {

    /** The response body of a successful request. */
    public abstract void a(String response, int id);

    /** A failed request: no connection, or a status other than 2xx. */
    public abstract void a(Call call, Exception e, int id);

    /** Upload progress, 0 to 1, of a multipart request of total bytes. */
    public void a(float progress, long total, int id) {
    }
}
