/*
 * Lets a logged-in user pick a video from the gallery or record one, trim it, preview it, then
 * compress it and post it with a title and content as a multipart form upload. Gallery and
 * recorder results arrive in onActivityResult, go through openTrimmer, and come back with a
 * clipped path; its first frame then sets the cover and, through calculateVideoSize, the target
 * dimensions. The publish button creates progressDialog and then runs either compressVideo on a
 * worker thread or uploadVideo directly, so that dialog must exist before either runs. After a
 * successful upload, finishIfUploaded closes the page only while it is in the foreground, using
 * the stoppedInBackground flag kept by onStop and onResume.
 */
package com.example.a9hifi;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.example.a9hifi.dialog.PermissionDialog;
import com.example.a9hifi.dialog.SelectDialog;
import com.example.a9hifi.model.JlListBean;
import com.example.a9hifi.model.LocalVideoBean;
import com.example.a9hifi.model.User;
import com.example.a9hifi.view.PubHeader;
import com.example.videolibrary.features.trim.VideoTrimmerActivity;
import com.hw.videoprocessor.VideoProcessor;
import com.hw.videoprocessor.util.VideoProgressListener;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import app.common.ImageUtils;
import app.common.PathUtils;
import app.common.StatusBar;
import app.common.ToastUtils;
import app.core.AppContext;
import app.core.UserManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;
import video.callback.TranscodeListener;
import video.core.transcode.VideoTranscoder;
import video.core.trim.TrimConfig;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Pattern;

import io.reactivex.functions.Consumer;

public class PublishVideoActivity extends BaseInputActivity {

    public static final String EXTRA_VIDEO_PATH = "video-file-path";
    /**
     * Request code for the recorder; onActivityResult treats result code 11 as "send to trimmer"
     * and RESULT_OK as "use the recorded file as is".
     */
    public static final int REQUEST_RECORD_VIDEO = 22;

    public static final String TAG = "PublishVideoActivity";

    /**
     * A frame taken from the chosen video and scaled to the target size; it is shown as the cover
     * and saved as a JPEG for upload.
     */
    public Bitmap thumbnail = null;
    /**
     * Current source video: the recorded or trimmed local file, or in edit mode the remote video
     * address read from editBean.
     */
    public String videoPath = null;
    /**
     * Compressed file to upload, or the same path as videoPath when compression is skipped;
     * uploadVideo attaches files only when this is non-null.
     */
    public String outputPath = null;
    public ImageView videoImage;
    public JlListBean editBean;
    public Button selectVideoButton;
    public PubHeader header;
    public EditText titleInput;
    public EditText contentInput;
    /**
     * First set from the frame's size, then overwritten by calculateVideoSize with the even target
     * size used for resizing and preview.
     */
    public int videoWidth;
    public int videoHeight;
    public String userId;

    public SelectDialog selectDialog;
    public MaterialDialog progressDialog;

    /**
     * Duration in seconds parsed from transcoder log lines; while it is 0, no progress is
     * reported.
     */
    public int videoDuration;
    /**
     * Set once a cover is displayed; publishing requires it, and the close button treats it as
     * unsaved content.
     */
    public boolean thumbnailShown = false;

    public String watermarkName = "water0.png";
    public String watermarkPath = null;
    /**
     * Non-empty only in edit mode; together with isEditedVideoFlag it decides whether publishing
     * skips compression.
     */
    public String originalVideoUrl;
    public boolean isEditedVideoFlag = false;
    /**
     * Set by a successful upload response and read by finishIfUploaded.
     */
    public boolean uploadSucceeded = false;

    /**
     *     页面停止后为 true，恢复时复位并检查上传标志位
     */
    public boolean stoppedInBackground = false;

    /**
     * True when either source side exceeds maxVideoSize; compressVideo resizes only in that case.
     */
    public boolean needsResize = false;

    /**
     * Longest side allowed before downscaling, in pixels.
     */
    public int maxVideoSize = 1280;

    public ImageView playButton;
    public View extraView;
    public TextView hintText;

    /**
     * Opens the page in edit mode with request code 400; the bean travels under the "data" extra
     * that initData reads, and context must be an Activity because of the cast.
     */
    public static void start2(Context context, JlListBean     bean) {
        Intent intent = new Intent(context, PublishVideoActivity.class);
        intent.putExtra("data", bean);
        ((Activity)context).startActivityForResult(intent, 400);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_publish_video;
    }

