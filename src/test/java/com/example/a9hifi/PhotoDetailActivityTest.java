/*
 * Exercises the post detail page: picture and video posts, hit and favourite counts, comments,
 * replies, the shared video player and the share dialog. Its static helpers are shared with other
 * tests: login posts a form to the test server and saves the user, post fetches a post in the
 * shape a list receives, open starts the page the way a list row does, and row lays a RecyclerView
 * out so its view holders exist. Each test logs in when it needs to, opens the page, awaits the
 * asynchronous loads, acts, and then compares the screen with server.state. The @After hook
 * releases the player holder that video pages register under PhotoDetailActivity.VIDEO_TYPE.
 */
package com.example.a9hifi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.a9hifi.activity.PhotoViewActivity;
import com.example.a9hifi.adapter.MessageContentAdapter;
import com.example.a9hifi.exoplayer.FullPlayActivity;
import com.example.a9hifi.model.JlListBean;
import com.example.a9hifi.model.MessageBean;
import com.example.a9hifi.model.MessageData;
import com.example.a9hifi.model.User;
import com.example.a9hifi.view.FullScreenPlayerView;
import com.example.a9hifi.view.MessageContent;
import com.example.a9hifi.view.VideoPlayView;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;

import app.core.UserManager;
import common.lib.app.player.PlayerHolder;
import common.lib.app.player.PlayerManager;
import com.zhy.http.okhttp.OkHttpUtils;
import lib.shared.app.manager.HitRecorder;
import okhttp3.FormBody;
import okhttp3.Request;

public class PhotoDetailActivityTest extends AppTest {

    @After
    public void releasePlayer() {
        PlayerManager.release(PhotoDetailActivity.VIDEO_TYPE);
    }

    /** Logs in at the server as a member of that name, as the login page does. */
    public static User login(AppTest test, String name) throws IOException {
        // The request runs synchronously on the test thread, posting the name with a fixed
        // password; the JSON answer becomes the User that is saved, so later screens find a
        // logged-in member in UserManager.
        String body = OkHttpUtils.client.newCall(new Request.Builder().url(test.server.base + "/login.ashx")
                .post(new FormBody.Builder().add("name", name).add("password", "pw").build()).build())
                .execute().body().string();
        User user = new Gson().fromJson(body, User.class);
        UserManager.getInstance().saveUser(user);
        return user;
    }

    /** The post as the server hands it to a list. */
    public static JlListBean post(AppTest test, int jid) throws IOException {
        // The jlcontent action returns a MessageData whose result.jlList holds the post; only its
        // first entry is used.
        String body = OkHttpUtils.client.newCall(new Request.Builder()
                .url(test.server.base + "/apk/get_data.ashx?action=jlcontent&hit=0&id=" + jid).build())
                .execute().body().string();
        return new Gson().fromJson(body, MessageData.class).result.jlList.get(0);
    }

    /** Opens the post's page from a list row, as the list does. */
    public static ActivityController<PhotoDetailActivity> open(AppTest test, int jid, int position, int type) throws IOException {
        // The LoginActivity serves only as the launching activity for start(); its own content
        // plays no part.
        Activity list = Robolectric.buildActivity(LoginActivity.class).setup().get();
        PhotoDetailActivity.start(list, position, post(test, jid), type);
        // start() launches for a result, so the intent is read from the list of screens started
        // for a result and reused to build the page, which then sees exactly the extras start
        // packed.
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(400, started.requestCode);
        return Robolectric.buildActivity(PhotoDetailActivity.class, started.intent).setup();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // The forced measure and a tall 1080 by 4000 layout make the RecyclerView bind rows down
        // to the asked position; a row that was never laid out gives a null holder.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position);
    }

