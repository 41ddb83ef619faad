/*
 * Drives the background parts end to end under Robolectric: broadcasts go to ServiceCallReceiver,
 * and the intents it starts are read back from the application shadow. The services are then built
 * by hand with those intents. The helpers call, send, gesture, panel and act wrap this
 * broadcast-then-start sequence, and TestSupport reads back overlay windows and notifications for
 * the assertions. AppKnob.prefs configures each service, so every test writes the keys it needs
 * before starting one.
 */
package com.draritro.knoby.knobvolumecontrol;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.draritro.knoby.knobvolumecontrol.activities.MainActivity;
import com.draritro.knoby.knobvolumecontrol.receivers.ServiceCallReceiver;
import com.draritro.knoby.knobvolumecontrol.services.BottomGestureService;
import com.draritro.knoby.knobvolumecontrol.services.floatingSliderService;
import com.draritro.knoby.knobvolumecontrol.services.notificationActionService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServicesTest {
    private Application app;
    private AudioManager audio;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.app(true, true);
        // The AudioManager is backed by Robolectric's shadow, so setStreamMaxVolume and the volume
        // reads below go through it.
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    }

    private Intent call(String action) {
        // An explicit intent to ServiceCallReceiver, so the broadcast reaches only that receiver,
        // whatever the action.
        return new Intent(app, ServiceCallReceiver.class).setAction(action);
    }

    private void send(Intent i) {
        // Followed by TestSupport.idle(0) so the receiver has run before the caller inspects
        // started services.
        app.sendBroadcast(i);
        TestSupport.idle(0);
    }

    private ServiceController<BottomGestureService> gesture(Intent i) {
        // The intent comes from a started-service lookup, so null means the expected start never
        // happened.
        assertNotNull(i);
        // Runs onCreate then onStartCommand with flags 0 and start id 1, as for a first start. The
        // controller is returned so tests can reach the service or destroy it.
        return Robolectric.buildService(BottomGestureService.class, i).create().startCommand(0, 1);
    }

    private void panel(Intent i) {
        assertNotNull(i);
        Robolectric.buildService(floatingSliderService.class, i).create().startCommand(0, 1);
    }

    // Sends the broadcast and runs the notificationActionService it starts until it stops itself
    private void act(Intent broadcast) throws Exception {
        send(broadcast);
        // The broadcast only records a start request; the service is built from that recorded
        // intent and run here.
        Intent i = TestSupport.startedService(notificationActionService.class);
        assertNotNull(i);
        notificationActionService s = Robolectric.buildService(notificationActionService.class, i).create().startCommand(0, 1).get();
        // Sleeps in real time as well as idling, for up to 500 rounds of 10 ms (about 5 s),
        // waiting for the service to call stopSelf.
        for (int k = 0; k < 500 && !shadowOf(s).isStoppedBySelf(); k++) {
            Thread.sleep(10);
            TestSupport.idle(0);
        }
        assertTrue(shadowOf(s).isStoppedBySelf());
        // The service must have gone to the foreground with a notification carrying a small icon.
        assertNotNull(shadowOf(s).getLastForegroundNotification().getSmallIcon());
    }

    private static WindowManager.LayoutParams params(View v) {
        return (WindowManager.LayoutParams) v.getLayoutParams();
    }

    // Strip sized, coloured and placed from prefs; a fling opens the panel; Stop stops it
    @Test
    public void bottomGestureStrip() {
        // Gtransparency 50 becomes alpha 0.5, and Galignement 0 becomes the bottom-centre gravity
        // checked below.
        AppKnob.prefs.edit().putInt("Gwidth", 400).putInt("Gheight", 20).putInt("GColor", 0xFF112233)
                .putInt("Galignement", 0).putInt("Gtransparency", 50).commit();
        ServiceController<BottomGestureService> c = gesture(new Intent(app, BottomGestureService.class));
        View strip = TestSupport.overlays().get(0);
        assertEquals(400, params(strip).width);
        assertEquals(20, params(strip).height);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params(strip).gravity);
        assertEquals(0xFF112233, ((ColorDrawable) strip.getBackground()).getColor());
        assertEquals(0.5f, strip.getAlpha(), 0.001f);
        long t = SystemClock.uptimeMillis();
        // Down at x 10, a move to 150 and up at 300 within 40 ms make a fast rightward swipe along
        // the strip, which must start floatingSliderService.
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 10, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300, 10, 0));
        panel(TestSupport.startedService(floatingSliderService.class));
        // The strip and the panel are now both overlay windows.
        assertEquals(2, TestSupport.overlays().size());
        // The Stop button lives in the custom content view of the strip's foreground notification.
        // Clicking it must clear bottomgesture and stop the service.
        TestSupport.contentView(shadowOf(c.get()).getLastForegroundNotification()).findViewById(R.id.txtStopService).performClick();
        TestSupport.idle(0);
        assertFalse(AppKnob.prefs.getBoolean("bottomgesture", true));
        assertEquals(BottomGestureService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Destroying through the controller runs onDestroy, after which the strip must no longer
        // be an overlay.
        c.destroy();
        assertFalse(TestSupport.overlays().contains(strip));
    }

    // The set_current_controls action posts the volume notification, stop_notification removes it, others re-post it
    @Test
    public void notificationActions() throws Exception {
        // 954 is the volume notification's id; control id 2 selects Media, the same numbering the
        // panel titles use.
        act(call("action_set_current_controls").putExtra("args_control_id", 2));
        assertNotNull(TestSupport.notification(954));
        act(call("action_stop_notification"));
        assertNull(TestSupport.notification(954));
        act(call("action_anything"));
        assertNotNull(TestSupport.notification(954));
        act(call("action_stop_notification"));
        // With every stream's maximum lowered to 5, control id 5 (in-call voice) must still post
        // the notification.
        shadowOf(audio).setStreamMaxVolume(5);
        act(call("action_set_current_controls").putExtra("args_control_id", 5));
        assertNotNull(TestSupport.notification(954));
    }

    // Volume step k sets k*floor(max/7), at least k, step 7 sets max (music max 15, voice call max 5)
    @Test
    public void volumeSteps() throws Exception {
        // Music max is 15, and floor(15/7) is 2, so step 3 gives 6.
        act(call("action_set_current_volumelevel").putExtra("args_control_id", 2).putExtra("new_volumelevel", 3));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        act(call("action_set_current_volumelevel").putExtra("args_control_id", 2).putExtra("new_volumelevel", 7));
        assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // With max 5, floor(5/7) is 0, so step 3 on the voice call stream falls back to 3.
        shadowOf(audio).setStreamMaxVolume(5);
        act(call("action_set_current_volumelevel").putExtra("args_control_id", 5).putExtra("new_volumelevel", 3));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
    }

    // Ringer actions without DND access open MainActivity instead; with it they set the mode; sound settings open
    @Test
    public void ringerDndRedirectAndSoundSettings() throws Exception {
        // Without notification policy access, the ringer mode stays at normal and MainActivity
        // opens with a flag asking it to request that access. NEW_TASK is needed because the start
        // comes from a service context.
        shadowOf(TestSupport.notificationManager()).setNotificationPolicyAccessGranted(false);
        act(call("action_ringer_silent"));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("action_set_notif_policy_permission", false));
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        shadowOf(TestSupport.notificationManager()).setNotificationPolicyAccessGranted(true);
        // The two arrays pair each ringer action with the mode it must leave, in the order silent,
        // vibrate, normal.
        String[] actions = {"action_ringer_silent", "action_ringer_vibrate", "action_ringer_normal"};
        int[] modes = {AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_NORMAL};
        for (int k = 0; k < 3; k++) {
            act(call(actions[k]));
            assertEquals(modes[k], audio.getRingerMode());
        }
        act(call("action_open_volumesetting"));
        assertEquals(Settings.ACTION_SOUND_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    // The receiver routes each action to its service, carrying action and extras
    @Test
    public void receiverRouting() {
        // Each of the five actions carries args_control_id set to its index, so the check below
        // shows extras are carried through to the started service.
        String[] actions = {"action_floating_panel", "com.draritro.knoby.knobvolumecontrol.receivers.RestartSensor",
                Intent.ACTION_BOOT_COMPLETED, "android.intent.action.QUICKBOOT_POWERON", "action_ringer_silent"};
        Class<?>[] targets = {floatingSliderService.class, BottomGestureService.class, BottomGestureService.class,
                BottomGestureService.class, notificationActionService.class};
        for (int k = 0; k < actions.length; k++) {
            send(call(actions[k]).putExtra("args_control_id", k));
            Intent i = shadowOf(app).getNextStartedService();
            assertEquals(targets[k].getName(), i.getComponent().getClassName());
            assertEquals(actions[k], i.getAction());
            assertEquals(k, i.getIntExtra("args_control_id", -1));
        }
        send(call("action_stop_gesture_service"));
        // Stopping the gesture service must start no service at all: it only records a stop and
        // clears the bottomgesture preference.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(BottomGestureService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(AppKnob.prefs.getBoolean("bottomgesture", true));
    }

    // A volume key opens the panel instead of the system UI
    @Test
    public void volumeKeys() {
        // RockerService is built and created but not bound; onKeyEvent is called directly, and
        // true means the key is consumed.
        RockerService r = Robolectric.buildService(RockerService.class).create().get();
        assertTrue(r.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        Intent i = TestSupport.startedService(floatingSliderService.class);
        assertTrue(i.getBooleanExtra("isFromRockerService", false));
        panel(i);
        assertEquals(1, TestSupport.overlays().size());
    }

    // Volume down is consumed too; other keys and power down pass; no overlay grant: toast and pass
    @Test
    public void rockerKeyRules() {
        RockerService r = Robolectric.buildService(RockerService.class).create().get();
        assertTrue(r.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertNotNull(TestSupport.startedService(floatingSliderService.class));
        // Non-volume keys, and the power key in either direction, return false so the system still
        // handles them.
        assertFalse(r.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertFalse(r.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POWER)));
        assertFalse(r.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_POWER)));
        // Once the overlay grant is withdrawn, a volume key is passed on, a toast names the
        // missing permission and no panel is started.
        ShadowSettings.setCanDrawOverlays(false);
        assertFalse(r.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(app.getString(R.string.txt_floatingPermission), ShadowToast.getTextOfLatestToast());
        assertNull(TestSupport.startedService(floatingSliderService.class));
    }

    // The first widget posts the notification; each of its six buttons opens the panel on its stream
    @Test
    public void widget() {
        AppWidgetManager m = AppWidgetManager.getInstance(app);
        ComponentName widget = new ComponentName(app, VolumeControlWidget.class);
        // Widget id 7 is bound to VolumeControlWidget so the update broadcast below has an id to
        // render. Recreating views on each update lets getViewFor return the freshly built layout.
        shadowOf(m).bindAppWidgetId(7, widget);
        shadowOf(m).setAlwaysRecreateViewsDuringUpdate(true);
        // Enabling the first widget must by itself post notification 954.
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(widget));
        assertNotNull(TestSupport.notification(954));
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(widget).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{7}));
        View w = shadowOf(m).getViewFor(7);
        int[] ids = {R.id.imgRing, R.id.imgNotification, R.id.imgMedia, R.id.imgAlarm, R.id.imgSystem, R.id.imgInCallVoice};
        String[] names = {"Ring", "Notification", "Media", "Alarm", "System", "In-call voice"};
        // Each button starts the panel service. The new overlay is the last in the list, and its
        // title names the stream in the same order as control ids 0 to 5.
        for (int k = 0; k < 6; k++) {
            w.findViewById(ids[k]).performClick();
            TestSupport.idle(0);
            panel(TestSupport.startedService(floatingSliderService.class));
            List<View> v = TestSupport.overlays();
            assertEquals(names[k], ((TextView) v.get(v.size() - 1).findViewById(R.id.txtTitle)).getText().toString());
        }
    }

    // MainActivity's job re-arms both alarms; their broadcast and BOOT_COMPLETED bring the strip back
    @Test
    public void bootAndKeepAlive() throws Exception {
        // setup takes the activity through create, start and resume, during which it schedules job
        // id 1.
        Robolectric.buildActivity(MainActivity.class).setup();
        JobInfo job = shadowOf((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1);
        // The job's service class is read from the JobInfo instead of being named, then onStartJob
        // is called directly with null JobParameters.
        Class<? extends JobService> cls = Class.forName(job.getService().getClassName()).asSubclass(JobService.class);
        Robolectric.buildService(cls).create().get().onStartJob(null);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> list = alarms.getScheduledAlarms();
        assertEquals(2, list.size());
        // Clearing the record first makes each lookup in the loop see only the start caused by
        // that alarm.
        shadowOf(app).clearStartedServices();
        long repeating = 0;
        for (ShadowAlarmManager.ScheduledAlarm a : list) {
            repeating += a.getIntervalMs();
            // Firing the alarm's PendingIntent must start BottomGestureService.
            a.operation.send();
            TestSupport.idle(0);
            assertNotNull(TestSupport.startedService(BottomGestureService.class));
        }
        // The two intervals must add up to half a day; a non-repeating alarm contributes 0.
        assertEquals(AlarmManager.INTERVAL_HALF_DAY, repeating);
        int shown = TestSupport.overlays().size();
        // An implicit BOOT_COMPLETED broadcast must reach the app's receiver and lead to one more
        // strip overlay.
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        gesture(TestSupport.startedService(BottomGestureService.class));
        assertEquals(shown + 1, TestSupport.overlays().size());
    }

    // Alignment 0..8 sets the strip's gravity; vertical ones (3..8) swap width and height
    @Test
    public void gestureAlignment() {
        AppKnob.prefs.edit().putInt("Gwidth", 400).putInt("Gheight", 20).commit();
        // Indexes 0 to 2 sit along the bottom. Indexes 3 to 5 are the left column at top, middle
        // and bottom, and 6 to 8 the same for the right column.
        int[] g = {Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.RIGHT,
                Gravity.TOP | Gravity.LEFT, Gravity.CENTER_VERTICAL | Gravity.LEFT, Gravity.BOTTOM | Gravity.LEFT,
                Gravity.TOP | Gravity.RIGHT, Gravity.CENTER_VERTICAL | Gravity.RIGHT, Gravity.BOTTOM | Gravity.RIGHT};
        for (int k = 0; k < 9; k++) {
            AppKnob.prefs.edit().putInt("Galignement", k).commit();
            // Earlier services are not destroyed, so overlays pile up and the newest one is last.
            gesture(new Intent(app, BottomGestureService.class));
            List<View> v = TestSupport.overlays();
            WindowManager.LayoutParams p = params(v.get(v.size() - 1));
            assertEquals(g[k], p.gravity);
            // Indexes under 3 give width 400 and height 20; from index 3 on, 20 by 400.
            assertEquals(k < 3 ? 400 : 20, p.width);
            assertEquals(k < 3 ? 20 : 400, p.height);
        }
    }

    // The strip is not shown and the service stops itself when "bottomgesture" is off or without overlay grant
    @Test
    public void gestureStops() {
        AppKnob.prefs.edit().putBoolean("bottomgesture", false).commit();
        // With the preference off, the service stops itself on its first start.
        assertTrue(shadowOf(gesture(new Intent(app, BottomGestureService.class)).get()).isStoppedBySelf());
        AppKnob.prefs.edit().putBoolean("bottomgesture", true).commit();
        ShadowSettings.setCanDrawOverlays(false);
        assertTrue(shadowOf(gesture(new Intent(app, BottomGestureService.class)).get()).isStoppedBySelf());
        // Neither start leaves a strip window behind.
        assertTrue(TestSupport.overlays().isEmpty());
    }
}
