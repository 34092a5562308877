/*
 * Creates the app's single notification channel on Android O and later, where every notification
 * must name a channel. The constructor does the work: createNotificationChannels reads the system
 * channel list through a lazily fetched NotificationManager. It registers the "misc" channel only
 * when that id is absent, so building the helper repeatedly creates no duplicates. init builds one
 * instance purely for that side effect.
 */
package pt.iol.tvi24.android.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import java.util.List;

import pt.iol.tvi24.android.R;

public class NotificationHelper extends ContextWrapper {

    /**
     * Must match the channel id that notification builders pass. AppFirebaseMessagingService uses
     * the same "misc" string.
     */
    public static final String MISCELLANEOUS_CHANNEL = "misc";

    private NotificationManager manager;

    public NotificationHelper(Context base) {
        super(base);
        createNotificationChannels(base);
    }

    private void createNotificationChannels(Context context) {
        // Only a single channel is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Check if there is already a created one.
            if (!containsChannel(MISCELLANEOUS_CHANNEL)) {
                // Default importance, with lights, vibration and full content on the lock screen.
                NotificationChannel notificationChannel = new NotificationChannel(MISCELLANEOUS_CHANNEL,
                        context.getString(R.string.noti_channel_misc), NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setLightColor(getColor(R.color.cor_default));
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationChannel.enableLights(true);
                notificationChannel.enableVibration(true);
                getManager().createNotificationChannel(notificationChannel);
            }
        }
    }

    /**
     * Matches by channel id, not by the user-visible name. A null or empty list gives false.
     */
    private boolean containsChannel(String channelName) {
        List<NotificationChannel> channels = getManager().getNotificationChannels();
        if (channels != null && !channels.isEmpty()) {
            for (NotificationChannel channel : channels) {
                if (channelName.equals(channel.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Fetches the system service on first use and reuses the cached instance afterwards.
     */
    private NotificationManager getManager() {
        if (manager == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }

    public static void init(Context context) {
        new NotificationHelper(context);
    }

}
