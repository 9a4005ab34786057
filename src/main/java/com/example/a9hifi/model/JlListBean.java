/*
 * Serializable post record. The list screen reads jwebdata to pick advert rows and jid to match
 * recorded hits, which update hit. jtype is passed to the detail screen.
 */
package com.example.a9hifi.model;

import java.io.Serializable;
import java.util.List;

public class JlListBean implements Serializable {
    public int jid;
    public int uid;
    public int hit;
    public int jtype;
    public int sj;
    public String jtitle;
    public String jcontent;
    public String jaddtime;
    public String jwebdata;
    public String headImg;
    public String member_name;
    public String vip;
    public List<JlPicBean> jpic;
    public List<JlVideoBean> jvideo;
}
