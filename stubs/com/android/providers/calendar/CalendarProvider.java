/*
 * Keeps only the calendars, events and reminders tables, so other calendar URIs such as instances
 * or attendees throw IllegalArgumentException here, where the phone's provider serves them.
 */
package com.android.providers.calendar;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the phone's calendar provider (authority {@link CalendarContract#AUTHORITY}): the
 * calendars, events and reminders tables in SQLite, at content://com.android.calendar/TABLE[/ID].
 * As on the phone, a calendar is created only through a sync-adapter URI, reads need
 * READ_CALENDAR and writes WRITE_CALENDAR. It is part of the phone, not of the app, so the app's
 * manifest does not name it; under Robolectric register it with
 * {@code Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY)}.
 */
public class CalendarProvider extends ContentProvider {

    private static final List<String> TABLES = Arrays.asList("calendars", "events", "reminders");

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), "calendar.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                String id = " (_id INTEGER PRIMARY KEY AUTOINCREMENT, ";
                db.execSQL("CREATE TABLE calendars" + id + Calendars.NAME + " TEXT, " + Calendars.ACCOUNT_NAME
                        + " TEXT, " + Calendars.ACCOUNT_TYPE + " TEXT, " + Calendars.CALENDAR_DISPLAY_NAME + " TEXT, "
                        + Calendars.VISIBLE + " INTEGER, " + Calendars.CALENDAR_COLOR + " INTEGER, "
                        + Calendars.CALENDAR_ACCESS_LEVEL + " INTEGER, " + Calendars.SYNC_EVENTS + " INTEGER, "
                        + Calendars.CALENDAR_TIME_ZONE + " TEXT, " + Calendars.OWNER_ACCOUNT + " TEXT, "
                        + Calendars.CAN_ORGANIZER_RESPOND + " INTEGER)");
                db.execSQL("CREATE TABLE events" + id + Events.CALENDAR_ID + " INTEGER, " + Events.TITLE + " TEXT, "
                        + Events.DESCRIPTION + " TEXT, " + Events.EVENT_LOCATION + " TEXT, " + Events.DTSTART
                        + " INTEGER, " + Events.DTEND + " INTEGER, " + Events.HAS_ALARM + " INTEGER, "
                        + Events.EVENT_TIMEZONE + " TEXT, " + Events.ORGANIZER + " TEXT)");
                db.execSQL("CREATE TABLE reminders" + id + Reminders.EVENT_ID + " INTEGER, " + Reminders.MINUTES
                        + " INTEGER, " + Reminders.METHOD + " INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The table the URI names, after checking the caller holds the permission. */
    private String table(Uri uri, String permission) {
        if (getContext().checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Permission denial: " + permission);
        }
        List<String> path = uri.getPathSegments();
        if (path.isEmpty() || !TABLES.contains(path.get(0))) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return path.get(0);
    }

    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        String id = "_id = " + ContentUris.parseId(uri);
        return selection == null ? id : id + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri, Manifest.permission.READ_CALENDAR);
        return mHelper.getReadableDatabase().query(table, projection, where(uri, selection), selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri, Manifest.permission.WRITE_CALENDAR);
        if (table.equals("calendars") && !uri.getBooleanQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, false)) {
            throw new IllegalArgumentException("Only sync adapters may create calendars");
        }
        // Values are inserted as given: unlike the phone's provider, an event lacking dtstart is
        // not rejected.
        long id = mHelper.getWritableDatabase().insertOrThrow(table, null, values);
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = table(uri, Manifest.permission.WRITE_CALENDAR);
        return mHelper.getWritableDatabase().update(table, values, where(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri, Manifest.permission.WRITE_CALENDAR);
        // An event's reminders stay after its delete here, while the phone's provider removes them
        // along with the event.
        return mHelper.getWritableDatabase().delete(table, where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Null for every URI here, whereas the phone's provider gives a MIME type for the tables
        // it serves.
        return null;
    }
}
