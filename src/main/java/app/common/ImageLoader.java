/*
 * Adapts Glide to the image engine interface of the photo picker library, so the picker delegates
 * every thumbnail, GIF and cached-bitmap load to Glide. A lazily created singleton supplies the
 * instance to the picker.
 */
package app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.huantansheng.easyphotos.engine.ImageEngine;

/**
 *  图片加载
 */
public class ImageLoader implements ImageEngine  {

    public static ImageLoader instance;
    /**
     * Lazy singleton with a locked second check, so concurrent first calls build the loader only
     * once inside the lock.
     */
    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null)  instance = new ImageLoader();
            }
        }
        return instance;
    }

    @Override
    public void loadPhoto(Context context, Uri uri, ImageView imageView) {
        Glide
                .with(context)
                .load(uri)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }

    @Override
    public void loadGifAsBitmap(Context context, Uri uri, ImageView imageView) {
        // asBitmap decodes only the first frame, so an animated GIF shows as a still image.
        Glide
                .with(context)
                .asBitmap()
                .load(uri)
                .into(imageView);
    }

    @Override
    public void loadGif(Context context, Uri uri, ImageView imageView) {
        Glide
                .with(context)
                .asGif()
                .load(uri)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }

    @Override
    public Bitmap getCacheBitmap(Context context, Uri uri, int width, int height) throws Exception {
        // submit(width, height).get() blocks the calling thread until Glide finishes decoding, so
        // this must be called off the main thread; decode failures surface as the declared
        // Exception.
        Bitmap bitmap = Glide.with(context).asBitmap().load(uri)
                .submit(width, height).get();
        return bitmap;
    }
}
