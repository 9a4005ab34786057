/*
 * Puts a watermark on a picture by copying the picture into an ARGB_8888 bitmap and drawing the
 * mark over the copy on a canvas.
 */
package app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

public class WatermarkUtils {

    /**
     * Returns a new bitmap: the picture with the mark drawn at (left, top) pixels. The inputs are
     * left as they are, so the caller may recycle them.
     */
    public static Bitmap drawWatermark(Context context, Bitmap src, Bitmap mark, int left, int top) {
        // The copy must be mutable because a Canvas draws only on a mutable bitmap, and any part
        // of the mark beyond the edges is clipped.
        Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawBitmap(mark, left, top, null);
        return result;
    }
}
