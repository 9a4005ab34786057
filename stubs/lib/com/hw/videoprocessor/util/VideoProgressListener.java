package com.hw.videoprocessor.util;

/**
 * Stand-in for the video compressor VideoProcessor's progress listener (the compressor is not
 * served, see {@link com.hw.videoprocessor.VideoProcessor}): progress from 0 to 1.
 */
public interface VideoProgressListener {
    void onProgress(float progress);
}
