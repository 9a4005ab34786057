/*
 * Exercises ImageUtils, ImageLoader and WeChatShare under Robolectric with native graphics, so
 * bitmaps are really encoded and decoded. writePicture makes the input: a flat picture compresses
 * to a small file, while random pixels keep a JPEG large enough for the size checks. The
 * watermark, compression and decoding tests read their results back from disk, and the share test
 * inspects the intent that was started.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;


@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilsTest {

    private File writePicture(int width, int height, boolean noisy) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The flat fill has no red, which lets the watermark test tell marked pixels from plain
        // ones.
        bitmap.eraseColor(Color.rgb(0, 0, 128));
        // The fixed seed makes the noisy picture the same on every run, so its file sizes repeat.
        Random random = new Random(1);
        if (noisy) {
            for (int y = 0; y < height; y++)
                for (int x = 0; x < width; x++)
                    bitmap.setPixel(x, y, Color.rgb(random.nextInt(256), x % 256, y % 256));
        }
        // Every call writes the same file name, so a later call in a test overwrites the earlier
        // picture.
        File file = new File(context.getExternalCacheDir(), "picture.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    @Test
    public void addWatermarkReturnsTheMarkedPictureAtTheTargetSize() throws Exception {
        File source = writePicture(1200, 900, false);

        File marked = ImageUtils.addWatermark(source.getPath());

        Bitmap result = BitmapFactory.decodeFile(marked.getPath());
        // 1200x900 comes back as 900x675, a scale of 0.75 with the ratio kept.
        assertEquals(900, result.getWidth());
        assertEquals(675, result.getHeight());
        // the mark covers the corner at (20, 20); the rest keeps the picture
        assertTrue(Color.red(result.getPixel(30, 30)) > 60);
        // The plain area keeps the fill's zero red, while the mark near the corner adds red.
        assertTrue(Color.red(result.getPixel(500, 500)) < 20);
    }

    @Test
    public void compressFileKeepsThePictureUnderTheRequestedSize() throws Exception {
        File source = writePicture(600, 600, true);
        // The input must start over the limit; otherwise the test would pass without anything
        // being compressed.
        assertTrue(source.length() > 100 * 1024);

        ImageUtils.compressFile(source.getPath(), 100);

        // The limit is in KB: the file must end at no more than 100*1024 = 102400 bytes, while its
        // width stays 600, so size is cut by encoding rather than by scaling.
        assertTrue(source.length() <= 100 * 1024);
        assertEquals(600, BitmapFactory.decodeFile(source.getPath()).getWidth());
    }

    @Test
    public void aPictureThatStaysTooLargeKeepsItsSmallestEncoding() throws Exception {
        File source = writePicture(600, 600, true);
        byte[] original = Files.readAllBytes(source.toPath());

        // A 1 KB target is out of reach for this noisy picture, so both helpers still return more
        // than 1024 bytes instead of an empty result.
        assertTrue(ImageUtils.compressBitmapToBytes(BitmapFactory.decodeFile(source.getPath()), 1).length > 1024);
        assertTrue(ImageUtils.compressByteArray(original, 1).length > 1024);
        // Even when the target cannot be met, compressFile must leave a decodable picture 600
        // pixels wide.
        ImageUtils.compressFile(source.getPath(), 1);
        assertEquals(600, BitmapFactory.decodeFile(source.getPath()).getWidth());
    }

    @Test
    public void watermarkNameFollowsTheWidthBands() {
        // Only the width picks the mark: below 1000 gives the first even with a height of 5000,
        // 1000 to 1999 the second, 2000 and up the third.
        assertEquals("water1.png", ImageUtils.getWatermarkName(999, 5000));
        assertEquals("water2.png", ImageUtils.getWatermarkName(1000, 10));
        assertEquals("water2.png", ImageUtils.getWatermarkName(1999, 10));
        assertEquals("water3.png", ImageUtils.getWatermarkName(2000, 10));
    }

    @Test
    public void thePickersImageEngineDecodesAPictureAtTheAskedSize() throws Exception {
        Uri picture = Uri.fromFile(writePicture(400, 300, false));
        AtomicReference<Bitmap> result = new AtomicReference<>();
        // the engine blocks until the picture is decoded, so the picker calls it off the main thread
        new Thread(() -> {
            try {
                result.set(ImageLoader.getInstance().getCacheBitmap(RuntimeEnvironment.getApplication(), picture, 200, 150));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }).start();
        // The wait runs the main looper every 10 ms, so work the engine posts there can finish,
        // and gives up after 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The 400x300 picture comes back at exactly the requested 200x150.
        assertEquals(200, result.get().getWidth());
        assertEquals(150, result.get().getHeight());
    }

    @Test
    public void shareWebpageHandsItsRequestToWeChat() {
        // The last argument becomes the id in the shared page URL, id=7.
        WeChatShare.shareWebpage("落地箱试听", "现场录的一段试听。", new byte[10], 7);

        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The share leaves as an activity intent to WeChat, with the page URL and title as extras.
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        assertEquals("http://sonora.example/share/share.aspx?id=7", sent.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertEquals("落地箱试听", sent.getStringExtra("_wxobject_title"));
    }
}
