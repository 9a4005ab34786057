/*
 * Covers the video publish page from choosing a source to the upload: the permission prompt, the
 * title check, a gallery pick through the trimmer, recording, compression and upload with a
 * progress dialog, a failed compression, and editing an existing post. Before each test a copy of
 * the first server user is saved as logged in with token1 and a video value of 90, which the
 * trimmer later takes as its maxDuration, and the "pubVideo" preference is set so the permission
 * prompt only shows when a test resets it. Fake videos are byte-filled files whose frame and
 * duration are registered with ShadowMediaMetadataRetriever, so the page can read a size, a cover
 * and a length. Finished runs are checked against server.state posts and uploads and against the
 * finish page that was started.
 */
package com.example.a9hifi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.request.Request;
import com.example.a9hifi.activity.JLListActivity;
import com.example.a9hifi.common.JLPingxi;
import com.example.a9hifi.fragment.JllistFragment;
import com.example.a9hifi.model.JlListBean;
import com.example.a9hifi.model.User;
import com.example.videolibrary.features.trim.VideoTrimmerActivity;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import app.core.UserManager;
import video.core.trim.TrimConfig;

public class PublishVideoActivityTest extends AppTest {

    @Before
    public void logIn() {
        // The Gson round trip copies the server's user, so the token and video fields are set on a
        // separate object; the token is then also written to the server's user so the server
        // accepts it.
        User me = new Gson().fromJson(new Gson().toJson(server.state.users.get(0)), User.class);
        me.token = "token1";
        me.video = 90;
        server.state.users.get(0).token = me.token;
        UserManager.getInstance().saveUser(me);
        askedForPermissions(1);
    }

    private PublishVideoActivity open(Intent intent) {
        // Idling runs the main-thread work posted during creation, such as the permission dialog,
        // before the test looks at the page.
        PublishVideoActivity activity = Robolectric.buildActivity(PublishVideoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void askedForPermissions(int asked) {
        // commit() writes synchronously, so the value is in place before the page reads it during
        // creation.
        RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE)
                .edit().putInt("pubVideo", asked).commit();
    }

    /** Picks "record" or "gallery" in the select dialog and returns the screen it starts. */
    private static ShadowActivity.IntentForResult choose(PublishVideoActivity activity, int item) {
        // The select dialog offers record or gallery; idling lets the chosen item start its screen
        // before the started intent is read.
        activity.findViewById(R.id.select_video).performClick();
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Robolectric's getFrameAtTime() reads the frame at time 1. */
    private static void addFrame(String path, int width, int height) {
        ShadowMediaMetadataRetriever.addFrame(path, 1, Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }

    private static byte[] writeVideo(File file, int width, int height) throws Exception {
        // 200 KiB of one repeated byte, later compared byte for byte with uploads and clips, plus
        // a 5000 ms duration.
        byte[] data = new byte[200 * 1024];
        Arrays.fill(data, (byte) 7);
        Files.write(file.toPath(), data);
        addFrame(file.getPath(), width, height);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        return data;
    }

    /** Publishes and returns the thread that gave the dialog its upload title. */
    private static Thread publish(PublishVideoActivity activity) {
        activity.findViewById(R.id.pub_btn).performClick();
        Thread[] titledOn = {null};
        // The watcher records the thread that changed the dialog title, so a caller can check the
        // upload title was set on the main thread.
        activity.progressDialog.getTitleView().addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                titledOn[0] = Thread.currentThread();
            }
        });
        // Advancing the main looper by 100 ms runs delayed posts; the page finishing marks the end
        // of the upload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        await(activity::isFinishing);
        return titledOn[0];
    }

    /** Hands the page a recorded video of that size, as the recorder returns it. */
    private static File recorded(PublishVideoActivity activity, int width, int height) throws Exception {
        File video = new File(activity.getExternalCacheDir(), "VID_1.mp4");
        writeVideo(video, width, height);
        // The result is handed straight to onActivityResult with the video_path extra, without
        // running a recorder.
        activity.onActivityResult(PublishVideoActivity.REQUEST_RECORD_VIDEO, Activity.RESULT_OK,
                new Intent().putExtra("video_path", video.getPath()));
        return video;
    }

