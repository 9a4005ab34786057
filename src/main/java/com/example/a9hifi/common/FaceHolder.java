/*
 * Cell holder for the face grid that finds the im_face ImageView once and, on bind, hands the
 * item's d value to Glide to load into it.
 */
package com.example.a9hifi.common;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.example.a9hifi.R;
import com.example.a9hifi.adapter.RecyclerAdapter;

import e.h.a.g.f_2;

/**
 * 表情的ViewHolder
 */
public class FaceHolder extends RecyclerAdapter.ViewHolder<f_2.b_2> {
    public ImageView imageView;

    public FaceHolder(@NonNull View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.im_face);
    }

    @Override
    public void bind(f_2.b_2 faceBean) {
        if (faceBean != null) {
            Object urlValue = faceBean.d;
            // Only Integer and String values reach Glide; any other type, or a null item, leaves
            // the ImageView as it was, which may still show a recycled cell's image.
            if (urlValue instanceof Integer || urlValue instanceof String) {
                //加载
                Glide.with(itemView.getContext()).load(faceBean.d)
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .into(imageView);
            }
        }
    }
}
