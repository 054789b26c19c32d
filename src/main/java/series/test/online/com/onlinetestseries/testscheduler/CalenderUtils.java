package series.test.online.com.onlinetestseries.testscheduler;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import series.test.online.com.onlinetestseries.utils.OnlineTestLog;

/**
 * Writes a scheduled test into the device calendar (needs READ_CALENDAR and WRITE_CALENDAR).
 */
public class CalenderUtils {

    /**
     * One hour, the length of the calendar entry.
     */
    private static final long EVENT_DURATION_MILLIS = 60 * 60 * 1000L;
    private static final int REMINDER_MINUTES = 30;

    /**
     * Adds an event for the test on the given day ("yyyy-MM-dd"), starting at the time of day the
     * test opens (its enable_on), to the device's primary writable calendar (or the first one).
     * With needReminder an alert is set REMINDER_MINUTES before the start.
     *
     * @return the id of the new event, or -1 when the day can't be read or the device has no
     * writable calendar.
     */
    public static long pushAppointmentsToCalender(Context context, String date, ScheduleData scheduleData, String packageName, boolean needReminder) {
        Calendar start = Calendar.getInstance();
        try {
            Date day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date);
            start.setTime(day);
        } catch (ParseException e) {
            e.printStackTrace();
            return -1;
        }
        try {
            Date enableOn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(scheduleData.getEnable_on());
            Calendar enableCal = Calendar.getInstance();
            enableCal.setTime(enableOn);
            start.set(Calendar.HOUR_OF_DAY, enableCal.get(Calendar.HOUR_OF_DAY));
            start.set(Calendar.MINUTE, enableCal.get(Calendar.MINUTE));
        } catch (ParseException e) {
            // Without a readable opening time the entry starts at the beginning of the day.
            e.printStackTrace();
        }

        ContentResolver resolver = context.getContentResolver();
        long calendarId = getCalendarId(resolver);
        if (calendarId == -1) {
            OnlineTestLog.d("No writable calendar on the device, test not added");
            return -1;
        }

        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        event.put(CalendarContract.Events.TITLE, scheduleData.getContent_name());
        event.put(CalendarContract.Events.DESCRIPTION, "Test of " + packageName);
        event.put(CalendarContract.Events.DTSTART, start.getTimeInMillis());
        event.put(CalendarContract.Events.DTEND, start.getTimeInMillis() + EVENT_DURATION_MILLIS);
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        event.put(CalendarContract.Events.HAS_ALARM, needReminder ? 1 : 0);
        Uri eventUri = resolver.insert(CalendarContract.Events.CONTENT_URI, event);
        if (eventUri == null) {
            return -1;
        }
        long eventId = Long.parseLong(eventUri.getLastPathSegment());

        if (needReminder) {
            ContentValues reminder = new ContentValues();
            reminder.put(CalendarContract.Reminders.EVENT_ID, eventId);
            reminder.put(CalendarContract.Reminders.MINUTES, REMINDER_MINUTES);
            reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder);
        }
        OnlineTestLog.d("Test " + scheduleData.getContent_name() + " added to calendar " + calendarId + " as event " + eventId);
        return eventId;
    }

    /**
     * The primary visible calendar the user can write to, else the first such calendar, else -1.
     */
    private static long getCalendarId(ContentResolver resolver) {
        String[] projection = {CalendarContract.Calendars._ID, CalendarContract.Calendars.IS_PRIMARY};
        String selection = CalendarContract.Calendars.VISIBLE + " = 1 AND "
                + CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= " + CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR;
        Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI, projection, selection, null, null);
        if (cursor == null) {
            return -1;
        }
        long calendarId = -1;
        try {
            while (cursor.moveToNext()) {
                if (calendarId == -1 || cursor.getInt(1) == 1) {
                    calendarId = cursor.getLong(0);
                }
                if (cursor.getInt(1) == 1) {
                    break;
                }
            }
        } finally {
            cursor.close();
        }
        return calendarId;
    }
}
