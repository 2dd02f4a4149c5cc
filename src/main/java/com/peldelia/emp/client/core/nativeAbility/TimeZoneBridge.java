/*
 * Lets the web layer add events to and remove events from the device calendar through the Android
 * calendar content provider. saveContactEvent and removeContactEvent unpack a JSON request.
 * writeEvent and delEvent make sure READ_CALENDAR and WRITE_CALENDAR are held, asking for them on
 * Android 6 and up. doRealWriteEvent or doRealDelEvent then work on the provider through the
 * shared ContentResolver. Writing picks a calendar that takes new events, creating one through
 * initCalendars when none exists, then adds the event and a reminder; outcomes are reported as
 * callbacks named by the request's funcId plus "Success" or "Fail".
 */
package com.peldelia.emp.client.core.nativeAbility;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.component.bridge.BaseBridge;
import com.peldelia.emp.client.core.permissions.AbstractPermissionHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 *@类功能描述：系统日历中添加/移除日历
 */

public class TimeZoneBridge extends BaseBridge {
    /**
     * Provider table addresses kept as strings; they name the same calendars, events and reminders
     * tables as the CalendarContract constants and are parsed with Uri.parse at each use.
     */
    private static String calanderURL = "content://com.android.calendar/calendars";
    private static String calanderEventURL = "content://com.android.calendar/events";
    private static String calanderRemiderURL = "content://com.android.calendar/reminders";
    boolean is24 = DateFormat.is24HourFormat(getContext());
    /**
     * Taken from the activity in the constructor and shared by every query, insert and delete
     * below.
     */
    ContentResolver resolver;
    public TimeZoneBridge(BaseActivity context) {
        super(context);
        resolver =context.getContentResolver();
    }

    /**
     * Expects params with a funcId and a timezoneEvent object holding title, description,
     * eventLoaction, startTime, endTime and minutes; the times must be in yyyy-MM-dd HH:mm form
     * for doRealWriteEvent to parse them, and minutes must hold a whole number.
     */
    public void saveContactEvent(JSONObject params){
        JSONObject contact = params.getJSONObject("timezoneEvent");
        final String backId = params.getString("funcId");
        String title=contact.getString("title");
        String description=contact.getString("description");
        String eventLoaction=contact.getString("eventLoaction");
        String startTime=contact.getString("startTime");
        String endTime=contact.getString("endTime");
        String minutes=contact.getString("minutes");
        this.writeEvent(backId,title,description,eventLoaction,startTime,endTime,minutes);
    }

