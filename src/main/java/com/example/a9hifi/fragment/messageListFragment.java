/*
 * Shows the replies to one message (one "floor") in a full-height bottom sheet and lets the user
 * post a reply, either to the message author or to the author of a tapped reply. newInstance
 * supplies the message, its zero-based floor position and jid; onCreateView reads them, binds the
 * reply list to an adapter and wires the input box. Posting sends a form to the server, shows a
 * loading dialog until the answer, and when the answer text contains 成功 it clears the input and
 * hides the keyboard. A global-layout listener keeps the input row above the soft keyboard by
 * setting its bottom margin. The host activity must implement FragmentInteraction, or attaching
 * throws.
 */
package com.example.a9hifi.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.a9hifi.R;
import com.example.a9hifi.adapter.ReplayContentAdapter2;
import com.example.a9hifi.dialog.LoadingDialog;
import com.example.a9hifi.model.MessageBean;
import com.example.a9hifi.model.MessageData;
import com.example.a9hifi.model.ReplayBean;
import com.example.a9hifi.model.User;
import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;

import app.core.UserManager;
import app.common.ScreenUtils;
import app.common.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

public class messageListFragment extends BaseFullBottomSheetFragment {
    private MessageBean message;
    /**
     * The same list object as message.replay; fetchReplies refills it in place, so message.replay
     * keeps pointing at the current replies.
     */
    private List<ReplayBean> replies;
    /**
     * Sent as "hit" by fetchReplies, and set to 0 after a successful post.
     */
    private int page = 1;
    private static final String ARG_DATA = "data";
    private static final String ARG_POSITION = "position";
    private static final String ARG_JID = "jid";
    /**
     * Zero-based index of this message in the server's messageList; the title shows it plus one,
     * so 2 shows "3楼的回复".
     */
    private int floorPosition;
    private int jid;
    private ImageView closeButton;
    private LinearLayout inputLayout;
    private EditText replyInput;
    private TextView floorText;
    private RecyclerView replyList;
    private FragmentInteraction listener;
    /**
     * 1 after the keyboard is shown, 0 after it is hidden; it is only written.
     */
    private int keyboardState;
    private MaterialButton submitButton;
    /**
     * -1 means the reply goes to the message author; any other value is the index in replies of
     * the reply being answered. It is reset to -1 after a successful post.
     */
    private int replyToPosition = -1;
    private ReplayContentAdapter2 replyAdapter;
    private String userId;
    private LoadingDialog loadingDialog;

