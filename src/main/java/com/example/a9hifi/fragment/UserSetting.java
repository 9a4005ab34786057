/*
 * Profile page that shows the stored user's nickname and edits it through a MaterialDialog input.
 * The positive button posts the new name with uid and token. Only a reply containing "成功"
 * (success) updates the label, the User, UserManager's saved copy and originalName. originalName
 * doubles as the dialog's prefill and the baseline for detecting a change. The close icon sends
 * the PageSwitcher host to page 0.
 */
package com.example.a9hifi.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.example.a9hifi.R;
import com.example.a9hifi.model.User;

import app.base.lib.core.PageSwitcher;
import app.core.UserManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import okhttp3.Call;

public class UserSetting extends BaseFragment implements View.OnClickListener {

    public PageSwitcher host;
    public TextView nameView;
    public Uri avatarUri;
    public User user;
    /**
     * Last name the server accepted, or the loaded name; both the input prefill and the change
     * check compare against it.
     */
    public String originalName;
    /**
     * Candidate name from the input; it is written to the user only after the server confirms it.
     */
    public String newName;
    public ImageView closeView;

    @Override
    public int getLayoutId() {
        return R.layout.lay_user_data;
    }

    @Override
    public void initView(View inflate) {
        super.initView(inflate);
        nameView = inflate.findViewById(R.id.uname);
        closeView = inflate.findViewById(R.id.close_iv);
        closeView.setOnClickListener(this);

        nameView.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        super.loadData();
        // With no stored user the activity is finished, so the edit handlers assume user was
        // loaded when they run.
        user = UserManager.getInstance().getUser();
        if (user != null) {
            nameView.setText(user.uName);
            originalName = user.uName;
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.uname:
                // autoDismiss(false) keeps the dialog open after a button press, so it stays up
                // while the request runs and after a rejected name. The dialog limits input to
                // 2–20 characters.
                new MaterialDialog.Builder(getContext())
                        .title("修改用户昵称：")
                        .autoDismiss(false)
                        .inputRangeRes(2, 20, R.color.searchText)
                        .inputType(InputType.TYPE_CLASS_TEXT)
                        .input("请输入用户昵称", originalName, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                // The positive handler re-reads the edit text itself, so newName
                                // does not depend on when this callback fires.
                                newName = input.toString();
                            }
                        })
                        .positiveText("确定")
                        .negativeText("取消")
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                newName = dialog.getInputEditText().getText().toString();
                                // An unchanged name, or a missing user, just closes the dialog
                                // without a request.
                                if (user != null && !newName.equals(originalName)) {
                                    // The token travels in the query string, while the name and
                                    // uid are form parameters.
                                    OkHttpUtils.post().url("https://api.service.example/apk/user.ashx?action=updateuname&token=" + user.token).addParams("name", newName).addParams("uid", String.valueOf(user.uid)).build().execute(new StringCallback() {
                                        @Override
                                        public void onError(Call call, Exception e, int id) {
                                            // Uses the dialog's context, which stays valid while
                                            // the dialog is open.
                                            Toast.makeText(dialog.getContext(), "修改失败", Toast.LENGTH_LONG).show();
                                        }

                                        @Override
                                        public void onResponse(String response, int id) {
                                            // Success is detected by substring. Any other reply is
                                            // treated as the name already being taken; a centered
                                            // "username already exists" toast appears and the
                                            // dialog stays open for another try.
                                            if (response.indexOf("成功") != -1) {
                                                nameView.setText(newName);
                                                dialog.dismiss();
                                                user.uName = newName;
                                                originalName = newName;
                                                UserManager.getInstance().saveUser(user);
                                            } else {
                                                // 此用户已存在
                                                Toast msg = Toast.makeText(getContext(), "用户名已经存在", Toast.LENGTH_LONG);
                                                msg.setGravity(Gravity.CENTER, 0, 0);
                                                msg.show();
                                            }
                                        }
                                    });
                                } else {
                                    dialog.dismiss();
                                }
                            }
                        })
                        .show();
                break;
            case R.id.close_iv:
                host.switchPage(0);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host is kept only when the activity implements PageSwitcher; the close handler calls
        // it directly.
        if (context instanceof PageSwitcher) {
            host = (PageSwitcher) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the activity reference once the fragment is detached.
        if(host != null){
            host = null;
        }
    }
}
