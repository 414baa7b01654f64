/*
 * Runs the page's calendar calls through the shell's JavaScript bridge, and CalendarReminderUtils
 * directly, against the CalendarProvider registered under CalendarContract.AUTHORITY. It then
 * reads the calendars, events and reminders tables back through the content resolver. setUp grants
 * both calendar permissions before each test, and the permission test takes the write one back.
 * rows() turns a query into lists of column text so whole rows compare at once, and events()
 * projects dtstart and dtend divided by 60000 to match minute().
 */
package com.cw.phoneclient.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.android.providers.calendar.CalendarProvider;
import com.cw.phoneclient.Shell;
import com.cw.phoneclient.ui.activity.NewWebActivity;
import com.cw.phoneclient.ui.activity.ThirdWebActivity;
import com.cw.phoneclient.web.interfaces.MyJavaScriptInterface;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Calendar reminders: the page's calendar calls, CalendarReminderUtils against the phone's calendar provider. */
@RunWith(RobolectricTestRunner.class)
public class CalendarReminderUtilsTest {

    /**
     * Read when JUnit builds the test instance, before any shell is launched, so tearDown can put
     * back the JVM-wide handler.
     */
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The provider checks these with checkCallingOrSelfPermission; without the grant every
        // query and write throws SecurityException.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(handler); // the SDKs the consent starts take it over
    }

    /** Every row of the table, each as its columns' text. */
    private List<List<String>> rows(String table, String... columns) {
        List<List<String>> rows = new ArrayList<>();
        // The provider passes the projection to SQLite unchanged, so an expression such as
        // "dtstart / 60000" comes back as a column.
        try (Cursor c = app.getContentResolver().query(Uri.parse("content://com.android.calendar/" + table),
                columns, null, null, null)) {
            while (c.moveToNext()) {
                List<String> row = new ArrayList<>();
                for (int i = 0; i < columns.length; i++) {
                    // getString also gives integer columns as text, so hasAlarm 1 reads as "1".
                    row.add(c.getString(i));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    private static String minute(int month, int day, int hour, int minute) {
        // month is counted from 1 here and shifted to GregorianCalendar's 0-based month; the time
        // is in the JVM's default zone, and the integer division by 60000 matches the dtstart /
        // 60000 projection.
        return String.valueOf(new GregorianCalendar(2024, month - 1, day, hour, minute).getTimeInMillis() / 60000);
    }

    private List<List<String>> events() {
        return rows("events", "_id", "calendar_id", "organizer", "title", "description", "eventLocation",
                "dtstart / 60000", "dtend / 60000", "hasAlarm", "eventTimezone");
    }

    /** The page's calendarAdd/Update/Delete through androidJSBridge, after the calendar permission. */
    @Test
    public void eventIsAddedUpdatedAndDeleted() {
        MyJavaScriptInterface bridge = Shell.bridge(Shell.launch());
        bridge.calendarAdd("{\"id\":\"m1\",\"dtStart\":\"2024/3/5/9/30\",\"dtEnd\":\"2024/3/5/10/30\","
                + "\"title\":\"支部会议\",\"location\":\"三楼\",\"preHintTime\":15}");
        Shell.idle();
        // Its _id is expected as calendar_id in the event row below.
        List<String> calendar = rows("calendars", "_id", "account_name", "account_type").get(0);
        assertEquals("党建通", calendar.get(1));
        String calId = calendar.get(0);
        List<List<String>> added = events();
        assertEquals(1, added.size());
        String eventId = added.get(0).get(0);
        // The add JSON has no description, yet the stored one is expected to be the literal text
        // "description"; organizer is expected to hold the page's id "m1".
        assertArrayEquals(new String[]{eventId, calId, "m1", "支部会议", "description", "三楼", minute(3, 5, 9, 30),
                minute(3, 5, 10, 30), "1", "Asia/Shanghai"}, added.get(0).toArray());
        List<List<String>> reminders = rows("reminders", "event_id", "minutes", "method");
        // 15 comes from preHintTime; method 1 is Reminders.METHOD_ALERT.
        assertArrayEquals(new String[]{eventId, "15", "1"}, reminders.get(0).toArray());

        // an add without a title stores nothing
        bridge.calendarAdd("{\"id\":\"m2\",\"dtStart\":\"2024/3/6/9/0\",\"dtEnd\":\"\",\"title\":\"\","
                + "\"location\":\"\",\"preHintTime\":5}");
        Shell.idle();
        assertEquals(added, events());
        assertEquals(reminders, rows("reminders", "event_id", "minutes", "method"));

        bridge.calendarUpdate("{\"id\":\"m1\",\"dtStart\":\"2024/3/6/14/0\",\"dtEnd\":\"2024/3/6/15/0\","
                + "\"title\":\"党课\",\"description\":\"议程\",\"location\":\"五楼\"}");
        Shell.idle();
        // The update JSON has no preHintTime, yet hasAlarm is still 1 and the row keeps the same
        // _id, so the event was changed in place.
        assertArrayEquals(new String[]{eventId, calId, "m1", "党课", "议程", "五楼", minute(3, 6, 14, 0),
                minute(3, 6, 15, 0), "1", "Asia/Shanghai"}, events().get(0).toArray());

        bridge.calendarDelete("{\"id\":\"m1\"}");
        Shell.idle();
        assertEquals(0, events().size());
    }

    /** An update before the write permission is granted asks for it and leaves the provider alone. */
    @Test
    public void anUpdateWithoutTheWritePermissionAsksForIt() {
        // setUp granted both; only WRITE_CALENDAR is taken back, and READ_CALENDAR stays granted.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_CALENDAR);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(0, CalendarReminderUtils.updateCalendarEvent(activity, "m1", "2024/3/6/14/0", "", "党课", "", ""));
        assertArrayEquals(new String[]{Manifest.permission.WRITE_CALENDAR},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    /** Each shell gives the page the result of the work it was asked for, not that of the call before. */
    @Test
    public void eachShellReturnsTheResultOfTheCall() {
        Intent child = new Intent(app, NewWebActivity.class).putExtra("url", "file:///android_asset/dist/index.html#/news");
        // The array is built left to right, so NewWebActivity is set up from the child intent
        // before setClass changes that same intent for ThirdWebActivity.
        for (Activity shell : new Activity[]{Shell.launch(), Robolectric.buildActivity(NewWebActivity.class, child).setup().get(),
                Robolectric.buildActivity(ThirdWebActivity.class, child.setClass(app, ThirdWebActivity.class)).setup().get()}) {
            MyJavaScriptInterface bridge = Shell.bridge(shell);
            String event = "{\"id\":\"m1\",\"dtStart\":\"2024/3/5/9/30\",\"dtEnd\":\"\",\"title\":\"%s\",\"description\":\"\","
                    + "\"location\":\"\",\"preHintTime\":5}";
            // Failing and succeeding calls alternate, so a shell that hands back the previous
            // call's result fails here; each pass also deletes m1, so the next shell starts
            // without it.
            assertEquals("-2", bridge.calendarAdd(String.format(event, "")));
            assertEquals("0", bridge.calendarAdd(String.format(event, "党课")));
            assertEquals("-3", bridge.calendarUpdate(String.format(event, "")));
            assertEquals("1", bridge.calendarDelete("{\"id\":\"m1\"}"));
        }
    }
}
