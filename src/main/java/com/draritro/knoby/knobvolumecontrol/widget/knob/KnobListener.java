/*
 * KnobView calls this from changeAngle with the new angle, always within 60 to 300.
 */
package com.draritro.knoby.knobvolumecontrol.widget.knob;

/**
 * Told of every change of a KnobView's angle, whether made by touch or by animation.
 */
public interface KnobListener {

    void onAngleChanged(float angle);
}
