package com.huantansheng.easyphotos.Builder;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.engine.ImageEngine;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Stand-in for the photo picker EasyPhotos' builder (not served, see
 * {@link com.huantansheng.easyphotos.EasyPhotos}): the camera and the album are Android's own
 * screens. The camera writes into a cache file shared through the given FileProvider authority;
 * the album hands back the chosen picture's Uri. The picked picture reaches the callback as one
 * {@link Photo}. The album's flags and image engine belong to the picker's own screen, which
 * this stand-in does not have; they are kept only.
 */
public class AlbumBuilder {
    public final FragmentActivity activity;
    public final boolean camera;
    public String authority;
    public boolean isShowCamera;
    public boolean puzzleMenu;
    public ImageEngine imageEngine;

    public AlbumBuilder(FragmentActivity activity, boolean camera) {
        this.activity = activity;
        this.camera = camera;
    }

    /** The FileProvider authority the camera's file is shared through. */
    public AlbumBuilder setFileProviderAuthority(String authority) {
        this.authority = authority;
        return this;
    }

    /** Whether the album screen offers its puzzle menu. */
    public AlbumBuilder setPuzzleMenu(boolean puzzleMenu) {
        this.puzzleMenu = puzzleMenu;
        return this;
    }

    /** Opens the camera or the album; the picked picture goes to the callback. */
    public void start(SelectCallback callback) {
        Picker picker = new Picker();
        picker.callback = callback;
        Intent intent;
        if (camera) {
            try {
                File file = File.createTempFile("camera_", ".jpg", activity.getExternalCacheDir());
                picker.output = FileProvider.getUriForFile(activity, authority, file);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, picker.output);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        picker.intent = intent;
        activity.getSupportFragmentManager().beginTransaction().add(picker, "picker").commitNowAllowingStateLoss();
    }

    /** Starts the screen when created, hands the picture on and leaves. */
    public static class Picker extends Fragment {
        public Intent intent;
        public Uri output;
        public SelectCallback callback;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (intent == null) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            } else {
                startActivityForResult(intent, 1);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            Uri picked = output != null ? output : data == null ? null : data.getData();
            if (resultCode == Activity.RESULT_OK && picked != null) {
                ArrayList<Photo> photos = new ArrayList<>();
                photos.add(new Photo(picked));
                // isOriginal is always false here, whereas the library's album lets the user ask
                // for the original size.
                callback.onResult(photos, false);
            }
        }
    }
}
