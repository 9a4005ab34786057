/*
 * Serializable message that Gson fills by field name. message_id is parsed to an int when details
 * are opened, and replay holds the replies.
 */
package com.example.a9hifi.model;

import java.io.Serializable;
import java.util.List;

public class MessageBean implements Serializable {
    public String message_id;
    public String member_id;
    public String member_name;
    public String content;
    public String addTime;
    public String headImg;
    public String jl_title;
    public String jl_id;
    public int message_state;
    public List<ReplayBean> replay;
}
