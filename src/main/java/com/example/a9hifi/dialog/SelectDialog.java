/*
 * Dialog with DialogTheme that, once given a view, sits at the bottom of the screen at full width
 * and uses the popwindow_anim window animation.
 */
package com.example.a9hifi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.example.a9hifi.R;

/**
 * 底部选择框：显示传入的视图，宽度全屏
 */
public class SelectDialog extends Dialog {

    public SelectDialog(Context context) {
        super(context, R.style.DialogTheme);
    }

    public void setView(View view) {
        // The window settings are applied here, after the content is set, instead of in the
        // constructor, so every setView call reapplies them. Call setView before show.
        setContentView(view);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.popwindow_anim);
        // MATCH_PARENT spans the screen width, and WRAP_CONTENT lets the passed view decide the
        // height.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
