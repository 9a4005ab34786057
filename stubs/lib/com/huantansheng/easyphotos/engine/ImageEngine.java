package com.huantansheng.easyphotos.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

/**
 * Stand-in for the photo picker EasyPhotos' image engine (the picker is not served): the
 * interface the app's loader implements and the picker stand-in calls to show pictures.
 */
public interface ImageEngine {

    /** Loads a photo. */
    void loadPhoto(Context context, Uri uri, ImageView imageView);

    /** Loads a gif's first frame as a bitmap. */
    void loadGifAsBitmap(Context context, Uri uri, ImageView imageView);

    /** Loads a gif. */
    void loadGif(Context context, Uri uri, ImageView imageView);

    /** Returns the picture as a bitmap of the given size. */
    Bitmap getCacheBitmap(Context context, Uri uri, int width, int height) throws Exception;
}
