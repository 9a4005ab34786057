/*
 * Grid adapter that shows each SearchBean's stitle in a text view and reuses recycled rows.
 */
package shared.app.core.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.a9hifi.R;
import com.example.a9hifi.model.SearchBean;

import java.util.List;

/**
 * 热门搜索标签（网格）
 */
public class LabelAdapter extends BaseAdapter {
    /**
     * The caller's list is kept as is, so later changes to it appear after notifyDataSetChanged.
     */
    public List<SearchBean> items;

    public LabelAdapter(List<SearchBean> data) {
        items = data;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an item's id changes when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row layout's root must be a TextView, because both recycled and newly inflated rows
        // are cast to one.
        TextView view = (TextView) convertView;
        if (view == null) {
            view = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.search_history_item, parent, false);
        }
        view.setText(items.get(position).stitle);
        return view;
    }
}
