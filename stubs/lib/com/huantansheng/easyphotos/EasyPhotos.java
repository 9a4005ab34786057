package com.huantansheng.easyphotos;

import androidx.fragment.app.FragmentActivity;

import com.huantansheng.easyphotos.Builder.AlbumBuilder;
import com.huantansheng.easyphotos.engine.ImageEngine;

/**
 * Stand-in for the photo picker EasyPhotos (not served): the entry points to the camera and the
 * album, see {@link AlbumBuilder}.
 */
public class EasyPhotos {

    /** The camera. */
    public static AlbumBuilder createCamera(FragmentActivity activity) {
        return new AlbumBuilder(activity, true);
    }

    /** The album. */
    public static AlbumBuilder createAlbum(FragmentActivity activity, boolean isShowCamera, ImageEngine imageEngine) {
        AlbumBuilder builder = new AlbumBuilder(activity, false);
        builder.isShowCamera = isShowCamera;
        builder.imageEngine = imageEngine;
        return builder;
    }
}
