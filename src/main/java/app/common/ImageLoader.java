package app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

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
        e.e.a.d_2
                .f(context)
                .a(uri)
                .a(e.e.a.o.m.e.c_2.e())
                .a(imageView);
    }

    @Override
    public void c(Context context, Uri uri, ImageView imageView) {
        e.e.a.d_2
                .f(context)
                .c()
                .a(uri)
                .a(imageView);
    }

    @Override
    public void a(Context context, Uri uri, ImageView imageView) {
        e.e.a.d_2
                .f(context)
                .f()
                .a(uri)
                .a(e.e.a.o.m.e.c_2.e())
                .a(imageView);
    }

    @Override
    public Bitmap a(Context context, Uri uri, int width, int height) throws Exception {
        Bitmap bitmap = e.e.a.d_2.f(context).c().a(uri)
                .f(width, height).get();
        return bitmap;
    }
}
