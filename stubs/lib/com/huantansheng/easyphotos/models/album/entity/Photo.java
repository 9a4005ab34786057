package com.huantansheng.easyphotos.models.album.entity;

import android.net.Uri;

/**
 * Stand-in for the photo picker's picked photo (the picker is not served, see e.l.a.c_2):
 * d is the picture's Uri.
 */
public class Photo {
    public final Uri d;

    public Photo(Uri d) {
        this.d = d;
    }
}
