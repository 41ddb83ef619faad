/*
 * Checks the splash screen after its timed run: the knob must sit at full, its label read 100%,
 * and the activity must have finished and started MainActivity.
 */
package com.draritro.knoby.knobvolumecontrol.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.draritro.knoby.knobvolumecontrol.R;
import com.draritro.knoby.knobvolumecontrol.TestSupport;
import com.draritro.knoby.knobvolumecontrol.widget.knob.KnobView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    // The knob turns from 0% to 100%, then MainActivity opens
    @Test
    public void knobTurnsToFullThenMainOpens() throws Exception {
        TestSupport.app(true, true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing is read until TestSupport.idle(3000) returns, so both the knob animation and the
        // hand-over to MainActivity must complete within it.
        TestSupport.idle(3000);
        TextView percentage = splash.findViewById(R.id.knob_percentage_tv);
        assertEquals(1.0f, ((KnobView) splash.findViewById(R.id.knob)).getNormalizedValue(), 0.0f);
        assertEquals("100%", percentage.getText().toString());
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
