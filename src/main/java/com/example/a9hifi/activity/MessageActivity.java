/*
 * Chooses which message fragment this single-fragment screen shows and passes it a token: the
 * token extra is used first, then the logged-in user's token, and if both are empty a login is
 * requested while the fragment is still created.
 */
package com.example.a9hifi.activity;

import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.example.a9hifi.InitApplication;
import com.example.a9hifi.fragment.MessageFragment;
import com.example.a9hifi.fragment.SystemMessageFragment;

import app.core.UserManager;

public class MessageActivity extends SingleFragmentActivity {
    @Override
    public Fragment createFragment() {
        Intent intent = getIntent();
        String token = intent.getStringExtra("token");
        String type = intent.getStringExtra("type");
        if (TextUtils.isEmpty(token)) {
            token = UserManager.getInstance().getToken();
            if (TextUtils.isEmpty(token)) {
                InitApplication.getInstance().requestLogin(true);
            }
        }
        // Only the type "user" gives the user-message list; any other value, including a missing
        // extra, gives system messages.
        if ("user".equals(type)) {
            return MessageFragment.newInstance(token);
        }
        return SystemMessageFragment.newInstance(token);
    }

}
