/*
 * DialogFragment that shows an optional title above a layout chosen by resource id. The type,
 * layout and title travel in the fragment arguments, so they survive recreation. With type 2 the
 * layout must hold the password fields and buttons, which are wired to changePassword. Any other
 * type just dismisses when the content is tapped. changePassword validates the two inputs locally,
 * then posts the new password with the current user's token.
 */
package com.example.a9hifi.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.example.a9hifi.R;

import app.common.ApiConfig;
import app.common.ToastUtils;
import app.core.UserManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import okhttp3.Call;

/**
 * 在标题下显示给定的布局：type 2 修改密码，type 1 提示（点击关闭）
 */
public class OpenDialog extends DialogFragment {
    /**
     * Read from the arguments in onCreateView; the value 2 selects the password form.
     */
    public int type;
    public EditText newPwdInput;
    public EditText againPwdInput;

    /**
     * The values go into a Bundle instead of fields, so the framework can rebuild the fragment
     * with them after a configuration change.
     */
    public static OpenDialog newInstance(int type, @LayoutRes int layout, String title) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putInt("layout", layout);
        args.putString("title", title);
        OpenDialog dialog = new OpenDialog();
        dialog.setArguments(args);
        // STYLE_NO_TITLE with theme 0 removes the system title bar, so the only title is the
        // TextView added in onCreateView.
        dialog.setStyle(STYLE_NO_TITLE, 0);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        type = args.getInt("type");
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(48, 32, 48, 32);
        String title = args.getString("title");
        // A null or empty title adds no title view, which leaves only the content.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(getContext());
            titleView.setText(title);
            titleView.setTextSize(18);
            root.addView(titleView);
        }
        // Inflating against root with attachToRoot false keeps the layout's own LayoutParams, then
        // addView attaches it.
        View content = inflater.inflate(args.getInt("layout"), root, false);
        root.addView(content);
        if (type == 2) {
            // With type 2 the layout must contain pwd_new, pwd_again, pwd_ok and pwd_cancel. A
            // missing button id makes findViewById return null and the listener setup fails.
            newPwdInput = content.findViewById(R.id.pwd_new);
            againPwdInput = content.findViewById(R.id.pwd_again);
            content.findViewById(R.id.pwd_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changePassword();
                }
            });
            content.findViewById(R.id.pwd_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        return root;
    }

    private void changePassword() {
        // Checks run in order. First an empty new password is rejected, then a repeat that differs
        // (for example "abc" against "abd"). Either case shows a toast and returns before any
        // request is sent.
        String pwd = newPwdInput.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.showToast("密码不能为空");
            return;
        }
        if (!pwd.equals(againPwdInput.getText().toString())) {
            ToastUtils.showToast("两次输入的密码不一致");
            return;
        }
        // The action name and token go in the query string and the new password in the POST body.
        // The response text is shown as a toast without parsing and closes the dialog whatever it
        // says. A network error only shows a toast, so the dialog stays open for another try.
        OkHttpUtils.post().url(ApiConfig.USER_ACTION_URL + "updatepwd&token=" + UserManager.getInstance().getToken())
                .addParams("newpwd", pwd)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        ToastUtils.showToast(response);
                        dismiss();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showToast("修改失败");
                    }
                });
    }
}