    private static void assertFinishedWithTheFinishPage(PublishVideoActivity activity) {
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(ReleaseFinishActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutATitleNothingIsSent() {
        // Resetting the preference to 0 makes the permission dialog show on open.
        askedForPermissions(0);
        PublishVideoActivity activity = open(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming stores pubVideo as 1 and requests permissions that include CAMERA.
        assertEquals(1, activity.getSharedPreferences("data", Context.MODE_PRIVATE).getInt("pubVideo", 0));
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.CAMERA));

        // The first tap has no title and only gets a toast; the second has a title but no video,
        // and after 200 ms there is still no progress MaterialDialog, no request at the server and
        // the page stays open.
        activity.findViewById(R.id.pub_btn).performClick();
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.pub_title)).setText("新音箱");
        activity.findViewById(R.id.pub_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertFalse(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertEquals(0, server.server.getRequestCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aGalleryVideoGoesThroughTheTrimmerAndShowsItsCover() throws Exception {
        PublishVideoActivity activity = open(null);
        ShadowActivity.IntentForResult pick = choose(activity, R.id.select_photo);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File video = new File(activity.getExternalCacheDir(), "holiday.mp4");
        byte[] data = writeVideo(video, 40, 30);
        // The page resolves the returned content URI through the ContentResolver, so the
        // RoboCursor registered for that URI supplies the file path and size it reads.
        Uri uri = Uri.parse("content://com.example.gallery/video/7");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE));
        cursor.setResults(new Object[][]{{video.getPath(), (long) data.length}});
        shadowOf(activity.getContentResolver()).setCursor(uri, cursor);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));

