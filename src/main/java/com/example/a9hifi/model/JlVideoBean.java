/*
 * Serializable video entry: video and cover strings plus width and height.
 */
package com.example.a9hifi.model;

import java.io.Serializable;

public class JlVideoBean implements Serializable {
    public String video;
    public String img;
    public int width;
    public int height;
}
