/*
 * Plain holder for a local video's path, size and thumbnail path. It isn't Serializable, and only
 * path has a getter.
 */
package com.example.a9hifi.model;

public class LocalVideoBean {
    public String path;
    public long size;
    public String thumbPath;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }
}
