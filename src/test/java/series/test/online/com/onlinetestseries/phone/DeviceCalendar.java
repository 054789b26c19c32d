package series.test.online.com.onlinetestseries.phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

/**
 * The phone's calendar provider, which Robolectric doesn't have (a stand-in): one primary
 * calendar the user owns, and the events and reminders apps add to it, kept in memory.
 */
public class DeviceCalendar extends ContentProvider {

    /** The calendar of the previous app start, closed when a new one starts. */
    private static SQLiteDatabase last;
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // Closes the database of the previous provider, so only the newest one stays open.
        if (last != null) {
            last.close();
        }
        // A null path gives an in-memory database that is gone once it is closed.
        db = SQLiteDatabase.create(null);
        last = db;
        // Columns are named by the CalendarContract constants, so app queries using those names
        // find them.
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, " + Calendars.CALENDAR_DISPLAY_NAME + " TEXT, "
                + Calendars.IS_PRIMARY + " INTEGER, " + Calendars.VISIBLE + " INTEGER, " + Calendars.CALENDAR_ACCESS_LEVEL + " INTEGER)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, " + Events.CALENDAR_ID + " INTEGER, " + Events.TITLE + " TEXT, "
                + Events.DESCRIPTION + " TEXT, " + Events.DTSTART + " INTEGER, " + Events.DTEND + " INTEGER, "
                + Events.EVENT_TIMEZONE + " TEXT, " + Events.HAS_ALARM + " INTEGER)");
        db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, " + Reminders.EVENT_ID + " INTEGER, "
                + Reminders.MINUTES + " INTEGER, " + Reminders.METHOD + " INTEGER)");
        // An app looking for a writable primary calendar finds this one with id 1.
        db.execSQL("INSERT INTO calendars VALUES (1, 'Phone', 1, 1, " + Calendars.CAL_ACCESS_OWNER + ")");
        return true;
    }

    private static String table(Uri uri) {
        // The segment is used as the table name without checks, so an unknown table makes SQLite
        // throw.
        return uri.getPathSegments().get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query(table(uri), projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id is appended to the URI; a failed insert gives -1.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), selection, args);
    }

    @Override
    public String getType(Uri uri) {
        // Reports no MIME type for any URI.
        return null;
    }
}
