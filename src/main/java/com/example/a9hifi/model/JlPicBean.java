/*
 * Serializable holder of one image string, which jlImgAdapter2 loads with Glide.
 */
package com.example.a9hifi.model;

import java.io.Serializable;

public class JlPicBean implements Serializable {
    public String img;
}
