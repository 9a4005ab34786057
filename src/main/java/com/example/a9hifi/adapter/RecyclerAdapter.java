/*
 * Base RecyclerView adapter over a list of items. A subclass names a layout for each item, the
 * layout is inflated here, and the subclass wraps the inflated root in a ViewHolder whose bind
 * fills it. Clicks on an item's root reach the listener with the item at that moment's position.
 * The list is kept by reference, not copied, so callers that change it must call the notify
 * methods.
 */
package com.example.a9hifi.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * 通用列表适配器：每项的布局 id 即其 viewType
 */
public abstract class RecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder<T>> {
    public List<T> items;
    public OnItemClickListener<T> listener;

    public RecyclerAdapter(OnItemClickListener<T> listener, List<T> items) {
        this.listener = listener;
        this.items = items;
    }

    public abstract ViewHolder<T> onCreateViewHolder(View root, int viewType);

    public abstract int getItemLayout(int pos, T bean);

    @Override
    public int getItemViewType(int position) {
        // Because the view type is the layout id, items that share a layout also share recycled
        // holders.
        return getItemLayout(position, items.get(position));
    }

    @NonNull
    @Override
    public ViewHolder<T> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        final ViewHolder<T> holder = onCreateViewHolder(root, viewType);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so inserts and removals since binding do not
                // send clicks to the wrong item; NO_POSITION during a removal is skipped.
                int position = holder.getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onItemClick(items.get(position));
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder<T> holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener<T> {
        void onItemClick(T bean);
    }

    public abstract static class ViewHolder<T> extends RecyclerView.ViewHolder {

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public abstract void bind(T bean);
    }
}
