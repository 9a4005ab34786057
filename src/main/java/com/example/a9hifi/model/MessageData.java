/*
 * Response wrapper that nests message and post lists under result, alongside the scsum, plsum and
 * sc values.
 */
package com.example.a9hifi.model;

import java.util.List;

public class MessageData {
    public Result result;
    public int scsum;
    public String plsum;
    public int sc;

    public static class Result {
        public List<MessageBean> messageList;
        public List<JlListBean> jlList;
    }
}
