package com.huantansheng.easyphotos.callback;

import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.util.ArrayList;

/**
 * Stand-in for the photo picker EasyPhotos' result callback (the picker is not served, see
 * {@link com.huantansheng.easyphotos.EasyPhotos}).
 */
public abstract class SelectCallback {

    /** The picked photos, and whether the original size was asked for. */
    public abstract void onResult(ArrayList<Photo> photos, boolean isOriginal);
}
