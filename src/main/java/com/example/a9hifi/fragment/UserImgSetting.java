/*
 * Lets the signed-in user replace their avatar. Setup shows an explanatory PermissionDialog while
 * the "changePhoto" preference reads 0, then requests storage and camera permissions. Tapping the
 * avatar opens a bottom sheet that starts the EasyPhotos camera or album. CropPickListener takes
 * the chosen photo, points a square crop at a temp file and keeps that file's Uri in photoUri.
 * onActivityResult (request code 300) decodes the file into headBitmap, shows it, and uploads a
 * JPEG copy with the user's uid and token. A reply containing "ok" becomes the stored headerImg.
 */
package com.example.a9hifi.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.example.a9hifi.R;
import com.example.a9hifi.dialog.PermissionDialog;
import com.example.a9hifi.model.User;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import app.base.lib.core.PageSwitcher;
import app.common.ImageLoader;
import app.common.ImageUtils;
import app.common.ToastUtils;
import app.core.UserManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.functions.Consumer;
import okhttp3.Call;

public class UserImgSetting extends BaseFragment implements View.OnClickListener {

    /**
     * Assigned in onAttach only when the activity implements PageSwitcher, and cleared in
     * onDetach; the close and cancel handlers call it directly, so they rely on that host being
     * attached.
     */
    public PageSwitcher host;

    public ImageView headView;
    /**
     * Holds the decoded crop result and also gates the upload in onActivityResult; onDestroyView
     * drops it.
     */
    public Bitmap headBitmap = null;
    /**
     * Written by CropPickListener before the crop starts and read back in onActivityResult,
     * because the cropped image is located through this Uri rather than through the result intent.
     */
    public Uri photoUri;
    public String userName;
    public String extra;
    public User user;
    public String loginStatus = "OFFLINE";
    public ImageView closeView;

    @Override
    public int getLayoutId() {
        return R.layout.lay_user_img;
    }

    @Override
    public void initView(View inflate) {
        super.initView(inflate);
        headView = inflate.findViewById(R.id.user_img_head);
        closeView = inflate.findViewById(R.id.close_iv);
        closeView.setOnClickListener(this);

        headView.setOnClickListener(this);

        // A missing key reads as 0, so the explanatory dialog comes first; any other stored value
        // goes straight to the system permission request.
        SharedPreferences sp = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
        int flage = sp.getInt("changePhoto", 0);
        if (flage == 0) {
            PermissionDialog permissionDialog = PermissionDialog.newInstance(4, "changePhoto");
            permissionDialog.show(getFragmentManager(), "changePhoto");
            permissionDialog.setOnPermissionListener(new PermissionDialog.OnPermissionListener() {
                @Override
                public void onConfirm() {
                    requestStoragePermissions();
                }

                @Override
                public void cancel() {
                    // Declining the explanation leaves this page without requesting anything.
                    host.switchPage(0);
                }
            });
        } else {
            requestStoragePermissions();
        }
    }

    @Override
    public void loadData() {
        super.loadData();
        // Without a stored user the hosting activity is finished. Otherwise Glide shows the
        // current avatar URL, and the User object is kept for the token and uid the upload needs.
        user = UserManager.getInstance().getUser();
        if (user != null) {
            userName = user.uName;
            Glide.with(headView).load(user.headerImg).into(headView);
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_iv:
                host.switchPage(0);
                break;
            case R.id.user_img_head:
                showSelectDialog();
                break;
        }
    }