    private MessageContent input() {
        // The comment input opens in a popup window, so its view is reached through the
        // application's latest popup rather than through the activity's view tree.
        return (MessageContent) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void aPicturePostShowsItsPicturesContentAndCommentsAndCountsTheHit() throws Exception {
        // Position 3 is the list row the page was opened from, and the hit record below is keyed
        // by it.
        PhotoDetailActivity activity = open(this, 1, 3, 1).get();
        RecyclerView messages = activity.findViewById(R.id.message_content_list);
        await(() -> text(activity, R.id.jl_content).length() > 0 && messages.getAdapter() != null);

        assertEquals("胆机与书架箱的搭配", text(activity, R.id.jl_title));
        assertEquals("一台小胆机配一对书架箱，中频温暖。", text(activity, R.id.jl_content));
        // Opening the page counts a hit: the server's count becomes 121, and HitRecorder stores,
        // under position 3, an array holding the post id 1 and that new count.
        assertEquals("121", text(activity, R.id.jl_hits));
        assertEquals(121, server.state.posts.get(0).hit);
        assertArrayEquals(new int[]{1, 121}, HitRecorder.getInstance().records.get(3));
        assertEquals("2", text(activity, R.id.plSum));
        assertEquals("这对箱子多少钱？", ((TextView) row(messages, 0).itemView.findViewById(R.id.message_text)).getText().toString());
        assertEquals("查看 1 条回复", ((TextView) row(messages, 1).itemView.findViewById(R.id.replays)).getText().toString());

        RecyclerView photos = activity.findViewById(R.id.photo_list);
        assertEquals(2, photos.getAdapter().getItemCount());
        // Tapping photo row 1 opens the viewer at index 1.
        row(photos, 1).itemView.performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("position", -1));
    }

