/*
 * Tests that drive OkUtil's builder through enqueue against a MockWebServer and record which
 * BaseCallBack method fires. Each callback writes its argument into the one-slot result array.
 * await polls that slot while idling the Robolectric main looper, so a callback posted to the main
 * thread can run. Each test queues one canned response, sends one request, then checks the
 * callback value and the request the server recorded. setUp starts a fresh server for each test
 * and tearDown shuts it down.
 */
package com.cw.okhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cw.phoneclient.upload.bean.TokenBean;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The HTTP layer every server job rests on: OkUtil's request, OkHttpManage's call, BaseCallBack's result. */
@RunWith(RobolectricTestRunner.class)
public class OkUtilTest {

    private MockWebServer server;
    /**
     * Empty until a callback runs; the type of the stored value shows which path ran: an
     * IOException, a TokenBean, or the Integer status from onError.
     */
    private final Object[] result = new Object[1];

    @Before
    public void setUp() throws IOException {
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    private BaseCallBack<TokenBean> callBack() {
        return new BaseCallBack<TokenBean>() {
            @Override
            public void onFailure(Call call, IOException e) {
                result[0] = e;
            }

            @Override
            public void onSuccess(TokenBean bean) {
                result[0] = bean;
            }

            @Override
            public void onError(int type) {
                result[0] = type;
            }
        };
    }

    /**
     * Checks every 20 ms for up to 10 s, idling the main looper each round; fails with "no
     * callback" if the slot is still empty at the end.
     */
    private Object await() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no callback", result[0]);
        return result[0];
    }

    private void post(String url) {
        // The null value for "empty" is sent as an empty value, and "tok-1" arrives as the token
        // header; both are checked in the first test.
        OkUtil.newBuilder().url(url).post().addParam("deptId", "7").addParam("empty", null).build()
                .enqueue(true, "tok-1", callBack());
    }

    @Test
    public void formPostCarriesParamsAndTokenAndParsesTheBean() throws Exception {
        server.enqueue(new MockResponse().setBody(
                "{\"code\":0,\"msg\":\"ok\",\"config\":{\"LOCAL_SERVER\":\"http://10.0.0.2\",\"LOCAL_SERVER_TOKEN\":\"st\"}}"));
        post(server.url("/api/sys/localconfig/myConfig").toString());

        TokenBean bean = (TokenBean) await();
        assertEquals(0, bean.getCode());
        assertEquals("http://10.0.0.2", bean.getConfig().getLocalServer());
        assertEquals("st", bean.getConfig().getLocalServerToken());
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("tok-1", request.getHeader("token"));
        // The form body keeps the params in the order they were added.
        assertEquals("deptId=7&empty=", request.getBody().readUtf8());
    }

    @Test
    public void aReleaseBuildLogsNeitherTheTokenNorTheBodies() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"msg\":\"reply-body\"}"));
        post(server.url("/api/sys/localconfig/myConfig").toString());
        await();
        // Every line Robolectric captured from android.util.Log is checked for the token, a
        // request param or the reply text.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("tok-1") || item.msg.contains("deptId=7") || item.msg.contains("reply-body"));
        }
    }

    @Test
    public void textPostSendsTheRawJsonAndARawCallBackGetsTheString() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":0}"));
        // After text(), addParam takes the whole raw body. The callback is a raw BaseCallBack, so
        // onSuccess gets the reply as a plain string rather than a parsed bean.
        OkUtil.newBuilder().url(server.url("/api/sys/attachment/save").toString()).text()
                .addParam("[{\"id\":1}]").build().enqueue(true, "tok-2", new BaseCallBack() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }

                    @Override
                    public void onSuccess(Object o) {
                        result[0] = o;
                    }

                    @Override
                    public void onError(int type) {
                    }
                });

        assertEquals("{\"code\":0}", await());
        RecordedRequest request = server.takeRequest();
        assertEquals("[{\"id\":1}]", request.getBody().readUtf8());
        assertTrue(request.getHeader("Content-Type").startsWith("application/json"));
    }

    @Test
    public void nonSuccessStatusReachesOnErrorWithItsCode() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        post(server.url("/api/sys/group/list").toString());
        // The int code is boxed to an Integer by onError's storing, so assertEquals compares it
        // with 500 as objects.
        assertEquals(500, await());
    }

    @Test
    public void aBodyThatIsNotTheBeanReachesOnFailure() throws Exception {
        server.enqueue(new MockResponse().setBody("<html>busy</html>"));
        post(server.url("/api/sys/localconfig/myConfig").toString());
        // HTML where JSON for the bean is expected ends in onFailure with an IOException, not in
        // onError.
        assertTrue(await() instanceof IOException);
    }

    @Test
    public void refusedConnectionReachesOnFailure() throws Exception {
        String url = server.url("/api/sys/group/list").toString();
        // Shutting the server down first leaves the URL pointing at a closed port, so the
        // connection is refused.
        server.shutdown();
        post(url);
        assertTrue(await() instanceof IOException);
    }
}
