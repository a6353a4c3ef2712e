/*
 * Bridges notification requests to Android: push posts a notification at once, while schedule,
 * remove and clear pass the work to LocalNotificationManager for the activity Unity currently
 * holds. Before handing over, schedule turns its string arguments into a Date: a full date-time
 * for one-off entries, or a clock time for daily and weekly ones. The scheduling methods do
 * nothing while UnityPlayer.currentActivity is null, so they only take effect once Unity has an
 * activity.
 */
package com.mirovan.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.mirovan.dragonacesea.MainActivity;
import com.mirovan.dragonacesea.R;
import com.mirovan.notification.LocalNotificationManager;
import com.mirovan.util.date.Datetime;
import com.unity3d.player.UnityPlayer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LocalPushScheduler {
    
    private static final String TYPE_NORMAL = "normal";
    private static final String TYPE_DAILY = "daily";
    private static final String TYPE_WEEKLY = "weekly";
    
    private static final String TIME_FORMAT = "HH:mm:ss";
    private static final String NORMAL_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    
    private static NotificationManager getMan(Context context) {
        return (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
    
    public static void push(Context context, String id, String body, String title) {
        // The string id becomes its hashCode, which serves as both the PendingIntent request code
        // and the notification id. Pushing the same id again replaces the shown notification, and
        // two ids with equal hash codes also replace each other.
        int intId = id.hashCode();
        Intent intent = new Intent(context, MainActivity.class);
        // Tapping the notification brings an existing MainActivity to the front instead of
        // stacking a new one on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_CANCEL_CURRENT drops any earlier pending intent with the same request code before
        // this one is made.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, intId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        
        Notification notif = new NotificationCompat.Builder(context)
        .setSmallIcon(R.drawable.app_icon)
        .setContentTitle(title)
        .setContentText(body)
        .setContentIntent(pendingIntent)
        .setAutoCancel(true)
        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
        .build();
        
        getMan(context).notify(intId, notif);        
    }
    
    /**
     * At most one of the three type checks can match, so an unknown type schedules nothing. The
     * weekday argument is read only for weekly entries.
     */
    public static void schedule(String type, String id, String time, String body, String action, String weekday) {
        Log.d("asobismUtil" , String.format("LocalPushScheduler.schedule type=%s id=%s time=%s body=%s, action=%s weekday=%s",
                                            type, id, time, body, action, weekday));
    
        if (UnityPlayer.currentActivity != null) {
            LocalNotificationManager lnManager = LocalNotificationManager.get(UnityPlayer.currentActivity);
            
            try {
                if (TYPE_NORMAL.equals(type)) {
                    // Normal entries need the full "yyyy-MM-dd HH:mm:ss" form, read in the
                    // device's default time zone. SimpleDateFormat.parse only needs a leading
                    // match, so trailing text after the seconds is ignored.
                    SimpleDateFormat format = new SimpleDateFormat(NORMAL_DATE_FORMAT, Locale.JAPAN);
                    Date date = format.parse(time);
                    lnManager.setNormal(id, body, action, date);
                }
                
                if (TYPE_DAILY.equals(type)) {
                    Date date = convertTodayTime(time);
                    lnManager.setDaily(id, body, action, date);
                }
                
                if (TYPE_WEEKLY.equals(type)) {
                    Date date = convertTodayTime(time);
                    lnManager.setWeekly(id, body, action, LocalNotificationManager.WeekDay.convert(weekday), date);
                }
            }
            catch (ParseException e) {
                // A malformed time is only logged and nothing is scheduled; the caller gets no
                // signal of the failure.
                Log.e("asobismUtil" , "Time parse error: " + time, e);
            }
        }
    }
    
    /**
     * Removal by id is passed on; like schedule, it is skipped while no activity is current.
     */
    public static void remove(String id) {
        if(UnityPlayer.currentActivity != null){
            LocalNotificationManager.get(UnityPlayer.currentActivity).remove(id);
        }
    }
    
    public static void clear() {
        if(UnityPlayer.currentActivity != null){
            LocalNotificationManager.get(UnityPlayer.currentActivity).removeAll();
        }
    }
    
    /**
     * Parsing "HH:mm:ss" alone gives that clock time on the epoch day, not on the current one. The
     * parsed value is therefore passed through Datetime.combine together with Datetime.Now()
     * before it is returned.
     */
    private static Date convertTodayTime(String time) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT, Locale.JAPAN);
        Date date = format.parse(time);
        
        Date today = Datetime.Now();
        return Datetime.combine(today, today, today, date, date, date);
    }
}
