/*
 * Produces a lasting device identifier and keeps it in a hidden file. getDeviceId first returns
 * the stored value. Otherwise it joins the IMEI and the MAC address without colons, falls back to
 * a random UUID when both are empty, hashes the result with MD5 into 32 lowercase hex characters
 * and writes it back through saveDeviceID. readDeviceID and saveDeviceID share the path from
 * getDevicesDir, which prefers external storage and otherwise uses the app's files directory.
 */
package com.cw.phoneclient.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.util.UUID;

public class DeviceIdUtil {

    // devices 存储路径
    private static final String CACHE_DEVICES_DIR = "csair-mmp-devices/devices";
    // devices 存储文件名称
    private static final String DEVICES_FILE_NAME = ".DEVICES";


    /**
     * 获取设备 ID 目前使用 IMEI 和 Mac 地址缓存到本地文件
     * 生成的 设备 ID 经过 MD5 生成
     *
     * @param context 上下文对象
     * @return 设备唯一 ID
     */
    public static String getDeviceId(Context context) {
        String devicesStr = readDeviceID(context);
        // A missing file reads as null and an empty file as an empty string; both fall through to
        // generating the ID again.
        if (devicesStr != null && !"".equals(devicesStr)) {
            return devicesStr;
        }
        StringBuffer devicesSb = new StringBuffer();

        // Each source is tried on its own, so an exception from one, such as a SecurityException
        // when phone-state access is denied, only drops that part.
        try {
            devicesSb.append(getIMIEStatus(context));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            devicesSb.append(getLocalMac(context).replace(":", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A random UUID makes the ID only when both sources gave nothing; that value differs on
        // every call until it is saved.
        if (devicesSb.length() <= 0) {
            devicesSb.append(UUID.randomUUID().toString().replace("-", ""));
        }
        devicesStr = getMD5(devicesSb.toString(), false);
        // Always true at this point, because an empty buffer was filled with a UUID above, so
        // every generated ID is saved.
        if (devicesSb.length() > 0) {
            saveDeviceID(devicesStr, context);
        }
        return devicesStr;
    }

    // 读取本地 devices 文件
    private static String readDeviceID(Context context) {
        File file = getDevicesDir(context);
        StringBuffer sb = new StringBuffer();
        try {
            FileInputStream in = new FileInputStream(file);
            InputStreamReader inputStreamReader = new InputStreamReader(in, "UTF-8");
            BufferedReader bufReader = new BufferedReader(
                    inputStreamReader);
            int c = -1;
            // Reads one char at a time until read returns -1 at end of file, so the whole content,
            // including any trailing newline, becomes the ID.
            while ((c = bufReader.read()) > -1) {
                sb.append((char) c);
            }
            bufReader.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return sb.toString();
    }

    /**
     * 获取手机 IMIE
     */
    private static String getIMIEStatus(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        return imei == null ? "" : imei;
    }

    /**
     * 获取 eth1 或 WIFI 的 Mac 地址
     */
    private static String getLocalMac(Context context) {
        StringBuffer str = new StringBuffer();
        try {
            // eth1 is tried before wlan0; if neither interface exists, the MAC part is empty.
            NetworkInterface iF = NetworkInterface.getByName("eth1");
            if (iF == null) {
                iF = NetworkInterface.getByName("wlan0");
            }
            if (iF == null) {
                return "";
            }
            byte[] addr = iF.getHardwareAddress();
            for (byte aAddr : addr) {
                // Each byte becomes two upper-case hex digits and a colon; bytes 0x0A and 0xFF
                // give 0A:FF: and the trailing colon is cut next.
                str.append(String.format("%02X:", aAddr));
            }
            if (str.length() > 0) {
                str.deleteCharAt(str.length() - 1);
            }
            return str.toString();
        } catch (SocketException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 将生成的设备唯一标识存到本地文件
     *
     * @param deviceId 设备唯一标识
     * @param context 上下文
     */
    private static void saveDeviceID(String deviceId, Context context) {
        File file = getDevicesDir(context);
        FileOutputStream out;
        try {
            out = new FileOutputStream(file);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(out,
                    "UTF-8");
            outputStreamWriter.write(deviceId);
            outputStreamWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 标准的 MD5 摘要
     *
     * @param str      原始字符串
     * @param isUpcase 是否大写
     * @return 十六进制摘要字符串，失败时为空字符串
     */
    private static String getMD5(String str, boolean isUpcase) {
        String md5 = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // str.getBytes() uses the platform default charset; the 16-byte digest becomes 32 hex
            // characters.
            md5 = bytesToHex(md.digest(str.getBytes()), isUpcase);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5;
    }

    /**
     * 字节数组转十六进制字符串
     *
     * @param bytes    字节数组
     * @param isUpcase 是否大写
     * @return 十六进制字符串
     */
    private static String bytesToHex(byte[] bytes, boolean isUpcase) {
        StringBuffer str = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            int num = bytes[i];
            // Maps the signed byte into 0..255, so -1 becomes 255 and prints as ff.
            if (num < 0) {
                num = 256 + num;
            }
            // Pads values below 16, so 10 prints as 0a, which keeps exactly two digits per byte.
            if (num < 16) {
                str.append("0");
            }
            str.append(Integer.toHexString(num));
        }
        if (isUpcase) {
            return str.toString().toUpperCase();
        } else {
            return str.toString().toLowerCase();
        }
    }

    private static File getDevicesDir(Context context) {
        // The directory is chosen on each call, so if the storage state differs between runs a
        // different file is read and a new ID may be generated.
        boolean sdCardExists = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        File file;
        if (sdCardExists) {
            file = new File(Environment.getExternalStorageDirectory(), CACHE_DEVICES_DIR);
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(file, DEVICES_FILE_NAME);
        } else {
            file = new File(context.getFilesDir(), CACHE_DEVICES_DIR);
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(file, DEVICES_FILE_NAME);
        }
        return file;
    }

    /**
     * 获取设备型号
     */
    public static String getModel() {
        String model = Build.MODEL;
        String str = "";
        if (model != null) {
            // Removes all whitespace, not only at the ends; a model string AB 12 becomes AB12.
            model = model.trim().replaceAll("\\s*", "");
            str = model;
            Log.e("DeviceId", "model:" + model);
        }
        return str;
    }
}
