/*
 * Downloads a file named by intent extras into a folder on external storage, shows its progress
 * and then offers to open it. initData builds the target file and starts the download with this
 * activity as the listener. onProgress, onSuccess and onFailure update the bar and the status
 * texts. The open link is made visible only in onSuccess. mFile connects the download start to
 * openFile, which hands the file to the system chooser.
 */
package com.cw.phoneclient.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cw.okhttp.DownloadResponseListener;
import com.cw.okhttp.OkHttpManage;
import com.cw.phoneclient.R;
import com.cw.phoneclient.common.MyActivity;
import com.cw.phoneclient.util.CheckUtil;

import java.io.File;

/**
 * 文件下载：把 fileUrl 下载到外部存储的 path 文件夹，名为 fileName，显示保存位置，可用系统应用打开
 */
public final class FileOutputActivity extends MyActivity implements DownloadResponseListener {

    private ProgressBar mProgressBar;
    private TextView mStatusView;
    private TextView mPathView;
    private TextView mOpenView;
    /**
     * Target file, set in initData before the download starts and read later by openFile.
     */
    private File mFile;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_file_output;
    }

    @Override
    protected void initView() {
        mProgressBar = findViewById(R.id.pb_file_output);
        mStatusView = findViewById(R.id.tv_file_status);
        mPathView = findViewById(R.id.tv_file_path);
        mOpenView = findViewById(R.id.tv_file_open);
        // This view is made visible only by onSuccess.
        mOpenView.setOnClickListener(v -> openFile());
    }

    @Override
    protected void initData() {
        String fileUrl = getIntent().getStringExtra("fileUrl");
        String fileName = getIntent().getStringExtra("fileName");
        // Without a usable fileName, the URL's last path segment is used, e.g.
        // .../files/report.pdf gives report.pdf; the query string is not part of it.
        if (fileName == null || fileName.isEmpty()) {
            fileName = Uri.parse(fileUrl).getLastPathSegment();
        }
        // path is relative to the external storage root. mkdirs creates any missing folders, and
        // its result is not checked.
        File dir = new File(Environment.getExternalStorageDirectory(), getIntent().getStringExtra("path"));
        dir.mkdirs();
        mFile = new File(dir, fileName);
        // Shows 0 percent until the first progress callback arrives.
        mStatusView.setText(getString(R.string.file_output_progress, 0));
        OkHttpManage.getInstance().download(fileUrl, mFile, this);
    }

    @Override
    public void onProgress(long current, long total, boolean isDownloading) {
        if (total > 0) {
            // Multiplying before dividing keeps the long arithmetic exact enough: 3 of 8 bytes
            // gives 300 / 8 = 37. An unknown total (0 or less) leaves the display unchanged.
            int percent = (int) (current * 100 / total);
            mProgressBar.setProgress(percent);
            mStatusView.setText(getString(R.string.file_output_progress, percent));
        }
    }

    @Override
    public void onSuccess(File file) {
        // Set explicitly so the bar ends full, whatever the last progress callback reported.
        mProgressBar.setProgress(100);
        mStatusView.setText(R.string.file_output_done);
        mPathView.setText(getString(R.string.file_output_path, file.getAbsolutePath()));
        mOpenView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFailure() {
        mStatusView.setText(R.string.file_output_fail);
    }

    private void openFile() {
        try {
            openFile(this, mFile);
        } catch (ActivityNotFoundException e) {
            toast(R.string.file_output_no_app);
        }
    }

    /** 用系统应用按文件类型打开文件 */
    public static void openFile(Context context, File file) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A content URI from CheckUtil plus the read grant lets the receiving app open the file.
        intent.setDataAndType(CheckUtil.getUriForFile(context, file), type == null ? "*/*" : type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.file_output_open)));
    }
}
