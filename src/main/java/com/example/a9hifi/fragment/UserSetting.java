package com.example.a9hifi.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.afollestad.materialdialogs.DialogAction;
import com.example.a9hifi.R;
import com.example.a9hifi.model.User;

import app.base.lib.core.PageSwitcher;
import app.base.lib.core.UserManager;
import e.a.a.e_2;
import e.q.a.a.b_2;
import e.q.a.a.e.d_2;

public class UserSetting extends BaseFragment implements View.OnClickListener {

    public PageSwitcher host;
    public TextView nameView;
    public Uri avatarUri;
    public User user;
    public String originalName;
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
    public void initData() {
        super.initData();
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
                new e_2.e_3(getContext())
                        .e("修改用户昵称：")
                        .a(false)
                        .b(2, 20, R.color.searchText)
                        .r(1)
                        .a("请输入用户昵称", originalName, new e_2.h_2() {
                            @Override
                            public void a(@NonNull e_2 dialog, CharSequence input) {
                                newName = input.toString();
                            }
                        })
                        .d("确定")
                        .b("取消")
                        .b(new e_2.n_2() {
                            @Override
                            public void a(@NonNull e_2 dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .d(new e_2.n_2() {
                            @Override
                            public void a(@NonNull e_2 dialog, @NonNull DialogAction which) {
                                newName = dialog.i().getText().toString();
                                if (user != null && !newName.equals(originalName)) {
                                    b_2.h().a("http://api.service.example/apk/user.ashx?action=updateuname&token=" + user.token).a("name", newName).a("uid", String.valueOf(user.uid)).a().b(new d_2() {
                                        @Override
                                        public void a(p.e_2 call, Exception e, int id) {
                                        }

                                        @Override
                                        public void a(String response, int id) {
                                            if (response.indexOf("成功") != -1) {
                                                nameView.setText(newName);
                                                dialog.dismiss();
                                                user.uName = newName;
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
                        .i();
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
        if (context instanceof PageSwitcher) {
            host = (PageSwitcher) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(host != null){
            host = null;
        }
    }
}
