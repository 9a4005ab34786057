/*
 * Static holder of the application Context; getContext returns null until init has run.
 */
package app.core;

import android.content.Context;

/**
 * The application context, set once by the application at start.
 */
public class AppContext {

    public static Context context;

    public static void init(Context context) {
        // Stores the application context rather than the one passed in, so a passed activity is
        // not kept alive.
        AppContext.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
