/*
 * Reuses MessageFragment's list, adapter and loading, but requests the "sysmessage" action and
 * turns taps into no-ops.
 */
package com.example.a9hifi.fragment;

import android.os.Bundle;

/**
 * 系统消息：只看，不属于哪个帖子，点了不打开
 */
public class SystemMessageFragment extends MessageFragment {

    /**
     * Needs its own factory, because MessageFragment.newInstance builds a MessageFragment. The
     * "token" key must match what initView reads.
     */
    public static SystemMessageFragment newInstance(String token) {
        SystemMessageFragment fragment = new SystemMessageFragment();
        Bundle args = new Bundle();
        args.putString("token", token);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String action() {
        return "sysmessage";
    }

    @Override
    public void openMessage(int position) {
    }
}
