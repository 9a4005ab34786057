/*
 * Shows search-history entries as a RecyclerView list, with one TextView row per SearchBean title
 * taken from the list given to the constructor. The click handler is attached once, when a row is
 * created, not on every bind. It reports the holder's adapter position at the moment of the tap,
 * so a recycled row still reports its current index. Clicks are ignored until a listener is set.
 */
package com.example.a9hifi.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.a9hifi.R;
import com.example.a9hifi.model.SearchBean;

import java.util.List;

/**
 * 搜索历史标签
 */
public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {
    /**
     * The adapter keeps the caller's list, not a copy, so changes to it show up after a notify
     * call.
     */
    public List<SearchBean> items;
    public OnItemClickListener listener;

    public SearchAdapter(List<SearchBean> data) {
        items = data;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_history_item, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // getAdapterPosition is read when the tap happens. It can be
                    // RecyclerView.NO_POSITION (-1) while the row is being removed, and that value
                    // goes to the listener as is.
                    listener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.titleText.setText(items.get(position).stitle);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The root of search_history_item must itself be a TextView, or this cast throws.
            titleText = (TextView) itemView;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int index);
    }
}
