/*
 * Serializable shop record with uid and sid ints and five string fields.
 */
package com.example.a9hifi.model;

import java.io.Serializable;

public class ShopBean implements Serializable {
    public int uid;
    public int sid;
    public String headImg;
    public String stitle;
    public String vip;
    public String proNum;
}
