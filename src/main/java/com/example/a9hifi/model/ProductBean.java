/*
 * Serializable product listing with the poster's uid, name and head image. Its images reuse
 * JlPicBean in proImg, and price is kept as a string.
 */
package com.example.a9hifi.model;

import java.io.Serializable;
import java.util.List;

public class ProductBean implements Serializable {
    public int id;
    public int uid;
    public int sj;
    public String price;
    public String headImg;
    public String uname;
    public String vip;
    public String pnew;
    public String post;
    public String title;
    public String content;
    public List<JlPicBean> proImg;
}
