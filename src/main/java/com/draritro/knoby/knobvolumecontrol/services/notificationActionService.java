/*
 * Carries out volume and ringer actions that it receives as intents, including every action
 * ServiceCallReceiver does not route elsewhere. Each start goes foreground on API 26+ and then
 * hands the intent to a new ActionTask thread, which runs handleAction once and then stops that
 * start by its id. handleAction switches on the action string: it re-shows the volume notification
 * for a control, cancels a notification, changes ringer mode after a policy access check, opens
 * sound settings, or sets a stream from a knob step. Control ids 0 to 6 stand for ring,
 * notification, music, alarm, system, voice call and stream 6. audioManager and running are shared
 * between onStartCommand and the worker threads.
 */
package com.draritro.knoby.knobvolumecontrol.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;

import com.draritro.knoby.knobvolumecontrol.AppKnob;
import com.draritro.knoby.knobvolumecontrol.R;
import com.draritro.knoby.knobvolumecontrol.activities.MainActivity;
import com.draritro.knoby.knobvolumecontrol.scheduling.NotificationHelper;

public class notificationActionService extends Service {

    /**
     * Assigned in every onStartCommand before the worker thread starts, so ActionTask always finds
     * it set.
     */
    private AudioManager audioManager = null;
    /**
     * Read by each worker just before its single pass and cleared in onDestroy.
     */
    private boolean running = true;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        running = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The notification has an empty title and text and only meets the foreground
            // requirement on API 26+, which also needs a small icon. A channel with this id has to
            // be registered.
            Notification mNotification = new Notification.Builder(this, "com.draritro.knoby.knobvolumecontrol.utilities.notification").setContentTitle("")
                    .setContentText("").setSmallIcon(R.drawable.icn_status_11).build();

