/*
 * dispatchTakePictureIntent creates an empty JPEG file and returns an ACTION_IMAGE_CAPTURE intent
 * aimed at that file. It also records the file's absolute path, which the caller reads with
 * getCurrentPhotoPath after the camera returns. Each call replaces the recorded path, and before
 * the first call the path is null.
 */
package com.cw.phoneclient.ui.impl.photo;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;

import com.cw.phoneclient.util.CheckUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 拍照：创建照片文件，生成相机的 Intent，记下照片路径
 */
public class ImageCaptureManager {

    private final Context mContext;
    private String mCurrentPhotoPath;

    public ImageCaptureManager(Context context) {
        this.mContext = context;
    }

    private File createImageFile() throws IOException {
        // If the external pictures directory is unavailable (null), a Pictures folder under
        // internal files is used instead.
        File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(mContext.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("无法创建文件夹 " + dir);
        }
        // Names come from the current second, so two calls in the same second share one name and
        // the existing file is reused.
        String name = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".jpg";
        File image = new File(dir, name);
        if (!image.exists() && !image.createNewFile()) {
            throw new IOException("无法创建文件 " + image);
        }
        // The path is recorded only after the file exists, so an IOException leaves the previous
        // path in place.
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * 相机把照片写入新建的文件
     */
    public Intent dispatchTakePictureIntent() throws IOException {
        File photoFile = createImageFile();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Lets the camera app read and write the Uri it is given.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, CheckUtil.getUriForFile(mContext, photoFile));
        return intent;
    }

    public String getCurrentPhotoPath() {
        return mCurrentPhotoPath;
    }
}