    /**
     *    申请存储和相机权限
     */
    private void requestPermissions() {
        // requestEach emits one Permission per name, so the consumer runs once for each of the
        // three permissions.
        new RxPermissions(this)
                .requestEach("android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.CAMERA"
                ).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) throws Exception {
                if (!permission.granted) {
                    if (permission.shouldShowRequestPermissionRationale) {
                        String s = "subscribe2 accept: else if permission.name=" + permission.name;
                    } else {
                        String s = "subscribe2 accept: else permission.name=" + permission.name;
                    }
                }
            }
        });
    }

    /**
     *    判断视频像素大小，进行像素调节
     */
    private void calculateVideoSize(){
        // This check uses the source size, so it must run before the dimensions are overwritten
        // below; the watermark is also chosen from the source size.
        if (videoWidth > maxVideoSize || videoHeight > maxVideoSize) {
            needsResize = true;
        }
        watermarkName = ImageUtils.getWatermarkName(videoWidth, videoHeight);
        watermarkPath = getExternalCacheDir().getPath() + "/" + watermarkName;
        if (!new File(watermarkPath).exists()) {
            ImageUtils.copyAssetToCache(watermarkName);
        }
        // Floats keep the ratio from integer division: 1920x1080 gives 1280 / 1920 * 1080 = 720,
        // so the result is 1280x720, and a portrait 1080x1920 gives 720x1280.
        float compressedWidth = videoWidth, compressedHeight = videoHeight;
        if (videoWidth > videoHeight) {
            if (videoWidth > this.maxVideoSize) {
                compressedWidth = maxVideoSize;
                compressedHeight = compressedWidth / videoWidth * videoHeight;
            }
        } else if (videoWidth < videoHeight) {
            if (videoHeight > this.maxVideoSize) {
                compressedHeight = this.maxVideoSize;
                compressedWidth = compressedHeight / videoHeight * videoWidth;
            }
        } else {
            // Square videos are capped at 800 rather than maxVideoSize, so 1000x1000 becomes
            // 800x800 even though needsResize stays false.
            if (videoWidth > 800) {
                compressedHeight = compressedWidth = 800;
            }
        }
        videoWidth = Math.round(compressedWidth);
        videoHeight = Math.round(compressedHeight);
        // Odd sides are rounded up, so 1000x563 becomes 1000x564; common encoders need even
        // dimensions for 4:2:0 chroma.
        if (videoWidth % 2 != 0) {
            videoWidth++;
        }
        if (videoHeight % 2 != 0) {
            videoHeight++;
        }

    }

    /**
     * 增加水印
     */
    private void addWatermark(){
        // Writes a watermarked copy next to the source and shows the cover when the transcoder
        // reports success.
        TranscodeListener callback = new TranscodeListener() {

            @Override
            public void onFailure(String s) {
                super.onFailure(s);
            }


            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                showCoverImage();
            }
        };
        // Every occurrence of the base name is replaced, so /x/clip.mp4 becomes /x/clip_2.mp4.
        String paths = PathUtils.getBaseName(videoPath);
        String outPaths = videoPath.replace(paths, paths + "_2");
        VideoTranscoder.addWatermark(AppContext.getContext(), videoPath, outPaths, watermarkPath, callback);
        // videoPath switches to the output as soon as the call returns, whether or not the
        // callback has reported success yet.
        videoPath = outPaths;
    }

    /**
     * Both conditions are required; when the upload finishes while the page is stopped, onResume
     * calls this again on return.
     */
    private void finishIfUploaded() {
        if ( uploadSucceeded && !stoppedInBackground) {
            setResult(RESULT_OK);
            startActivity(new Intent(this, ReleaseFinishActivity.class));
            finish();
        }
    }

    private void showCoverImage() {
        videoImage.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        Glide.with(this).load(thumbnail).placeholder(R.drawable.loading).into(videoImage);
        thumbnailShown = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery pick (request 66): resolve the file path through MediaStore, then send it to the
        // trimmer.
        if (resultCode == RESULT_OK && requestCode == 66) {
            if (data != null) {
                String path = getLocalVideoBean(data).getPath();
                openTrimmer(path);
            } else {
                Toast.makeText(this, "data is null", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_RECORD_VIDEO && resultCode == 11) {
                videoPath =data.getStringExtra("video_path");
                openTrimmer(videoPath);
        } else if (requestCode == REQUEST_RECORD_VIDEO && resultCode == RESULT_OK) {
            if (data != null) {
                videoPath = data.getStringExtra("video_path");
                if (!TextUtils.isEmpty(originalVideoUrl))
                    isEditedVideoFlag = true;
                // The frame's size is taken as the video size; calculateVideoSize then overwrites
                // it, and the bitmap is scaled to match, for example from 1920x1080 to 1280x720.
                thumbnail = getVideoFrame(videoPath);
                videoWidth = thumbnail.getWidth();
                videoHeight = thumbnail.getHeight();
                calculateVideoSize();
                thumbnail = Bitmap.createScaledBitmap(thumbnail, videoWidth, videoHeight, false);
                showCoverImage();
            }
        }else if (requestCode == 1 && resultCode == Activity.RESULT_OK){
            if (data != null) {
                videoPath = data.getStringExtra("clippingPath");
                thumbnail = getVideoFrame(videoPath);
                videoWidth = thumbnail.getWidth();
                videoHeight = thumbnail.getHeight();
                calculateVideoSize();
                thumbnail = Bitmap.createScaledBitmap(thumbnail, videoWidth, videoHeight, false);
                showCoverImage();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if ( this.thumbnail != null) {
            this.thumbnail = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only after a stop, so an upload that succeeded in the background finishes the page
        // on return.
        if (this.stoppedInBackground) {
            this.stoppedInBackground = false;
            this.finishIfUploaded();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops finishIfUploaded from leaving the page while it is not visible.
        this.stoppedInBackground = true;
    }

    private void showToast(String msg) {

        ToastUtils.setGravity(Gravity.CENTER, 0, 0);
        ToastUtils.showToast(msg);
    }


    /**
     * 进入视频修剪页面
     */
    private void openTrimmer(String path) {
        // Marks edit mode as replaced, so publishing will compress the new file instead of
        // re-sending the old one.
        if (!TextUtils.isEmpty(path)) {
            if (!TextUtils.isEmpty(originalVideoUrl))
                isEditedVideoFlag = true;
            // Sets the trimmer's global limit from the user's allowed seconds, for example 60
            // becomes 60000 ms.
            TrimConfig.maxDuration = UserManager.getInstance().getUser().video;
            TrimConfig.maxDurationMs = TrimConfig.maxDuration * 1000L;
            VideoTrimmerActivity.start(this, path);
        }
    }

    /*
     * 打开图库,选取视频
     * */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("video/*");
        // Request code 66 matches the first branch in onActivityResult.
        startActivityForResult(intent, 66);
    }

    /**
     * Returns null when the provider gives no cursor; otherwise it reads the path and size of the
     * first row, and the thumbnail path is set to the same file path.
     */
    private LocalVideoBean getLocalVideoBean(Intent data) {
        Uri videoUrl = data.getData();
        System.out.println("MainActivity.getVideoPath videoUrl="+videoUrl);
        final String[] cols = {
                "",MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DURATION,MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DATA};
        Cursor cursor = getContentResolver().query(
                videoUrl, cols, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if(cursor == null){
            return null;
        }
        cursor.moveToFirst();
        LocalVideoBean videoBean = new LocalVideoBean();
        videoBean.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
        videoBean.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)));
        videoBean.setThumbPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
        cursor.close();
        return videoBean;
    }
    /* 清除临时文件 */
    private void deleteTempFiles() {
        // Removes the source and the compressed file after a successful upload; when compression
        // was skipped both paths are the same, so the second check finds nothing, and a remote
        // address in edit mode does not exist as a local file.
        if (videoPath != null) {
            File file = new File(videoPath);
            if (file.exists()) {
                file.delete();
            }
        }

        if (outputPath != null) {
            File file = new File(outputPath);
            if (file.exists()) {
                file.delete();
            }
        }

    }

    /**
     * 调用转码框架进行视频转码
     */
    private void transcodeVideo() {
        // Starts a transcode to the "_2" file, reports progress by parsing transcoder log lines,
        // and uploads on success.
        String paths = PathUtils.getBaseName(videoPath);
        outputPath = videoPath.replace(paths, paths + "_2");
        TranscodeListener callback = new TranscodeListener() {
            @Override
            public void onFailure(String s) {
                super.onFailure(s);
            }


            @Override
            public void onProgress(String data) {
                String regex;
                if (data.indexOf("Duration") != -1 && videoDuration == 0) {
                    // The lookbehind keeps the space after "Duration:", which is why the hours
                    // part is trimmed below.
                    regex = "(?<=Duration:) [\\d:.]*";
                    Pattern p = Pattern.compile(regex);
                    String half_time = new Scanner(data).findWithinHorizon(p, 0);
                    if (half_time != null) {
                        String split2[] = half_time.split(":");
                        // 时长换算为秒，与下方进度的计算方式一致
                        videoDuration = (int) (Integer.parseInt(split2[0].trim()) * 3600 + Integer.parseInt(split2[1]) * 60 + Math.round(Float.parseFloat(split2[2])));
                    }
                } else if (data.indexOf("time=") != -1) {
                    regex = "(?<=time=)[\\d:.]*";
                    Pattern p = Pattern.compile(regex);
                    String componenttext = new Scanner(data).findWithinHorizon(p, 0);
                    int progress;
                    if (componenttext != null) {
                        String split2[] = componenttext.split(":");
                        if (videoDuration != 0) {
                            // For "time=00:00:45.25" with 91 seconds total: 45.25 / 91 * 100 =
                            // 49.7, cast to 49; values past 100 are clamped.
                            progress = (int) ((Integer.parseInt(split2[0]) * 3600 + (Integer.parseInt(split2[1]) * 60) + Float.parseFloat(split2[2])) / videoDuration * 100);
                            if (progress > 100)
                                progress = 100;
                            progressDialog.setProgress(progress);
                        }
                    }
                }
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                uploadVideo();
            }
        };
        VideoTranscoder.transcode(AppContext.getContext(), videoPath, outputPath, watermarkPath, callback, videoWidth + "" + videoHeight);
    }

    /**
     * 调用压缩框架压缩视频
     */
    private void compressVideo() {
        // The output is the source name with "_2" added; whether a re-encode happens depends on
        // needsResize and the estimated bitrate.
        String paths = PathUtils.getBaseName(videoPath);
        outputPath = videoPath.replace(paths, paths + "_2");
        int bitrate;
        try {
            long size = new File(videoPath).length();
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            media.setDataSource(videoPath);
            String time = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            media.release();
            /*获取比特率 */
            bitrate = (int) Math.round(size / Integer.parseInt(time)) * 8000;
        } catch (Exception e) {
            e.printStackTrace();
            bitrate = 2800000;
        }
        final int finalBitrate = bitrate;
        /*
         * 新开线程
         * */
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean flag;
                try {
                    /*
                     * 如果视频的长宽不超过限定长度且
                     * 比特率小于10的6次方，则不进行转码
                     * 直接把压缩视频设置为原视频。
                     */
                    if (!needsResize && finalBitrate < 1000000) {
                        // Below 1 Mbps with no resize needed, the source file is uploaded
                        // unchanged.
                        outputPath = videoPath;
                    } else {
                        VideoProcessor.Processor task = VideoProcessor.processor(PublishVideoActivity.this);
                        task.input(videoPath);
                        if (needsResize)
                            task.outWidth(videoWidth)
                                    .outHeight(videoHeight);
                        task.output(outputPath).frameRate(25);
                        // A bitrate is passed only above 2 Mbps; from 1 to 2 Mbps the processor's
                        // own default applies.
                        if (finalBitrate > 2000000)
                            task.bitrate(finalBitrate);
                        task.progressListener(new VideoProgressListener() {
                                    @Override
                                    public void onProgress(float v) {
                                        // Fraction 0..1 from the processor, turned into a percent
                                        // for the dialog.
                                        int progress = Math.round(v * 100);
                                        progressDialog.setProgress(progress);
                                    }
                                })
                                .process();
                    }
                    // Reached only when processing did not throw; any exception leads to the
                    // failure toast on the main thread instead.
                    flag = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    flag = false;
                }
                final boolean compressed = flag;
                // 上传和弹窗的改动回到主线程
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (compressed) {
                            uploadVideo();
                        } else {
                            progressDialog.dismiss();
                            showToast("上传失败，请重试");
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void initData() {
        super.initData();
        // A bean is present only when started through start2; then the form is pre-filled and the
        // first video entry supplies the remote path and cover, while thumbnail stays null.
        editBean = (JlListBean) getIntent().getSerializableExtra("data");
        if (editBean != null) {
            titleInput.setText(editBean.jtitle);
            contentInput.setText(editBean.jcontent);
            videoImage.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
            videoPath = editBean.jvideo.get(0).video;
            originalVideoUrl = videoPath;
            Glide.with(this).load(editBean.jvideo.get(0).img).placeholder(R.drawable.loading).into(videoImage);
            thumbnailShown = true;
          }
    }
    @Override
    public void initView() {
        super.initView();
        StatusBar.setup(this);
        //当前登录用户的信息
        User user = UserManager.getInstance().getUser();
        // Without a logged-in user the page finishes; userId is what uploadVideo sends as "uid".
        if (user == null) {
            finish();
        }else{
            userId = String.valueOf(user.uid);
        }
        videoImage = (ImageView) findViewById(R.id.video_img);
        playButton = (ImageView) findViewById(R.id.play_btn);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preview needs a video; it passes the current path and the target size.
                if (!TextUtils.isEmpty(videoPath))
                    PreviewActivity.start(PublishVideoActivity.this,
                            videoPath, true, "", videoWidth, videoHeight);
            }
        });

        contentInput = (EditText) findViewById(R.id.pub_content);
        titleInput = (EditText) findViewById(R.id.pub_title);
        header = (PubHeader) findViewById(R.id.pub_header);
        header.setmClose(new PubHeader.CloseListener() {
            /** 关闭按钮：有未保存的内容时先确认 */
            @Override
            public void close() {
                // With no title, no content and no cover, the page closes without asking.
                if (TextUtils.isEmpty(titleInput.getText())
                        && TextUtils.isEmpty(contentInput.getText())
                        && !thumbnailShown) {
                    finish();
                } else {
                    new AlertDialog.Builder(PublishVideoActivity.this).setTitle("")
                            .setMessage("当前有未保存的内容，确定离开当前页面吗？")
                            .setPositiveButton("", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).setNegativeButton("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            }
        });
        header.setPubButton(new View.OnClickListener() {//点击发布按钮：校验后压缩或直接上传
            @Override
            public void onClick(View v) {
                String content = contentInput.getText().toString().replace("\n", "");
                // 点击发布，判断标题，标题不为空进入该if条件
                if (!TextUtils.isEmpty(titleInput.getText().toString())) {
                    // 判断是否已选取视频
                    if (thumbnailShown) {
                        // The dialog is not cancelable, so it stays open until uploadVideo's
                        // callbacks or a compression failure dismiss it.
                        progressDialog = new MaterialDialog.Builder(PublishVideoActivity.this).progress(false, 100, true).content("").title(getResources().getString(R.string.clipping)).show();
                        progressDialog.setCancelable(false);
                        // The work starts 100 ms later on the main thread, after the dialog has
                        // been shown.
                        header.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //编辑原有视频且未重新选取时直接上传，否则先压缩
                                if (!TextUtils.isEmpty(originalVideoUrl) && !isEditedVideoFlag) {
                                    uploadVideo();
                                } else {
                                    compressVideo();
                                }
                            }
                        }, 100L);
                    } else {
                        // 提示未选取视频
                        showToast("");
                    }
                } else {
                    // 提示标题不能为空
                    showToast("标题不能为空");
                }
            }
        });
        selectVideoButton = (Button) findViewById(R.id.select_video);
        selectVideoButton.setOnClickListener(new View.OnClickListener() {//点击选取视频事件的实现
            @Override
            public void onClick(View v) {
                // 隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(
                            getWindow().getDecorView().getWindowToken(), 0);
                }
                selectDialog = new SelectDialog(PublishVideoActivity.this);
                View rootView = getLayoutInflater().inflate(R.layout.layout_select_pic, null);
                rootView.findViewById(R.id.select_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectDialog.dismiss();
                    }
                });
                TextView selectCamera = (TextView) rootView.findViewById(R.id.select_camera);
                selectCamera.setText("");
                selectCamera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectDialog.dismiss();
                        //调用拍摄视频的页面
                        Intent intent = new Intent(PublishVideoActivity.this, VideoRecorderActivity.class);
                        // The recorder result comes back under REQUEST_RECORD_VIDEO.
                        PublishVideoActivity.this.startActivityIfNeeded(intent, REQUEST_RECORD_VIDEO);
                    }
                });
                TextView title = (TextView) rootView.findViewById(R.id.up_title);
                title.setText("");
                TextView selectPhoto = (TextView) rootView.findViewById(R.id.select_photo);
                selectPhoto.setText("");
                selectPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectDialog.dismiss();
                        //打开本地相册
                        openGallery();
                    }
                });
                selectDialog.setView(rootView);
                selectDialog.show();
            }
        });

        //权限提示框回调接口
        SharedPreferences sharedPreferences = getSharedPreferences("data", Context.MODE_PRIVATE);
        // A stored value of 0 (or none) shows the explanation dialog first; cancelling it closes
        // the page, and confirming requests the permissions.
        if (sharedPreferences.getInt("pubVideo", 0) == 0) {
            PermissionDialog permissionDialog = PermissionDialog.newInstance(1, "pubVideo");
            permissionDialog.show(getSupportFragmentManager(), "pubVideo");
            permissionDialog.setOnPermissionListener(new PermissionDialog.OnPermissionListener() {
                @Override
                public void onConfirm() {
                    requestPermissions();
                }

                @Override
                 public void cancel() {
                    finish();
                }
            });
        } else {
            requestPermissions();
        }
    }


    /**
     * Reuses progressDialog for upload progress, so it must already exist; jid stays 0 for a new
     * post and takes editBean's id when editing.
     */
    private void uploadVideo() {
        progressDialog.setProgress(0);
        progressDialog.setTitle(getResources().getString(R.string.upload));
        int jid = 0;
        if (editBean != null) {
            jid = editBean.jid;
        }
        String jlcontent = contentInput.getText().toString();
        String jltitle = titleInput.getText().toString();
        Map<String, String> header = new HashMap<>();
        header.put("Content-Disposition", "form-data;filename=enctype");

        /** 获取POST表单请求的构建器 */
        PostFormBuilder post = OkHttpUtils.post();

        /** 设置请求的头信息 */
        post.headers(header);

        /** 设置请求的URL路径 */
        post.url("https://img.videoshare.example/az/jl_video_add.ashx");

        /** 封装表单的键值对 */
        PostFormBuilder cap = post.addParams("jltitle", jltitle)
                .addParams("token", UserManager.getInstance().getToken()).addParams("uid", userId).addParams("jlcontent", jlcontent).addParams("", "")
                .addParams("jltype", "2").addParams("old", originalVideoUrl == null ? "" : originalVideoUrl).addParams("", jid + "");

        //封装视频文件和封面
        if (outputPath != null) {
            // The video is attached only if the file exists; the cover is saved from thumbnail
            // separately and attached whenever a thumbnail exists.
            File file = new File(outputPath);
            if (file.exists()) {
                String videoPath = file.getName();
                cap.addFile("video", videoPath, file);
            }
            String videoImgPath;
            if (thumbnail != null) {
                File videoImgFile = ImageUtils.saveBitmapAsJpeg(thumbnail);
                videoImgPath = videoImgFile.getName();
                cap.addFile("video_img", videoImgPath, videoImgFile);
            }
        }

        post.build().execute(new StringCallback() {
            @Override
            public void onError(okhttp3.Call call, Exception e, int i) {
                showToast("上传失败，请重试");
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(String s, int i) {
                progressDialog.dismiss();
                if (s.indexOf("") != -1) {
                    // On success the temp files go first, then the flag, so finishIfUploaded can
                    // close the page right away or after onResume.
                    deleteTempFiles();
                    uploadSucceeded = true;
                    finishIfUploaded();

                } else {
                    showToast(s);
                }
            }

            @Override
            public void inProgress(float progress, long l, int i) {
                // Upload fraction 0..1 turned into a percent for the dialog.
                int progress1 = Math.round(progress * 100);
                progressDialog.setProgress(progress1);
            }


        });
    }
    /**
     * Reads one frame chosen by the retriever; callers take its width and height as the video's
     * size, and release is wrapped because it can declare IOException.
     */
    public Bitmap getVideoFrame(String string) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(new File(string).getAbsolutePath());
        Bitmap bitmap = media.getFrameAtTime();
        try {
            media.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
