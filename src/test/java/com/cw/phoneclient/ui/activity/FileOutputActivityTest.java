/*
 * Runs FileOutputActivity against a MockWebServer and checks what it saves and shows. download
 * builds the intent the shells send, with a fileUrl on the mock server, a file name and a folder
 * under external storage. It then polls the status text until that text equals the expected end
 * state or ten seconds pass. The success test serves 50000 generated bytes and checks the saved
 * file, the path label and the open button's chooser. The error test serves a 404 and checks that
 * no file exists and the open button stays hidden.
 */
package com.cw.phoneclient.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cw.phoneclient.R;

import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Document preview and export: the shells start FileOutputActivity with fileUrl, fileName and path. */
@RunWith(RobolectricTestRunner.class)
public class FileOutputActivityTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        // A new server per test; each test enqueues the single response its download receives.
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Starts the screen as the shells do and waits until the status shows the end of the download. */
    private FileOutputActivity download(String end) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileOutputActivity.class)
                .putExtra("fileUrl", server.url("/preview/fastdfs/download/file?filePath=g1/a.pdf").toString())
                .putExtra("fileName", "报告.pdf")
                .putExtra("path", "/Download/AppDocs/download/");
        // setup() runs the activity through create, start and resume, so the download begins
        // before polling starts.
        FileOutputActivity activity = Robolectric.buildActivity(FileOutputActivity.class, intent).setup().get();
        TextView status = activity.findViewById(R.id.tv_file_status);
        long deadline = System.currentTimeMillis() + 10000;
        // Sleeping lets the download thread progress, and idling the main looper applies the
        // status text it posts.
        while (!status.getText().toString().equals(end) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(end, status.getText().toString());
        return activity;
    }

    private File target() {
        // The external storage root plus the path extra and the file name, which is where the
        // saved file is expected.
        return new File(Environment.getExternalStorageDirectory(), "Download/AppDocs/download/报告.pdf");
    }

    @Test
    public void savesTheServedFileInTheFolderAskedAndShowsWhere() throws Exception {
        byte[] bytes = new byte[50000];
        for (int i = 0; i < bytes.length; i++) {
            // Multiplying by 31 and keeping the low byte gives a varied pattern: i = 1 gives 31,
            // and i = 9 gives 279, stored as 23.
            bytes[i] = (byte) (i * 31);
        }
        server.enqueue(new MockResponse().setBody(new Buffer().write(bytes)));

        FileOutputActivity activity = download("下载完成");

        assertArrayEquals(bytes, Files.readAllBytes(target().toPath()));
        assertEquals("文件已保存至：" + target().getAbsolutePath(),
                ((TextView) activity.findViewById(R.id.tv_file_path)).getText().toString());
        View open = activity.findViewById(R.id.tv_file_open);
        assertEquals(View.VISIBLE, open.getVisibility());
        open.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The open button starts a chooser, and the view intent travels inside it as EXTRA_INTENT.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // Only the 29-character prefix up to the authority's slash is compared, so the provider
        // path after it is not fixed by the test.
        assertEquals("content://com.cw.phoneclient/", view.getData().toString().substring(0, 29));
    }

    @Test
    public void aServerErrorShowsTheFailureAndLeavesNoFile() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404).setBody("not found"));

        FileOutputActivity activity = download("文件下载失败，请稍后重试");

        // A 404 must leave no file at the target, not even a partial one.
        assertFalse(target().exists());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_file_open).getVisibility());
    }
}
