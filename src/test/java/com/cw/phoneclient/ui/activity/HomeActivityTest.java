/*
 * Starts HomeActivity on a 360 by 780 dp screen and checks the work tab's WebView, its back-key
 * handling and the message tab's lists. texts joins the title of each child row of a RecyclerView,
 * each followed by a semicolon, so a whole list compares as one string.
 */
package com.cw.phoneclient.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cw.phoneclient.R;
import com.cw.phoneclient.web.view.X5WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Home: the work page, keys handed to it, and the message tab's tiles and rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class HomeActivityTest {

    /**
     * The URL the work page must load; the test also derives a second history entry from it.
     */
    static final String HOME = "file:///android_asset/dist/index.html#/home?env=pro";

    static String texts(RecyclerView list, int id) {
        StringBuilder b = new StringBuilder();
        // Only children currently attached to the list are read, so the expected strings depend on
        // the rows laid out on the configured screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            b.append(((TextView) list.getChildAt(i).findViewById(id)).getText()).append(';');
        }
        return b.toString();
    }

    @Test
    public void showsWorkPageThenMessages() {
        HomeActivity a = Robolectric.setupActivity(HomeActivity.class);
        // getView on the X5WebView wrapper gives the platform WebView that Robolectric shadows.
        WebView web = (WebView) ((X5WebView) a.findViewById(R.id.web_view)).getView();
        assertEquals(HOME, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(a.findViewById(R.id.tv_home_work).isSelected());

        // Two history entries let the WebView go back, so onKeyDown returns true and goBack runs
        // exactly once.
        shadowOf(web).pushEntryToHistory(HOME);
        shadowOf(web).pushEntryToHistory(HOME.replace("home", "notice"));
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        a.findViewById(R.id.tv_home_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.findViewById(R.id.tv_home_message).isSelected());
        // Switching to messages hides the web view.
        assertEquals(View.GONE, a.findViewById(R.id.web_view).getVisibility());
        RecyclerView tasks = a.findViewById(R.id.message_rv_task_list);
        RecyclerView assistants = a.findViewById(R.id.message_rv_assistant_list);
        assertEquals("待办通知;待审批;", texts(tasks, R.id.tv_task_title));
        assertEquals("审批助手;会议助手;通知公告;", texts(assistants, R.id.tv_assistant_title));
    }
}
