/*
 * Loads page 1 of posts for the type and uid in its arguments into a RecyclerView. An inline
 * adapter picks one of two row kinds for each post. refreshData replaces the whole list with the
 * server result on each response. When the screen resumes, it reads HitRecorder's records, which
 * are keyed by row position, and updates the hit count of matching posts, both in the list and in
 * any row currently on screen.
 */
package com.example.a9hifi.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.a9hifi.PhotoDetailActivity;
import com.example.a9hifi.R;
import com.example.a9hifi.common.JLAdvert;
import com.example.a9hifi.common.JLPingxi;
import com.example.a9hifi.model.JlListBean;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.common.ApiConfig;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import lib.shared.app.manager.HitRecorder;
import okhttp3.Call;

/**
 * 一种帖子（1 图片、2 视频、3 评测、4 问答）的第一页。带自己网页地址（jwebdata）的帖子是广告，用 JLAdvert 行；
 * 其它用 JLPingxi 行：评测打开它的评测网页，其余打开详情页，回来时显示详情页记下的新点击数
 */
public class JllistFragment extends BaseFragment {
    /**
     * Taken from the arguments. Type 3 skips the row click listener set in onCreateViewHolder, and
     * the value is also part of the request URL.
     */
    public int type;
    public int uid;
    public RecyclerView listView;
    /**
     * Shared by the adapter and the network callback. The adapter reads it live, so every change
     * must be followed by a notify call.
     */
    public List<JlListBean> posts = new ArrayList<>();

    /**
     * Gson target for the list response; only the result array is read.
     */
    public static class Page {
        public List<JlListBean> result;
    }

    /**
     * uid 0 lists everyone's posts.
     */
    public static JllistFragment newInstance(int type, int uid) {
        JllistFragment fragment = new JllistFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putInt("uid", uid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.lay_list;
    }

    @Override
    public void initView(View view) {
        // Arguments are read here because initView is the first hook BaseFragment calls. type and
        // uid must be set before loadData builds the URL.
        type = getArguments().getInt("type");
        uid = getArguments().getInt("uid");
        listView = view.findViewById(R.id.list_view);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public int getItemViewType(int position) {
                // View type 1 means a non-empty jwebdata; both null and "" give type 0.
                return TextUtils.isEmpty(posts.get(position).jwebdata) ? 0 : 1;
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                if (viewType == 1) {
                    return new JLAdvert(inflater.inflate(R.layout.layout_jl_advert, parent, false));
                }
                // When type is 3, no click listener is attached here.
                final JLPingxi holder = new JLPingxi(inflater.inflate(R.layout.layout_jl_pingxi, parent, false));
                if (type != 3) {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The holder's position and item fields are read at tap time, so they
                            // hold whatever JLPingxi.bind last stored for this view. The detail
                            // type comes from the post's jtype, not from the fragment's type.
                            PhotoDetailActivity.start(getActivity(), holder.position, holder.item, holder.item.jtype);
                        }
                    });
                }
                return holder;
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // Advert rows bind from the post alone. Other rows also get the adapter position,
                // the same index that HitRecorder records are keyed by.
                if (holder instanceof JLAdvert) {
                    ((JLAdvert) holder).bind(posts.get(position));
                } else {
                    ((JLPingxi) holder).bind(posts.get(position), position);
                }
            }

            @Override
            public int getItemCount() {
                return posts.size();
            }
        });
    }

    @Override
    public void loadData() {
        refreshData();
    }

    public void refreshData() {
        // Always requests page 1. For example, type 2 and uid 0 append
        // "jllist&type=2&page=1&uid=0" to DATA_ACTION_URL.
        OkHttpUtils.get().url(ApiConfig.DATA_ACTION_URL + "jllist&type=" + type + "&page=1&uid=" + uid)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        Page page = new Gson().fromJson(response, Page.class);
                        // Clearing before addAll makes a refresh replace the list rather than
                        // append to it, and notifyDataSetChanged then rebinds every row. A failed
                        // request leaves the current list as it is.
                        posts.clear();
                        posts.addAll(page.result);
                        listView.getAdapter().notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // 记录按位置存，另一个列表同一位置的记录 jid 不同
        for (Map.Entry<Integer, int[]> record : HitRecorder.getInstance().records.entrySet()) {
            int position = record.getKey();
            // Each record value is [jid, hit]. For example, record 3 → [57, 120] sets posts[3].hit
            // to 120 only if the list has more than 3 posts and posts[3].jid is 57.
            if (position < posts.size() && posts.get(position).jid == record.getValue()[0]) {
                posts.get(position).hit = record.getValue()[1];
                // This returns null for rows that are not laid out. Those rows get only the model
                // update, and any row found on screen is also refreshed directly through setHits.
                RecyclerView.ViewHolder holder = listView.findViewHolderForAdapterPosition(position);
                if (holder instanceof JLPingxi) {
                    ((JLPingxi) holder).setHits(record.getValue()[1]);
                }
            }
        }
    }
}
