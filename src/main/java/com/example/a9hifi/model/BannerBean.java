/*
 * Serializable banner item holding a type, a picture and a link.
 */
package com.example.a9hifi.model;

import java.io.Serializable;

public class BannerBean implements Serializable {
    public int type;
    public String pic;
    public String link;
}
