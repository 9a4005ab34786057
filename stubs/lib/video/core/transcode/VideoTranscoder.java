/*
 * If the duration can't be read or parsed, neither progress line is sent. A failed copy calls only
 * onFailure, with the exception's message, so onSuccess, which is given the output path, comes
 * only after a complete copy.
 */
package video.core.transcode;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import video.callback.TranscodeListener;

/**
 * Stand-in for the video library's transcoder (not served). Encoding and drawing the watermark
 * need codecs that do not run here, so each call writes the output file as a copy of the input,
 * on the caller's thread. It reports the input's duration and, once copied, the time reached, in
 * the encoder's log form ("Duration: 00:00:05.00", "time=00:00:05.00"), then success or failure.
 * The watermark and size asked for are not applied.
 */
public class VideoTranscoder {

    public static void addWatermark(Context context, String input, String output, String watermark,
                                    TranscodeListener listener) {
        transcode(context, input, output, watermark, listener, null);
    }

    public static void transcode(Context context, String input, String output, String watermark,
                                 TranscodeListener listener, String size) {
        String time = null;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(input);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            long t = Long.parseLong(ms);
            time = String.format(Locale.US, "%02d:%02d:%05.2f", t / 3600000, t / 60000 % 60, t % 60000 / 1000f);
            listener.onProgress("Duration: " + time);
        } catch (Exception e) {
            // no duration to report
        }
        try {
            copy(input, output);
        } catch (IOException e) {
            listener.onFailure(e.getMessage());
            return;
        }
        if (time != null) listener.onProgress("time=" + time);
        listener.onSuccess(output);
    }

    /** Writes output as a copy of input. */
    public static void copy(String input, String output) throws IOException {
        try (InputStream in = new FileInputStream(input); OutputStream out = new FileOutputStream(output)) {
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
