/*
 * Drives LoginActivity through its fields and button against the local server: an empty name or
 * password must be refused with a toast and store nothing, while a valid login must finish with
 * the user as its result and keep that user after UserManager is rebuilt.
 */
package com.example.a9hifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.example.a9hifi.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.core.UserManager;

public class LoginActivityTest extends AppTest {

    /**
     * A fresh activity is built on each call, so both cases in a test start from empty fields.
     */
    private LoginActivity typeAndLogin(String name, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_name)).setText(name);
        ((EditText) activity.findViewById(R.id.login_pwd)).setText(password);
        activity.findViewById(R.id.login_btn).performClick();
        return activity;
    }

    @Test
    public void anEmptyFieldIsRefusedAndNothingIsSaved() {
        LoginActivity activity = typeAndLogin("", "sound1");
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());

        activity = typeAndLogin("阿声", "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        // The activity stays open, no user is stored, and no server user received a token, so no
        // login reached the server.
        assertFalse(activity.isFinishing());
        assertNull(UserManager.getInstance().getUser());
        assertTrue(server.state.users.stream().allMatch(u -> u.token == null));
    }

    @Test
    public void aGoodLoginSavesTheUserAndReturnsIt() {
        LoginActivity activity = typeAndLogin("阿声", "any password");
        // The activity finishing shows that the server's answer has been handled.
        await(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        User member = (User) data.getSerializableExtra("member");
        assertEquals(1, member.uid);
        assertEquals("阿声", member.uName);
        assertEquals("1", member.fb_pic);
        // The token in the returned user is the same one UserManager now holds.
        assertEquals(member.token, UserManager.getInstance().getToken());

        // Dropping the singleton and asking again shows that the user was saved to storage and not
        // only kept in memory.
        UserManager.instance = null;
        assertEquals("阿声", UserManager.getInstance().getUser().uName);
        assertTrue(UserManager.getInstance().isLogin());
    }
}
