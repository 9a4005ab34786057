/*
 * Lists SearchBean entries as rows that show stitle and reports the tapped row's stitle to an
 * OnSearchClickListener. The adapter itself is the click listener for every row:
 * onCreateViewHolder stores the holder as a view tag, and onClick reads it back to find the row's
 * current position and item.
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

public class SearchTableAdapter extends RecyclerView.Adapter<SearchTableAdapter.SearchViewHolder> implements View.OnClickListener {
    public List<SearchBean> items;
    public OnSearchClickListener listener;


    public SearchTableAdapter(List<SearchBean> data) {
        items = data;
    }

    public void setListener(OnSearchClickListener listener){
        this.listener = listener;
    }

    @NonNull
    @Override
    public SearchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_table_item, parent, false);
        SearchViewHolder viewHolder = new SearchViewHolder(view);
        view.setTag(R.id.tag_recycler_holder, viewHolder);
        // One listener is shared by all rows, so nothing is attached at bind time; onClick works
        // out the row from the view tag.
        view.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps are ignored.
        if (listener != null){
            SearchViewHolder holder = (SearchViewHolder) v.getTag(R.id.tag_recycler_holder);
            int position = holder.getAdapterPosition();
            // NO_POSITION (-1) occurs while a row is being removed or before layout catches up;
            // returning here keeps items from being indexed with -1.
            if (position == RecyclerView.NO_POSITION) return;
            String keyword = items.get(position).stitle;
            listener.onSearchClick(keyword);
        }
    }

    public class SearchViewHolder extends RecyclerView.ViewHolder{
        public TextView titleText;


        public SearchViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.search_tv);


        }

        public void bind(SearchBean data){
            titleText.setText(data.stitle);

        }
    }

    @Override
    public void onBindViewHolder(@NonNull SearchViewHolder holder, int position) {
        SearchBean item = items.get(position);
        holder.bind(item);

    }


    /**
     * Receives the stitle text of the tapped entry.
     */
    public interface OnSearchClickListener{
        void onSearchClick(String title);
    }
}
