/*
 * Shows one message with its replies and lets the user add replies through a bottom popup input
 * panel. It opens either through start, which makes initData fetch the message and replies over
 * HTTP, or through startWithBean, which passes an already loaded MessageBean with type 1.
 * setupReplyAdapter builds the list when data first arrives and only refreshes it afterwards.
 * setReplyMode opens the panel with mode 1 and, when the panel reports mode 0, appends the typed
 * reply locally. Replies added this way are collected and returned, with the caller's list
 * position, as the activity result on back or close.
 */
package com.example.a9hifi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.a9hifi.BaseActivity;
import com.example.a9hifi.R;
import com.example.a9hifi.adapter.ReplayContentAdapter2;
import com.example.a9hifi.model.MessageBean;
import com.example.a9hifi.model.ReplayBean;
import com.example.a9hifi.model.User;
import com.example.a9hifi.view.MessageContent;
import com.google.gson.Gson;

import app.common.ToastUtils;
import app.core.UserManager;
import lib.shared.app.widget.CommentPopupWindow;
import app.common.ScreenUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class MessageDetailActivity extends BaseActivity {
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_STATE = "state";
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_MESSAGE_ID = "messageId";
    public String token;
    public int messageId;
    public MessageBean message;
    public LinearLayout contentLayout;
    public CommentPopupWindow commentPopup;
    public int replyMode;
    public MessageContent messageContent;
    /**
     * Index into replayList of the reply being answered; -1 until a reply row is clicked.
     */
    public int replyIndex = -1;
    public RecyclerView replayRecyclerView;
    public List<ReplayBean> replayList;
    public ReplayContentAdapter2 replayAdapter;
    public User currentUser;
    /**
     * Local copy of the reply being written, built when the panel opens and appended to the list
     * when the panel reports mode 0.
     */
    public ReplayBean pendingReply;
    /**
     * 0 means the message is loaded over the network; 1 means it came in the intent.
     */
    public int type = 0;
    /**
     * Sent as the state query parameter; initData stores the inverse of the state extra here.
     */
    public int state = 0;
    public int position;
    /**
     * True until setupReplyAdapter has created the adapter; after that it only refreshes it.
     */
    public boolean firstLoad = true;
    /**
     * Replies posted on this screen, returned to the caller as newData.
     */
    public List<ReplayBean> newReplies = new ArrayList<>();
    public ImageView closeView;
    public TextView titleView;
    /**
     * Text kept between panel openings; saved when the panel is dismissed and cleared after a
     * reply is added.
     */
    public String draft = "";

    /**
     * Compares the window's visible frame with the screen height on each layout pass to estimate
     * the keyboard height, and hands the result to onPositionChanged.
     */
    public class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            //判断窗口可见区域大小
            getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            //获取屏幕的高度
            int screenHeight = ScreenUtils.getScreenHeight();
            // Estimated keyboard height, e.g. a screen 2340 px high with a visible bottom at 1500
            // gives 2340 - 1500 + 1 = 841.
            //获得键盘高度
            int keyboardHeight = screenHeight - r.bottom + 1;

            onPositionChanged(keyboardHeight);
        }
    }

    private void onPositionChanged(int keyboardHeight) {

    }

    /**
     * Builds the request from messageId, state and token and fetches the message with its replies;
     * the callback parses the JSON with Gson.
     */
    private void loadReplies() {
        String url1 = "https://api.sample-app.example/apk/get_data.ashx?action=jlreplay&id=" + this.messageId + "&state=" + this.state + "&token=" + this.token;
        OkHttpUtils.get().url(url1).build().execute(new StringCallback() {
            @Override
            public void onResponse(String result, int id) {
                MessageBean newMessage = new Gson().fromJson(result, MessageBean.class);
                // On the first response the whole bean is stored; later responses clear and refill
                // the existing reply list in place, so replayList, which refers to message.replay,
                // stays in step with it.
                if (getMessage(MessageDetailActivity.this) == null) {
                    setMessage(MessageDetailActivity.this, newMessage);
                } else if (newMessage != null) {
                    getMessage(MessageDetailActivity.this).replay.clear();
                    getMessage(MessageDetailActivity.this).replay.addAll(newMessage.replay);
                }
                updateReplyList(MessageDetailActivity.this);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
            }
        });
    }

    /**
     * Static bridges like this one let the anonymous callbacks reach private members through an
     * explicit activity argument.
     */
    public static void updateReplyList(MessageDetailActivity activity) {
        activity.setupReplyAdapter();
    }

    /**
     * Does nothing until message is set. The first call shows the title, creates the adapter with
     * its reply-click handler and points replayList at message.replay; later calls only notify the
     * adapter.
     */
    private void setupReplyAdapter() {
        if (this.message != null) {
            if (this.firstLoad) {
                //初始化列表
                this.firstLoad = false;
                this.titleView.setText("主题：" + this.message.jl_title);

                this.replayAdapter = new ReplayContentAdapter2(this.message);
                this.replayAdapter.setListener(new ReplayContentAdapter2.OnReplyClickListener() {
                    @Override
                    public void onReplyClick(int position) {
                        //回复
                        replyIndex = position;
                        // requestReply opens the panel first, which aims the reply at the message
                        // author and sets the default hint; the lines after it override the
                        // target, the hint and pendingReply for the clicked reply, so this order
                        // must be kept.
                        requestReply(MessageDetailActivity.this);
                        getMessageContent(MessageDetailActivity.this).setReplyInfo(token, message.message_id, ((ReplayBean) getReplayList(MessageDetailActivity.this).get(replyIndex)).repaly_uid, "replaymessage");
                        ReplayBean replyBean = (ReplayBean) getReplayList(MessageDetailActivity.this).get(position);
                        getMessageContent(MessageDetailActivity.this).setHint("回复 " + replyBean.repaly_name + " : " + replyBean.replay_content);

                        // With no logged-in user no local reply is built here.
                        if (getCurrentUser(MessageDetailActivity.this) != null) {
                            pendingReply = new ReplayBean();
                            pendingReply.repaly_mark = "回复 " + replyBean.repaly_name;
                            pendingReply.repaly_name = getCurrentUser(MessageDetailActivity.this).uName;
                            pendingReply.repaly_uid = String.valueOf(getCurrentUser(MessageDetailActivity.this).uid);
                            pendingReply.replay_img = getCurrentUser(MessageDetailActivity.this).headerImg;
                            pendingReply.replay_date = "刚刚";
                            pendingReply.replay_state = 0;
                        }
                    }
                });
                replayRecyclerView.setAdapter(this.replayAdapter);
                replayList = message.replay;
            } else {
                this.replayAdapter.notifyDataSetChanged();
            }
        }
    }

    public static void requestReply(MessageDetailActivity activity) {
        activity.showReply();
    }

    private void showReply() {
        setReplyMode(1);
    }

    @Override
    public void initData() {
        super.initData();

        Intent intent = getIntent();
        // Only a missing extra falls back to the logged-in user's token; an empty string is kept
        // as it is.
        token = intent.getStringExtra(EXTRA_TOKEN);
        if (token == null) {
            token = UserManager.getInstance().getToken();
        }
        messageId = intent.getIntExtra(EXTRA_MESSAGE_ID, 0);
        state = intent.getIntExtra(EXTRA_STATE, 0);
        // The state extra is inverted: 0 becomes 1 and any other value becomes 0, so a missing
        // extra sends state=1 in the request.
        if (state == 0) {
            state = 1;
        } else {
            state = 0;
        }
        // -1 when absent; it is echoed back unchanged in the result.
        position = intent.getIntExtra(EXTRA_POSITION, -1);
        // closeView and titleView come from initViews, so that method must have run before this
        // one.
        this.closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is stored before finish so the caller receives the position and any
                // new replies.
                finishWithResult(MessageDetailActivity.this);
                finish();
            }
        });
        // Type 0, as sent by start, loads over the network; otherwise the bean from the intent is
        // shown at once. currentUser is read after this and is used only when a reply panel opens
        // or a reply row is clicked.
        this.type = intent.getIntExtra(EXTRA_TYPE, 0);
        if (this.type == 0) {
            loadReplies();
        } else {
            this.message = (MessageBean) intent.getSerializableExtra(EXTRA_DATA);
            setupReplyAdapter();
        }
        this.currentUser = UserManager.getInstance().getUser();
    }

    @Override
    public void initViews() {
        super.initViews();
        closeView = (ImageView) findViewById(R.id.close_view);
        titleView = (TextView) findViewById(R.id.jl_title);
        this.replayRecyclerView = (RecyclerView) findViewById(R.id.replay_content);
        this.replayRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.contentLayout = findViewById(R.id.message_content);
        // Tapping the message area opens the reply panel aimed at the message author.
        this.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestReply(MessageDetailActivity.this);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_jl_message_replay;
    }

    @Override
    public void onBackPressed() {
        // saveResult runs before super.onBackPressed so the result is set before the activity
        // finishes.
        saveResult();
        super.onBackPressed();
    }

    /**
     * Always reports RESULT_OK with the position; newData is added only when at least one reply
     * was posted here, so callers must handle its absence.
     */
    private void saveResult() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_POSITION, position);
        if (newReplies.size() > 0) {
            intent.putExtra("newData", (Serializable) newReplies);
        }
        setResult(Activity.RESULT_OK, intent);
    }

    public static void finishWithResult(MessageDetailActivity activity) {
        activity.saveResult();

    }

    public static void notifyPositionChanged(MessageDetailActivity activity, int position) {
        activity.onPositionChanged(position);
    }

    /**
     * The static getters and setters from here on give the anonymous listeners access to fields
     * through an explicit activity argument; each setter returns the value it stored.
     */
    public static MessageBean getMessage(MessageDetailActivity activity) {
        return activity.message;
    }

    public static MessageBean setMessage(MessageDetailActivity activity, MessageBean message) {
        activity.message = message;
        return message;
    }

    public static CommentPopupWindow getCommentPopup(MessageDetailActivity activity) {
        return activity.commentPopup;
    }

    public static List getReplayList(MessageDetailActivity activity) {
        return activity.replayList;
    }

    public static MessageContent getMessageContent(MessageDetailActivity activity) {
        return activity.messageContent;
    }

    public static TextView getTitleView(MessageDetailActivity activity) {
        return activity.titleView;
    }

    public static User getCurrentUser(MessageDetailActivity activity) {
        return activity.currentUser;
    }

    public static ReplayBean getPendingReply(MessageDetailActivity activity) {
        return activity.pendingReply;
    }

    public static int setReplyIndex(MessageDetailActivity activity, int replyIndex) {
        activity.replyIndex = replyIndex;
        return replyIndex;
    }

    public static int getReplyIndex(MessageDetailActivity activity) {
        return activity.replyIndex;
    }

    public static String getToken(MessageDetailActivity activity) {
        return activity.token;
    }

    public static void applyReplyMode(MessageDetailActivity activity, int replyMode) {
        activity.setReplyMode(replyMode);
    }

    public static String setDraft(MessageDetailActivity activity, String draft) {
        activity.draft = draft;
        return draft;
    }

    public static ReplayBean setPendingReply(MessageDetailActivity activity, ReplayBean pendingReply) {
        activity.pendingReply = pendingReply;
        return pendingReply;
    }

    /**
     * context must be an Activity because the intent is started for a result with request code
     * 100; a plain Context fails the cast.
     */
    public static void start(Context context, int messageId, String token, int state, int position) {
        Intent intent = new Intent(context, MessageDetailActivity.class);
        intent.putExtra(EXTRA_MESSAGE_ID, messageId);
        intent.putExtra(EXTRA_TOKEN, token);
        intent.putExtra(EXTRA_STATE, state);
        intent.putExtra(EXTRA_POSITION, position);
        ((Activity) context).startActivityForResult(intent, 100);
    }

    /**
     * Sets jl_title on the passed bean before serializing it, so the caller's object changes too.
     * It passes state 1, which initData turns into 0, and type 1 so that no network load happens;
     * the request code is 300.
     */
    public static void startWithBean(Context context, MessageBean message, int position, String token, String title) {
        Intent intent = new Intent(context, MessageDetailActivity.class);
        message.jl_title = title;
        intent.putExtra(EXTRA_MESSAGE_ID, message.message_id);
        intent.putExtra(EXTRA_TOKEN, token);
        intent.putExtra(EXTRA_STATE, 1);
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_TYPE, 1);
        intent.putExtra(EXTRA_DATA, message);
        ((Activity) context).startActivityForResult(intent, 300);

    }

    /**
     * Mode 1 opens the reply panel and mode 0 records the reply just sent; the panel reports mode
     * changes back through setPanelVisible.
     */
    private void setReplyMode(int replyMode) {
        this.replyMode = replyMode;
        if (replyMode == 1) {
            // The popup and its MessageContent are created once and reused; messageContent is
            // found in the popup by the tag set here and stays null until the first mode-1 call.
            if (commentPopup == null) {
                MessageContent contentView = new MessageContent(this);
                contentView.setTag("message");
                commentPopup = new CommentPopupWindow(this, contentView);
                commentPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                // Dismissing the panel saves the typed text as the draft for the next opening.
                commentPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        setDraft(MessageDetailActivity.this, getMessageContent(MessageDetailActivity.this).getText());
                    }
                });
                messageContent = commentPopup.getContentView().findViewWithTag("message");
                //设置提交事件
                MessageContent.MessageListener listener = new MessageContent.MessageListener() {
                    @Override
                    public void showMessage(String msg) {
                        ToastUtils.show(0, msg, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void setLoadingState(int replyResult, String replyContent) {
                        // 0 means the send finished: after 500 ms the loading view is hidden and
                        // the panel dismissed, which also saves the draft through the dismiss
                        // listener. Any other value shows loading with replyContent.
                        if (replyResult == 0) {
                            //完成
                            getTitleView(MessageDetailActivity.this).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    MessageDetailActivity.this.hideLoading();
                                    getCommentPopup(MessageDetailActivity.this).dismiss();
                                }
                            }, 500);
                        } else {
                            MessageDetailActivity.this.showLoading(replyContent);
                        }
                    }

                    @Override
                    public void setPanelVisible(int isVisible) {
                        applyReplyMode(MessageDetailActivity.this, isVisible);
                    }
                };
                messageContent.setMessageListener(listener);
            }

            // Aims the reply at the message author and, for a logged-in user, prepares
            // pendingReply with the user's name, id and avatar and a state of 0; its content is
            // filled only when mode 0 arrives.
            if (message != null && messageContent != null) {
                messageContent.setReplyInfo(token, message.message_id, message.member_id, "replaymessage");
                if (currentUser != null) {
                    pendingReply = new ReplayBean();
                    pendingReply.repaly_mark = "回复 " + message.member_name;
                    pendingReply.repaly_name = currentUser.uName;
                    pendingReply.repaly_uid = String.valueOf(currentUser.uid);
                    pendingReply.replay_img = currentUser.headerImg;
                    pendingReply.replay_date = "刚刚";
                    pendingReply.replay_state = 0;
                }
            }
        } else if (replyMode == 0) {
            // Appends pendingReply, with the text last sent, to both the shown list and
            // newReplies, so it appears at once and is returned as newData; the draft is then
            // cleared.
            if (pendingReply != null && messageContent != null) {
                pendingReply.replay_content = messageContent.getLastText();
                message.replay.add(pendingReply);
                newReplies.add(pendingReply);
                replayAdapter.notifyDataSetChanged();
            }
            draft = "";
        }
        // the hint needs the loaded message, which may still be pending
        if (messageContent != null && message != null) {
            // Restores the saved draft, which is empty right after a reply was added.
            messageContent.setText(draft);
            messageContent.requestFocus();
            messageContent.setHint("回复 " + message.member_name + "：" + message.content);
            commentPopup.showAtLocation(contentLayout, Gravity.BOTTOM, 0, 0);
            // Toggles the soft keyboard so it comes up together with the panel.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
