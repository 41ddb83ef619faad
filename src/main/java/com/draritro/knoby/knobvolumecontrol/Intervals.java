package com.draritro.knoby.knobvolumecontrol;

public class Intervals {

    /**
     * These are public and not final, so any class can change these shared defaults at runtime.
     */
    public static int defaultGestureAlignment = 7;
    public static int defaultGestureHeight = 30;
    public static int longDelay = 60;
    public static int defaultGestureWidth = 300;

}
