/*
 * Robolectric tests of KnobView on a 100×100 layout covering angle clamping to 60..300, the
 * normalized value, animation and touch turning. The listener records every reported angle and, at
 * the same index, whether the knob was animating when told, so tests can check both the values and
 * the state each one came in. Each test gets a fresh knob and empty lists from setUp.
 */
package com.draritro.knoby.knobvolumecontrol.widget.knob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.draritro.knoby.knobvolumecontrol.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KnobViewTest {

    private KnobView knob;
    private final List<Float> angles = new ArrayList<>();
    private final List<Boolean> animating = new ArrayList<>();

    @Before
    public void setUp() {
        knob = new KnobView(RuntimeEnvironment.getApplication());
        // A 100×100 layout puts the centre at (50, 50), which the touch coordinates below rely on.
        knob.layout(0, 0, 100, 100);
        knob.setListener(new KnobListener() {
            @Override
            public void onAngleChanged(float angle) {
                angles.add(angle);
                animating.add(knob.isAnimating());
            }
        });
    }

    // Limits 60..300 and the normalized value; setCurrentAngle tells no listener
    @Test
    public void anglesAreLimitedAndNormalized() {
        // 20 clamps up to 60, giving 0; 180 gives (180 − 60) / (300 − 60) = 0.5; 400 clamps to
        // 300, giving 1.
        knob.setCurrentAngle(20.0f);
        assertEquals(0.0f, knob.getNormalizedValue(), 0.0f);
        knob.setCurrentAngle(180.0f);
        assertEquals(0.5f, knob.getNormalizedValue(), 0.0f);
        knob.setCurrentAngle(400.0f);
        assertEquals(1.0f, knob.getNormalizedValue(), 0.0f);
        assertTrue(angles.isEmpty());
    }

    // Every animation callback comes while animating, rising to exactly the target
    @Test
    public void animationReportsEveryStepWhileAnimatingEndingAtTarget() {
        knob.animateToAngle(137.3f);
        assertTrue(knob.isAnimating());
        // TestSupport.idle(2000) must cover the whole animation, after which the knob must have
        // stopped animating.
        TestSupport.idle(2000);
        assertFalse(knob.isAnimating());
        assertTrue(angles.size() > 2);
        assertEquals(137.3f, angles.get(angles.size() - 1), 0.0f);
        for (int i = 0; i < angles.size(); i++) {
            assertTrue(animating.get(i));
            // Angles never fall between callbacks, and the last one equals the target exactly,
            // with zero tolerance.
            assertTrue(i == 0 || angles.get(i) >= angles.get(i - 1));
        }
    }

    // Touch turns the knob clockwise from straight down, stops a running animation, and clamps
    // touches below the knob to its ends
    @Test
    public void touchTurnsKnobAndStopsAnimation() {
        knob.animateToAngle(300.0f);
        // Angles run clockwise from straight down, so (100, 50), right of centre, is 270°,
        // normalized to (270 − 60) / 240 = 0.875; the touch must stop the animation before its
        // callback.
        touch(MotionEvent.ACTION_DOWN, 100, 50);
        assertFalse(knob.isAnimating());
        assertEquals(270.0f, angles.get(angles.size() - 1), 0.01f);
        assertEquals(0.875f, knob.getNormalizedValue(), 0.001f);
        assertFalse(animating.get(angles.size() - 1));

        // (50, 0) is straight up from the centre, 180°.
        touch(MotionEvent.ACTION_MOVE, 50, 0);
        assertEquals(180.0f, angles.get(angles.size() - 1), 0.01f);
        // (45, 100) lies about 6° clockwise of straight down, below the 60° end, so it clamps to
        // exactly 60.
        touch(MotionEvent.ACTION_MOVE, 45, 100);
        assertEquals(60.0f, angles.get(angles.size() - 1), 0.0f);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant; dispatchTouchEvent sends the event
        // through the view's normal touch handling.
        knob.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
