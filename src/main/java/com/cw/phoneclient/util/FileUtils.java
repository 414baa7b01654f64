/*
 * Helpers for app files: the app-specific external TBSFile directory, a recursive copy of a folder
 * from the APK assets to a file-system path, and extraction of a file-name extension.
 */
package com.cw.phoneclient.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * @desc : 应用内部存储文件处理
 */
public class FileUtils{

    public static File getTBSFileDir(Context context){
        return context.getExternalFilesDir("TBSFile");
    }

    public static boolean copyAssets(Context context,String assetDir, String dir)
    {
        String[] files;
        try {
            // AssetManager.list returns an empty array for a plain file, so an empty result is
            // treated as a file and opened below; a missing path also ends up there and returns
            // false when open throws.
            files = context.getAssets().list(assetDir);
        } catch (Exception e1) {
            e1.printStackTrace();
            return false;
        }
        if (files == null) {
            return false;
        }
        File mWorkingPath = new File(dir);
        if (files.length > 0) {
            // if this directory does not exists, make one.
            if (!mWorkingPath.exists()) {
                mWorkingPath.mkdirs();
            }
            for (int i = 0; i < files.length; i++) {
                // The results of the nested copies are ignored, so copying a directory returns
                // true even if some child failed.
                copyAssets(context,assetDir + "/" + files[i], dir + "/" + files[i]);
            }
        } else {
            try (InputStream is = context.getAssets().open(assetDir);
                 FileOutputStream fos = new FileOutputStream(new File(dir))) {
                byte[] buffer = new byte[1024];
                int byteCount;
                while ((byteCount = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, byteCount);
                }
                fos.flush();
                is.close();
                fos.close();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }


    /**
     * 获取文件后缀
     */
    public static String getSuffix(String fileName){
        String suffix="";
        if(null != fileName && fileName.length() > 0){
            int idx = fileName.lastIndexOf('.');
            // Requires a dot that is not the last character: a.tar.gz gives gz, while name. or
            // noext give an empty string.
            if(idx > -1 && idx < fileName.length() - 1){
                suffix = fileName.substring(idx+1);
            }
        }
        return suffix;
    }
}
