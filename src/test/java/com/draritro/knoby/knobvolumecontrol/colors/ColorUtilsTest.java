/*
 * Pins ColorUtils with boundary values for the light test, darkening, lightening and hex text.
 */
package com.draritro.knoby.knobvolumecontrol.colors;

import static org.junit.Assert.*;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorUtilsTest {

    // isLightColor: black dark, white/transparent light, light only when darkness < 0.4
    @Test
    public void isLightColor() {
        assertFalse(ColorUtils.isLightColor(Color.BLACK));
        assertTrue(ColorUtils.isLightColor(Color.WHITE));
        // TRANSPARENT has the same zero RGB as BLACK yet counts as light, so alpha also enters the
        // test.
        assertTrue(ColorUtils.isLightColor(Color.TRANSPARENT));
        assertFalse(ColorUtils.isLightColor(Color.RED));
        assertTrue(ColorUtils.isLightColor(Color.YELLOW));
        // The greys 0x98 (152) and 0x9A (154) sit either side of the 0.4 darkness line: 152 stays
        // dark, 154 is light.
        assertFalse(ColorUtils.isLightColor(0xFF989898));
        assertTrue(ColorUtils.isLightColor(0xFF9A9A9A));
    }

    // darken: 80% brightness opaque; lighten +15% of 255 capped, alpha kept; hex drops alpha, six digits
    @Test
    public void darkenLightenHex() {
        // 0xFF × 0.8 = 204 = 0xCC, and the result is opaque though the input alpha was 0x80.
        assertEquals(0xFFCC0000, ColorUtils.darken(0x80FF0000));
        // 15% of 255 is about 38 per channel: 0xF0 caps at 0xFF, 0x0A becomes 0x30, 0x64 becomes
        // 0x8A, and alpha 0x80 stays.
        assertEquals(0x80FF308A, ColorUtils.lighten(0x80F00A64));
        assertEquals("#FF8000", ColorUtils.toHexString(0x80FF8000));
        assertEquals("#000A0B", ColorUtils.toHexString(0xFF000A0B));
    }
}
