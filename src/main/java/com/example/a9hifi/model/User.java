/*
 * Serializable user profile with uid, name, header image and login token, plus string and int
 * counters and an advert list of BannerBean items.
 */
package com.example.a9hifi.model;

import java.io.Serializable;
import java.util.List;

public class User implements Serializable {
    public int uid;
    public String uName;
    public String headerImg;
    public String token;
    public String vip;
    public int sj;
    public String sjname;
    public int video;
    public String wantBuy;
    public String fb_video;
    public String fb_evaluating;
    public String fb_pic;
    public String fb_wd;
    public String fb_sc;
    public String pro_sc;
    public int proNum;
    public int proNum2;
    public int proNum3;
    public List<BannerBean> advert;
}
