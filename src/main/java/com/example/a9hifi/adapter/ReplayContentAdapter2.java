/*
 * Shows one MessageBean as a thread, with the message itself as a header row at position 0 and
 * then one row for each entry of its replay list. getItemViewType picks the header or reply type
 * by position, onCreateViewHolder inflates the matching layout, and onBindViewHolder binds either
 * the message fields or the reply at position minus one. Only reply rows report taps, through
 * OnReplyClickListener, using the reply's index in the replay list. getItemCount calls
 * message.replay.size(), so replay must not be null, and any change to it needs an adapter
 * notification.
 */
package com.example.a9hifi.adapter;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.a9hifi.R;
import com.example.a9hifi.model.MessageBean;
import com.example.a9hifi.model.ReplayBean;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import app.core.AppContext;

public class ReplayContentAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type ids; the two values only need to differ from each other.
     */
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_REPLY = 2;

    public MessageBean message;
    public OnReplyClickListener listener;

    public ReplayContentAdapter2(MessageBean message) {
        this.message = message;
    }

    public void setListener(OnReplyClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // There is exactly one header, at position 0; every later position is a reply.
        return (position == 0) ? TYPE_HEADER : TYPE_REPLY;
    }

    @Override
    public int getItemCount() {
        // One header plus one row for each reply, so 4 replies give 5 rows, and a message with no
        // replies still shows its header.
        return 1 + message.replay.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            View view = inflater.inflate(R.layout.layout_replay_header, parent, false);
            return new HeaderViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.layout_jl_message_content2, parent, false);
            return new ReplyViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class rather than on the view type; both come from
        // getItemViewType, so they always agree.
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            headerHolder.bind(message.member_name, message.content, message.addTime, message.headImg);

        } else if (holder instanceof ReplyViewHolder) {
            // Position 0 is the header, so replies are shifted by one
            ReplyViewHolder replyHolder = (ReplyViewHolder) holder;
            // For example, position 3 binds replay.get(2).
            replyHolder.bind(message.replay.get(position - 1));
            
            if (listener != null) {
                // The handler captures the bind-time position and reports position - 1 as it stood
                // at this bind; if no listener is set, no handler is attached.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onReplyClick(position - 1);
                    }
                });
            }
        }
    }

    
    
    /**
     * Header row at position 0 that shows the parent message.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView contentText;
        public TextView dateText;
        public TextView replyCount;
        public ImageView avatar;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.message_user_name);
            contentText = itemView.findViewById(R.id.message_text);
            dateText = itemView.findViewById(R.id.message_date);
            avatar = itemView.findViewById(R.id.message_user_img);
            replyCount = itemView.findViewById(R.id.replay_count);
        }


        /**
         * The name, content, date and image come in as arguments, but the reply count is read from
         * the adapter's message field, so 4 replies give a label containing 4.
         */
        public void bind(String name, String content, String addTime, String img) {
             nameText.setText(name);
             contentText.setText(content);
             dateText.setText(addTime);
             replyCount.setText("回复数量 " + message.replay.size() + " 条");
            Glide.with(AppContext.getContext()).load(img).transform(new CircleCrop()).into(avatar);
        }
    }

    
    /**
     * Row for one entry of message.replay.
     */
    public class ReplyViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public ImageView avatar;
        public TextView contentText;
        public TextView dateText;
        public TextView replyCount;
        
        
        public ReplyViewHolder(@NonNull View itemView) {
            super(itemView);
            
            nameText = itemView.findViewById(R.id.message_user_name);
            avatar = itemView.findViewById(R.id.message_user_img);
            contentText = itemView.findViewById(R.id.message_text);
            dateText = itemView.findViewById(R.id.message_date);
            replyCount = itemView.findViewById(R.id.replays);
        }

        /**
         * The name line joins repaly_name and repaly_mark with a full-width colon; the content
         * gets the same pending-review styling as top-level messages.
         */
        public void bind(ReplayBean replay) {
            nameText.setText(replay.repaly_name + "：" + replay.repaly_mark);
            dateText.setText(replay.replay_date);
            String content = replay.replay_content;
            int done = replay.replay_state;

            // Replies still under review get a small red notice appended
            if (done == 0) {
                String shenhe = itemView.getResources().getString(R.string.shenhe2);
                // For content of 2 chars, the notice span runs from index 2 to 2 plus the notice
                // length.
                int start = content.length();
                int end = content.length() + shenhe.length();
                SpannableStringBuilder style = new SpannableStringBuilder(content + shenhe);
                int parseColor = itemView.getResources().getColor(R.color.red, null);
                style.setSpan(new ForegroundColorSpan(parseColor), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                style.setSpan(new AbsoluteSizeSpan(12, true), start, end,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                contentText.setText(style);
            }else contentText.setText(content);
            
            // The avatar comes from replay_img and is loaded asynchronously and cropped to a
            // circle.
            Glide.with(AppContext.getContext()).load(replay.replay_img).transform(new CircleCrop()).into(avatar);
        }

    }

    
    /**
     * postion is the index into message.replay, not the adapter position.
     */
    public interface OnReplyClickListener {
        void onReplyClick(int postion);
    }
}
