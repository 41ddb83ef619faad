/*
 * Builds and posts the app's notifications: a gesture-service notification with a stop button, and
 * a volume panel whose icons broadcast to ServiceCallReceiver to open the control for one stream.
 * Constructing a helper registers both notification channels, which on Android O and later must
 * exist before anything is posted to them. Colors, tinted icons and the set of visible toggles
 * come from AppKnob.prefs and are written into RemoteViews by applyViewStyles before click intents
 * are attached. The same RemoteViews used for the volume notification is then pushed to every
 * VolumeControlWidget instance. A single NotificationManager is fetched lazily and cached in a
 * static field.
 */
package com.draritro.knoby.knobvolumecontrol.scheduling;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.draritro.knoby.knobvolumecontrol.AppKnob;
import com.draritro.knoby.knobvolumecontrol.AppUtils;
import com.draritro.knoby.knobvolumecontrol.R;
import com.draritro.knoby.knobvolumecontrol.VolumeControlWidget;
import com.draritro.knoby.knobvolumecontrol.receivers.ServiceCallReceiver;

public class NotificationHelper extends ContextWrapper {

    /**
     * Shared by all instances and static calls; filled from AppKnob.appContext on first use, so
     * that context must be set before any notification call.
     */
    private static NotificationManager notificationManager;

    public NotificationHelper(Context base) {
        super(base);
        // Creating a channel that already exists with the same id is a no-op on the platform, so
        // building several helpers is harmless.
        createNotificationChannels();
    }

    /**
     * Returns the built notification without posting it; the caller decides how it is shown.
     */
    public static Notification buildGestureNotification(Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.gesture_service_notification);

        //region stop service
        Intent stopIntent = new Intent(context, ServiceCallReceiver.class);
        stopIntent.setAction("action_stop_gesture_service");
        stopIntent.putExtra("action_closeit_notification", true);
        // Request code 270000 is also the close button's code in showVolumeNotification when
        // controlId is 0, but the actions differ, so the two PendingIntents stay separate.
        remoteViews.setOnClickPendingIntent(R.id.txtStopService, PendingIntent.getBroadcast(context, 270000, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        //endregion

        // region notification
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "com.draritro.knoby.knobvolumecontrol.gesture.notification");
        mBuilder.setContent(remoteViews);
        mBuilder.setCustomContentView(remoteViews);
        mBuilder.setCustomBigContentView(remoteViews);
        // Secret visibility keeps it off a secure lock screen, matching the gesture channel's
        // setting.
        mBuilder.setVisibility(NotificationCompat.VISIBILITY_SECRET);

        mBuilder.setContentTitle(context.getString(R.string.app_name));
        // A small icon is required, so hiding it swaps in a fully transparent drawable rather than
        // omitting it.
        mBuilder.setSmallIcon(AppKnob.prefs.getBoolean("hideStatusBarIcon", false)
                ? R.drawable.fulltransparent
                : R.drawable.ic_stat_swipe);
        // endregion

        return mBuilder.build();
    }

    /**
     * The channel ids must match the ids passed to the NotificationCompat builders: the utilities
     * channel carries the volume panel and is public on the lock screen, while the gesture channel
     * is secret. Both use default importance with lights, vibration and sound off; setSound(null,
     * null) is what silences a default-importance channel. Once a channel exists, the platform
     * keeps the user's settings, so changing importance or sound here does not affect devices
     * where it was already created. Before O nothing is created.
     */
    public static void createNotificationChannels() {
        // create android channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            NotificationChannel notificationChannel = new NotificationChannel("com.draritro.knoby.knobvolumecontrol.utilities.notification", "KNOB VOLUME CONTROL CHANNEL", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(false);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationChannel.enableVibration(false);
            notificationChannel.setSound(null, null);
            getNotificationManager().createNotificationChannel(notificationChannel);
        }

