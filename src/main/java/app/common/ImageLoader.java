package app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import e.l.a.f.a_2;

/**
 *  图片加载
 */
public class ImageLoader implements a_2  {

    public static ImageLoader instance;
    /**
     * Created on first use. The lock is taken only while instance is still null.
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
    public void b(Context context, Uri uri, ImageView imageView) {
        Glide
                .with(context)
                .load(uri)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }

    @Override
    public void c(Context context, Uri uri, ImageView imageView) {
        Glide
                .with(context)
                .asBitmap()
                .load(uri)
                .into(imageView);
    }

    @Override
    public void a(Context context, Uri uri, ImageView imageView) {
        Glide
                .with(context)
                .asGif()
                .load(uri)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }

    @Override
    public Bitmap a(Context context, Uri uri, int width, int height) throws Exception {
        Bitmap bitmap = Glide.with(context).asBitmap().load(uri)
                .submit(width, height).get();
        return bitmap;
    }
}
