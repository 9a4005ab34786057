/*
 * Lists messages for the token in its arguments. loadData requests action() from the user endpoint
 * and appends the parsed result to the list that MessageContentAdapter shows. Reply taps and
 * content taps both go through openMessage, which opens MessageDetailActivity. A subclass changes
 * the endpoint by overriding action() and the tap behaviour by overriding openMessage.
 */
package com.example.a9hifi.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.a9hifi.R;
import com.example.a9hifi.activity.MessageDetailActivity;
import com.example.a9hifi.adapter.MessageContentAdapter;
import com.example.a9hifi.model.MessageBean;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import app.common.ApiConfig;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import okhttp3.Call;

/**
 * 用户的消息：别人在他帖子下的留言；点一条打开它和它的回复
 */
public class MessageFragment extends BaseFragment {
    public String token;
    public RecyclerView listView;
    /**
     * Handed to MessageContentAdapter by reference, so adding to this list and notifying is how
     * rows appear.
     */
    public List<MessageBean> messages = new ArrayList<>();

    /**
     * Gson target for the response; only result is read.
     */
    public static class Messages {
        public List<MessageBean> result;
    }

    /**
     * The token goes in the arguments so it survives recreation; initView reads it back.
     */
    public static MessageFragment newInstance(String token) {
        MessageFragment fragment = new MessageFragment();
        Bundle args = new Bundle();
        args.putString("token", token);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.lay_list;
    }

    /**
     * The user.ashx action that lists the messages.
     */
    public String action() {
        return "mymessage";
    }

    public void openMessage(int position) {
        MessageBean message = messages.get(position);
        // message_id arrives as a string and is parsed here, so a non-numeric id throws
        // NumberFormatException. The token, the read state and the row position are passed along
        // as well.
        MessageDetailActivity.start(getActivity(), Integer.parseInt(message.message_id), token, message.message_state, position);
    }

    @Override
    public void initView(View view) {
        token = getArguments().getString("token");
        listView = view.findViewById(R.id.list_view);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        MessageContentAdapter adapter = new MessageContentAdapter(messages);
        // Both callbacks lead to the same method, so one override of openMessage covers both kinds
        // of tap.
        adapter.setListener(new MessageContentAdapter.MessageActionListener() {
            @Override
            public void onReplyClick(int pos) {
                openMessage(pos);
            }

            @Override
            public void onContentClick(int pos) {
                openMessage(pos);
            }
        });
        listView.setAdapter(adapter);
    }

    @Override
    public void loadData() {
        // For example, the request URL is USER_ACTION_URL followed by "mymessage&token=" and the
        // token.
        OkHttpUtils.get().url(ApiConfig.USER_ACTION_URL + action() + "&token=" + token)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        // Parsed results are appended to the existing list. An error leaves the
                        // list unchanged.
                        messages.addAll(new Gson().fromJson(response, Messages.class).result);
                        listView.getAdapter().notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }
                });
    }
}
