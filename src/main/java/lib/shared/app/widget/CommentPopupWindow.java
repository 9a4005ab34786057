/*
 * Full-width popup as tall as its content view; it takes focus, so a text field inside it can
 * receive keyboard input.
 */
package lib.shared.app.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 底部弹出的留言输入窗口：全宽，可获得焦点，点外面关闭
 */
public class CommentPopupWindow extends PopupWindow {

    public CommentPopupWindow(Activity activity, View contentView) {
        super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Outside touches can dismiss a PopupWindow only when it has a background, so one is set
        // here.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
    }
}
