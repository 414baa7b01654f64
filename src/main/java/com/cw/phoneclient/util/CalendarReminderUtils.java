/*
 * Adds, updates, deletes and lists events in the device calendar through the calendar content
 * provider. addCalendarEvent makes sure a calendar exists, creating one with initCalendars when
 * the query finds none. It then inserts an event carrying the caller's organizer string, followed
 * by a reminder row tied to the new event ID. updateCalendarEvent and deleteCalendarEvent select
 * rows by that same organizer value, so it works as the caller's handle for its events. Times
 * arrive as slash-separated strings of year, month, day, hour and minute.
 */
package com.cw.phoneclient.util;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.util.Calendar;
import java.util.TimeZone;

public class CalendarReminderUtils {

    private static String calenderURL = "content://com.android.calendar/calendars";

    /**
     * queryAtrValue reads this field, so it sees whichever value addCalendarEvent last assigned,
     * or this initial one.
     */
    private static String calenderEventURL = "content://com.android.calendar/events";

    private static String calenderRemiderURL = "content://com.android.calendar/reminders";

    /**
     * Returns 0 on success, -1 for an empty organizer, -2 for an empty title, -3 for an empty
     * birth, -4 for an empty accountName and -5 when the reminder insert throws SQLException. The
     * calendar lookup and creation run before these checks, so a call that returns an error code
     * may still have created a calendar. minutes is how long before the start the alert fires.
     */
    public static int addCalendarEvent(Context context, String organizer, String birth, String birthEnd, String title, String content, String space, String accountName, long minutes) {
        // Build.VERSION.SDK holds the API level as a string; on API 30, for example, "30" parses
        // to 30, which is at least 8, so the com.android.calendar authority is chosen.
        if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
            calenderURL = "content://com.android.calendar/calendars";
            calenderEventURL = "content://com.android.calendar/events";
            calenderRemiderURL = "content://com.android.calendar/reminders";
        } else {
            calenderURL = "content://calendar/calendars";
            calenderEventURL = "content://calendar/events";
            calenderRemiderURL = "content://calendar/reminders";
        }

        Cursor userCursor = context.getContentResolver().query(Uri.parse(calenderURL), null, null, null, null);
        // A null cursor skips both this branch and the ID lookup below, leaving calId empty.
        if (null != userCursor && userCursor.getCount() < 1) {
            //没有账户 先创建账户
            userCursor.close();
            initCalendars(context, accountName);
            userCursor = context.getContentResolver().query(Uri.parse(calenderURL), null, null, null, null);
        }
        String calId = "";
        //存在账户
        if (null != userCursor && userCursor.getCount() > 0) {
            // When there are several calendars, the last row in provider order supplies the ID the
            // event is filed under.
            userCursor.moveToLast();
            calId = userCursor.getString(userCursor.getColumnIndex(CalendarContract.Calendars._ID));
            userCursor.close();
        }

        // 检查组织者
        if (TextUtils.isEmpty(organizer)) {
            return -1;
        }
        if (TextUtils.isEmpty(title)) {
            return -2;
        }

        ContentValues event = new ContentValues();

        event.put(CalendarContract.Events.TITLE, title);

        //事件内容（描述）
        event.put(CalendarContract.Events.DESCRIPTION, content == null ? "" : content);

        // 插入账户
        event.put(CalendarContract.Events.CALENDAR_ID, calId);

        // 事件发生的地点
        event.put(CalendarContract.Events.EVENT_LOCATION, space == null ? "" : space);

        //开始时间和结束时间
        if (TextUtils.isEmpty(birth)) {
            Toast.makeText(context, "提醒开始时间不能为空！", Toast.LENGTH_SHORT).show();
            return -3;
        }
        if (TextUtils.isEmpty(accountName)) {
            Toast.makeText(context, "提醒开始时间不能为空！", Toast.LENGTH_SHORT).show();
            return -4;
        }
        if (TextUtils.isEmpty(birthEnd)) {
            // An empty end time makes the event end at the moment it starts.
            birthEnd = birth;
        }