        // After the pick the page starts the trimmer with request code 1 and sets
        // TrimConfig.maxDuration from the user's video value of 90.
        ShadowActivity.IntentForResult trim = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, trim.requestCode);
        assertEquals(90, TrimConfig.maxDuration);
        // Creating the trimmer is enough: it sets its result during create, with a clippingPath
        // whose file holds the same bytes as the picked video.
        VideoTrimmerActivity trimmer = Robolectric.buildActivity(VideoTrimmerActivity.class, trim.intent).create().get();
        Intent clip = shadowOf(trimmer).getResultIntent();
        String clipPath = clip.getStringExtra("clippingPath");
        assertArrayEquals(data, Files.readAllBytes(new File(clipPath).toPath()));
        // Metadata lookups are keyed by path, so the clip needs its own frame for the cover.
        addFrame(clipPath, 40, 30);
        shadowOf(activity).receiveResult(trim.intent, shadowOf(trimmer).getResultCode(), clip);

        assertEquals(clipPath, activity.videoPath);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play_btn).getVisibility());
        ImageView cover = activity.findViewById(R.id.video_img);
        assertEquals(View.VISIBLE, cover.getVisibility());
        // Glide keeps its request as a tag on the view; waiting for it to complete shows the cover
        // load finished.
        Request load = (Request) cover.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        await(load::isComplete);
    }

    @Test
    public void publishingCompressesUploadsWithProgressAndOpensTheFinishPage() throws Exception {
        PublishVideoActivity activity = open(null);
        ((EditText) activity.findViewById(R.id.pub_title)).setText("新音箱");
        ((EditText) activity.findViewById(R.id.pub_content)).setText("试听一下");
        choose(activity, R.id.select_camera);
        // Choosing record closes the select dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // startActivityIfNeeded passes by Robolectric's list of started screens: start the recorder as the page does
        Intent record = new Intent(activity, VideoRecorderActivity.class);
        VideoRecorderActivity recorder = Robolectric.buildActivity(VideoRecorderActivity.class, record).setup().get();
        // The recorder owns videoFile and starts ACTION_VIDEO_CAPTURE for a result; the fake video
        // is written there, and RESULT_OK with null data makes the recorder set its own result,
        // which is then forwarded to the page.
        ShadowActivity.IntentForResult camera = shadowOf(recorder).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.getAction());
        byte[] data = writeVideo(recorder.videoFile, 1600, 900);
        shadowOf(recorder).receiveResult(camera.intent, Activity.RESULT_OK, null);
        activity.onActivityResult(PublishVideoActivity.REQUEST_RECORD_VIDEO, shadowOf(recorder).getResultCode(),
                shadowOf(recorder).getResultIntent());
        // The compressed output takes the recording's name with a _2 suffix.
        String compressed = recorder.videoFile.getPath().replace(".mp4", "_2.mp4");

        assertSame(Looper.getMainLooper().getThread(), publish(activity));

        MaterialDialog dialog = activity.progressDialog;
        // At the end the dialog shows the upload title and progress 100.
        assertEquals(activity.getString(R.string.upload), dialog.getTitleView().getText().toString());
        assertEquals(100, dialog.getCurrentProgress());
        JlListBean post = server.state.posts.get(server.state.posts.size() - 1);
        assertEquals("新音箱", post.jtitle);
        assertEquals("试听一下", post.jcontent);
        assertEquals(1, post.uid);
        // The upload stored under the post's video path holds exactly the bytes written.
        assertArrayEquals(data, server.state.uploads.get(post.jvideo.get(0).video));
        // The 1600 by 900 recording is posted as 1280 by 720, the same 16:9 shape.
        assertEquals(1280, post.jvideo.get(0).width);
        assertEquals(720, post.jvideo.get(0).height);
        // Both the recording and the compressed file are deleted after the upload, while
        // outputPath keeps the compressed name.
        assertFalse(recorder.videoFile.exists());
        assertEquals(compressed, activity.outputPath);
        assertFalse(new File(compressed).exists());
        assertFinishedWithTheFinishPage(activity);

        // the new post shows in the video tab with its cover
        JLListActivity list = Robolectric.buildActivity(JLListActivity.class,
                new Intent(activity, JLListActivity.class).putExtra("type", 2)).setup().get();
        // The video tab shows 2 posts, the fixture's and the new one; advancing the looper lets
        // the rows bind before row 0 is read.
        JllistFragment videos = list.fragments.get(0);
        await(() -> videos.posts.size() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        JLPingxi row = (JLPingxi) videos.listView.findViewHolderForAdapterPosition(0);
        assertEquals("新音箱", row.titleText.getText().toString());
        // The new post's picture entry reuses the video's cover image.
        assertEquals(post.jvideo.get(0).img, post.jpic.get(0).img);
    }

    @Test
    public void aVideoThatCannotBeCompressedClosesTheDialogAndSaysSo() throws Exception {
        PublishVideoActivity activity = open(null);
        ((EditText) activity.findViewById(R.id.pub_title)).setText("新音箱");
        // Deleting the file after handing over its path makes compression fail, so the dialog
        // closes, a toast shows, no request is sent and the page stays open.
        recorded(activity, 1600, 900).delete();

        activity.findViewById(R.id.pub_btn).performClick();
        MaterialDialog dialog = activity.progressDialog;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        await(() -> !dialog.isShowing());

        assertEquals("上传失败，请重试", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.server.getRequestCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void editingAPostFillsItAndUploadsWithoutCompressing() {
        // A copy of the server's second post, with the video and cover paths prefixed by
        // server.base so they are full URLs for the page to load.
        JlListBean post = new Gson().fromJson(new Gson().toJson(server.state.posts.get(1)), JlListBean.class);
        post.jvideo.get(0).video = server.base + post.jvideo.get(0).video;
        post.jvideo.get(0).img = server.base + post.jvideo.get(0).img;
        Activity host = Robolectric.buildActivity(ReleaseFinishActivity.class).setup().get();
        // start2 opens the page for a result with request code 400, and the page fills its fields
        // from the post.
        PublishVideoActivity.start2(host, post);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(400, started.requestCode);
        PublishVideoActivity activity = open(started.intent);

        assertEquals("落地箱试听", ((EditText) activity.findViewById(R.id.pub_title)).getText().toString());
        assertEquals("现场录的一段试听。", ((EditText) activity.findViewById(R.id.pub_content)).getText().toString());
        ImageView cover = activity.findViewById(R.id.video_img);
        Request load = (Request) cover.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        await(load::isComplete);

        ((EditText) activity.findViewById(R.id.pub_title)).setText("落地箱试听（新）");
        // Publishing an edit sends no new file: the server keeps the relative video path, nothing
        // is uploaded, and outputPath stays null because nothing was compressed.
        publish(activity);

        JlListBean saved = server.state.posts.get(1);
        assertEquals("落地箱试听（新）", saved.jtitle);
        assertEquals("/video/v2.mp4", saved.jvideo.get(0).video);
        assertTrue(server.state.uploads.isEmpty());
        assertNull(activity.outputPath);
        assertFinishedWithTheFinishPage(activity);
    }
}