    private void showSelectDialog() {
        // Builds a full-width dialog anchored to the bottom of the screen. Every button dismisses
        // it before acting, and both capture paths hand their result to a fresh CropPickListener.
        View view = getLayoutInflater().inflate(R.layout.layout_select_pic, null);
        final Dialog dialog = new Dialog(getActivity(), R.style.DialogTheme);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.popwindow_anim);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);//宽度全屏，高度适应
        // Not cancelable, so only the cancel button or one of the two actions closes the sheet.
        dialog.setCancelable(false);
        dialog.show();

        dialog.findViewById(R.id.select_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView camera = dialog.findViewById(R.id.select_camera);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // The camera is given this FileProvider authority so its output file can be shared
                // as a content Uri.
                EasyPhotos.createCamera(getActivity())//传入Activity
                        .setFileProviderAuthority("com.example.a9hifi.fileprovider")
                        .start(new CropPickListener());//自动裁剪
            }
        });

        TextView album = dialog.findViewById(R.id.select_photo);
        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // The puzzle menu is turned off, leaving the album as a plain picker.
                EasyPhotos.createAlbum(getActivity(), false, ImageLoader.getInstance())//传入Activity
                        .setPuzzleMenu(false)
                        .start(new CropPickListener());//自动裁剪
            }
        });

    }

    /**
     * 申请存储权限方法
     */
    private void requestStoragePermissions() {
        // RxPermissions is bound to this fragment; requestEach asks for all three permissions at
        // once and emits one Permission result per entry.
        RxPermissions permissions = new RxPermissions(this);
        permissions.requestEach(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        // 授权结果不作处理
                        if (permission.granted) {

                        } else if (permission.shouldShowRequestPermissionRationale) {

                        } else {

                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // Only the crop launched by CropPickListener uses code 300. Data must be non-null even
        // though the image is read from photoUri and not from the intent.
        if (resultCode == Activity.RESULT_OK && requestCode == 300 && data != null) {
            try {
                if (photoUri != null) {
                    // If opening or reading the stream throws, the exception is only logged and
                    // headBitmap keeps whatever value it had before.
                    InputStream in = getContext().getContentResolver().openInputStream(photoUri);
                    headBitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    headView.setImageBitmap(headBitmap);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The upload needs both a decoded bitmap and a user, because the user supplies the
            // token and uid.
            if (headBitmap != null && user != null) {
                // The bitmap is re-encoded to a JPEG file, which becomes the multipart file part.
                File file = ImageUtils.saveBitmapAsJpeg(headBitmap);
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Disposition", "form-data;filename=enctype");
                PostFormBuilder builder = OkHttpUtils.post();
                builder.headers(headers);
                builder.url("https://api.service.example/apk/user.ashx?action=uppic&token=" + user.token);
                builder.addParams("uid", String.valueOf(user.uid));
                // If the saved file is missing, the request still goes out carrying only the uid.
                if (file.exists()) {
                    builder.addFile("file1", file.getName(), file);
                }
                builder.build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Network or HTTP failures only show an "upload failed, please retry"
                        // toast; the new image stays on screen.
                        ToastUtils.showToast("上传失败，请重试");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Any reply containing "ok" counts as success. Its whole text is stored as
                        // headerImg and persisted through UserManager; other replies change
                        // nothing.
                        if (response.indexOf("ok") != -1){
                            user.headerImg = response;
                            UserManager.getInstance().saveUser(user);
                        }
                    }
                });
            }
        }
    }

    /**
     * Inner class, so it can write photoUri and call this fragment's startActivityForResult, which
     * routes the crop result back to onActivityResult. Only the first selected photo is used.
     */
    public class CropPickListener extends SelectCallback {

        @Override
        public void onResult(ArrayList<Photo> resultPhotos, boolean isOriginal) {
            File file = ImageUtils.createTempImageFile();
            //裁剪结果保存到该文件
            photoUri = Uri.fromFile(file);
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(resultPhotos.get(0).uri, "image/*");
            // Lets the crop activity read the picked photo's Uri.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // A 1:1 aspect with a 400×400 output gives a square avatar. Because return-data is
            // false, the crop writes to EXTRA_OUTPUT instead of returning the bitmap in extras.
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 400);
            intent.putExtra("outputY", 400);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", false);
            startActivityForResult(intent, 300);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof PageSwitcher) {
            host = (PageSwitcher) context;
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the fragment's reference to the bitmap when its views go away.
        super.onDestroyView();
        if(headBitmap != null){
            headBitmap = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference so the detached fragment no longer holds it.
        if(host != null){
            host = null;
        }
    }
}
