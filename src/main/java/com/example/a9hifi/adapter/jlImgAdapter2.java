/*
 * Builds each row in code as a full-width ImageView whose height follows the picture. It loads the
 * JlPicBean image string with Glide and reports taps through the listener, using the row's current
 * adapter position. The context passed in both creates the views and is the Glide request owner.
 */
package com.example.a9hifi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.a9hifi.model.JlPicBean;

import java.util.List;

/**
 * 竖向的图片列表，每张图占满宽度；点击回调图片的位置
 */
public class jlImgAdapter2 extends RecyclerView.Adapter<jlImgAdapter2.ImgViewHolder> {
    public List<JlPicBean> pics;
    public Context context;
    public OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public jlImgAdapter2(List<JlPicBean> pics, Context context) {
        this.pics = pics;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return pics.size();
    }

    @NonNull
    @Override
    public ImgViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        // MATCH_PARENT width with WRAP_CONTENT height, plus adjustViewBounds, lets the height
        // scale to keep the image's aspect ratio. For example, an 800x600 picture in a 400 px wide
        // row is shown 300 px tall.
        imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        imageView.setAdjustViewBounds(true);
        return new ImgViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ImgViewHolder holder, int position) {
        Glide.with(context).load(pics.get(position).img).into(holder.imageView);
        // Each bind replaces the previous click listener on the recycled view. The adapter
        // position is read at click time, so the tap reports the row the view shows now, not the
        // one it was first bound to.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    public static class ImgViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public ImgViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = (ImageView) itemView;
        }
    }
}
