/*
 * Schedules local notifications with AlarmManager. init stores the context that notification uses,
 * so it must be called first. Each call puts an id, title and text into a broadcast intent for
 * NotificationReceiver and sets an alarm, and the receiver builds and shows the notification when
 * the alarm fires.
 */
package com.renroto.tools;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Calendar;

public class NotificationInterface
{
    // ---------------------------------------------------------------------------------------------
    // constants
    // ---------------------------------------------------------------------------------------------
    public static final String NOTIFICATION_ACTION_1 = "";
    public static final String NOTIFICATION_ACTION_2 = "";

    // ---------------------------------------------------------------------------------------------
    // static variables
    // ---------------------------------------------------------------------------------------------
    private static int notification_id = 0;
    /**
     * Stays null until init is called; notification dereferences it.
     */
    private static Context app_context;

    // ---------------------------------------------------------------------------------------------
    // static methods
    // ---------------------------------------------------------------------------------------------
    static public void init( Context p_app_context )
    {
        app_context = p_app_context;
    }

    static public void notification( int delay, String title, String text )
    {
        // Each call gets a new request code, kept in the preferences so that a new process goes on
        // counting. With flags 0, reusing a code would return the earlier PendingIntent, whose
        // extras would override these.
        SharedPreferences preferences = app_context.getSharedPreferences( "com_renroto_greedygrub_notifications", Context.MODE_PRIVATE );
        // The counter comes from the preferences, not from the static field, so the field only
        // mirrors the last id used. For example, a stored 4 gives id 5, and 5 is written back.
        notification_id = preferences.getInt( "notification_id", 0 ) + 1;
        preferences.edit().putInt( "notification_id", notification_id ).commit();

        Intent intent = new Intent(app_context, NotificationReceiver.class );
        intent.putExtra( "id", notification_id );
        intent.putExtra( "title", title );
        intent.putExtra( "text", text );

        // The same id is used both as the request code and as the notification id the receiver
        // shows.
        PendingIntent sender = PendingIntent.getBroadcast( app_context, notification_id, intent , 0 );

        Calendar calendar = Calendar.getInstance();
        // delay is in seconds. The long literal keeps the product from overflowing int, so 3600
        // gives 3,600,000 ms from now.
        calendar.setTimeInMillis( System.currentTimeMillis() + (delay * 1000L));

        AlarmManager am = (AlarmManager) app_context.getSystemService( Context.ALARM_SERVICE );

        // RTC_WAKEUP is measured against wall-clock time and wakes the device when the alarm
        // fires.
        am.set( AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender );
    }
}
