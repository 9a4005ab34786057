/*
 * Shows toasts through the application context held by AppContext, using a position and a
 * background colour kept in static fields. setGravity and setBgColor only store those values, and
 * every later show call reads them, so one call styles all toasts until the next call.
 */
package app.common;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.ColorUtils;

import app.core.AppContext;

/**
 * 提示。位置和背景色设置后对之后的每个提示都有效
 */
public class ToastUtils {
    /**
     * -1 means no position was set, so show leaves the toast where the system puts it.
     */
    public static int gravity = -1;
    public static int xOffset;
    public static int yOffset;
    /**
     * 0 keeps the toast's own background.
     */
    public static int bgColor = 0;

    public static void setGravity(int gravity, int xOffset, int yOffset) {
        ToastUtils.gravity = gravity;
        ToastUtils.xOffset = xOffset;
        ToastUtils.yOffset = yOffset;
    }

    public static void setBgColor(int color) {
        bgColor = color;
    }

    public static void showToast(String text) {
        show(0, text, Toast.LENGTH_SHORT);
    }

    /**
     * @param textSize text size in sp, 0 for the default
     * @param duration Toast.LENGTH_SHORT or Toast.LENGTH_LONG
     */
    public static void show(int textSize, String text, int duration) {
        Toast toast = Toast.makeText(AppContext.getContext(), text, duration);
        if (gravity != -1) {
            toast.setGravity(gravity, xOffset, yOffset);
        }
        // getView can return null for text toasts on newer Android, and then background colour,
        // text colour and text size are all skipped.
        View view = toast.getView();
        if (view != null) {
            TextView textView = view.findViewById(android.R.id.message);
            if (bgColor != 0) {
                view.setBackgroundColor(bgColor);
                // Picks the text colour from the background's luminance: white gives 1.0 and black
                // text, pure black gives 0.0 and white text.
                textView.setTextColor(ColorUtils.calculateLuminance(bgColor) > 0.5 ? Color.BLACK : Color.WHITE);
            }
            if (textSize > 0) {
                // The one-argument setTextSize takes sp units.
                textView.setTextSize(textSize);
            }
        }
        toast.show();
    }
}
