/*
 * Home-screen widget provider that, for each widget id, inflates the volume-controls layout,
 * styles it through NotificationHelper, binds each icon to a broadcast to ServiceCallReceiver with
 * the action action_floating_panel and a control id, then pushes the views to the widget manager.
 * Enabling the widget also shows the volume notification through NotificationHelper. Each
 * PendingIntent gets a per-button base plus the widget id as its request code, because these
 * intents differ only in extras, which PendingIntent matching ignores; without distinct codes,
 * FLAG_UPDATE_CURRENT would make every button share one intent and its latest extras.
 */
package com.draritro.knoby.knobvolumecontrol;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.draritro.knoby.knobvolumecontrol.receivers.ServiceCallReceiver;
import com.draritro.knoby.knobvolumecontrol.scheduling.NotificationHelper;

public class VolumeControlWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            // Each id gets its own views and its own set of request codes, so widgets do not
            // overwrite each other's click intents.
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    }

    @Override
    public void onEnabled(Context context) {
        // onEnabled runs when the first instance of this widget is placed, so the notification is
        // shown once rather than per widget.
        NotificationHelper volumeNotification = new NotificationHelper(context);
        volumeNotification.showVolumeNotification(0,context);
    }

    @Override
    public void onDisabled(Context context) {

    }

    /**
     * The package name and all PendingIntents come from AppKnob.appContext; the passed context is
     * used only for styling the views.
     */
    static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {

        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(AppKnob.appContext.getPackageName(), R.layout.volume_controls_notification);

        NotificationHelper.applyViewStyles(views,context);

        Intent intent = new Intent(AppKnob.appContext, ServiceCallReceiver.class);
        intent.setAction("action_floating_panel");
        intent.putExtra("args_control_id",0);
        intent.putExtra("action_closeit_notification",true);
        // Close sends control id 0 like the ring button, so only the action_closeit_notification
        // extra tells the two apart; for widget id 5 their request codes are 275005 and 195005.
        PendingIntent CloseIntent = PendingIntent.getBroadcast(AppKnob.appContext, 270000+ appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.imgClose, CloseIntent);

        // The remaining buttons follow the same pattern: in-call voice, system, alarm, media,
        // notification and ring send control ids 5 down to 0, with bases 250000, 240000, 230000,
        // 220000, 210000 and 190000.
        Intent intentInCallVoice = new Intent(AppKnob.appContext, ServiceCallReceiver.class);
        intentInCallVoice.setAction("action_floating_panel");
        intentInCallVoice.putExtra("args_control_id",5);
        PendingIntent InCallVoicePendingIntent = PendingIntent.getBroadcast(AppKnob.appContext, 250000+ appWidgetId, intentInCallVoice, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.imgInCallVoice, InCallVoicePendingIntent);

        Intent intentSystem = new Intent(AppKnob.appContext, ServiceCallReceiver.class);
        intentSystem.setAction("action_floating_panel");
        intentSystem.putExtra("args_control_id",4);
        PendingIntent systemPendingIntent = PendingIntent.getBroadcast(AppKnob.appContext, 240000+ appWidgetId, intentSystem, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.imgSystem, systemPendingIntent);

        Intent intentAlarm = new Intent(AppKnob.appContext, ServiceCallReceiver.class);
        intentAlarm.setAction("action_floating_panel");
        intentAlarm.putExtra("args_control_id",3);
        PendingIntent AlarmPendingIntent = PendingIntent.getBroadcast(AppKnob.appContext, 230000+ appWidgetId, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.imgAlarm, AlarmPendingIntent);

        Intent intentMedia = new Intent(AppKnob.appContext, ServiceCallReceiver.class);
        intentMedia.setAction("action_floating_panel");
        intentMedia.putExtra("args_control_id",2);
        PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(AppKnob.appContext, 220000+ appWidgetId, intentMedia, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.imgMedia, mediaPendingIntent);

        Intent intentNotification = new Intent(AppKnob.appContext, ServiceCallReceiver.class);
        intentNotification.setAction("action_floating_panel");
        intentNotification.putExtra("args_control_id",1);
        PendingIntent NotificationPendingIntent = PendingIntent.getBroadcast(AppKnob.appContext, 210000+ appWidgetId, intentNotification, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.imgNotification, NotificationPendingIntent);

        Intent intentRing = new Intent(AppKnob.appContext, ServiceCallReceiver.class);
        intentRing.setAction("action_floating_panel");
        intentRing.putExtra("args_control_id",0);
        PendingIntent RingPendingIntent = PendingIntent.getBroadcast(AppKnob.appContext, 190000+ appWidgetId, intentRing, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.imgRing, RingPendingIntent);

        Intent intentSnoozed;
        intentSnoozed = new Intent(AppKnob.appContext, ServiceCallReceiver.class);
        intentSnoozed.setAction("action_floating_panel");
        intentSnoozed.putExtra("args_control_id",appWidgetId);
        intentSnoozed.putExtra("snoozed_selected",1);
        PendingIntent snoozedPendingIntent = PendingIntent.getBroadcast(AppKnob.appContext, 110000 + appWidgetId, intentSnoozed, PendingIntent.FLAG_UPDATE_CURRENT);


        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }


}