        // 事件发生时间
        Calendar calendar = Calendar.getInstance();
        // Expects at least five numeric fields; a month field of 3 becomes Calendar.MONTH 2
        // because Calendar months count from 0. Fewer fields throw ArrayIndexOutOfBoundsException
        // and non-numeric ones throw NumberFormatException; neither is caught here.
        String time[] = birth.split("/");
        calendar.set(Calendar.YEAR, Integer.parseInt(time[0]));
        calendar.set(Calendar.MONTH, Integer.parseInt(time[1]) - 1);
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(time[2]));
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[3]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(time[4]));

        // The fields are set in the device's default time zone, and getTime().getTime() gives
        // epoch milliseconds.
        long start = calendar.getTime().getTime();

        // Reuses the same Calendar; all five fields are overwritten, so nothing from the start
        // time carries into the end.
        String time_end[] = birthEnd.split("/");
        calendar.set(Calendar.YEAR, Integer.parseInt(time_end[0]));
        calendar.set(Calendar.MONTH, Integer.parseInt(time_end[1]) - 1);
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(time_end[2]));
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time_end[3]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(time_end[4]));
        long end = calendar.getTime().getTime();

        event.put(CalendarContract.Events.DTSTART, start);
        event.put(CalendarContract.Events.DTEND, end);
        //设置有提醒
        event.put(CalendarContract.Events.HAS_ALARM, 1);
        //设置事件时区
        event.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai");

        event.put(CalendarContract.Events.ORGANIZER, organizer);

        Uri newEvent = context.getContentResolver().insert(Uri.parse(calenderEventURL), event);
        // The provider returns a URI whose last segment is the new row's ID, and that ID links the
        // reminder below to this event.
        long id = Long.parseLong(newEvent.getLastPathSegment());
        /**
         时间数据已插入，需要在插入提醒数据
         **/
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Reminders.EVENT_ID, id);
        //提前 minutes 分钟提醒
        values.put(CalendarContract.Reminders.MINUTES, minutes);
        values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        try {
            // Only this reminder insert is guarded, and the event row already exists by this
            // point, so a -5 result leaves an event without its reminder.
            context.getContentResolver().insert(Uri.parse(calenderRemiderURL), values);
        } catch (SQLException e) {
            //sql异常，插入失败
            Log.e("error_code", "sql异常，插入失败");
            return -5;
        }
        return 0;
    }


    /**
     * 初始化日历
     */
    private static void initCalendars(Context context, String accountName) {
        // Creates one visible, syncing calendar with owner access and the device's default time
        // zone. accountName serves as its account name, display name and owner account.
        final String CALENDARS_NAME = "yt";
        final String CALENDARS_ACCOUNT_TYPE = "com.android.exchange";
        final String CALENDARS_ACCOUNT_NAME = accountName;
        final String CALENDARS_DISPLAY_NAME = accountName;
        TimeZone timeZone = TimeZone.getDefault();
        ContentValues value = new ContentValues();
        value.put(CalendarContract.Calendars.NAME, CALENDARS_NAME);

        value.put(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE);
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDARS_DISPLAY_NAME);
        value.put(CalendarContract.Calendars.VISIBLE, 1);
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, -9206951);
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, CALENDARS_ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

        // The calendar provider accepts new calendar rows only from a sync adapter, so the URI
        // carries CALLER_IS_SYNCADAPTER together with the same account name and type as the
        // values.
        Uri calendarUri = CalendarContract.Calendars.CONTENT_URI;
        calendarUri = calendarUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE)
                .build();

        // The returned URI is not used; addCalendarEvent queries the calendars again to find the
        // new row.
        context.getContentResolver().insert(calendarUri, value);
    }


    /**
     * 删除提醒事件
     */
    public static int deleteCalendarEvent(Context context, String id) {
        // Deletes every event whose organizer equals id and returns the row count, or -1 for an
        // empty id. Without WRITE_CALENDAR it only asks for the permission and returns 0, so the
        // caller must call again after the grant. In that case context must be an Activity or the cast
        // throws.
        if (TextUtils.isEmpty(id)) {
            return -1;
        }
        int result = 0;
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            // 0x1100 is the request code the Activity receives back in its permission-result
            // callback.
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_CALENDAR}, 0x1100);
        } else {
            ContentResolver cr = context.getContentResolver();
            result = cr.delete(CalendarContract.Events.CONTENT_URI, "organizer = ?", new String[]{id});
        }
        return result;
    }

    /**
     * 修改提醒
     */
    public static int updateCalendarEvent(Context context, String eventId, String birth, String birthEnd, String title, String condetail, String location) {
        // Updates all events whose organizer equals eventId. Returns -1 for an empty eventId, -2
        // for an empty birth, -3 for an empty title, -4 when the update throws, otherwise 0. Empty
        // optional fields are left unchanged, but a null location clears the stored one.
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        Calendar calendar = Calendar.getInstance();
        int result = 0;
        // Both time strings are parsed before eventId and birth are checked, so a malformed time
        // throws even when the call would otherwise return -1.
        if (!TextUtils.isEmpty(birth)) {
            String timeBirth[] = birth.split("/");
            calendar.set(Calendar.YEAR, Integer.parseInt(timeBirth[0]));
            calendar.set(Calendar.MONTH, Integer.parseInt(timeBirth[1]) - 1);
            calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(timeBirth[2]));
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeBirth[3]));
            calendar.set(Calendar.MINUTE, Integer.parseInt(timeBirth[4]));
            long start = calendar.getTime().getTime();
            values.put(CalendarContract.Events.DTSTART, start);
        }

        // When birthEnd is empty, the stored end time stays as it was even if the start moves.
        if (!TextUtils.isEmpty(birthEnd)) {
            String time_end[] = birthEnd.split("/");
            calendar.set(Calendar.YEAR, Integer.parseInt(time_end[0]));
            calendar.set(Calendar.MONTH, Integer.parseInt(time_end[1]) - 1);
            calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(time_end[2]));
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time_end[3]));
            calendar.set(Calendar.MINUTE, Integer.parseInt(time_end[4]));
            long end = calendar.getTime().getTime();
            values.put(CalendarContract.Events.DTEND, end);
        }
        //organizer 不能为空
        if (TextUtils.isEmpty(eventId)) {
            return -1;
        }
        //开始时间不能为空
        if (TextUtils.isEmpty(birth)) {
            return -2;
        }

        // The title gates every other write: with an empty title nothing is written and the result
        // is -3, even if times were given.
        if (!TextUtils.isEmpty(title)) {
            values.put(CalendarContract.Events.TITLE, title);

            if (!TextUtils.isEmpty(condetail)) {
                values.put(CalendarContract.Events.DESCRIPTION, condetail);
            }

            values.put(CalendarContract.Events.EVENT_LOCATION, location == null ? "" : location);

            // This branch marks the event as having an alarm again; the reminder rows themselves
            // are not touched.
            values.put(CalendarContract.Events.HAS_ALARM, 1);

            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                // The permission request is asynchronous: like delete, this call updates nothing and
                // returns 0, so the caller must call again after the grant.
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_CALENDAR}, 0x1100);
                return result;
            }

            try {
                // The update's row count is discarded, so 0 is returned even when no event matches
                // eventId.
                cr.update(CalendarContract.Events.CONTENT_URI, values, "organizer = ?", new String[]{eventId});
            } catch (SQLException e) {
                e.printStackTrace();
                result = -4;

            }
        } else {
            result = -3;
        }
        return result;
    }
    
    /**
     * 查询日历事件并打印所有列
     */
    public static void queryAtrValue(Context activity) {
        // Lists every event the provider returns, with no selection, and logs each column of each
        // row as a name and value under the callback tag.
        Uri uri = Uri.parse(calenderEventURL);
        ContentResolver cr = activity.getContentResolver();
        Cursor cursor = cr.query(uri, null, null, null, null);

        while (cursor.moveToNext()) {
            int len = cursor.getColumnCount();
            Log.e("callback", "columnCount :" + len);

            for (int i = 0; i < len; ++i) {
                String name = cursor.getColumnName(i);
                // getColumnIndex(name) finds index i again; getString returns the column as text.
                String value = cursor.getString(cursor.getColumnIndex(name));
                Log.e("callback", name + " : " + value);
            }
        }
        cursor.close();
    }
}
