/*
 * Covers the member settings sections. Before each test, a server user is given a token and a copy
 * is saved as the logged-in user. openPage builds the settings activity and taps the row for one
 * section. The tests drive the nickname dialog, the head-image flow from permission prompt through
 * picking and cropping to upload, and the password dialog. Each checks both what the screen shows
 * and what the test server stored. Each test keeps one activity instance throughout, so later
 * assertions read views that earlier taps changed.
 */
package com.example.a9hifi.activity.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.example.a9hifi.AppTest;
import com.example.a9hifi.R;
import com.example.a9hifi.model.User;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import app.core.UserManager;

public class MemberSettingActivityTest extends AppTest {

    @Before
    public void logIn() {
        User me = server.state.users.get(0);
        me.token = "token1";
        // The Gson round-trip gives the saved user its own object, so the server's record and the
        // local user only agree through requests the screen sends.
        UserManager.getInstance().saveUser(new Gson().fromJson(new Gson().toJson(me), User.class));
    }

    private MemberSettingActivity openPage(int item) {
        MemberSettingActivity activity = Robolectric.buildActivity(MemberSettingActivity.class).setup().get();
        // Idling after the tap lets the views or dialogs the section posts appear before the test
        // looks them up.
        activity.findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void writePicture(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40 by 40 PNG gives the pick and crop steps a real image file to read.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void aTakenNicknameIsRefusedAndANewOneSaved() {
        MemberSettingActivity activity = openPage(R.id.setting_name);
        TextView name = activity.findViewById(R.id.uname);
        assertEquals("阿声", name.getText().toString());
        name.performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();

        // A nickname another user already holds must be refused. A toast appears, the dialog stays
        // open for another try, and the server keeps the old name.
        dialog.getInputEditText().setText("老王");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        await(() -> "用户名已经存在".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        assertEquals("阿声", server.state.users.get(0).uName);

        dialog.getInputEditText().setText("新名字");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        await(() -> !dialog.isShowing());
        assertEquals("新名字", name.getText().toString());
        assertEquals("新名字", server.state.users.get(0).uName);
        // Clearing the singleton makes getInstance build a new manager, so the new name it returns
        // must come from what was saved, not from the old instance.
        UserManager.instance = null;
        assertEquals("新名字", UserManager.getInstance().getUser().uName);

        // and back again
        name.performClick();
        // The reopened dialog is pre-filled with the current name. Switching back to the first
        // name must also be accepted, since no user holds that name any more.
        MaterialDialog again = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("新名字", again.getInputEditText().getText().toString());
        again.getInputEditText().setText("阿声");
        again.getActionButton(DialogAction.POSITIVE).performClick();
        await(() -> "阿声".equals(name.getText().toString()));
        assertEquals("阿声", server.state.users.get(0).uName);
    }

    @Test
    public void aPickedPictureIsCroppedAndUploadedAsTheHeadImage() throws Exception {
        MemberSettingActivity activity = openPage(R.id.setting_img);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the first dialog records changePhoto as 1 in the data preferences and requests
        // the camera permission.
        assertEquals(1, activity.getSharedPreferences("data", Context.MODE_PRIVATE).getInt("changePhoto", 0));
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.CAMERA));

        activity.findViewById(R.id.user_img_head).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.select_photo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing select_photo starts an ACTION_PICK for a result. The test writes a real picture
        // and returns its file Uri as the pick.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = new File(activity.getCacheDir(), "picked.png");
        writePicture(picked);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // The picked Uri is handed to a crop request whose EXTRA_OUTPUT names the result file. A
        // picture is written there before RESULT_OK, so the upload has something to send.
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(picked), crop.getData());
        writePicture(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());

        // The upload is done once the saved user's head image contains an upload path. That value
        // must equal the server base joined with the path the server stored.
        await(() -> UserManager.getInstance().getUser().headerImg.contains("/upload/"));
        assertEquals(server.base + server.state.users.get(0).headerImg, UserManager.getInstance().getUser().headerImg);
        assertNotNull(((ImageView) activity.findViewById(R.id.user_img_head)).getDrawable());
    }

    @Test
    public void thePasswordDialogRefusesABadEntryAndSendsAGoodChange() {
        MemberSettingActivity activity = openPage(R.id.setting_safe);
        activity.findViewById(R.id.user_pwd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText newPwd = dialog.findViewById(R.id.pwd_new);
        EditText again = dialog.findViewById(R.id.pwd_again);

        // An empty entry and then a mismatched pair are each rejected with a toast, and the
        // server's stored password stays unchanged through both.
        dialog.findViewById(R.id.pwd_ok).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        newPwd.setText("quiet2");
        again.setText("quiet3");
        dialog.findViewById(R.id.pwd_ok).performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        assertEquals("sound1", server.state.passwords.get(1));

        // With both fields matching, the change is sent, the dialog closes, and the server holds
        // the new password.
        again.setText("quiet2");
        dialog.findViewById(R.id.pwd_ok).performClick();
        await(() -> !dialog.isShowing());
        assertEquals("quiet2", server.state.passwords.get(1));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.user_pwd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog cancelled = ShadowDialog.getLatestDialog();
        // Cancel must close the dialog without sending anything, shown by an unchanged server
        // request count.
        int requests = server.server.getRequestCount();
        cancelled.findViewById(R.id.pwd_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cancelled.isShowing());
        assertEquals(requests, server.server.getRequestCount());
    }
}
