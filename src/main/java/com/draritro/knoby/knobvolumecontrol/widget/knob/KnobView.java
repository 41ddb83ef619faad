/*
 * Keeps one angle field, clamped to 60..300, which touch, setCurrentAngle and animateToAngle all
 * write and onDraw uses to rotate the image. Touch and animation steps go through changeAngle,
 * which redraws and notifies the KnobListener; setCurrentAngle skips it. A touch down, a set or a
 * new animation first cancels the running animator, so only one source drives the angle at a time.
 */
package com.draritro.knoby.knobvolumecontrol.widget.knob;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A knob the user turns by touch. Its angle runs clockwise from 60 (lower left, the minimum)
 * through 180 (top) to 300 (lower right, the maximum); the knob image points up at 180.
 */
public class KnobView extends ImageView {

    private static final float MIN_ANGLE = 60.0f;
    private static final float MAX_ANGLE = 300.0f;

    private float angle = MIN_ANGLE;
    private KnobListener listener;
    private ValueAnimator animator;
    /**
     * True from animator start until onAnimationEnd. ValueAnimator.cancel also calls
     * onAnimationEnd, so a cancelled animation clears it too.
     */
    private boolean animating = false;

    public KnobView(Context context) {
        super(context);
    }

    public KnobView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(KnobListener listener) {
        this.listener = listener;
    }

    public void setKnobDrawable(Drawable drawable) {
        setImageDrawable(drawable);
    }

    /**
     * 0 at 60 degrees, 1 at 300 degrees.
     */
    public float getNormalizedValue() {
        // For example, angle 140 gives 80 / 240 = 1/3. The result stays within 0..1 because every
        // write to angle is clamped or lies between clamped values.
        return (angle - MIN_ANGLE) / (MAX_ANGLE - MIN_ANGLE);
    }

    public boolean isAnimating() {
        return animating;
    }

    /**
     * Turns the knob at once, without telling the listener.
     */
    public void setCurrentAngle(float newAngle) {
        if (animator != null) {
            animator.cancel();
        }
        angle = clamp(newAngle);
        invalidate();
    }

    /**
     * Turns the knob to the angle over time. The listener hears every step while isAnimating() is
     * true, the last one exactly at the target.
     */
    public void animateToAngle(float newAngle) {
        if (animator != null) {
            animator.cancel();
        }
        final float from = angle;
        final float to = clamp(newAngle);
        animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        // Five milliseconds per degree: a full sweep from 60 to 300 takes 1200 ms, and an
        // unchanged angle gives a zero duration.
        animator.setDuration((long) (Math.abs(to - from) * 5));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                // The final frame uses to exactly instead of the interpolated value, so float
                // rounding cannot leave the knob short of the target.
                changeAngle(fraction >= 1.0f ? to : from + (to - from) * fraction);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }
        });
        animating = true;
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any animation, then falls through to ACTION_MOVE so the knob
                // jumps to the touched point at once.
                if (animator != null) {
                    animator.cancel();
                }
            case MotionEvent.ACTION_MOVE:
                // Angle of the touch point around the centre, clockwise from straight down
                float dx = event.getX() - getWidth() / 2.0f;
                float dy = event.getY() - getHeight() / 2.0f;
                // A touch straight below the centre gives 0, to the left 90, above 180 and to the
                // right 270. A touch below and to the right (dx 100, dy 100) gives -45, which is
                // shifted to 315 and clamped to 300.
                float touched = (float) Math.toDegrees(Math.atan2(-dx, dy));
                changeAngle(clamp(touched < 0 ? touched + 360.0f : touched));
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // At 180 the image is drawn unrotated; at 60 it turns 120 degrees counterclockwise and at
        // 300 it turns 120 degrees clockwise, around the view centre.
        canvas.rotate(angle - 180.0f, getWidth() / 2.0f, getHeight() / 2.0f);
        super.onDraw(canvas);
        canvas.restore();
    }

    private void changeAngle(float newAngle) {
        angle = newAngle;
        invalidate();
        if (listener != null) {
            listener.onAngleChanged(newAngle);
        }
    }

    private static float clamp(float value) {
        return Math.max(MIN_ANGLE, Math.min(MAX_ANGLE, value));
    }
}
