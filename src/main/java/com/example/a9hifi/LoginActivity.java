/*
 * Login page that checks the two fields, posts the name and password to the login URL and parses
 * the reply as a User. A reply counts as success only when it parses and carries a non-empty
 * token. The user is then saved through UserManager, which also completes any pending
 * loginForResult, and the page returns the user to its caller. Every failure, whether parse or
 * network, shows the same toast and leaves the page open.
 */
package com.example.a9hifi;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.example.a9hifi.model.User;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import app.common.ApiConfig;
import app.core.UserManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import okhttp3.Call;

/**
 * 登录：成功后保存用户，并以 RESULT_OK 和 "member" 返回
 */
public class LoginActivity extends BaseActivity {
    public EditText nameInput;
    public EditText passwordInput;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initViews() {
        super.initViews();
        nameInput = findViewById(R.id.login_name);
        passwordInput = findViewById(R.id.login_pwd);
        findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        // The name is trimmed but the password is kept as typed, so spaces in a password are sent.
        String name = nameInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(name)) {
            showToast("用户名不能为空");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showToast("密码不能为空");
            return;
        }
        // Both callback paths hide this dialog before doing anything else.
        showLoading("正在登录");
        OkHttpUtils.post().url(ApiConfig.LOGIN_URL)
                .addParams("name", name)
                .addParams("password", password)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        hideLoading();
                        User user = null;
                        try {
                            user = new Gson().fromJson(response, User.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        if (user == null || TextUtils.isEmpty(user.token)) {
                            showToast("登录失败");
                            return;
                        }
                        // Saved before finishing, so an observer of loginForResult gets the user
                        // even when nothing reads the activity result.
                        UserManager.getInstance().saveUser(user);
                        Intent data = new Intent();
                        data.putExtra("member", user);
                        setResult(RESULT_OK, data);
                        finish();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        hideLoading();
                        showToast("登录失败");
                    }
                });
    }
}
