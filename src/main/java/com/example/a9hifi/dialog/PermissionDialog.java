/*
 * Explanation shown before the camera and storage permission request; the user can't dismiss it.
 * Type 1 gives the text for posting a video, and any other value gives the text for changing an
 * avatar. Confirm stores 1 under spKey in the private SharedPreferences file "data" and then calls
 * onConfirm. Cancel only calls the listener's cancel. The listener must be set before either
 * button is pressed, because both handlers call it directly.
 */
package com.example.a9hifi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * 权限说明：确定后把 spKey 记入 SharedPreferences "data"，不再提示
 */
public class PermissionDialog extends DialogFragment {
    public OnPermissionListener listener;

    public interface OnPermissionListener {
        void onConfirm();

        void cancel();
    }

    public static PermissionDialog newInstance(int type, String spKey) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("spKey", spKey);
        PermissionDialog dialog = new PermissionDialog();
        dialog.setArguments(args);
        // Marking the DialogFragment non-cancelable blocks back presses and outside taps, so only
        // the two buttons close it.
        dialog.setCancelable(false);
        return dialog;
    }

    public void setOnPermissionListener(OnPermissionListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final String spKey = getArguments().getString("spKey");
        // Only type 1 selects the video text; 0, 2 and every other value fall through to the
        // avatar text.
        String message = getArguments().getInt("type") == 1
                ? "发布视频需要相机和存储权限，用于拍摄和选取视频"
                : "更换头像需要相机和存储权限，用于拍照和选取图片";
        return new AlertDialog.Builder(requireContext())
                .setTitle("权限申请")
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // apply writes to disk in the background but updates the in-memory
                        // preferences at once, so a read made inside onConfirm already sees 1.
                        requireContext().getSharedPreferences("data", Context.MODE_PRIVATE)
                                .edit().putInt(spKey, 1).apply();
                        // AlertDialog closes itself after a button handler runs, which is why
                        // neither handler calls dismiss.
                        listener.onConfirm();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.cancel();
                    }
                })
                .create();
    }
}
