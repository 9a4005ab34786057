/*
 * Drives the message detail page, the replies bottom sheet and the comment board against the test
 * server from AppTest, checking both what the screen shows and what landed in server.state. Each
 * test logs in through PhotoDetailActivityTest.login, opens a screen, waits with await for the
 * asynchronous HTTP answers, and then compares the stored message and reply lists. The @After hook
 * releases the player holder under PhotoDetailActivity.VIDEO_TYPE, because showSheet opens the
 * post page and no holder registered there should survive into the next test.
 */
package com.example.a9hifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.example.a9hifi.activity.MessageDetailActivity;
import com.example.a9hifi.fragment.messageListFragment;
import com.example.a9hifi.model.MessageAction;
import com.example.a9hifi.model.MessageBean;
import com.example.a9hifi.model.ReplayBean;
import com.example.a9hifi.model.User;
import com.example.a9hifi.view.MessageBoard;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import common.lib.app.player.PlayerManager;

public class MessageRepliesTest extends AppTest {

    @After
    public void releasePlayer() {
        PlayerManager.release(PhotoDetailActivity.VIDEO_TYPE);
    }

    @Test
    public void theMessagePageLoadsByIdTakesAReplyAndHandsTheNewRepliesBack() throws Exception {
        // The login returns the user, whose token goes into the intent, and also saves it in
        // UserManager, so the page finds a logged-in member.
        User me = PhotoDetailActivityTest.login(this, "小李");
        // messageId picks the message to load, token goes with the reply, and position is expected
        // back unchanged in the result intent (4 below).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageDetailActivity.class)
                .putExtra("messageId", 1).putExtra("token", me.token).putExtra("position", 4);
        MessageDetailActivity activity = Robolectric.buildActivity(MessageDetailActivity.class, intent).setup().get();
        // replayAdapter is only set once the message has loaded. Its row count runs one above the
        // stored replies: message 1 stores one reply and shows 2 rows, and after the post it
        // stores 2 and shows 3, with the new row at position 2.
        await(() -> activity.replayAdapter != null);
        assertEquals("主题：胆机与书架箱的搭配", activity.titleView.getText().toString());
        assertEquals(2, activity.replayAdapter.getItemCount());

        // Tapping the content area opens the reply input aimed at the message's author, which is
        // why the stored reply carries a repaly_mark naming that author.
        activity.contentLayout.performClick();
        activity.messageContent.contentInput.setText("同问");
        activity.messageContent.submitButton.performClick();
        // newReplies only holds replies made on this page, so a size of 1 means the server
        // answered and the page took the reply in.
        await(() -> activity.newReplies.size() == 1);
        List<ReplayBean> stored = server.state.messages.get(0).replay;
        assertEquals(2, stored.size());
        assertEquals("同问", stored.get(1).replay_content);
        assertEquals("回复 阿声", stored.get(1).repaly_mark);
        assertEquals(3, activity.replayAdapter.getItemCount());
        View newRow = PhotoDetailActivityTest.row(activity.replayRecyclerView, 2).itemView;
        assertEquals("小李：回复 阿声", ((TextView) newRow.findViewById(R.id.message_user_name)).getText().toString());
        // The page appends the shenhe2 string after a new reply's text.
        assertEquals("同问" + activity.getString(R.string.shenhe2), ((TextView) newRow.findViewById(R.id.message_text)).getText().toString());

        // Back press sets the result: RESULT_OK, the original position, and in newData only the
        // reply made here, not the one the message already had.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(4, result.getIntExtra("position", -1));
        List<ReplayBean> newData = (List<ReplayBean>) result.getSerializableExtra("newData");
        assertEquals(1, newData.size());
        assertEquals("同问", newData.get(0).replay_content);
        assertEquals("小李", newData.get(0).repaly_name);
    }

