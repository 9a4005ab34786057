/*
 * Hosts SearchFragment alone; SingleFragmentActivity adds it once, on first creation.
 */
package com.example.a9hifi.activity;

import androidx.fragment.app.Fragment;

import com.example.a9hifi.fragment.SearchFragment;

/**
 * 搜索页
 */
public class SearchActivity extends SingleFragmentActivity {

    @Override
    public Fragment createFragment() {
        return new SearchFragment();
    }
}
