/*
 * Base for the app's fragments. A subclass gives a layout id, looks up its views in initView while
 * the view is being created, and starts loading in loadData. Because loadData runs only after
 * onCreateView has returned, it can rely on fields set in initView. Both hooks do nothing by
 * default. statusView is only stored here for subclasses to use.
 */
package com.example.a9hifi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import common.lib.app.state.StateView;

/**
 * Inflates getLayoutId(), hands the view to initView, then calls loadData.
 */
public abstract class BaseFragment extends Fragment {
    public StateView statusView;

    public abstract int getLayoutId();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching here too would add it twice.
        View view = inflater.inflate(getLayoutId(), container, false);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated runs every time the view is recreated, for example on return from the back
        // stack, so loadData runs again each time.
        loadData();
    }

    public void initView(View view) {
    }

    public void loadData() {
    }

    public void setStatusView(StateView statusView) {
        this.statusView = statusView;
    }
}
