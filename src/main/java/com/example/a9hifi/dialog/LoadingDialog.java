/*
 * Progress dialog built entirely in code, with no title bar: a spinner followed by a message
 * TextView in one horizontal row. The user can't dismiss it.
 */
package com.example.a9hifi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中的对话框
 */
public class LoadingDialog extends Dialog {
    public TextView messageView;

    public LoadingDialog(Context context) {
        super(context);
        // requestWindowFeature must run before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        layout.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setPadding(32, 0, 0, 0);
        layout.addView(messageView);
        setContentView(layout);
        // Back presses and outside taps are ignored, so whoever shows the dialog must dismiss it.
        setCancelable(false);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
