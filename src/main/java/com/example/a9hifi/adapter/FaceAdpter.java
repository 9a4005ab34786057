/*
 * Adapts a list of f_2.b_2 items to a RecyclerAdapter in which every cell uses the cell_face
 * layout and a FaceHolder, passing row taps to the given listener.
 */
package com.example.a9hifi.adapter;

import android.view.View;

import com.example.a9hifi.R;
import com.example.a9hifi.common.FaceHolder;

import e.h.a.g.f_2;

import java.util.List;

public class FaceAdpter extends RecyclerAdapter<f_2.b_2> {
    public FaceAdpter(List<f_2.b_2> faceBeans, OnItemClickListener<f_2.b_2> listener) {
        super(listener, faceBeans);
    }

    @Override
    public ViewHolder<f_2.b_2> onCreateViewHolder(View root, int viewType) {
        return new FaceHolder(root);
    }

    @Override
    public int getItemLayout(int pos, f_2.b_2 bean) {
        return R.layout.cell_face;
    }
}
