package com.example.videolibrary.features.trim;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;

import video.core.transcode.VideoTranscoder;

/**
 * Stand-in for the video library's trim screen (not served). Cutting needs codecs that do not
 * run here, so it shows nothing: it writes the clip as a copy of the whole video into the app's
 * cache and hands its path back as "clippingPath" with RESULT_OK (TrimConfig's limit is not
 * applied). Started for request 1.
 */
public class VideoTrimmerActivity extends Activity {

    public static void start(Activity activity, String path) {
        Intent intent = new Intent(activity, VideoTrimmerActivity.class);
        intent.putExtra("path", path);
        activity.startActivityForResult(intent, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("path");
        File clip = new File(getExternalCacheDir(), "clip_" + System.currentTimeMillis() + ".mp4");
        try {
            VideoTranscoder.copy(path, clip.getPath());
            setResult(RESULT_OK, new Intent().putExtra("clippingPath", clip.getPath()));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