    @Test
    public void favouringNeedsALoginThenTurnsOnAndOffAtTheServerWithTheCount() throws Exception {
        PhotoDetailActivity activity = open(this, 1, 0, 1).get();
        // Both counts are awaited so later changes are measured from loaded values: 1 favourite
        // and 2 comments.
        await(() -> text(activity, R.id.scSum).equals("1") && text(activity, R.id.plSum).equals("2"));
        // With nobody logged in, the tap starts LoginActivity for a result with code 200 instead
        // of favouring.
        activity.findViewById(R.id.sc_ly).performClick();
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(200, login.requestCode);

        User user = login(this, "阿声");
        ((TextView) activity.findViewById(R.id.plSum)).setText("");
        // Delivering RESULT_OK for the login request makes the page load its data again with the
        // saved user.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        await(() -> text(activity, R.id.plSum).equals("2"));
        ImageView image = activity.findViewById(R.id.sc_img);

        // Each tap toggles the favourite at the server: the count goes from 1 to 2 and back to 1,
        // the post id enters and leaves the member's entry in postFavourites, and the icon
        // switches drawable.
        activity.findViewById(R.id.sc_ly).performClick();
        await(() -> text(activity, R.id.scSum).equals("2"));
        assertTrue(server.state.postFavourites.get(user.uid).contains(1));
        assertEquals(R.drawable.user_66_shoucang_2, shadowOf(image.getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.sc_ly).performClick();
        await(() -> text(activity, R.id.scSum).equals("1"));
        assertFalse(server.state.postFavourites.get(user.uid).contains(1));
        assertEquals(R.drawable.user_66_shoucang, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aCommentPostedThroughMessageContentAppearsAtTheTopUnderReview() throws Exception {
        login(this, "小李");
        PhotoDetailActivity activity = open(this, 1, 0, 1).get();
        RecyclerView messages = activity.findViewById(R.id.message_content_list);
        await(() -> messages.getAdapter() != null);

        // Tapping the comment area opens the popup input for a new comment on the post.
        activity.findViewById(R.id.message_content).performClick();
        input().contentInput.setText("声音很甜");
        input().submitButton.performClick();
        // The 2 fixture comments plus the new one give 3 rows.
        await(() -> messages.getAdapter().getItemCount() == 3);

        MessageBean stored = server.state.messages.get(3);
        assertEquals("声音很甜", stored.content);
        assertEquals("3", stored.member_id);
        assertEquals(0, stored.message_state);
        // The new comment is put at index 0, the top of the list, with the id the server gave it,
        // and it is stored with message_state 0.
        MessageBean top = ((MessageContentAdapter) messages.getAdapter()).messages.get(0);
        assertEquals(stored.message_id, top.message_id);
        String shown = ((TextView) row(messages, 0).itemView.findViewById(R.id.message_text)).getText().toString();
        assertEquals("声音很甜" + activity.getString(R.string.shenhe2), shown);
    }

    @Test
    public void aReplyIsAddedToItsMessage() throws Exception {
        login(this, "阿声");
        PhotoDetailActivity activity = open(this, 1, 0, 1).get();
        RecyclerView messages = activity.findViewById(R.id.message_content_list);
        await(() -> messages.getAdapter() != null);

        // Tapping a comment's text opens the same popup aimed at that comment, so the submit
        // becomes a reply.
        row(messages, 0).itemView.findViewById(R.id.message_text).performClick();
        input().contentInput.setText("两千左右");
        input().submitButton.performClick();
        // Row 0 shows the server's second message, so the reply lands on messages.get(1); this is
        // the server's live object, whose reply list the checks read after the await.
        MessageBean asked = server.state.messages.get(1);
        await(() -> ((MessageContentAdapter) messages.getAdapter()).messages.get(0).replay.size() == 1);

        assertEquals(1, asked.replay.size());
        assertEquals("两千左右", asked.replay.get(0).replay_content);
        // The mark names the author of the message being answered.
        assertEquals("回复 小李", asked.replay.get(0).repaly_mark);
        assertEquals("两千左右", ((MessageContentAdapter) messages.getAdapter()).messages.get(0).replay.get(0).replay_content);
        assertEquals("查看 1 条回复", ((TextView) row(messages, 0).itemView.findViewById(R.id.replays)).getText().toString());
    }

    @Test
    public void aVideoPostPlaysInlineAndFullScreenGoesOnWithTheSamePlayer() throws Exception {
        // The controller is kept so the test can drive the page's pause, resume and destroy by
        // hand.
        ActivityController<PhotoDetailActivity> page = open(this, 2, 0, 2);
        VideoPlayView view = page.get().findViewById(R.id.play_view);
        // The page registers one PlayerHolder under VIDEO_TYPE: its player is bound to the inline
        // view, its control view sits inside it, and playback starts at once.
        PlayerHolder holder = PlayerManager.getHolder(PhotoDetailActivity.VIDEO_TYPE);
        assertEquals(server.base + "/video/v2.mp4", holder.playUrl);
        assertSame(holder.exoPlayer, view.videoView.getPlayer());
        assertSame(view, holder.controlView.getParent());
        assertTrue(holder.exoPlayer.getPlayWhenReady());

        // Full screen receives the same URL and the video's size, 1280 by 720.
        view.fullPlayButton.performClick();
        Intent full = shadowOf(page.get()).getNextStartedActivity();
        assertEquals(FullPlayActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(holder.playUrl, full.getStringExtra("url"));
        assertEquals(1280, full.getIntExtra("width", 0));
        assertEquals(720, full.getIntExtra("height", 0));

        // Pausing the page stops playback; the full-screen page then takes the same player, moves
        // the control view into its own view and plays again.
        page.pause();
        assertFalse(holder.exoPlayer.getPlayWhenReady());
        ActivityController<FullPlayActivity> fullPage = Robolectric.buildActivity(FullPlayActivity.class, full).setup();
        FullScreenPlayerView fullView = fullPage.get().playerView;
        assertSame(holder.exoPlayer, fullView.playerView.getPlayer());
        assertSame(fullView, holder.controlView.getParent());
        assertTrue(holder.exoPlayer.getPlayWhenReady());

        // After the full-screen page closes and pauses, resuming the post page moves the control
        // view back and plays again, so one player is handed between the two pages.
        fullView.closeButton.performClick();
        assertTrue(fullPage.get().isFinishing());
        fullPage.pause();
        page.resume();
        assertSame(view, holder.controlView.getParent());
        assertTrue(holder.exoPlayer.getPlayWhenReady());
        // Destroying the page removes its holder from PlayerManager.holders.
        page.pause().stop().destroy();
        assertFalse(PlayerManager.holders.containsKey(PhotoDetailActivity.VIDEO_TYPE));
    }

    @Test
    public void shareOpensTheWeChatDialogOnceTheCoverIsFetchedAndASendClosesIt() throws Exception {
        PhotoDetailActivity activity = open(this, 1, 0, 1).get();
        // The content must be loaded before the share tap, so the page has a post to share; the
        // cover is then fetched asynchronously, hence the await for the dialog.
        await(() -> text(activity, R.id.jl_content).length() > 0);
        activity.findViewById(R.id.share).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.findViewById(R.id.share_timeline).isShown());
        // Choosing a share target closes the dialog.
        share.findViewById(R.id.share_session).performClick();
        assertFalse(share.isShowing());
    }

    @Test
    public void aPageLeftBeforeTheCoverIsFetchedShowsNoShareDialog() throws Exception {
        ActivityController<PhotoDetailActivity> page = open(this, 1, 0, 1);
        await(() -> text(page.get(), R.id.jl_content).length() > 0);
        // With this executor, AsyncTask background work runs inline on the calling thread, while
        // the result step is still posted to the main looper; the page is destroyed before the
        // looper idles, so that queued result arrives after destroy and must show no dialog.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        page.get().findViewById(R.id.share).performClick();
        page.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }
}