    /** Shows the replies sheet of the post's second message on the post's page. */
    private messageListFragment showSheet() throws Exception {
        // The reply posted below is stored under this member, whose server uid is the "1" checked
        // later.
        PhotoDetailActivityTest.login(this, "阿声");
        PhotoDetailActivity host = PhotoDetailActivityTest.open(this, 1, 0, 1).get();
        // The Gson round trip hands the sheet its own copy of the server's message, so later
        // checks on server.state read what the server saved and not an object the sheet changed.
        MessageBean message = new Gson().fromJson(new Gson().toJson(server.state.messages.get(1)), MessageBean.class);
        messageListFragment sheet = messageListFragment.newInstance(message, 1, 1);
        sheet.show(host.getSupportFragmentManager(), "replies");
        // Waiting until resumed makes sure the sheet's view exists before getView() is called.
        await(sheet::isResumed);
        return sheet;
    }

    @Test
    public void theRepliesSheetRefusesAnEmptyReplyAndPostsAGoodOne() throws Exception {
        messageListFragment sheet = showSheet();
        View root = sheet.getView();
        assertEquals("2楼的回复", ((TextView) root.findViewById(R.id.jl_title)).getText().toString());

        // An empty input is refused before any request: a toast shows and the server's reply list
        // stays empty.
        root.findViewById(R.id.pub_ok_btn).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(server.state.messages.get(1).replay.isEmpty());

        EditText input = root.findViewById(R.id.message_content2);
        input.setText("两千左右");
        root.findViewById(R.id.pub_ok_btn).performClick();
        // The sheet clears the input when the post succeeds, so an empty field marks the end of
        // the round trip before the toast and the stored reply are checked.
        await(() -> input.length() == 0);
        assertEquals(sheet.getString(R.string.shenhe), ShadowToast.getTextOfLatestToast());
        ReplayBean stored = server.state.messages.get(1).replay.get(0);
        assertEquals("两千左右", stored.replay_content);
        assertEquals("1", stored.repaly_uid);

        root.findViewById(R.id.close_iv).performClick();
        await(() -> !sheet.isAdded());
    }

    @Test
    public void theRepliesSheetClosedBeforeTheAnswerTakesTheAnswerQuietly() throws Exception {
        // The loading dialog is taken right after submit, so the checks below refer to this post's
        // dialog.
        messageListFragment sheet = showSheet();
        FragmentManager host = sheet.getParentFragmentManager();
        View root = sheet.getView();
        ((EditText) root.findViewById(R.id.message_content2)).setText("两千左右");
        root.findViewById(R.id.pub_ok_btn).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        root.findViewById(R.id.close_iv).performClick();
        // Running the pending dismiss now detaches the sheet before the server's answer can
        // arrive.
        host.executePendingTransactions();
        assertFalse(sheet.isAdded());
        // The dialog closing shows the late answer was handled with the sheet already gone, and
        // the server still stored the reply.
        await(() -> !loading.isShowing());
        assertEquals("两千左右", server.state.messages.get(1).replay.get(0).replay_content);
    }

    @Test
    public void theMessageBoardPostsACommentAndClosesItsLoadingDialog() {
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A LoginActivity serves only as the context the board is built in.
        MessageBoard board = new MessageBoard(activity, null);
        MessageAction action = new MessageAction();
        // jid and uid come back on the stored message as jl_id and member_id.
        action.action = "add";
        action.jid = "5";
        action.uid = "2";
        board.setData(action);
        // A one-element array lets the callback lambda flip the flag; setOk's callback firing is
        // the signal that the post finished.
        boolean[] confirmed = {false};
        board.setOk(() -> confirmed[0] = true);

        board.contentInput.setText("很整洁");
        board.submitButton.performClick();
        // The loading dialog shows synchronously on submit, before any answer.
        assertTrue(board.loadingDialog.isShowing());
        await(() -> confirmed[0]);
        assertFalse(board.loadingDialog.isShowing());
        // Index 3 is the slot a new message takes after the fixture messages.
        MessageBean stored = server.state.messages.get(3);
        assertEquals("很整洁", stored.content);
        assertEquals("5", stored.jl_id);
        assertEquals("2", stored.member_id);
    }
}
