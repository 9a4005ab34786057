/*
 * Checks the message screen. It is opened with token and type extras and puts a single fragment in
 * the content view. A user type with a token lists that user's messages, and tapping a message's
 * text opens its detail for a result, passing the message id and the token. A system type, or no
 * type at all, shows the system messages. Without a token or a saved user, a login screen is
 * started.
 */
package com.example.a9hifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.a9hifi.AppTest;
import com.example.a9hifi.LoginActivity;
import com.example.a9hifi.PhotoDetailActivityTest;
import com.example.a9hifi.R;
import com.example.a9hifi.fragment.MessageFragment;
import com.example.a9hifi.fragment.SystemMessageFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class MessageActivityTest extends AppTest {

    private MessageActivity open(String token, String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class)
                .putExtra("token", token).putExtra("type", type);
        return Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
    }

    @Test
    public void theUsersMessagesAreListedAndATapOpensTheMessage() throws Exception {
        // The token from the shared login helper goes into the intent and must reach the detail
        // screen unchanged.
        String token = PhotoDetailActivityTest.login(this, "老王").token;
        MessageActivity activity = open(token, "user");
        MessageFragment fragment = (MessageFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        await(() -> fragment.messages.size() == 2);

        RecyclerView.ViewHolder row = PhotoDetailActivityTest.row(fragment.listView, 1);
        TextView content = row.itemView.findViewById(R.id.message_text);
        assertEquals("这对箱子多少钱？", content.getText().toString());
        // The tap is on the text view inside the row, not on the row itself. Row 1 carries message
        // id 2.
        content.performClick();
        ShadowActivity.IntentForResult detail = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MessageDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(2, detail.intent.getIntExtra(MessageDetailActivity.EXTRA_MESSAGE_ID, 0));
        assertEquals(token, detail.intent.getStringExtra(MessageDetailActivity.EXTRA_TOKEN));
    }

    @Test
    public void withNoTokenAndNoUserItAsksForALogin() {
        MessageActivity activity = open(null, "system");
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof SystemMessageFragment);
        // The login start is looked up on the application's shadow, not the activity's.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void withNoTypeItShowsTheSystemMessages() {
        // Any non-null token will do here; the missing type alone decides which fragment is shown.
        MessageActivity activity = open("t", null);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof SystemMessageFragment);
    }
}
