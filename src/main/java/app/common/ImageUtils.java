/*
 * Provides static helpers that download, decode, downscale, watermark, compress and save images,
 * plus one helper that writes a video thumbnail to disk. addWatermark is the main pipeline: it
 * reads the image bounds into the static width and height fields, lets computeTargetSize rewrite
 * them to a target size and decodes at that scale. It then scales a watermark asset to match,
 * draws it, and writes a JPEG into the external cache directory. The quality-loop compressors
 * lower the JPEG quality step by step until the output fits a size limit given in kilobytes.
 * Because those static fields are shared, addWatermark calls and direct computeTargetSize calls
 * all read and overwrite the same values.
 */
package app.common;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Environment;

import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.core.AppContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageUtils {

    /**
     * imageWidth and imageHeight first hold the source size and are then overwritten in place by
     * computeTargetSize with the target size; the watermark fields record the last scaled
     * watermark size.
     */
    public static int imageWidth, imageHeight, watermarkWidth, watermarkHeight;

    /*
        获取图片Byte数组
     */
    public static byte[] readBytes(InputStream in) {
        // Stays null if reading throws, including when the stream itself is null, so callers must
        // handle a null result.
        byte[] data = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int read;
            // Reads one byte per call; the ByteArrayOutputStream grows as needed.
            while ((read = in.read()) != -1) {
                bytes.write(read);
            }
            data = bytes.toByteArray();
            bytes.close();
        } catch (Exception ce) {
            ce.printStackTrace();
        }
        return data;
    }

    /*
        网络下载
     */
    public static byte[] downloadBytes(String imgUrl) {
        InputStream inStream = null;
        HttpURLConnection conn = null;
        try {
            //new一个URL对象
            URL url = new URL(imgUrl);
            //打开链接
            conn = (HttpURLConnection) url.openConnection();
            // 得到数据
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inStream = conn.getInputStream();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A null stream makes readBytes fail inside its own try block, so the method returns null
        // for a bad URL, an I/O error or a non-200 response.
        byte[] data = readBytes(inStream);
        if (conn != null) conn.disconnect();
        return data;
    }

    /**
     *   从视频中提取缩略图
     */
    @SuppressLint("RestrictedApi")
    public static LiveData<String> extractVideoThumbnail(final String videoPath) {
        // A value is posted only when the thumbnail file is written; on any failure observers
        // never receive a value.
        MutableLiveData<String> liveData = new MutableLiveData<>();
        ArchTaskExecutor.getIOThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                // An invalid path throws from setDataSource on the executor thread, outside the
                // try block below.
                retriever.setDataSource(videoPath);
                Bitmap bitmap = retriever.getFrameAtTime();
                try {
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (bitmap != null) {
                    // Targets about 200 KB, that is 204800 bytes, by stepping the JPEG quality
                    // down.
                    byte[] bytes = compressBitmapToBytes(bitmap, 200);
                    if (bytes != null) {
                        // Named by the current millisecond and written to the public Downloads
                        // directory.
                        File thumbCacheFile = new File(Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DOWNLOADS),
                                System.currentTimeMillis() + ".jpeg");
                        try {
                            thumbCacheFile.createNewFile();
                            FileOutputStream fileOutputStream = new FileOutputStream(thumbCacheFile);
                            fileOutputStream.write(bytes);
                            fileOutputStream.flush();
                            fileOutputStream.close();
                            liveData.postValue(thumbCacheFile.getAbsolutePath());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                 }
            }
        });
        return liveData;
    }

    /**
     *  增加水印并压缩
     */
    public static File addWatermark(String filePath) {
        // The width at which the watermark keeps its full asset size; narrower targets shrink it
        // proportionally.
        int maxWidth = 2400;
        Bitmap bitmap;
        //先只解码尺寸，防止OOM
        BitmapFactory.Options options1 = new BitmapFactory.Options();
        options1.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options1);
        imageWidth = options1.outWidth;
        imageHeight = options1.outHeight;

        // Example 4000x3000: computeTargetSize gives 949x712, and calculateInSampleSize gives
        // round(4000/949)=4, so the bitmap decodes at about 1000x750, not at the exact target
        // size.
        if (imageWidth > 2000 || imageHeight > 2000) {
            //以解码选项为参照，计算要传入的图片尺寸
            computeTargetSize();
            options1.inSampleSize = calculateInSampleSize(options1, imageWidth, imageHeight);
            options1.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(filePath, options1);
        } else {
            // Images up to 2000 pixels are decoded at full size and then scaled exactly; for
            // example 1500x1000 becomes 1000x667.
            computeTargetSize();
            bitmap = BitmapFactory.decodeFile(filePath);
            bitmap = Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, true);
        }
        //水印按图片宽度缩放
        float scalWidth = (float) imageWidth / maxWidth;
        // Keeps the watermark between 20% and 100% of its asset size; for example a
        // 1000-pixel-wide target gives 1000/2400≈0.42.
        if (scalWidth > 1) scalWidth = 1; else if (scalWidth < 0.2)  scalWidth = 0.2f;

        String cachePath = AppContext.getContext().getExternalCacheDir().getPath() + "/water.png";
        // The watermark asset is copied to the cache only when missing, so later calls decode the
        // cached copy.
        if (!(new File(cachePath).exists())) copyAssetToCache("water.png");
        Bitmap waterIcon = BitmapFactory.decodeFile(cachePath);
        watermarkWidth = (int) (waterIcon.getWidth() * scalWidth);
        watermarkHeight = (int) (waterIcon.getHeight() * scalWidth);
        Bitmap scaledWaterIcon = Bitmap.createScaledBitmap(waterIcon, watermarkWidth, watermarkHeight, true);
        Bitmap decodeFile = WatermarkUtils
                .drawWatermark(AppContext.getContext(),
                        bitmap, scaledWaterIcon,
                        20,
                        20);
        // The source bitmaps are released once drawWatermark has returned, and only its result is
        // compressed below.
        bitmap.recycle();
        waterIcon.recycle();
        scaledWaterIcon.recycle();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Fixed JPEG quality 75 with no size target, unlike the quality-loop compressors.
        decodeFile.compress(Bitmap.CompressFormat.JPEG, 75, out);
        // Millisecond precision in the name keeps saves made in quick succession from sharing a
        // file.
        String filename = "JPEG_" +
                new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date()) + ".jpg";
        File file = new File(AppContext.getContext().getExternalCacheDir().getPath() + "/" + filename);
        try {
            file.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            InputStream inputStream = new ByteArrayInputStream(out.toByteArray());
            byte[] bytes = new byte[1024 * 100];
            int count = 0;
            while ((count = inputStream.read(bytes)) != -1) {
                fileOutputStream.write(bytes, 0, count);
            }
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        decodeFile.recycle();
        return file;
    }

    /*
       对已有文件进行压缩
     */
    public static void compressFile(String path, int reqSize) {
        // Steps the quality down by 10 from 100 until the output is at most reqSize KB or quality
        // reaches 0, then overwrites the file at path with the result.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        ByteArrayOutputStream outputStream =new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
        while (outputStream.toByteArray().length > reqSize * 1024 && quality > 0) {
            outputStream.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
        }
        try {
            FileOutputStream fos = new FileOutputStream(path);
            //覆盖原始文件
            fos.write(outputStream.toByteArray());
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /*
        计算缩放后的图片尺寸
     */
    public static void computeTargetSize() {
        // Example 3000x4000: the ratio 1.3333 is divided out of the height until it is at most
        // 1000, giving 949, and the width becomes 712. Since 712 is under 800 while the source
        // width exceeds 800, the last step resets the result to 800x1067.
        float w = imageWidth, h = imageHeight;
        if (w > h) {
            // The ratio is rounded to four decimals before the loop divides by it.
            float scale = Math.round(w / h * 10000) / 10000.0f;
            while (w > 1000) w = w / scale;
            h = (w / imageWidth) * imageHeight;
        } else if (w < h) {
            float scale = Math.round(h / w * 10000) / 10000.0f;
            while (h > 1000) h = h / scale;
            w = (h / imageHeight) * imageWidth;
        } else if (w > 800){
            w = h = 800;
        }
        // Stops a wide source from ending up narrower than 800; the height is then scaled from the
        // original size, not from the value the loop produced.
        if (w < 800 && imageWidth > 800) {
            float scale = 800.0f / imageWidth;
            w = 800;
            h = imageHeight * scale;//自适应
        }
        imageWidth = Math.round(w);
        imageHeight = Math.round(h);
    }

    /**
     *  获取Bitmap的大小
     */
    public  static  long  getBitmapSizeKb(Bitmap bitmap) {
        // Measured as the JPEG size at quality 100; the integer division truncates, so 1023 bytes
        // reports 0 KB.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray().length / 1024;
    }


    /*
        计算BitmapFactory.Options 的压缩比
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 保存原始的高度和宽度
        final float height = options.outHeight;
        final float width = options.outWidth;
        int inSampleSize = 1;

        // Returns 1 when the image already fits; otherwise the larger ratio is rounded, for
        // example 4000/949≈4.2 gives 4.
        if (height > reqHeight || width > reqWidth) {

            // 计算高和宽与目标尺寸的比例
            final float heightRatio = height / reqHeight;
            final float widthRatio = width / reqWidth;

            // 选择宽和高中较大的比例作为inSampleSize的值
            inSampleSize = Math.round(heightRatio > widthRatio ? heightRatio : widthRatio);
        }
        return inSampleSize;
    }

    /*
        保存bitmap到缓存
     */
    public static File saveBitmapToCache(Bitmap bitmap, int reqSize) {
        // Names have one-second resolution, so a second save within the same second writes over
        // the same file.
        String filename = "JPEG_" +
                new SimpleDateFormat("yyyyMMdd_HHmmss")
                        .format(new Date())
                        + ".jpg";
        File file = new File(AppContext.getContext().getExternalCacheDir() + "/" + filename);
        // With reqSize at or below 0 this returns null, write throws inside the try, and the
        // method still returns the created, empty file.
        byte[] bytes = compressBitmapToBytes(bitmap, reqSize);
        try {
            file.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(bytes);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /*
        根据原始资源的路径获取压缩后的图片
     */
    public static Bitmap decodeSampledBitmap(
            String filePath, final int reqWidth, final int reqHeight) {
        // 首先不加载图片,仅获取图片尺寸
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // 保存原始的高度和宽度
        final float height = options.outHeight;
        final float width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // 计算高和宽与目标尺寸的比例
            final float heightRatio = height / reqHeight;
            final float widthRatio = width / reqWidth;

            // 选择宽和高中较大的比例作为inSampleSize的值
            inSampleSize = Math.round(heightRatio > widthRatio ? heightRatio : widthRatio);
        }
        // 使用获取到的inSampleSize值再次解析图片
        BitmapFactory.Options sampledOptions = new BitmapFactory.Options();
        sampledOptions.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(filePath, sampledOptions);
    }

    /*
       压缩byte[]
    */
    public static byte[] compressByteArray(byte[] bytes, float reqSize) {
        // 原图转byte
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // Returns the input unchanged when it cannot be decoded or already measures at most
        // reqSize KB at quality 100.
        if (null != bitmap && getBitmapSizeKb(bitmap) > reqSize) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            int quality = 100;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            while (
                    outputStream.toByteArray().length / 1024f  > reqSize
            ) {//设置压缩目标
                quality -= 5;
                // The loop stops before quality reaches 0, so the last attempt is quality 5, and
                // its output is returned even if still over reqSize.
                if (quality <= 0) break;
                outputStream.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            }// 压缩到合适大小
            bytes = outputStream.toByteArray();
        }
        return bytes;
    }

    /**
     *  压缩，返回byte数组
     */
    public static byte[] compressBitmapToBytes(Bitmap bitmap, int reqSize) {
        // Returns null for a null bitmap or a non-positive limit.
        if (bitmap == null || reqSize <=0) return null;
        // 原图转byte
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        //最高质量的压缩
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
        // Example: reqSize 200 stops at the first quality in 100, 95, ..., 5 whose output is at
        // most 204800 bytes; if none fits, the quality-5 output is returned.
        while (
                outputStream.toByteArray().length > reqSize * 1024
        ) {//设置压缩目标
            quality -= 5;
            if (quality <= 0) break;
            outputStream.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
        }// 压缩到合适大小
        byte[] bytes = outputStream.toByteArray();
        try {
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /*
    bitmap转byte[]
     */
    public static byte[] bitmapToPngBytes(Bitmap bitmap, boolean autoRecycle) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        // The bitmap is recycled only after compress has copied its pixels into the stream, so the
        // caller must not draw it afterwards.
        if (autoRecycle) bitmap.recycle();
        byte[] bytes = outputStream.toByteArray();
        try {
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /*
        保存bitmap,并返回文件
     */
    public static File saveBitmapAsPng(Bitmap bitmap, String path) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 70 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 70, outputStream);
        // The caller chooses the path; an existing file there is overwritten.
        File file = new File(path);
        try {
            file.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            InputStream inputStream = new ByteArrayInputStream(outputStream.toByteArray());
            byte[] bytes = new byte[1024 * 100];
            int count = 0;
            while ((count = inputStream.read(bytes)) != -1) {
                fileOutputStream.write(bytes, 0, count);
            }
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /*
    按照质量压缩
     */
    public static File saveBitmapAsJpeg(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 75, outputStream);
        String suffix = "JPEG_" +
                new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date()) + ".jpg";
        File file = new File(AppContext.getContext().getExternalCacheDir().getPath() + "/" + suffix);
        try {
            file.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            InputStream inputStream = new ByteArrayInputStream(outputStream.toByteArray());
            byte[] bytes = new byte[1024 * 100];
            int count = 0;
            while ((count = inputStream.read(bytes)) != -1) {
                fileOutputStream.write(bytes, 0, count);
            }
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /*
     创建一个新的文件
      */
    public static File createTempImageFile() {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = null;
        File image = null;

        try {
            // From Android 10 the public Pictures directory is used, on earlier versions the app's
            // external cache; createTempFile adds unique digits between "JPEG_<timestamp>_" and
            // ".jpg". Returns null if creation fails.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                storageDir = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES);
            } else {
                storageDir = AppContext.getContext().getExternalCacheDir();
            }
            image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );
        } catch (IOException iE) {
            iE.printStackTrace();
        }
        return image;
    }

    //拷贝Asset资源到应用缓存目录
    public static boolean copyAssetToCache(String fileName) {
        try {
            File file =  new File(AppContext.getContext().getExternalCacheDir(), fileName);
            // A file longer than 10 bytes counts as already copied; an existing shorter file is
            // overwritten with the asset.
            if (file.exists() && file.length() > 10) {
                return true;
            }
            if (!file.exists()) {
                if(!file.createNewFile()) {
                    return false;
                }
            }
            InputStream open = AppContext.getContext().getAssets().open(fileName);
            FileOutputStream transfer = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = open.read(buffer)) != -1) {
                transfer.write(buffer, 0, length);
            }
            transfer.flush();
            open.close();
            transfer.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     *  根据尺寸，赋予水印
     */
    public static String getWatermarkName(int w, int h) {
        // Only the width is checked: under 1000 gives water1, under 2000 gives water2, anything
        // larger gives water3.
        int size = w;
        if (size < 1000) {
            return "water1.png";
        } else if (size < 2000) {
            return "water2.png";
        } else {
            return "water3.png";
        }
    }

}
