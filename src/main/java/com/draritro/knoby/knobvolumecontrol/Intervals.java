package com.draritro.knoby.knobvolumecontrol;

public class Intervals {

    /**
     * These are public and not final, so any class can change the shared delay values at runtime.
     */
    public static int shortDelay = 7;
    public static int mediumDelay = 30;
    public static int longDelay = 60;
    public static int maxDelay = 300;

}