            // On API 26+ this must follow soon after the startForegroundService call that
            // ServiceCallReceiver makes.
            startForeground(98651, mNotification);
        }

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        running = true;
        // Each start gets its own thread holding its own intent and startId, so actions from quick
        // successive taps can run at the same time.
        new Thread(new ActionTask(intent, startId)).start();

        // A sticky restart delivers a null intent; handleAction then throws on getAction, run
        // catches it, and the finally block still stops that start.
        return START_STICKY;
    }

    /**
     * Runs one intent off the main thread and ties the stop to the start that created it.
     */
    private class ActionTask implements Runnable {

        Intent intent;
        int startId;

        ActionTask(Intent intent, int startId) {
            this.intent = intent;
            this.startId = startId;
        }

        @Override
        public void run() {

            try {
                // The body runs at most once. If onDestroy runs before the thread starts, the action
                // is skipped.
                while (running) {

                    handleAction(notificationActionService.this.getApplicationContext(), intent);
                    break;
                }
            } catch (Exception e) {
                // The exception is only printed; the finally block below still runs.
                e.printStackTrace();
            } finally {
                // Stops the service only when no later start is still pending.
                stopSelf(startId);
            }
        }

        /**
         * Action names compare case-insensitively, and an action that matches none of the branches
         * re-shows the notification for control 0.
         */
        public void handleAction(Context context, Intent intent) {

            String action = intent.getAction();
            // A missing control id defaults to 0, the ring stream.
            int controlId = intent.getIntExtra("args_control_id", 0);

            if (action.equalsIgnoreCase("action_set_current_controls")) {

                // Show the system volume UI for the selected stream if enabled in settings
                adjustVolume(controlId);

                switch (controlId) {
                    case 0:
                        int ringVolumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                        int ringMaxStreamVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
                        // The knob has 7 steps and step size is max/7 with integer division, at
                        // least 1. For example, max 15 gives size 2, so volume 9 maps to step 4.
                        int ringVolumeSize = Math.max(1, ringMaxStreamVolume / 7);
                        ringVolumeLevel = ringVolumeLevel / ringVolumeSize;
                        break;
                    case 1:
                        int notVolumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                        int notMaxStreamVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
                        int notVolumeSize = Math.max(1, notMaxStreamVolume / 7);
                        notVolumeLevel = notVolumeLevel / notVolumeSize;
                        break;
                    case 2:
                        int musicVolumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        int musicMaxStreamVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        int musicVolumeSize = Math.max(1, musicMaxStreamVolume / 7);
                        musicVolumeLevel = musicVolumeLevel / musicVolumeSize;
                        break;
                    case 3:
                        int alarmVolumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
                        int maxStreamVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
                        int alarmVolumeSize = Math.max(1, maxStreamVolume / 7);
                        alarmVolumeLevel = alarmVolumeLevel / alarmVolumeSize;
                        break;
                    case 4:
                        int systemVolumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
                        int systemMaxStreamVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
                        int systemVolumeSize = Math.max(1, systemMaxStreamVolume / 7);
                        systemVolumeLevel = systemVolumeLevel / systemVolumeSize;
                        break;
                    case 5:
                        int callVolumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                        int callMaxStreamVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
                        int callVolumeSize = Math.max(1, callMaxStreamVolume / 7);
                        callVolumeLevel = callVolumeLevel / callVolumeSize;
                        break;
                    case 6:
                        // stream 6 (Bluetooth SCO) has no public AudioManager constant
                        int scoVolumeLevel = audioManager.getStreamVolume(6);
                        int scoMaxStreamVolume = audioManager.getStreamMaxVolume(6);
                        int scoVolumeSize = Math.max(1, scoMaxStreamVolume / 7);
                        scoVolumeLevel = scoVolumeLevel / scoVolumeSize;
                        break;
                }

                (new NotificationHelper(context)).showVolumeNotification(controlId, context);
            } else if (action.equalsIgnoreCase("action_stop_notification")) {
                // Only cancels; the service then stops through the finally block in run.
                NotificationHelper.cancelNotification(954);
            } else if (action.equalsIgnoreCase("action_ringer_normal")) {
                // When access is missing on API 24+, the user is sent to MainActivity and the
                // ringer mode stays unchanged; otherwise the notification is re-shown for control
                // 0 after the change.
                if (redirectIfNoPolicyAccess()) return;
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                (new NotificationHelper(context)).showVolumeNotification(0, context);
            } else if (action.equalsIgnoreCase("action_ringer_silent")) {
                if (redirectIfNoPolicyAccess()) return;
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                (new NotificationHelper(context)).showVolumeNotification(0, context);
            } else if (action.equalsIgnoreCase("action_ringer_vibrate")) {
                if (redirectIfNoPolicyAccess()) return;
                audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                (new NotificationHelper(context)).showVolumeNotification(0, context);
            } else if (action.equalsIgnoreCase("action_open_volumesetting")) {

                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
                Intent dialogIntent = new Intent(Settings.ACTION_SOUND_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(dialogIntent);

                // With isCloseOnTap off (the default), the shade stays open behind the settings
                // screen.
                if (!AppKnob.prefs.getBoolean("isCloseOnTap", false)) return;

                Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                sendBroadcast(it);

            } else if (action.equalsIgnoreCase("action_set_current_volumelevel")) {
                // new_volumelevel carries a knob step from 0 to 7; if it is absent, the stream's
                // current raw volume is passed in its place. Ids outside 0 to 6 change nothing but
                // still reach the close-on-tap check.
                switch (controlId) {
                    case 0:
                        int ringVolumeLevel = intent.getIntExtra("new_volumelevel", audioManager.getStreamVolume(AudioManager.STREAM_RING));

                        setVolumeLevel(AudioManager.STREAM_RING, ringVolumeLevel, controlId);
                        break;
                    case 1:
                        int notVolumeLevel = intent.getIntExtra("new_volumelevel", audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
                        setVolumeLevel(AudioManager.STREAM_NOTIFICATION, notVolumeLevel, controlId);
                        break;
                    case 2:
                        int musicVolumeLevel = intent.getIntExtra("new_volumelevel", audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                        setVolumeLevel(AudioManager.STREAM_MUSIC, musicVolumeLevel, controlId);
                        break;
                    case 3:
                        int alarmVolumeLevel = intent.getIntExtra("new_volumelevel", audioManager.getStreamVolume(AudioManager.STREAM_ALARM));
                        setVolumeLevel(AudioManager.STREAM_ALARM, alarmVolumeLevel, controlId);
                        break;
                    case 4:
                        int systemVolumeLevel = intent.getIntExtra("new_volumelevel", audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM));
                        setVolumeLevel(AudioManager.STREAM_SYSTEM, systemVolumeLevel, controlId);
                        break;
                    case 5:
                        int callVolumeLevel = intent.getIntExtra("new_volumelevel", audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
                        setVolumeLevel(AudioManager.STREAM_VOICE_CALL, callVolumeLevel, controlId);
                        break;
                    case 6:
                        int scoVolumeLevel = intent.getIntExtra("new_volumelevel", audioManager.getStreamVolume(6));
                        setVolumeLevel(6, scoVolumeLevel, controlId);
                        break;
                }

                //Check for setting to enable close notification on tap
                if (!AppKnob.prefs.getBoolean("isCloseOnTap", false)) return;

                Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                sendBroadcast(it);
            } else {
                (new NotificationHelper(context)).showVolumeNotification(0, context);
            }
        }

        /**
         * Shows the system volume UI for the stream of the given control, if enabled in settings.
         *
         * @param controlId control id mapped to an audio stream
         */
        private void adjustVolume(int controlId) {

            // Off by default, so nothing is shown unless the user enabled it.
            if (AppKnob.prefs.getBoolean("isShowSystemUI", false)) {

                switch (controlId) {
                    case 0:
                        // A direction of 0 (ADJUST_SAME) leaves the volume as it is and only
                        // brings up the system volume UI.
                        audioManager.adjustStreamVolume(AudioManager.STREAM_RING, 0, AudioManager.FLAG_SHOW_UI);
                        break;
                    case 1:
                        audioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, AudioManager.FLAG_SHOW_UI);
                        break;
                    case 2:
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
                        break;
                    case 3:
                        audioManager.adjustStreamVolume(AudioManager.STREAM_ALARM, 0, AudioManager.FLAG_SHOW_UI);
                        break;
                    case 4:
                        audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, 0, AudioManager.FLAG_SHOW_UI);
                        break;
                    case 5:
                        audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, 0, AudioManager.FLAG_SHOW_UI);
                        break;
                    case 6:
                        audioManager.adjustStreamVolume(6, 0, AudioManager.FLAG_SHOW_UI);
                        break;
                }
            }
        }

        /**
         * Turns a knob step 0-7 into a stream volume of step times floor(max/7), at least 1. Step 7
         * is forced to max so the top step reaches full volume. With max 15, step 3 gives 6 and step
         * 7 gives 15, not 14; with max 5, step 3 gives 3.
         */
        private void setVolumeLevel(int stream, int controlLevel, int controlId) {
            // The maximum differs by stream and device, which is why the step size is worked out
            // per call.
            int maxStreamVolume = audioManager.getStreamMaxVolume(stream);
            int levelSize = Math.max(1, maxStreamVolume / 7);
            // levelSize now holds the target volume rather than the step size.
            levelSize = levelSize * controlLevel;

            if (controlLevel == 7) {
                // FLAG_PLAY_SOUND asks the system to play a short feedback sound for the new
                // volume.
                audioManager.setStreamVolume(stream, maxStreamVolume, AudioManager.FLAG_PLAY_SOUND);
            } else {
                audioManager.setStreamVolume(stream, levelSize, AudioManager.FLAG_PLAY_SOUND);
            }

            // Uses the application context, not the service, and re-shows the notification for the
            // same control after the change.
            NotificationHelper notificationHelper = new NotificationHelper(AppKnob.appContext);
            notificationHelper.showVolumeNotification(controlId, AppKnob.appContext);
        }

        /**
         * Redirect to the permission dialog if no notification policy access permission is granted.
         * The permission is needed before changing the ringer mode.
         */
        private boolean redirectIfNoPolicyAccess() {
            // Below API 24 the check is skipped and false is returned, so the ringer mode is
            // changed directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // If our app doesn't have permission to change notification policy, redirect the user.
                NotificationManager mNotificationManager = NotificationHelper.getNotificationManager();
                if (!mNotificationManager.isNotificationPolicyAccessGranted()) {
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("action_set_notif_policy_permission", true);
                    intent.putExtras(bundle);
                    // The user lands in MainActivity with action_set_notif_policy_permission set,
                    // on a new task because the caller is a service.
                    startActivity(intent);
                    // close the notification dialog
                    Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                    sendBroadcast(it);
                    // true tells the caller to return at once without touching the ringer mode.
                    return true;
                }
            }
            return false;
        }
    }
}