    public interface FragmentInteraction {
        /**
         * Receives the full refreshed MessageData so the host can update its own copy.
         */
        void onMessageLoaded(MessageData data);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Attaching to a host without this interface fails at once instead of later, when listener
        // would be used.
        if (context instanceof FragmentInteraction) {
            listener = (FragmentInteraction) context;
        } else {
            throw new IllegalArgumentException("activity must implements FragmentInteraction");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_jl_message_replay, container, false);
        closeButton = (ImageView) view.findViewById(R.id.close_iv);
        floorText = (TextView) view.findViewById(R.id.jl_title);
        replyList = (RecyclerView) view.findViewById(R.id.replay_content);
        replyList.setLayoutManager(new LinearLayoutManager(getActivity()));
        Bundle bundle = getArguments();
        // The message must be present: replies, the adapter and the input hint all read it right
        // away.
        message = (MessageBean) bundle.getSerializable(ARG_DATA);
        floorPosition = bundle.getInt(ARG_POSITION);
        jid = bundle.getInt(ARG_JID);
        replies = message.replay;
        // onCreateView runs only while the fragment is added, so the isAdded guard inside
        // setupAdapter passes here.
        setupAdapter();
        floorText.setText(floorPosition + 1 + "楼的回复");
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSheet();
            }
        });
        inputLayout = (LinearLayout) view.findViewById(R.id.message_content_layout);
        inputLayout.setVisibility(View.VISIBLE);
        replyInput = (EditText) view.findViewById(R.id.message_content2);
        replyInput.setHint("回复:" + message.member_name);
        // The listener fires on every layout pass, including each time the keyboard opens or
        // closes.
        replyInput.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener());
        replyInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus, for example by tapping elsewhere, also hides the keyboard.
                if (!hasFocus) {
                    updateKeyboard(0);
                }
            }
        });

        // userId stays null when no user is logged in.
        User user = UserManager.getInstance().getUser();
        if (user != null) {
            userId = String.valueOf(user.uid);
        }
        submitButton = (MaterialButton) view.findViewById(R.id.pub_ok_btn);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String rContent = replyInput.getText().toString();
                // Only fully empty text is rejected; whitespace-only text is posted.
                if (TextUtils.isEmpty(rContent)) {
                    Toast.makeText(getActivity(), "内容不能为空", Toast.LENGTH_LONG).show();
                    return;
                }

                showLoadingDialog("正在发布");

                PostFormBuilder builder = OkHttpUtils.post().url("https://api.sonora.example/message.ashx");
                //提交数据到服务器
                if (replyToPosition == -1) {
                    builder.addParams("action", "replay")
                            .addParams("message_id", message.message_id)
                            .addParams("replay_user_id", messageListFragment.this.userId)
                            .addParams("message_user_id", message.member_id)
                            .addParams("replay_content", rContent);
                } else {
                    if (message != null) {
                        builder.addParams("action", "replay")
                                .addParams("message_id", message.message_id)
                                .addParams("replay_user_id", messageListFragment.this.userId)
                                .addParams("message_user_id", replies.get(replyToPosition).repaly_uid)
                                .addParams("replay_content", rContent);
                    }
                }
                builder.build().execute(
                        new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                hideLoading();
                                ToastUtils.showToast("保存出错");
                            }

                            @Override
                            public void onResponse(String input, int id) {
                                // The loading dialog is hidden before the isAdded check, so it
                                // closes even when the sheet is already gone.
                                hideLoading();
                                if (!isAdded()) return; // the sheet was closed before the answer came
                                ToastUtils.setGravity(Gravity.CENTER, 0, 0);
                                // Success is detected by a substring in the raw response; any
                                // other response text is shown as the toast itself.
                                if (input.indexOf("成功") != -1) {
                                    replyToPosition = -1;
                                    page = 0;
                                    ToastUtils.showToast(getString(R.string.shenhe));
                                    updateKeyboard(0);
                                    replyInput.setText("");
                                } else
                                    ToastUtils.showToast(input);
                            }
                        }
                );


            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (listener != null) {
            listener = null;
        }
    }

    private void showInputKeyboard() {
        updateKeyboard(1);
    }

    // 1 shows the soft keyboard, any other state hides it
    private void updateKeyboard(int state) {
        keyboardState = state;
        if (state == 1) {
            InputMethodManager imm = (InputMethodManager) getActivity().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                replyInput.requestFocus();
                imm.showSoftInput(replyInput, 0);
            }
        } else {
            replyInput.clearFocus();
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(replyInput.getWindowToken(), 0);
            }
        }

    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    private void showLoadingDialog(String message) {
        // The dialog is created once, so the message given on later calls is ignored and the first
        // one stays.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.setMessage(message);
        }
        loadingDialog.show();
    }

    /**
     * While the keyboard is open the visible frame's bottom moves up, and screen height minus that
     * bottom, plus one, is used as the margin. For a screen height of 2000 and a bottom of 1200 it
     * gives 801; with the keyboard closed and a bottom of 2000 it gives 1.
     */
    private class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            int mViewHeight = ScreenUtils.getScreenHeight() - r.bottom + 1;
            messageListFragment.this.setInputBottomMargin(mViewHeight);
        }
    }

    private void setInputBottomMargin(int margin) {
        // Zero or negative values are ignored, for example when the frame's bottom exceeds the
        // reported screen height.
        if (margin > 0) {
            RelativeLayout.LayoutParams lp;
            lp = (RelativeLayout.LayoutParams) inputLayout.getLayoutParams();
            if (lp.bottomMargin == margin) return; // unchanged: setting it again would lay out again, endlessly
            // Aligning to the parent's bottom makes the bottom margin lift the row off the bottom
            // edge by the keyboard height.
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.bottomMargin = margin;
            inputLayout.setLayoutParams(lp);
        }
    }


    /**
     * The Bundle keys here must match those read in onCreateView.
     */
    public static messageListFragment newInstance(MessageBean data, int position, int jid) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_DATA, data);
        args.putInt(ARG_POSITION, position);
        args.putInt(ARG_JID, jid);
        messageListFragment fragment = new messageListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void hideLoading() {
        dismissLoadingDialog();
    }

    private void fetchReplies() {
        String url = "&id=" + jid + "&uid=" + userId + "&hit=" + page;
        OkHttpUtils.get().url(url)
                .build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                hideLoading();
            }

            @Override
            public void onResponse(String response, int id) {

                // The response is parsed only if it contains "result", and the list is left
                // untouched when the parsed result is null.
                if (response.indexOf("result") != -1) {
                    Gson gson = new Gson();
                    MessageData result = gson.fromJson(response, MessageData.class);

                    if (result.result != null) {
                        replies.clear();
                        // Takes the replies of the entry at floorPosition in the fresh list, so
                        // the server must return messages in the same order as when the sheet was
                        // opened.
                        replies.addAll(result.result.messageList.get(floorPosition).replay);
                        replyAdapter.notifyDataSetChanged();
                        listener.onMessageLoaded(result);
                    }
                }
                // The loading dialog is hidden on every response path, whether or not anything was
                // parsed.
                hideLoading();
            }
        });
    }

    private void setupAdapter() {
        // Without an attached fragment there is no view to bind, so no adapter is created.
        if (!isAdded()) {
            return;
        }
        replyAdapter = new ReplayContentAdapter2(message);
        replyAdapter.setListener(new ReplayContentAdapter2.OnReplyClickListener() {
            @Override
            public void onReplyClick(int position) {
                // Tapping a reply makes it the target of the next post and changes the hint to
                // that author's name before opening the keyboard.
                replyToPosition = position;
                replyInput.setHint("回复:" + replies.get(position).repaly_name);
                showInputKeyboard();
            }
        });
        replyList.setAdapter(replyAdapter);
    }


}
