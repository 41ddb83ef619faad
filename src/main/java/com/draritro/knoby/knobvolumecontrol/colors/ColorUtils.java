/*
 * Static, stateless helpers for colors and sizes: resolving a theme attribute, formatting a color
 * as an RGB hex string, darkening or lightening a color, judging whether a color reads as light,
 * and converting dp to pixels.
 */
package com.draritro.knoby.knobvolumecontrol.colors;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.annotation.ColorInt;

public class ColorUtils {

    /**
     * Resolves a theme attribute to its data value, or -1 if it cannot be resolved.
     */

    static int resolveThemeAttr(Context context,  int attrRes){
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        // Passing true follows attribute references, so data holds the final value; -1 equals
        // opaque white (0xFFFFFFFF), so a white color attribute returns the same as failure.
        if (theme.resolveAttribute(attrRes, typedValue, true)) {
            return typedValue.data;
        }
        return -1;
    }

    static String toHexString(@ColorInt int colorObj) {
        // %06X zero-pads to six digits: 0x800000FF gives "#0000FF".
        return String.format("#%06X", (0xFFFFFF & colorObj)); // ignore alpha channel
    }

    static int darken(@ColorInt int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Only brightness drops to 80% (1.0 becomes 0.8); HSVToColor returns an opaque color, so
        // input alpha is lost.
        hsv[2] *= 0.8f; // factor - darken
        return Color.HSVToColor(hsv);
    }

    static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        // The cast truncates: 3 dp at density 2.625 is 7.875, giving 7 px.
        int px = (int) (dp * displayMetrics.density);
        return px;
    }

    static boolean isLightColor(@ColorInt int color) {
        if (color == Color.BLACK) {
            return false;
        } else if (color == Color.WHITE || color == Color.TRANSPARENT) {
            return true;
        }
        // Weighted luminance inverted; pure red gives 1 - 76.245/255 ≈ 0.70, not below 0.4, so
        // dark.
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return darkness < 0.4;
    }

    static int lighten(@ColorInt int color) {
        int alpha = Color.alpha(color);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        // Adds 38.25 per channel, capped at 255, then rounds: 100 becomes 138, 230 becomes 255;
        // alpha is kept.
        red = Math.round(Math.min(255, red + 255 * 0.15f));
        green = Math.round(Math.min(255, green + 255 * 0.15f));
        blue = Math.round(Math.min(255, blue + 255 * 0.15f));
        return Color.argb(alpha, red, green, blue);
    }


}
