package com.hw.videoprocessor;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.hw.videoprocessor.util.VideoProgressListener;

/**
 * Stand-in for the video compressor VideoProcessor (not served). Encoding needs codecs that do
 * not run here, so process() writes the output file as a copy of the input, on the caller's
 * thread, reporting the share copied to the listener. The size, frame rate and bitrate asked for
 * are kept only.
 */
public class VideoProcessor {

    /** A processor for one video. */
    public static Processor processor(Context context) {
        return new Processor();
    }

    public static class Processor {
        public String input;
        public String output;
        public int outWidth;
        public int outHeight;
        public int frameRate;
        public int bitrate;
        public VideoProgressListener listener;

        /** The input file. */
        public Processor input(String input) {
            this.input = input;
            return this;
        }

        /** The output width. */
        public Processor outWidth(int width) {
            outWidth = width;
            return this;
        }

        /** The output height. */
        public Processor outHeight(int height) {
            outHeight = height;
            return this;
        }

        /** The output file. */
        public Processor output(String output) {
            this.output = output;
            return this;
        }

        /** The frame rate. */
        public Processor frameRate(int frameRate) {
            this.frameRate = frameRate;
            return this;
        }

        /** The bitrate. */
        public Processor bitrate(int bitrate) {
            this.bitrate = bitrate;
            return this;
        }

        /** The progress listener. */
        public Processor progressListener(VideoProgressListener listener) {
            this.listener = listener;
            return this;
        }

        /** Writes the output and returns when it is done. */
        public void process() throws IOException {
            try (InputStream in = new FileInputStream(input); OutputStream out = new FileOutputStream(output)) {
                long total = new File(input).length();
                long done = 0;
                byte[] buffer = new byte[64 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    if (listener != null) listener.onProgress(done * 1f / total);
                }
            }
        }
    }
}
