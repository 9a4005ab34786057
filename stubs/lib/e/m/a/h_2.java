package e.m.a;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import e.m.a.k.k_2;

/**
 * Stand-in for the video compressor (not served). Encoding needs codecs that do not run here, so
 * process() writes the output file as a copy of the input, on the caller's thread, reporting the
 * share copied to the listener. The size, frame rate and bitrate asked for are kept only.
 */
public class h_2 {

    /** A processor for one video. */
    public static d_2 a(Context context) {
        return new d_2();
    }

    public static class d_2 {
        public String input;
        public String output;
        public int outWidth;
        public int outHeight;
        public int frameRate;
        public int bitrate;
        public k_2 listener;

        /** The input file. */
        public d_2 a(String input) {
            this.input = input;
            return this;
        }

        /** The output width. */
        public d_2 f(int width) {
            outWidth = width;
            return this;
        }

        /** The output height. */
        public d_2 e(int height) {
            outHeight = height;
            return this;
        }

        /** The output file. */
        public d_2 b(String output) {
            this.output = output;
            return this;
        }

        /** The frame rate. */
        public d_2 c(int frameRate) {
            this.frameRate = frameRate;
            return this;
        }

        /** The bitrate. */
        public d_2 a(int bitrate) {
            this.bitrate = bitrate;
            return this;
        }

        /** The progress listener. */
        public d_2 a(k_2 listener) {
            this.listener = listener;
            return this;
        }

        /** Writes the output and returns when it is done. */
        public void a() throws IOException {
            try (InputStream in = new FileInputStream(input); OutputStream out = new FileOutputStream(output)) {
                long total = new File(input).length();
                long done = 0;
                byte[] buffer = new byte[64 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    if (listener != null) listener.a(done * 1f / total);
                }
            }
        }
    }
}
