/*
 * Opens the floating panel the way the app does: a broadcast to ServiceCallReceiver, then starting
 * floatingSliderService from the recorded intent. It then checks the newest overlay window. The
 * helpers last, title and knob read the most recent overlay, because services are not destroyed
 * between starts and windows accumulate. setUp puts the alarm stream at 7, its maximum, so tests
 * begin from a known volume.
 */
package com.draritro.knoby.knobvolumecontrol;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.draritro.knoby.knobvolumecontrol.receivers.ServiceCallReceiver;
import com.draritro.knoby.knobvolumecontrol.services.floatingSliderService;
import com.draritro.knoby.knobvolumecontrol.widget.knob.KnobView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PanelServiceTest {
    private Application app;
    private AudioManager audio;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.app(true, true);
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 7, 0);
    }

    private ServiceController<floatingSliderService> open(int controlId) {
        app.sendBroadcast(new Intent(app, ServiceCallReceiver.class).setAction("action_floating_panel").putExtra("args_control_id", controlId));
        TestSupport.idle(0);
        // Returns the controller so tests can check stopSelf, destroy the service or send another
        // start command.
        return start(TestSupport.startedService(floatingSliderService.class));
    }

    private static void touch(View v, float dx, float dy) {
        // Offsets are from the view centre, so (0, -100) is straight above and (100, 100) is below
        // and to the right.
        float x = v.getWidth() / 2f + dx, y = v.getHeight() / 2f + dy;
        long t = SystemClock.uptimeMillis();
        // ACTION_DOWN alone already sets the KnobView angle; the UP that follows only ends the
        // gesture.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    // The panel opens in the chosen theme on the asked stream, turning the knob sets its volume, close hides it;
    // the plain panel type opens too
    @Test
    public void floatingPanel() {
        AppKnob.prefs.edit().putInt("knobTypeIndex", 12).commit();
        ServiceController<floatingSliderService> c = open(3);
        // 1500 ms is longer than the 1200 ms a full KnobView animation takes.
        TestSupport.idle(1500);
        assertEquals(1, TestSupport.overlays().size());
        View panel = TestSupport.overlays().get(0);
        assertEquals(R.drawable.img_knob_12, shadowOf(((KnobView) panel.findViewById(R.id.knob)).getDrawable()).getCreatedFromResId());
        assertEquals("Alarm", ((TextView) panel.findViewById(R.id.txtTitle)).getText().toString());
        assertTrue(panel.findViewById(R.id.imgTopInCallVoice).getGlobalVisibleRect(new Rect()));
        // Touching straight above gives angle 180, normalised 0.5; on the alarm stream with max 7
        // the test expects volume 4.
        touch(panel.findViewById(R.id.knob), 0, -100);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        panel.findViewById(R.id.imgClose).performClick();
        TestSupport.idle(300);
        assertTrue(shadowOf(c.get()).isStoppedBySelf());
        c.destroy();
        // The window is gone once the controller has been destroyed.
        assertTrue(TestSupport.overlays().isEmpty());
        AppKnob.prefs.edit().putInt("seekbarTypeIndex", 1).commit();
        start(new Intent(app, floatingSliderService.class));
        assertEquals(1, TestSupport.overlays().size());
    }

    private ServiceController<floatingSliderService> start(Intent i) {
        assertNotNull(i);
        return Robolectric.buildService(floatingSliderService.class, i).create().startCommand(0, 1);
    }

    private View last() {
        List<View> v = TestSupport.overlays();
        return v.get(v.size() - 1);
    }

    private String title() {
        return ((TextView) last().findViewById(R.id.txtTitle)).getText().toString();
    }

    private float knob() {
        return ((KnobView) last().findViewById(R.id.knob)).getNormalizedValue();
    }

    private boolean stopped(ServiceController<floatingSliderService> c) {
        return shadowOf(c.get()).isStoppedBySelf();
    }

    // The volume notification's close button removes it, saves isShowNotification false and
    // stops the service, as a start without the overlay grant does
    @Test
    public void closeFromNotification() throws Exception {
        // Posted directly through NotificationHelper instead of through a broadcast.
        new com.draritro.knoby.knobvolumecontrol.scheduling.NotificationHelper(app).showVolumeNotification(0, app);
        // The close button sends a start to floatingSliderService, which must stop itself at once.
        TestSupport.contentView(TestSupport.notification(954)).findViewById(R.id.imgClose).performClick();
        TestSupport.idle(0);
        assertTrue(stopped(start(TestSupport.startedService(floatingSliderService.class))));
        assertNull(TestSupport.notification(954));
        assertFalse(AppKnob.prefs.getBoolean("isShowNotification", true));
        ShadowSettings.setCanDrawOverlays(false);
        assertTrue(stopped(start(new Intent(app, floatingSliderService.class))));
        assertTrue(TestSupport.overlays().isEmpty());
    }

    // Full volume puts the knob at its end (max 7 too); other volumes map on 60..300
    @Test
    public void knobAngleFollowsVolume() {
        open(3);
        TestSupport.idle(1500);
        // Alarm is at 7 of 7 from setUp, so the knob sits at 300, normalised 1.
        assertEquals(1.0f, knob(), 0.0001f);
        assertEquals("7/7", ((TextView) last().findViewById(R.id.txtKnobPercentage)).getText().toString());
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        last().findViewById(R.id.imgTopMedia).performClick();
        TestSupport.idle(1500);
        // Media at 5 of 15 maps to 1/3, which is angle 140.
        assertEquals(1 / 3f, knob(), 0.0001f);
        assertEquals("Media", title());
    }

    // Stream chosen from args_control_id, else from sliderIndex; the title shows it
    @Test
    public void streamFromControlIdOrSliderIndex() {
        String[] names = {"Ring", "Notification", "Media", "Alarm", "System", "In-call voice"};
        for (int k = 0; k < 6; k++) {
            // open(k) passes control id k. The plain start after it has no control id, so the
            // sliderIndex just saved decides the stream.
            open(k);
            assertEquals(names[k], title());
            AppKnob.prefs.edit().putInt("sliderIndex", k).commit();
            start(new Intent(app, floatingSliderService.class));
            assertEquals(names[k], title());
        }
    }

    // A sliderPositionIndex of 0..8 places the panel
    @Test
    public void gravityFromPosition() {
        // 0 is the centre, 1 and 2 the centre row's left and right, 3 to 5 the top row and 6 to 8
        // the bottom row.
        int[] g = {Gravity.CENTER, Gravity.CENTER | Gravity.LEFT, Gravity.CENTER | Gravity.RIGHT, Gravity.TOP | Gravity.LEFT,
                Gravity.TOP | Gravity.CENTER, Gravity.TOP | Gravity.RIGHT, Gravity.BOTTOM | Gravity.LEFT,
                Gravity.BOTTOM | Gravity.CENTER, Gravity.BOTTOM | Gravity.RIGHT};
        for (int k = 0; k < 9; k++) {
            AppKnob.prefs.edit().putInt("sliderPositionIndex", k).commit();
            start(new Intent(app, floatingSliderService.class));
            assertEquals(g[k], ((WindowManager.LayoutParams) last().getLayoutParams()).gravity);
        }
    }

    // Previews hide after 2 s, other panels after PanelDurationSeconds, also when opened again
    @Test
    public void hideDelay() {
        ServiceController<floatingSliderService> c = start(new Intent(app, floatingSliderService.class).putExtra("action_preview_only", true));
        // The preview is still running at 1950 ms and stopped by 2300 ms, bracketing the 2 s
        // delay.
        TestSupport.idle(1950);
        assertFalse(stopped(c));
        TestSupport.idle(350);
        assertTrue(stopped(c));
        AppKnob.prefs.edit().putInt("PanelDurationSeconds", 5).commit();
        // A second start command with id 2 reaches the open panel. The 5 s delay must still hold
        // after it: running at 4950 ms, stopped by 5300 ms.
        c = open(2).startCommand(0, 2);
        TestSupport.idle(4950);
        assertFalse(stopped(c));
        TestSupport.idle(350);
        assertTrue(stopped(c));
    }

    // Tap outside closes only with isCloseOnTap; animateOnPanel false skips the hide animation
    @Test
    public void tapOutsideAndAnimation() {
        // With both off, an outside tap leaves the panel open, and closing skips the animation so
        // viewTop stays visible.
        AppKnob.prefs.edit().putBoolean("isCloseOnTap", false).putBoolean("animateOnPanel", false).commit();
        ServiceController<floatingSliderService> c = open(2);
        View panel = last();
        outside(panel);
        assertFalse(stopped(c));
        panel.findViewById(R.id.imgClose).performClick();
        TestSupport.idle(300);
        assertTrue(stopped(c));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.viewTop).getVisibility());
        AppKnob.prefs.edit().putBoolean("isCloseOnTap", true).putBoolean("animateOnPanel", true).commit();
        c = open(2);
        outside(last());
        assertTrue(stopped(c));
        // With animation on, viewTop is GONE once the hide has run.
        assertEquals(View.GONE, last().findViewById(R.id.viewTop).getVisibility());
    }

    private static void outside(View v) {
        long t = SystemClock.uptimeMillis();
        // ACTION_OUTSIDE is the event a window receives for touches outside it; the 300 ms idle
        // lets any hide finish.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_OUTSIDE, -5, -5, 0));
        TestSupport.idle(300);
    }

    // A stream icon selects the stream the knob then sets
    @Test
    public void knobSetsSelectedStream() {
        open(3);
        last().findViewById(R.id.imgTopMedia).performClick();
        TestSupport.idle(1500);
        // A point below and to the right of the centre is 315 degrees, clamped to 300, so Media
        // goes to its maximum of 15 while alarm keeps 7.
        touch(last().findViewById(R.id.knob), 100, 100);
        assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_ALARM));
    }

    // The ringer icon cycles normal -> silent -> vibrate -> normal
    @Test
    public void ringerIconCycles() {
        open(0);
        // The ringer starts at normal, so three clicks walk through silent, vibrate and back to
        // normal.
        int[] modes = {AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_NORMAL};
        for (int m : modes) {
            last().findViewById(R.id.imgRingerMode).performClick();
            assertEquals(m, audio.getRingerMode());
        }
    }
}