    /**
     * 获取系统默认日历账户，添加我的日历
     * @param backId
     */
    @SuppressLint("NewApi")
    private void initCalendars(String backId) {
        TimeZone timeZone = TimeZone.getDefault();
        ContentValues value = new ContentValues();
        // Creates a local calendar named "emp"; it is inserted only when the calendar query in
        // doRealWriteEvent finds no calendar that takes new events.
        value.put(Calendars.NAME, "emp");
        value.put(Calendars.ACCOUNT_NAME, "calendar-owner@mail.example");
        value.put(Calendars.ACCOUNT_TYPE, "com.android.exchange");
        value.put(Calendars.CALENDAR_DISPLAY_NAME, "emp");
        value.put(Calendars.VISIBLE, 1);
        value.put(Calendars.CALENDAR_COLOR, 0xff738359);
        value.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
        value.put(Calendars.SYNC_EVENTS, 1);
        value.put(Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        value.put(Calendars.OWNER_ACCOUNT, "calendar-owner@mail.example");
        value.put(Calendars.CAN_ORGANIZER_RESPOND, 0);

        // The provider accepts inserts into the calendars table only from a sync adapter, so the
        // URI carries CALLER_IS_SYNCADAPTER together with the same account name and type as the
        // row itself.
        Uri calendarUri = Calendars.CONTENT_URI;
        calendarUri = calendarUri
                .buildUpon()
                .appendQueryParameter(
                        android.provider.CalendarContract.CALLER_IS_SYNCADAPTER,
                        "true")
                .appendQueryParameter(Calendars.ACCOUNT_NAME,
                        "calendar-owner@mail.example")
                .appendQueryParameter(Calendars.ACCOUNT_TYPE,
                        "com.android.exchange").build();

        // A failed insert is only logged; doRealWriteEvent sees the result by finding no calendar
        // on its second query.
        try{
            resolver.insert(calendarUri, value);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Calendar access is a runtime permission from Android 6 on; before that it is granted at
     * install, so the event is written at once. When either permission is missing, both are
     * requested, and the handler resumes the write only if the first result, READ_CALENDAR, is
     * granted; otherwise the request ends with no callback.
     */
    public void writeEvent(final String backId,final String title,final String description,final String eventLoaction,final String startTime,final String endTime,final String minutes){
        AbstractPermissionHandler pCallback = new AbstractPermissionHandler(741,512){
            @Override
            public void onPermissionCallback(int requestCode,String permissions[],int result[]){
                if(requestCode == this.getRequestCode()){
                    if(result[0] == PackageManager.PERMISSION_GRANTED){
                        doRealWriteEvent(backId,title,description,eventLoaction,startTime,endTime,minutes);
                    }
                }
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions =
                    new String[]{
                            Manifest.permission.READ_CALENDAR,
                            Manifest.permission.WRITE_CALENDAR};
            List<String> mPermissionList = new ArrayList<String>();
            for (int i = 0; i < permissions.length; i++) {
                if (context.checkSelfPermission(permissions[i]) !=
                        PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(permissions[i]);
                }
            }
            if (mPermissionList.size() > 0) {
                // Both permissions are asked for even when only one is missing; the write then
                // continues asynchronously inside pCallback.
                context.requestGroupPermissions(permissions,pCallback);
            }else {
                //已经拥有权限，执行命令
                doRealWriteEvent(backId,title,description,eventLoaction,startTime,endTime,minutes);
            }
        }else {
            //已经拥有权限，执行命令
            doRealWriteEvent(backId,title,description,eventLoaction,startTime,endTime,minutes);
        }
    }


    /**
     * Resolves a target calendar ID, builds the event row, inserts it, then adds a reminder to the
     * new event. If no calendar can be found or created, calId stays empty and is stored as it is.
     */
    public void doRealWriteEvent(String backId,String title,String description,String eventLoaction,String startTime,String endTime,String minutes) {
        String calId = "";
        // Only calendars that take new events, primary ones last, so the last row is the user's own
        // calendar where there is one.
        String writable = Calendars.CALENDAR_ACCESS_LEVEL + ">=?";
        String[] contributor = new String[] {String.valueOf(Calendars.CAL_ACCESS_CONTRIBUTOR)};
        Cursor userCursor = resolver.query(Uri.parse(calanderURL), null, writable, contributor, Calendars.IS_PRIMARY);
        if (userCursor.getCount() > 0) {
            userCursor.moveToLast();
            calId = userCursor.getString(userCursor.getColumnIndex(Calendars._ID));
        } else {
            userCursor.close();
            initCalendars(backId);
            // Same query again, now that initCalendars may have added the local calendar.
            userCursor = resolver.query(Uri.parse(calanderURL), null, writable, contributor, Calendars.IS_PRIMARY);
            if (userCursor.getCount() > 0) {
                userCursor.moveToLast();
                calId = userCursor.getString(userCursor.getColumnIndex(Calendars._ID));
            }
        }
        userCursor.close();
        // Parses in the device default time zone.
        SimpleDateFormat sdf  =  new SimpleDateFormat("yyyy-MM-dd HH:mm");
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.DESCRIPTION, description);
        event.put(CalendarContract.Events.CALENDAR_ID, calId); //这里设置查询得到的系统CalenderId
        System.out.println("calId: " + calId);
        event.put(CalendarContract.Events.EVENT_LOCATION,eventLoaction);//location 地点
        Calendar mCalendar = Calendar.getInstance();
        Calendar nCalendar = Calendar.getInstance();

        try {
            nCalendar.setTime(sdf.parse(startTime));
        } catch (ParseException e) {
            System.out.println(e);
        }
        // set(...) copies only year through minute, so seconds and milliseconds stay those of the
        // moment getInstance ran; 09:30 becomes 09:30 plus some seconds. doRealDelEvent compares
        // only to the minute, so the extra seconds do not stop a later match.
        mCalendar.set(nCalendar.get(Calendar.YEAR),nCalendar.get(Calendar.MONTH),nCalendar.get(Calendar.DATE),nCalendar.get(Calendar.HOUR_OF_DAY),nCalendar.get(Calendar.MINUTE));

        long start = mCalendar.getTime().getTime();

        try {
            nCalendar.setTime(sdf.parse(endTime));
        } catch (ParseException e) {
            System.out.println(e);
        }
        // nCalendar and mCalendar are reused for the end time, so start has to be read before this
        // line.
        mCalendar.set(nCalendar.get(Calendar.YEAR),nCalendar.get(Calendar.MONTH),nCalendar.get(Calendar.DATE),nCalendar.get(Calendar.HOUR_OF_DAY),nCalendar.get(Calendar.MINUTE));

        long end = mCalendar.getTime().getTime();

        event.put(CalendarContract.Events.DTSTART, start);

        event.put(CalendarContract.Events.DTEND, end);
        event.put(CalendarContract.Events.HAS_ALARM,1);//设置有闹钟提醒
        // Start and end are already epoch milliseconds, so this fixed zone ID does not shift them;
        // it is the zone stored with the event.
        event.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai");  //这个是时区，必须有，
        //添加事件
        Uri newEvent = resolver.insert(Uri.parse(calanderEventURL), event);
        // A null URI means the provider did not take the row, so no reminder is attempted.
        if (newEvent == null) {
            EventManager.callBack(context,backId + "Fail","");
            return;
        }
        //事件提醒的设定

        long id = Long.parseLong(newEvent.getLastPathSegment());

        ContentValues values = new ContentValues();
        values.put(CalendarContract.Reminders.EVENT_ID, id);
        // 提前提醒的分钟数
        values.put(CalendarContract.Reminders.MINUTES, Integer.parseInt(minutes));
        // The reminder fires that many minutes before the start, so "15" gives an alert fifteen
        // minutes early; Success is reported only after this insert returns.
        resolver.insert(Uri.parse(calanderRemiderURL), values);
        EventManager.callBack(context,backId + "Success","");
    }

    /**
     * Same request shape as saveContactEvent, without description and minutes; startTime and
     * endTime must match an event's times to the minute in yyyy-MM-dd HH:mm form.
     */
    public void removeContactEvent(JSONObject params){
        JSONObject contact = params.getJSONObject("timezoneEvent");
        final String backId = params.getString("funcId");
        String title=contact.getString("title");
        String eventLoaction=contact.getString("eventLoaction");
        String startTime=contact.getString("startTime");
        String endTime=contact.getString("endTime");
        this.delEvent(backId,title,eventLoaction,startTime,endTime);
    }

    /**
     * Same permission flow as writeEvent, ending in doRealDelEvent instead.
     */
    public void delEvent(final String backId,final String title,final String eventLoaction,final String startTime,final String endTime){
        AbstractPermissionHandler pCallback = new AbstractPermissionHandler(741,512){
            @Override
            public void onPermissionCallback(int requestCode,String permissions[],int result[]){
                if(requestCode == this.getRequestCode()){
                    if(result[0] == PackageManager.PERMISSION_GRANTED){
                        doRealDelEvent(backId,title,eventLoaction,startTime,endTime);
                    }
                }
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions =
                    new String[]{
                            Manifest.permission.READ_CALENDAR,
                            Manifest.permission.WRITE_CALENDAR};
            List<String> mPermissionList = new ArrayList<String>();
            for (int i = 0; i < permissions.length; i++) {
                if (context.checkSelfPermission(permissions[i]) !=
                        PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(permissions[i]);
                }
            }
            if (mPermissionList.size() > 0) {
                context.requestGroupPermissions(permissions,pCallback);
            }else {
                //已经拥有权限，执行命令
                doRealDelEvent(backId,title,eventLoaction,startTime,endTime);
            }
        }else {
            //已经拥有权限，执行命令
            doRealDelEvent(backId,title,eventLoaction,startTime,endTime);
        }
    }

    @SuppressLint("SimpleDateFormat")
    public void doRealDelEvent(String backId,String title,String eventLoaction,String startTime,String endTime){
        // requestPermissions is asynchronous, so the query below runs whatever the user answers.
        if (ContextCompat.checkSelfPermission(getContext(),Manifest.permission.READ_CALENDAR)!= PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getContext(), Manifest.permission.READ_CALENDAR)) {
                ActivityCompat.requestPermissions(getContext(), new String[]{Manifest.permission.READ_CALENDAR}, 1);
            }
        }
        Uri CALENDAR_URI = Uri.parse(calanderEventURL);
        // Reads every event of every calendar with no filter; matching happens in the loop below.
        Cursor cursors = resolver.query(CALENDAR_URI, null, null, null, null);
        try{
            if (cursors.moveToFirst()) {
                // Steps back before the first row so that the loop's first moveToNext lands on it.
                cursors.moveToPrevious();
                String evrntTitle = null;
                String eventLacalString=null;
                String id = null;
                while (cursors.moveToNext()) {
                    evrntTitle = cursors.getString(cursors
                            .getColumnIndex(Events.TITLE));
                    eventLacalString=cursors.getString(cursors
                            .getColumnIndex(Events.EVENT_LOCATION));
                    // Stored times are formatted in the device default zone to the minute, the
                    // same form doRealWriteEvent parsed, so an event it wrote at 09:30 formats
                    // back to the same string.
                    SimpleDateFormat sdff = new SimpleDateFormat( "yyyy-MM-dd HH:mm");
                    Date date= new Date(cursors.getLong(cursors
                            .getColumnIndex(Events.DTSTART)));
                    String startTimeold =sdff.format(date);
                    Date dateEnd= new Date(cursors.getLong(cursors
                            .getColumnIndex(Events.DTEND)));
                    String endTimeold =sdff.format(dateEnd);
                    id = cursors.getString(cursors
                            .getColumnIndex(Events._ID));
                    // An event without title or location matches only when none was given.
                    if(TextUtils.equals(evrntTitle, title)&&startTimeold.equals(startTime)&&endTimeold.equals(endTime)&&TextUtils.equals(eventLacalString, eventLoaction)){
                        Uri uri = ContentUris.withAppendedId(CALENDAR_URI,
                                Integer.parseInt(id));
                        // Only the first matching event is deleted; later events with identical
                        // fields stay.
                        int rows = resolver.delete(uri, null, null);
                        if (rows > 0) {
                            EventManager.callBack(context, backId + "Success","");
                        } else {
                            EventManager.callBack(context, backId + "Fail","");
                        }
                        return;
                    }else if(cursors.isAfterLast()){
                        EventManager.callBack(context, backId + "Fail","");
                    }
                }
                // 没有找到匹配的事件
                EventManager.callBack(context, backId + "Fail","");
            }else{
                EventManager.callBack(context, backId + "Fail","");
            }
        }catch(Exception e){
            // Any exception while reading or deleting is reported as Fail.
            EventManager.callBack(context, backId + "Fail","");
        }
    }

}
