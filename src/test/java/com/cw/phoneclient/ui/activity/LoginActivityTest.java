/*
 * Checks LoginActivity's local phone-number check, its hand-off to the web login page, and how the
 * JavaScript bridge's login call stores and returns the user. A ten-digit number produces a toast
 * and keeps the screen open. An eleven-digit one starts WebActivity with Constants.WEB_LOGIN_URL,
 * finishes the login screen and leaves the credentials readable through login(""). The last test
 * checks that a screen reached through openNewWebPage gets an empty string from login("") instead
 * of the saved user.
 */
package com.cw.phoneclient.ui.activity;

import static com.cw.phoneclient.ui.activity.AccountTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cw.phoneclient.Shell;
import com.cw.phoneclient.web.constant.Constants;
import com.cw.phoneclient.web.interfaces.MyJavaScriptInterface;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Login: local checks, then the web login page, whose login("") gets the user back. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Read when the test instance is created, before any activity in the test starts.
     */
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(handler); // the SDKs the consent starts take it over
    }

    @Test
    public void shortPhoneStays() {
        LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
        // Ten digits, one short of the eleven the check requires.
        a.mPhoneView.setText("1380013800");
        a.mPasswordView.setText("abc123");
        click(a.mCommitView);
        assertEquals("请输入11位手机号", ShadowToast.getTextOfLatestToast());
        // No started activity proves the failed check did not navigate anywhere.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
        // The QQ button answers with its own toast even though both fields are filled.
        click(a.mQQView);
        assertEquals("暂未开放此登录方式", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginOpensWebLoginPageWithUser() throws Exception {
        LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
        a.mPhoneView.setText("13800138000");
        a.mPasswordView.setText("abc123");
        click(a.mCommitView);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Constants.WEB_LOGIN_URL, next.getStringExtra("url"));
        assertTrue(a.isFinishing());
        // A new bridge built on the finishing login activity still returns the entered user, so
        // the credentials outlive the form fields that held them.
        JSONObject user = new JSONObject(new MyJavaScriptInterface(a).login(""));
        assertEquals("13800138000", user.getString("username"));
        assertEquals("abc123", user.getString("password"));
    }

    /** The saved user goes to the app's own pages only, not to a page they open, such as a news page. */
    @Test
    public void anOpenedPageDoesNotGetTheSavedUser() throws Exception {
        WebActivity web = Shell.launch();
        // Passing a JSON user stores it; passing "" reads the stored user back, as the next line
        // checks.
        Shell.bridge(web).login("{\"username\":\"13800138000\",\"password\":\"abc123\"}");
        assertEquals("13800138000", new JSONObject(Shell.bridge(web).login("")).getString("username"));
        assertTrue(Shell.bridge(web).openNewWebPage("{\"url\":\"https://news.example/a.html\",\"titleName\":\"新闻\"}"));
        // The opened page gets "" rather than a JSON object, so page code must check the reply
        // before parsing it.
        assertEquals("", Shell.bridge(Shell.open(web, NewWebActivity.class)).login(""));
    }
}
