/*
 * Routes incoming broadcasts to a service chosen by the action. The floating panel action
 * collapses the notification shade and starts floatingSliderService. The stop action turns the
 * bottomgesture preference off and stops BottomGestureService. The restart and boot actions start
 * BottomGestureService, and any other action goes to notificationActionService. The started
 * service gets the same action and extras, and on API 26+ is started as a foreground service.
 */
package com.draritro.knoby.knobvolumecontrol.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.draritro.knoby.knobvolumecontrol.AppKnob;
import com.draritro.knoby.knobvolumecontrol.services.BottomGestureService;
import com.draritro.knoby.knobvolumecontrol.services.floatingSliderService;
import com.draritro.knoby.knobvolumecontrol.services.notificationActionService;

public class ServiceCallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i;

        if (intent.getAction().equalsIgnoreCase("action_floating_panel")) {

            // Close stock notification panel.
            Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.sendBroadcast(it);

            i = new Intent(context, floatingSliderService.class);

        } else if (intent.getAction().equalsIgnoreCase("action_stop_gesture_service")) {

            // commit writes the preference before the stop, so a later restart of
            // BottomGestureService reads false and stops itself.
            AppKnob.prefs.edit().putBoolean("bottomgesture", false).commit();

            Intent gesture = new Intent(context, BottomGestureService.class);
            context.stopService(gesture);

            // Returns early so that no service is started for this action.
            return;
        } else if (intent.getAction().equalsIgnoreCase("com.draritro.knoby.knobvolumecontrol.receivers.RestartSensor") ||
                Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) ||
                intent.getAction().equalsIgnoreCase("android.intent.action.QUICKBOOT_POWERON")) {

            i = new Intent(context, BottomGestureService.class);
        } else {

            i = new Intent(context, notificationActionService.class);
        }
        // Each target service switches on this same action string.
        i.setAction(intent.getAction());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            i.putExtras(extras);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(i);
        } else {
            context.startService(i);
        }
    }
}
