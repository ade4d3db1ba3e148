/*
 * Shows a notification when an alarm set by NotificationInterface delivers its broadcast. It reads
 * the id, title and text extras, uses the drawable named ic_notification as the small icon, and
 * attaches a tap action that opens MainActivity on top of its parent back stack.
 */
package com.renroto.tools;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.renroto.greedygrub.GameApplication;
import com.renroto.greedygrub.MainActivity;

public class NotificationReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive( Context context, Intent intent )
    {
        Log.e( "", "[NotificationReceiver] onReceive -> firing notification" );
        Bundle extras = intent.getExtras();
        // getInt returns 0 when the key is absent.
        int notification_id = extras.getInt( "id" );
        String notification_title = extras.getString( "title" );
        String notification_body = extras.getString( "text" );

        String packageName = context.getPackageName();
        // The icon is looked up by name at runtime; getIdentifier returns 0 if no drawable has
        // that name.
        int id = context.getResources().getIdentifier( "ic_notification", "drawable", packageName );

        NotificationCompat.Builder notification_builder =
                new NotificationCompat.Builder( GameApplication.APP_CONTEXT )
                        .setSmallIcon( id )
                        .setContentTitle( notification_title )
                        .setContentText( notification_body );

        Intent resultIntent = new Intent( GameApplication.APP_CONTEXT, MainActivity.class );

        TaskStackBuilder stackBuilder = TaskStackBuilder.create( GameApplication.APP_CONTEXT );

        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack( MainActivity.class );

        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent( resultIntent );

        // Every notification shares request code 0, so FLAG_UPDATE_CURRENT updates the same
        // PendingIntent in place each time. The intent carries no extras.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
                0,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        notification_builder.setContentIntent( resultPendingIntent );

        NotificationManager notification_manager = ( NotificationManager ) GameApplication.APP_CONTEXT.getSystemService( Context.NOTIFICATION_SERVICE );

        // The notification id comes from the extras, so each distinct id shows as its own
        // notification, while a repeated id replaces the earlier one.
        notification_manager.notify( notification_id, notification_builder.build() );
    }
}
