/*
 * Holder for an advert row built from a JlListBean: bind shows the title and the first picture,
 * and a tap opens TestWebViewActivity on the item's jwebdata, passing title, a uid of "0" and a
 * share image as extras.
 */
package com.example.a9hifi.common;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.a9hifi.R;
import com.example.a9hifi.activity.TestWebViewActivity;
import com.example.a9hifi.model.JlListBean;

import com.bumptech.glide.Glide;

public class JLAdvert extends RecyclerView.ViewHolder {
    public TextView titleText;
    public ImageView coverImage;
    /**
     * Set by bind and read by the click handler, so a row must be bound before it can be tapped;
     * the handler always uses the latest bound item.
     */
    public JlListBean item;
    public Context context;




    public JLAdvert(@NonNull View itemView) {
        super(itemView);
        titleText = itemView.findViewById(R.id.jl_title);
        coverImage = (ImageView) itemView.findViewById(R.id.jl_img1);

        context = itemView.getContext();

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TestWebViewActivity.class);
                intent.putExtra("url", item.jwebdata);
                intent.putExtra("title", item.jtitle);
                intent.putExtra("uid", "0");
                // The share image falls back to a fixed default address when jpic is null or
                // empty; otherwise it is the first picture.
                String img = item.jpic == null || item.jpic.size() <= 0 ? "http://audio-portal.example/images/share.png" : item.jpic.get(0).img;
                intent.putExtra("img", img);
                context.startActivity(intent);
            }
        });
    }


    public void bind(JlListBean item) {
        this.item = item;
        titleText.setText(item.jtitle);
        // Without pictures the cover is cleared.
        Glide
                .with(context)
                .load(item.jpic == null || item.jpic.size() <= 0 ? null : item.jpic.get(0).img)
                .into(coverImage);
    }


}
