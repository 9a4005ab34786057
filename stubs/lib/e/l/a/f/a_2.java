package e.l.a.f;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

/**
 * Stand-in for the photo picker's image engine (the picker library is not served): the
 * interface the app's loader implements and the picker stand-in calls to show pictures.
 */
public interface a_2 {

    /** Loads a photo. */
    void b(Context context, Uri uri, ImageView imageView);

    /** Loads a gif's first frame as a bitmap. */
    void c(Context context, Uri uri, ImageView imageView);

    /** Loads a gif. */
    void a(Context context, Uri uri, ImageView imageView);

    /** Returns the picture as a bitmap of the given size. */
    Bitmap a(Context context, Uri uri, int width, int height) throws Exception;
}
