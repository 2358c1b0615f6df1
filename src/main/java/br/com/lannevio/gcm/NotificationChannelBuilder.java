/*
 * Registers the notification channels that PushListenerService posts to, and builds a bare
 * placeholder notification. The constructor fetches the NotificationManager from the application
 * context and, on API 26+, deletes any channel with the id "defaultChannel". Two methods each
 * register one high-importance channel, "default_channel" and "mosia_telecare", with vibration,
 * lights, public lockscreen visibility and the default notification sound. Those methods use
 * NotificationChannel without an SDK check, so they may only be called on API 26 or later.
 */
package br.com.lannevio.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import br.com.lannevio.Application;
import br.com.lannevio.util.LogHelper;

import com.bradebex.cassi.R;

public class NotificationChannelBuilder {

    private NotificationManager notificationManager;
    /**
     * Used only for string resources and the placeholder builder; the system service comes from
     * the application context instead.
     */
    private Context context;

    public NotificationChannelBuilder(Context context) {
        this.context = context;

        this.notificationManager = (NotificationManager) Application.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // This id differs from the "default_channel" created below, so only the other
                // channel is removed. A failure here is logged and construction continues.
                notificationManager.deleteNotificationChannel("defaultChannel");
            } catch (Exception e) {
                LogHelper.log(e);
            }
        }
    }


    public void createNotificationChannel() {

        String name = context.getString(R.string.channel_name);
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build();

        // Once a channel exists, the platform keeps its user-visible behaviour such as sound and
        // vibration. Recreating it with the same id does not apply new values for these.
        int importance = NotificationManager.IMPORTANCE_HIGH;

        NotificationChannel mChannel = new NotificationChannel("default_channel", name, importance);

        mChannel.enableVibration(true);
        mChannel.enableLights(true);
        // The first value is the delay before vibrating and the rest alternate on and off: wait
        // 1000 ms, vibrate 1000 ms, then pause 1000 ms.
        mChannel.setVibrationPattern(new long[]{ 1000, 1000, 1000 });
        mChannel.setLightColor(Color.BLUE);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        // This channel tags its sound as speech, while the telecare channel below uses
        // sonification with an event usage.
        mChannel.setSound(notification, audioAttributes);
        mChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
        mChannel.setShowBadge(true);

        notificationManager.createNotificationChannel(mChannel);
    }

    public void createNotificationChannelMosiaTelecare() {

        String name = context.getString(R.string.channel_mosia_telecare);
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        int importance = NotificationManager.IMPORTANCE_HIGH;

        // This id must match the one getNotification in PushListenerService chooses for telecare
        // pushes. Posting to a channel that was never created shows nothing on API 26+.
        NotificationChannel mChannel = new NotificationChannel("mosia_telecare", name, importance);

        mChannel.enableVibration(true);
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.BLUE);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        mChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
        mChannel.setVibrationPattern(new long[]{ 1000, 1000, 1000 });
        mChannel.setSound(notification, audioAttributes);
        mChannel.setShowBadge(true);

        notificationManager.createNotificationChannel(mChannel);
    }

    public Notification fakeNotification ()
    {
        // The result has only a channel, plus a service category on API 21+, with no title, text
        // or icon set here.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default_channel");

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setCategory(NotificationCompat.CATEGORY_SERVICE);
        }

        return builder.build();
    }
}
