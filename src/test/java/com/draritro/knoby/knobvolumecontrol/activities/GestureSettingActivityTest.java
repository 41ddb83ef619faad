/*
 * Drives every control on the gesture settings screen. It checks that each change is written to
 * AppKnob.prefs and followed by a restart of BottomGestureService. The single test starts without
 * overlay permission, so enabling the gesture also raises a dialog whose positive button opens the
 * system overlay settings for this package. restarted() consumes one queued service start per
 * change, so the checks must stay in the order the restarts happen.
 */
package com.draritro.knoby.knobvolumecontrol.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.draritro.knoby.knobvolumecontrol.AppKnob;
import com.draritro.knoby.knobvolumecontrol.R;
import com.draritro.knoby.knobvolumecontrol.TestSupport;
import com.draritro.knoby.knobvolumecontrol.services.BottomGestureService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GestureSettingActivityTest {
    private GestureSettingActivity a;

    /**
     * Pops exactly one queued start, so each change must queue exactly one start before the next
     * check.
     */
    private void restarted() {
        Intent i = shadowOf(a.getApplication()).getNextStartedService();
        assertEquals(BottomGestureService.class.getName(), i.getComponent().getClassName());
    }

    private AlertDialog clickForDialog(int id) {
        a.findViewById(id).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    // Enable without overlay grant asks for it; status icon, colour, alignment, bars saved and service restarted
    @Test
    public void gestureSettings() throws Exception {
        TestSupport.app(false, true);
        a = Robolectric.buildActivity(GestureSettingActivity.class).setup().get();
        assertEquals(100, ((SeekBar) a.findViewById(R.id.seekBarTransparency)).getProgress());
        // The preference is already true and the service already restarted before the dialog is
        // answered.
        AlertDialog d = clickForDialog(R.id.viewEnableGesture);
        assertTrue(AppKnob.prefs.getBoolean("bottomgesture", false));
        restarted();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(0);
        Intent grant = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, grant.getAction());
        assertEquals("package:" + a.getPackageName(), grant.getDataString());

        a.findViewById(R.id.viewHideStatusBarIcon).performClick();
        assertTrue(AppKnob.prefs.getBoolean("hideStatusBarIcon", false));
        restarted();

        // Calls the colour callback directly, as the picker would with dialog id 1001; the
        // circle's paint must then show the same colour.
        a.onColorSelected(1001, 0xFF123456);
        assertEquals(0xFF123456, AppKnob.prefs.getInt("GColor", 0));
        ShapeDrawable circle = (ShapeDrawable) ((ImageView) a.findViewById(R.id.imgColor)).getDrawable();
        assertEquals(0xFF123456, circle.getPaint().getColor());
        restarted();

        d = clickForDialog(R.id.viewAlignment);
        // Item 2 is saved as soon as it is clicked; the restart is checked only after the positive
        // button.
        shadowOf(d.getListView()).performItemClick(2);
        assertEquals(2, AppKnob.prefs.getInt("Galignement", -1));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(0);
        restarted();

        int[] bars = {R.id.seekBarSize, R.id.seekBarTransparency, R.id.seekBarThickness};
        String[] keys = {"Gwidth", "Gtransparency", "Gheight"};
        for (int i = 0; i < 3; i++) {
            SeekBar bar = a.findViewById(bars[i]);
            bar.setProgress(40 + i);
            // No touch happens in the test, so the listener's onStopTrackingTouch is called
            // directly. The values 40, 41 and 42 differ, so each key is tied to its own bar: size
            // to Gwidth, transparency to Gtransparency, thickness to Gheight.
            shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
            assertEquals(40 + i, AppKnob.prefs.getInt(keys[i], 0));
            restarted();
        }
    }
}
