/*
 * Holds only the Uri, whereas the library's Photo also carries path, name, size and dimensions.
 */
package com.huantansheng.easyphotos.models.album.entity;

import android.net.Uri;

/**
 * Stand-in for the photo picker EasyPhotos' picked photo (the picker is not served, see
 * {@link com.huantansheng.easyphotos.EasyPhotos}): uri is the picture's Uri.
 */
public class Photo {
    public final Uri uri;

    public Photo(Uri uri) {
        this.uri = uri;
    }
}
