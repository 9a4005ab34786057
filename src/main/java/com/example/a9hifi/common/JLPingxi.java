/*
 * Holder for a JlListBean row that shows hits, title, type and hot icons, a cover and the add
 * time. A tap opens TestWebViewActivity on a detail page whose address is built from jid.
 * typeImage and hotImage change their look through Drawable.setLevel, so their drawables in the
 * layout decide what each level shows.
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
import app.common.NumberUtils;

public class JLPingxi extends RecyclerView.ViewHolder {
    public TextView hitsText;
    public TextView titleText;
    public ImageView hotImage;
    public ImageView typeImage;
    public ImageView coverImage;
    public TextView updateTimeText;
    public JlListBean item;
    public Context context;
    /**
     * Index from the last bind; nothing in this holder reads it.
     */
    public int position;




    public JLPingxi(@NonNull View itemView) {
        super(itemView);
        hitsText = itemView.findViewById(R.id.jl_hits);
        titleText = itemView.findViewById(R.id.jl_title);
        hotImage = itemView.findViewById(R.id.hot_img);
        typeImage = itemView.findViewById(R.id.type_img);
        coverImage = (ImageView) itemView.findViewById(R.id.jl_img1);
        updateTimeText = itemView.findViewById(R.id.jupdatetime);
        context = itemView.getContext();

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TestWebViewActivity.class);
                // The detail address ends in the item's jid, so bind must have run before a tap.
                intent.putExtra("url", "http://api.audio-portal.example/pingxi_detail.aspx?id="+item.jid);
                intent.putExtra("title", item.jtitle);
                intent.putExtra("uid", "0");
                String img = item.jpic == null || item.jpic.size() <= 0 ? "http://audio-portal.example/images/share.png" : item.jpic.get(0).img;
                intent.putExtra("img", img);
                context.startActivity(intent);
            }
        });
    }


    /**
     * Updates only the hit label without rebinding the rest of the row, formatting the count the
     * same way bind does through NumberUtils.formatHits.
     */
    public void setHits(int hits){
        hitsText.setText(NumberUtils.formatHits(hits));
    }

    public void bind(JlListBean item, int pos) {
        this.item = item;
        position = pos;
        hitsText.setText(NumberUtils.formatHits(item.hit));
        titleText.setText(item.jtitle);
        // The type icon's level is jtype, used as is.
        typeImage.getDrawable().setLevel(item.jtype);
        // Hot indicator level is capped at 500
        int level = item.hit > 500 ? 500 : item.hit;
        hotImage.getDrawable().setLevel(level);
        // Like the advert holder, the cover is cleared when there are no pictures.
        Glide
                .with(context)
                .load(item.jpic == null || item.jpic.size() <= 0 ? null : item.jpic.get(0).img)
                .thumbnail((float) 0.2)
                .into(coverImage);
        // The label is the time string resource followed directly by jaddtime, with no separator
        // added here.
        updateTimeText.setText(context.getResources().getString(R.string.time) + item.jaddtime);


    }


}
