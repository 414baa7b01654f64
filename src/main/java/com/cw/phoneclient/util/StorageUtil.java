/*
 * uriToFileApiQ turns a picked Uri into a File the app can open by path. A file Uri maps straight
 * to its path; any other Uri is copied into the cache directory under its display name. deleteFile
 * removes a file, or a whole folder tree from the bottom up.
 */
package com.cw.phoneclient.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件读写：Android 10 起选中的文件只给出 content Uri，需复制到应用目录
 */
public class StorageUtil {

    /**
     * 把 Uri 指向的文件复制到应用缓存目录，保留原文件名
     *
     * @return 复制出的文件，读取失败时为 null
     */
    public static File uriToFileApiQ(Uri uri, Context context) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            // A file Uri already names a path, so nothing is copied.
            return new File(uri.getPath());
        }
        ContentResolver resolver = context.getContentResolver();
        String name = null;
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            // The name comes from the first row. No cursor, an empty result or a query error all
            // leave it null.
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            X5LogUtils.e("StorageUtil", "无法读取文件名：" + e);
        }
        if (name == null) {
            // Without a display name, the current time in milliseconds becomes the file name.
            name = String.valueOf(System.currentTimeMillis());
        }
        // getName keeps only the last path segment, so the copy always lands directly in the cache
        // directory. An existing file with that name is overwritten.
        File file = new File(context.getCacheDir(), new File(name).getName());
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            // Copies in 8 KB chunks until read returns -1.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file;
        } catch (IOException | RuntimeException e) {
            X5LogUtils.e("StorageUtil", "文件复制失败：" + e);
            // The partly written copy is deleted. A null stream from openInputStream also ends up
            // here, as a NullPointerException.
            file.delete();
            return null;
        }
    }

    /**
     * 删除文件或整个文件夹
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // listFiles is null for a plain file, so only folders recurse. Children are removed first
        // because a folder has to be empty before it can be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // If a child could not be deleted, this delete fails and returns false.
        return file.delete();
    }
}
