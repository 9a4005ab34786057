/*
 * Backs a pager with one page per fragment in the list, and gives page i the title titles[i].
 * titles must have at least as many entries as fragments, because getPageTitle indexes the array
 * directly.
 */
package com.example.a9hifi.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 一页一个 fragment，标题按顺序取 titles
 */
public class ViewPagerAdapter<T extends Fragment> extends FragmentPagerAdapter {
    public List<T> fragments;
    public String[] titles;

    public ViewPagerAdapter(FragmentManager fm, List<T> fragments, String[] titles) {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the page on screen reaches resumed, and
        // the other pages held by the pager stop at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
        this.titles = titles;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
