/*
 * Posts a high-importance notification whose tap opens MainActivity with the notifForm extra set
 * to true. On Android O and later it first creates a channel keyed and named by the decimal id and
 * builds with the framework builder; earlier versions use the support-library NotificationCompat
 * builder. The id argument serves as both the channel id and the notification id, so posting again
 * with the same id replaces the earlier notification.
 */
package com.newland.wisdomhome.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.newland.wisdomhome.R;
import com.newland.wisdomhome.ui.activity.MainActivity;

public class NotificationUtils
{
    /**
     * Counts showNotification calls made since the class was loaded.
     */
    public static int iid;

    /**
     * 显示通知栏
     *
     * @param context context
     * @param id 类型所对应的ID
     */
    public static void showNotification(Context context, String title, String text, int id)
    {
        ++iid;
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
//点击通知消息 跳转
        Intent resultIntent = new Intent(context, MainActivity.class);
        resultIntent.putExtra("notifForm", true);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent, whose extras are refreshed on each call rather than a new intent being
        // made.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //创建通道
            NotificationChannel mChannel = new NotificationChannel("" + id, "" + id, NotificationManager.IMPORTANCE_HIGH);
            Log.i("log", mChannel.toString());
            // Creating a channel whose id already exists does not change its importance, so repeat
            // calls for one id leave the existing channel in place.
            notificationManager.createNotificationChannel(mChannel);

            notification = new Notification.Builder(context)
                    .setChannelId("" + id)
                    .setContentTitle(title)
                    .setContentIntent(resultPendingIntent)
                    .setAutoCancel(true)
                    .setContentText(text)
                    .setSmallIcon(R.mipmap.icon_ai_home_app).build();
        }else{

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setSmallIcon(R.mipmap.icon_ai_home_app)
                    .setContentIntent(resultPendingIntent)
                    .setAutoCancel(true)
                    .setOngoing(true);
            notification = notificationBuilder.build();
        }
        notificationManager.notify(id, notification);
    }
}
