/*
 * Has no layout of its own: it starts the camera's video capture aimed at a new file in the
 * external cache. When the camera returns a non-empty recording, it finishes with that file's path
 * as the result.
 */
package com.example.a9hifi;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 拍摄视频：由系统相机录制到缓存文件，录好后以 RESULT_OK 返回，路径在 "video_path"
 */
public class VideoRecorderActivity extends AppCompatActivity {
    public File videoFile;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The millisecond timestamp gives each recording its own file name.
        videoFile = new File(getExternalCacheDir(), "VID_" + System.currentTimeMillis() + ".mp4");
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // The authority must match a FileProvider declared for the app, or getUriForFile throws.
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(this, "com.example.a9hifi.fileprovider", videoFile));
        // Lets the camera app write through the content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty capture leaves the result at the default RESULT_CANCELED, and
        // finishing in both cases hands control back to the caller.
        if (resultCode == RESULT_OK && videoFile.length() > 0) {
            setResult(RESULT_OK, new Intent().putExtra("video_path", videoFile.getPath()));
        }
        finish();
    }
}
