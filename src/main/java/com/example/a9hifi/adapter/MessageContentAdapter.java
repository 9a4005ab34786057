/*
 * Shows MessageBean entries in a RecyclerView, one layout_jl_message_content row each, and reports
 * taps on parts of a row to a MessageActionListener. onCreateViewHolder inflates the row and
 * builds a MessageViewHolder, and onBindViewHolder fills it through bind and then attaches the tap
 * handlers.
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

import java.util.List;

public class MessageContentAdapter extends RecyclerView.Adapter<MessageContentAdapter.MessageViewHolder> {
    /**
     * Held by reference, not copied, and read directly by getItemCount and onBindViewHolder, so
     * callers that change the list must notify the adapter themselves.
     */
    public List<MessageBean> messages;
    public MessageContentAdapter(List<MessageBean> messages){
        this.messages = messages;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Optional; if it is null when a row is bound, no tap handlers are attached to that row.
     */
    public MessageActionListener listener;
    public void setListener(MessageActionListener listener){
        this.listener = listener;
    }


    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.layout_jl_message_content, parent, false);
        MessageViewHolder viewHolder = new MessageViewHolder(view);
        // Stores the holder on the row view under tag_recycler_holder so that code holding only
        // the view can get back to it.
        view.setTag(R.id.tag_recycler_holder, viewHolder);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {

        MessageBean message = messages.get(position);
         holder.bind(message, position);
        if (listener != null){
           // Tapping the reply-count label calls onContentClick and tapping the message text calls
           // onReplyClick. The position is read with getAdapterPosition at tap time, not at bind
           // time, so it stays right after rows are inserted or removed above this one; it can be
           // NO_POSITION (-1) while the row is being removed.
           holder.replyCount.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   listener.onContentClick(holder.getAdapterPosition());
               }
           });
           holder.contentText.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   listener.onReplyClick(holder.getAdapterPosition());
               }
           });
        }
    }





    public class MessageViewHolder extends RecyclerView.ViewHolder {
        public TextView userName;
        public TextView contentText;
        public TextView dateText;
        public TextView replyCount;
        public ImageView userImage;
        /**
         * Index passed to the last bind call; the adapter's tap handlers read getAdapterPosition
         * instead.
         */
        public int position;

        public MessageViewHolder(@NonNull View itemView) {
            super(itemView);

            userName = itemView.findViewById(R.id.message_user_name);
            userImage = itemView.findViewById(R.id.message_user_img);
            contentText = itemView.findViewById(R.id.message_text);
            dateText = itemView.findViewById(R.id.message_date);
            replyCount = itemView.findViewById(R.id.replays);

        }

        /**
         * Fills every view of the row from item; Glide loads the avatar asynchronously and crops
         * it to a circle.
         */
        public void bind(MessageBean item, int pos){
            position = pos;
            userName.setText(item.member_name);
            dateText.setText(item.addTime);
            String content = item.content;

            // Messages still under review get a small red notice appended
            if (item.message_state == 0){
                String shenhe = itemView.getResources().getString(R.string.shenhe2);
                // The notice span starts right after the message text: for content of 10 chars and
                // a notice of 4, it covers indexes 10 to 14 and leaves the message itself
                // unstyled.
                int start = content.length();
                int end = content.length() + shenhe.length();
                SpannableStringBuilder style = new SpannableStringBuilder(content + shenhe);
                int parseColor = itemView.getResources().getColor(R.color.red, null);
                // EXCLUSIVE_INCLUSIVE means text appended later at the end would take the red
                // style, while text inserted at the start would not; the true argument of
                // AbsoluteSizeSpan makes the 12 a dip size.
                style.setSpan(new ForegroundColorSpan(parseColor), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                style.setSpan(new AbsoluteSizeSpan(12, true), start, end,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                contentText.setText(style);
            }else {
                contentText.setText(content);
            }

            List<ReplayBean> replay = item.replay;
            // A null list and an empty list both get the fixed label; otherwise the count goes
            // inside the label, so 3 replies give a label that contains 3.
            if (replay != null && replay.size() > 0)
                replyCount.setText("查看 "+item.replay.size()+" 条回复");
            else replyCount.setText("回复");

            Glide.with(AppContext.getContext()).load(item.headImg).transform(new CircleCrop()).into(userImage);
        }
    }

    /**
     * Implemented by the screen that hosts the list; both methods receive the adapter position of
     * the tapped row.
     */
    public interface MessageActionListener{
        void onReplyClick(int pos);
        void onContentClick(int pos);
    }
}
