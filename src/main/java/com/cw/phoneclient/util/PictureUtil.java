/*
 * bitmapToPath shrinks an image and re-encodes it as a temporary JPEG, then returns that file's
 * path. The caller collects these paths and passes them to deleteImgTmp once they are no longer
 * needed.
 */
package com.cw.phoneclient.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * 上传前的图片压缩：生成临时文件，上传结束后删除
 */
public class PictureUtil {

    /** 压缩后图片的最大边长 */
    private static final int MAX_SIDE = 1280;

    /**
     * 把图片缩小、压缩成 JPEG 临时文件
     *
     * @return 临时文件的路径
     */
    public static String bitmapToPath(String srcPath) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int sample = 1;
        // Doubles the sample until the longest side fits: a 4000x3000 image needs 4, giving about
        // 1000x750, and any image of 1280 or less keeps 1.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        // decodeFile returns null for a missing or non-image file, and that is turned into an
        // IOException.
        if (bitmap == null) {
            throw new IOException("无法读取图片 " + srcPath);
        }
        File tmp = File.createTempFile("img_", ".jpg");
        try (OutputStream out = new FileOutputStream(tmp)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
            // The bitmap is recycled even when writing fails.
            bitmap.recycle();
        }
        return tmp.getAbsolutePath();
    }

    /**
     * 删除 bitmapToPath 生成的临时文件
     */
    public static void deleteImgTmp(List<String> paths) {
        for (String path : paths) {
            // A delete that fails is silently ignored.
            new File(path).delete();
        }
    }
}
