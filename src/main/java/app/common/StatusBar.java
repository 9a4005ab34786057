/*
 * Gives an activity's window a white status bar whose icons stay visible on it.
 */
package app.common;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * 状态栏：白底，6.0 起用深色图标
 */
public class StatusBar {

    public static void setup(Activity activity) {
        Window window = activity.getWindow();
        window.setStatusBarColor(Color.WHITE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This call replaces the decor view's whole set of system UI flags, so any flags set
            // earlier are cleared.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