        // create android channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            NotificationChannel gestureNotificationChannel = new NotificationChannel("com.draritro.knoby.knobvolumecontrol.gesture.notification", "KNOB VOLUME GESTURE CHANNEL", NotificationManager.IMPORTANCE_DEFAULT);
            gestureNotificationChannel.enableLights(false);
            gestureNotificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            gestureNotificationChannel.enableVibration(false);
            gestureNotificationChannel.setSound(null, null);
            getNotificationManager().createNotificationChannel(gestureNotificationChannel);
        }
    }

    public static void cancelNotification(int noteId) {
        // Cancelling an id that is not showing has no effect.
        getNotificationManager().cancel(noteId);
    }

    /**
     * Resources are loaded through AppKnob.appContext; the passed context is used only to read the
     * toggle names. Colors default to colorWhite for the background and colorGrayLight for the
     * icons when unset.
     */
    public static void applyViewStyles(RemoteViews remoteViews, Context context) {
        // load settings from preferences
        remoteViews.setInt(R.id.viewMain, "setBackgroundColor", AppKnob.prefs.getInt("backColor", ContextCompat.getColor(AppKnob.appContext, R.color.colorWhite)));

        // region style icon with iconcolor
        int iconColor = AppKnob.prefs.getInt("iconColor", ContextCompat.getColor(AppKnob.appContext, R.color.colorGrayLight));
        // Each icon drawable is converted to a bitmap, tinted with iconColor and stored as a
        // bitmap, so every call parcels seven bitmaps into the RemoteViews.
        remoteViews.setImageViewBitmap(R.id.imgRing, AppUtils.tintBitmap(AppUtils.toBitmap(ContextCompat.getDrawable(AppKnob.appContext, R.drawable.icn_notif_ring)), iconColor));
        remoteViews.setImageViewBitmap(R.id.imgNotification, AppUtils.tintBitmap(AppUtils.toBitmap(ContextCompat.getDrawable(AppKnob.appContext, R.drawable.icn_notif_notification)), iconColor));
        remoteViews.setImageViewBitmap(R.id.imgMedia, AppUtils.tintBitmap(AppUtils.toBitmap(ContextCompat.getDrawable(AppKnob.appContext, R.drawable.icn_notif_media)), iconColor));
        remoteViews.setImageViewBitmap(R.id.imgAlarm, AppUtils.tintBitmap(AppUtils.toBitmap(ContextCompat.getDrawable(AppKnob.appContext, R.drawable.icn_notif_alarm)), iconColor));
        remoteViews.setImageViewBitmap(R.id.imgSystem, AppUtils.tintBitmap(AppUtils.toBitmap(ContextCompat.getDrawable(AppKnob.appContext, R.drawable.icn_notif_system)), iconColor));
        remoteViews.setImageViewBitmap(R.id.imgInCallVoice, AppUtils.tintBitmap(AppUtils.toBitmap(ContextCompat.getDrawable(AppKnob.appContext, R.drawable.icn_notif_incallvoice)), iconColor));
        remoteViews.setImageViewBitmap(R.id.imgClose, AppUtils.tintBitmap(AppUtils.toBitmap(ContextCompat.getDrawable(AppKnob.appContext, R.drawable.icn_close)), iconColor));
        // endregion

        // region setup visible toggles
        String[] settingsNames = context.getResources().getStringArray(R.array.volumebar_array);
        // With the default "ALL" no visibility is touched and the layout's own visibility applies;
        // the close icon is never hidden here.
        String selectToggles = AppKnob.prefs.getString("SelectedToggles", "ALL");
        for (int i = 0; i < settingsNames.length; i++) {
            if (!"ALL".equals(selectToggles)) {
                // Selection is a substring test against the stored string, not an exact match on
                // entries.
                boolean isSelect = selectToggles.contains(settingsNames[i]);

                // Array index maps by position to ring, notification, media, alarm, system and
                // in-call voice; indexes above 5 are ignored. If the stored string contains only
                // the third array name, imgMedia stays visible and the other five become GONE.
                switch (i) {
                    case 0:
                        setIconVisible(remoteViews, isSelect, R.id.imgRing);
                        break;
                    case 1:
                        setIconVisible(remoteViews, isSelect, R.id.imgNotification);
                        break;
                    case 2:
                        setIconVisible(remoteViews, isSelect, R.id.imgMedia);
                        break;
                    case 3:
                        setIconVisible(remoteViews, isSelect, R.id.imgAlarm);
                        break;
                    case 4:
                        setIconVisible(remoteViews, isSelect, R.id.imgSystem);
                        break;
                    case 5:
                        setIconVisible(remoteViews, isSelect, R.id.imgInCallVoice);
                        break;
                }
            }
        }
        // endregion

    }

    public static void setIconVisible(RemoteViews remoteViews, boolean isSelect, int id) {
        // GONE removes the icon from layout, so the remaining icons close up rather than leaving a
        // gap.
        remoteViews.setViewVisibility(id, isSelect ? View.VISIBLE : View.GONE);
    }

    public static NotificationManager getNotificationManager() {
        // The first call fetches the service from AppKnob.appContext and later calls reuse it.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) AppKnob
                    .appContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * controlId (the args_control_id of the stream shown, 0 ring to 6) is added to every request
     * code, so each control gets its own set of PendingIntents.
     */
    public void showVolumeNotification(int controlId, Context c) {

        // Styles are applied before any click intent is attached.
        RemoteViews remoteViews = new RemoteViews(AppKnob.appContext.getPackageName(), R.layout.volume_controls_notification);

        applyViewStyles(remoteViews, c);

        //region close
        Intent iClose = new Intent(AppKnob.appContext, ServiceCallReceiver.class);
        iClose.setAction("action_floating_panel");
        iClose.putExtra("args_control_id", 0);
        iClose.putExtra("action_closeit_notification", true);
        // All these intents share one action and component and differ only in extras. The distinct
        // request code (190000 to 270000 plus controlId) stops FLAG_UPDATE_CURRENT from overwriting
        // another button's extras. Close and ring both send control id 0; only close carries the
        // close flag.
        remoteViews.setOnClickPendingIntent(R.id.imgClose, PendingIntent.getBroadcast(AppKnob.appContext, 270000 + controlId, iClose, PendingIntent.FLAG_UPDATE_CURRENT));
        //endregion

        //region inCallVoice
        Intent iInCallVoice = new Intent(AppKnob.appContext, ServiceCallReceiver.class);
        iInCallVoice.setAction("action_floating_panel");
        iInCallVoice.putExtra("args_control_id", 5);
        // With controlId 3, this button uses request code 250003 and the ring button 190003.
        remoteViews.setOnClickPendingIntent(R.id.imgInCallVoice, PendingIntent.getBroadcast(AppKnob.appContext, 250000 + controlId, iInCallVoice, PendingIntent.FLAG_UPDATE_CURRENT));
        //endregion

        //region system
        Intent iSystem = new Intent(AppKnob.appContext, ServiceCallReceiver.class);
        iSystem.setAction("action_floating_panel");
        iSystem.putExtra("args_control_id", 4);
        remoteViews.setOnClickPendingIntent(R.id.imgSystem, PendingIntent.getBroadcast(AppKnob.appContext, 240000 + controlId, iSystem, PendingIntent.FLAG_UPDATE_CURRENT));
        //endregion

        //region alarm
        Intent iAlarm = new Intent(AppKnob.appContext, ServiceCallReceiver.class);
        iAlarm.setAction("action_floating_panel");
        iAlarm.putExtra("args_control_id", 3);
        remoteViews.setOnClickPendingIntent(R.id.imgAlarm, PendingIntent.getBroadcast(AppKnob.appContext, 230000 + controlId, iAlarm, PendingIntent.FLAG_UPDATE_CURRENT));
        //endregion

        //region media
        Intent iMedia = new Intent(AppKnob.appContext, ServiceCallReceiver.class);
        iMedia.setAction("action_floating_panel");
        iMedia.putExtra("args_control_id", 2);
        remoteViews.setOnClickPendingIntent(R.id.imgMedia, PendingIntent.getBroadcast(AppKnob.appContext, 220000 + controlId, iMedia, PendingIntent.FLAG_UPDATE_CURRENT));
        //endregion

        //region notification
        Intent iNotification = new Intent(AppKnob.appContext, ServiceCallReceiver.class);
        iNotification.setAction("action_floating_panel");
        iNotification.putExtra("args_control_id", 1);
        remoteViews.setOnClickPendingIntent(R.id.imgNotification, PendingIntent.getBroadcast(AppKnob.appContext, 210000 + controlId, iNotification, PendingIntent.FLAG_UPDATE_CURRENT));
        //endregion

        //region ring
        Intent iRing = new Intent(AppKnob.appContext, ServiceCallReceiver.class);
        iRing.setAction("action_floating_panel");
        iRing.putExtra("args_control_id", 0);
        remoteViews.setOnClickPendingIntent(R.id.imgRing, PendingIntent.getBroadcast(AppKnob.appContext, 190000 + controlId, iRing, PendingIntent.FLAG_UPDATE_CURRENT));
        //endregion

        //region snooze
        Intent iSnoozeSelected = new Intent(AppKnob.appContext, ServiceCallReceiver.class);
        iSnoozeSelected.setAction("action_floating_panel");
        iSnoozeSelected.putExtra("args_control_id", controlId);
        iSnoozeSelected.putExtra("snoozed_selected", 1);
        PendingIntent.getBroadcast(AppKnob.appContext, controlId + 110000, iSnoozeSelected, PendingIntent.FLAG_UPDATE_CURRENT);
        //endregion

        long[] vibratePattern = new long[]{0L};

        // When the preference is off, the earlier panel notification is cancelled, yet the widgets
        // below are still updated.
        boolean showNotification = AppKnob.prefs.getBoolean("isShowNotification", true);

        if (showNotification) {
            // region show notifications
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(AppKnob.appContext, "com.draritro.knoby.knobvolumecontrol.utilities.notification");

            mBuilder.setContent(remoteViews);
            mBuilder.setCustomContentView(remoteViews);
            mBuilder.setCustomBigContentView(remoteViews);

            mBuilder.setAutoCancel(false);
            // Priority applies only before O; from O the channel importance decides.
            mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            mBuilder.setVibrate(vibratePattern);

            mBuilder.setContentTitle(getString(R.string.app_name));
            mBuilder.setContentText(getString(R.string.app_subtitle));
            // Ongoing and not auto-cancelled, so the panel stays until cancelled by id 954.
            mBuilder.setOngoing(true);
            mBuilder.setSmallIcon(AppKnob.prefs.getBoolean("hideNotStatusBarIcon", false)
                    ? R.drawable.fulltransparent
                    : R.drawable.icn_status_11);

            // The fixed id 954 means each call replaces the previous panel instead of adding
            // another.
            getNotificationManager().notify(954, mBuilder.build());

            // endregion
        } else {
            cancelNotification(954);
        }

        // notify has already sent the views, so hiding the close icon affects only the widget
        // updates below.
        remoteViews.setViewVisibility(R.id.imgClose, View.GONE);

        // With no widgets placed the array is empty and the loop does nothing; every widget
        // receives the same views, styles and intents tied to controlId.
        int[] ids = AppWidgetManager.getInstance(AppKnob.appContext).getAppWidgetIds(new ComponentName(AppKnob.appContext, VolumeControlWidget.class));
        for (int widgetId : ids) {
            AppWidgetManager.getInstance(AppKnob.appContext).updateAppWidget(widgetId, remoteViews);
        }

    }


}
