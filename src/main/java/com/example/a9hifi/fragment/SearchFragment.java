/*
 * Provides a search screen with two panels. Non-empty typed text, once debounced, switches from
 * the label/history panel to the suggestion panel and posts the text for server suggestions;
 * clearing the text switches back. Labels are fetched once when the view is created, and history
 * is read from the local database with type 1. Every way of submitting goes through saveAndOpen:
 * the editor action, the button, a label, a history item or a suggestion. saveAndOpen removes the
 * keyword's old history row, inserts a new one, reloads history and starts the result screen.
 * showingResult records the visible panel so visibility only changes on a real switch.
 */
package com.example.a9hifi.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.a9hifi.R;
import com.example.a9hifi.activity.SearchResultActivity;
import com.example.a9hifi.adapter.SearchAdapter;
import com.example.a9hifi.adapter.SearchTableAdapter;
import com.example.a9hifi.db.AppDataBase;
import com.example.a9hifi.model.SearchBean;
import com.example.a9hifi.model.SearchLabelBean;
import com.example.a9hifi.view.MyGridView;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.gson.Gson;

import shared.app.core.adapter.LabelAdapter;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

public class SearchFragment extends Fragment {
    /**
     * The minimum gap, in milliseconds of uptime, between text changes before one is processed at
     * once.
     */
    public static final long DEBOUNCE_INTERVAL = 200L;
    public EditText searchEdit;
    public MyGridView labelGrid;
    public SearchLabelBean labelBean;
    public RecyclerView resultList;
    public LinearLayout labelLayout; 
    public LinearLayout resultLayout;
    public SearchLabelBean tableBean;
    public RecyclerView historyList;
    public List<SearchBean> history;
    public TextWatcher textWatcher;
    public SearchTableAdapter tableAdapter;
    public FrameLayout searchButton;
    public AppDataBase database;
    public boolean showingResult; 
    /**
     * Static, so it is shared by all instances and outlives a recreated fragment; it holds the
     * uptime of the previous afterTextChanged call.
     */
    public static long lastInputTime;
    
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.jl_search, container, false);
        this.searchEdit = v.findViewById(R.id.search_text);
        this.labelLayout = v.findViewById(R.id.search_ly1);
        this.resultLayout = v.findViewById(R.id.search_ly2);
        
        this.textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            // Takes the last change of a quick run of changes once the typing pauses
            private final Runnable trailingChange = new Runnable() {
                @Override
                public void run() {
                    // Re-runs the watcher with the field's current text; by then the gap since the
                    // last change exceeds the interval, so it gets processed.
                    afterTextChanged(searchEdit.getText());
                }
            };

            @Override
            public void afterTextChanged(Editable editable) {
                long postTime = SystemClock.uptimeMillis();
                // Drops any pending trailing run, so only the newest quick change is left waiting.
                searchEdit.removeCallbacks(trailingChange);
                // Only react when the previous change is older than the debounce interval
                if(postTime-lastInputTime > DEBOUNCE_INTERVAL){
                    String content = editable.toString().trim();
                    if(!TextUtils.isEmpty(content)){
                        if(!showingResult){
                            labelLayout.setVisibility(View.GONE);
                            resultLayout.setVisibility(View.VISIBLE);
                            showingResult = true;
                        }
                        fetchTable(content);
                    }else{
                        // Whitespace-only text is cleared from the field, as well as switching
                        // back to the label panel.
                        editable.clear();
                        if(showingResult){
                            labelLayout.setVisibility(View.VISIBLE);
                            resultLayout.setVisibility(View.GONE);
                            showingResult = false;
                        }
                    }
                }else{
                    // The +1 matters because the check is strict. With changes at t=0 and t=100,
                    // the second one is deferred to t=301, where 301-100=201 > 200 passes; a delay
                    // of exactly 200 would give 200 and defer again.
                    searchEdit.postDelayed(trailingChange, DEBOUNCE_INTERVAL + 1);
                }
                // Updated on every call, including deferred runs, so each change is measured
                // against the one right before it.
                lastInputTime = postTime;
            }
        };
        this.searchEdit.addTextChangedListener(this.textWatcher);
        this.searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true only for the search action or an Enter key, so other editor actions
                // keep their default handling.
                boolean search = actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
                if(search){
                    if (!TextUtils.isEmpty(searchEdit.getText())) {
                        String content = searchEdit.getText().toString();
                        saveAndOpen(content);
                    }
                }
                return search;
            }
        });
        this.labelGrid = v.findViewById( R.id.gridView1 );
        // Fetched once per view creation; on error or an empty item list the grid stays empty.
        OkHttpUtils.get().url("http://api.audio-shop.example/apk/get_data.ashx?action=searchlabel").build().execute(new StringCallback() {
            @Override
            public void onResponse(String result, int id) {
                labelBean = new Gson().fromJson(result,SearchLabelBean.class);
                if(labelBean!=null && labelBean.item.size()>0){
                    LabelAdapter labelAdapter = new LabelAdapter(labelBean.item);
                    labelGrid.setAdapter(labelAdapter);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {}
        });
        labelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent
                    , View view, int position, long rowId) 
            {
                // labelBean is set before the grid gets an adapter, so items can only be tapped
                // once it is loaded.
                saveAndOpen(labelBean.item.get(position).stitle);
            }
        });
        this.searchButton = v.findViewById(R.id.search_btn);
        this.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(searchEdit.getText())) {
                    String content = searchEdit.getText().toString();
                    saveAndOpen(content);
                }
            }
        });
        
        this.historyList = v.findViewById(R.id.search_recycler);
        this.resultList = v.findViewById(R.id.search_list);
        this.resultList.setLayoutManager(new LinearLayoutManager(getContext()));
        // History is read with a direct database call here, before the view is returned.
        loadHistory();

        return v;
    }

    @Override
    public void onDestroy() {
        // Removing the watcher stops it from running against this fragment after it is destroyed.
        if(this.searchEdit != null && this.textWatcher != null){
            this.searchEdit.removeTextChangedListener(this.textWatcher);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the screen is paused.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null){
            imm.hideSoftInputFromWindow(this.searchEdit.getWindowToken(), 0);
        }
    }

    /**
     * Gets the database lazily, then builds a fresh adapter and a wrapping row layout on each
     * call. A null history leaves the list as it was. A click reads the history field at click
     * time, so it matches the latest load.
     */
    public void loadHistory(){
        if(this.database == null){
            this.database = AppDataBase.getInstance();
        }
        this.history = this.database.searchDao().getByType(1);
        if(this.history != null){
            SearchAdapter adapter = new SearchAdapter(this.history);
            FlexboxLayoutManager flexManager = new FlexboxLayoutManager(getContext());
            flexManager.setFlexWrap(FlexWrap.WRAP);
            flexManager.setFlexDirection(FlexDirection.ROW);
            this.historyList.setLayoutManager(flexManager);
            this.historyList.setAdapter(adapter);
            adapter.setOnItemClickListener(new SearchAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int index) {
                    String keyword = history.get(index).stitle;
                    saveAndOpen(keyword);
                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void closeDatabase(){
        if(this.database != null && this.database.isOpen()) {
            this.database.close();
        }
    }

    // Moves the keyword to the top of the search history and opens the result page
    private void saveAndOpen(String keyword){
        SearchBean insertBean = new SearchBean();
        insertBean.stitle = keyword;
        insertBean.type = 1;
        if(this.database == null){
            this.database = AppDataBase.getInstance();
        }
        // Relies on history having been loaded by loadHistory. Only the first row with an exactly
        // equal title is deleted; the fresh insert then puts the keyword back as a new row.
        for(SearchBean temp : this.history){
            if(temp.stitle.equals(keyword)){
                this.database.searchDao().delete(temp);
                break;
            }
        }
        this.database.searchDao().insert(insertBean);
        loadHistory();
        // Opens the result screen only after history has been reloaded, so the list already shows
        // the keyword on return.
        SearchResultActivity.start(getContext(), keyword,"jl");
    }
    
    private void fetchTable(String keyword){
        // The keyword is sent as the form field "text" in a POST, once for each processed text
        // change.
        OkHttpUtils.post().url("http://api.audio-shop.example/apk/get_data.ashx?action=searchtable")
                .addParams("text",keyword)
                .build().execute(new StringCallback() {
            @Override
            public void onResponse(String result, int id) {
                if (!keyword.equals(searchEdit.getText().toString().trim())) return; // an answer for older text
                // The reply is parsed with the same bean type as the labels. An empty or
                // unparsable reply keeps the previous suggestions on screen.
                tableBean = new Gson().fromJson(result, SearchLabelBean.class);
                if (tableBean != null && tableBean.item.size() > 0) {
                    // Each useful reply gets a new adapter, and tapping a suggestion goes through
                    // saveAndOpen like any other search.
                    tableAdapter = new SearchTableAdapter(tableBean.item);
                    resultList.setAdapter(tableAdapter);
                    tableAdapter.setListener(new SearchTableAdapter.OnSearchClickListener() {
                        @Override
                        public void onSearchClick(String text) {
                            SearchFragment.this.saveAndOpen(text);
                        }
                    });
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
            }
        });
    }
    
}
