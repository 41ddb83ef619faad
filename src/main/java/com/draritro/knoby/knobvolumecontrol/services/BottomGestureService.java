/*
 * Keeps a thin colored strip drawn over other apps and opens the floating slider panel when the
 * user flings on it. onStartCommand goes foreground on API 26+ and stops itself if the
 * draw-over-apps permission is missing. Otherwise it removes any existing strip and then either
 * shows a new one or stops, depending on the bottomgesture preference. showOverlay reads the size,
 * alignment, color and transparency from AppKnob.prefs. Touches on the strip go through
 * gestureDetector, which onCreate builds before any start command arrives, and onDestroy takes the
 * strip down.
 */
package com.draritro.knoby.knobvolumecontrol.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.draritro.knoby.knobvolumecontrol.AppKnob;
import com.draritro.knoby.knobvolumecontrol.Intervals;
import com.draritro.knoby.knobvolumecontrol.R;
import com.draritro.knoby.knobvolumecontrol.scheduling.NotificationHelper;

public class BottomGestureService extends Service implements GestureDetector.OnGestureListener {

    /**
     * Built with this service as listener; of its callbacks only onFling does anything.
     */
    private GestureDetector gestureDetector;
    /**
     * The strip currently attached, if any; each showOverlay replaces it with a fresh view, so the
     * old one must be removed first.
     */
    private View mView;
    private WindowManager mWindowManager;

    /**
     * Swallows any exception, for example removeView on a view that is no longer attached, so
     * calling this twice (from onStartCommand and then onDestroy) does no harm.
     */
    private void removeOverlay() {

        try {
            if (mView != null && mWindowManager != null) {
                mWindowManager.removeView(mView);
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    public void showOverlay(Context context, Intent intent) {

        try {

            final LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

            //default width, height
            int width = AppKnob.prefs.getInt("Gwidth", Intervals.defaultGestureWidth);
            int height = AppKnob.prefs.getInt("Gheight", Intervals.defaultGestureHeight);

            // Alignments 0 to 2 keep the preferred width by height, 3 to 8 turn the strip upright,
            // and any other value keeps the values read above; with Gwidth 300, Gheight 20 and
            // alignment 5, the window is 20 wide and 300 tall at the bottom left.
            switch (AppKnob.prefs.getInt("Galignement", Intervals.defaultGestureAlignment)) {
                case 0:
                case 1:
                case 2:
                    width = AppKnob.prefs.getInt("Gwidth", Intervals.defaultGestureWidth);
                    height = AppKnob.prefs.getInt("Gheight", Intervals.defaultGestureHeight);
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    // vertical alignments swap width and height
                    height = AppKnob.prefs.getInt("Gwidth", Intervals.defaultGestureWidth);
                    width = AppKnob.prefs.getInt("Gheight", Intervals.defaultGestureHeight);
                    break;
            }

            // TYPE_APPLICATION_OVERLAY is the overlay type apps may use from API 26 on; not
            // focusable and not touch modal let key input and touches outside the strip reach the
            // app below.
            final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams(
                    width,
                    height,
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON),
                    PixelFormat.TRANSLUCENT);

            // Default placement; the switch below overrides it for alignments 1 to 8, while 0 and
            // unknown values stay bottom center.
            mParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

            mView = li.inflate(R.layout.bottom_gesture_floating, null);

            mView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent ev) {
                    return gestureDetector.onTouchEvent(ev);
                }
            });

            //Sets color
            mView.setBackgroundColor(AppKnob.prefs.getInt("GColor", getResources().getColor(R.color.colorAccent)));

            // Only gravity is set and no x or y offset, so the strip sits flush against the chosen
            // edge or corner.
            switch (AppKnob.prefs.getInt("Galignement", Intervals.defaultGestureAlignment)) {
                case 0:
                    mParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    break;
                case 1:
                case 5: //vertical left
                    mParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    break;
                case 2:
                case 8: //vertical right
                    mParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    break;

                case 3:
                    mParams.gravity = Gravity.TOP | Gravity.LEFT;
                    break;

                case 4:
                    mParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                    break;

                case 6: //vertical right
                    mParams.gravity = Gravity.TOP | Gravity.RIGHT;
                    break;
                case 7: //vertical right
                    mParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                    break;
            }

            // Gtransparency is a percentage, so the default of 100 gives alpha 1.0 (opaque) and 40
            // gives 0.4.
            mView.setAlpha(AppKnob.prefs.getInt("Gtransparency", 100) / 100.0f);

            // Any failure during setup, such as addView being refused, is swallowed, and the
            // service keeps running with no strip.
            mWindowManager.addView(mView, mParams);

        } catch (Exception e) {

        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // onCreate runs before the first onStartCommand, so the touch listener set in showOverlay
        // always finds a detector.
        gestureDetector = new GestureDetector(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        removeOverlay();
    }

    @Override
    public boolean onDown(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
        // Any fling in any direction and at any speed opens the panel; the velocities are not
        // read.
        Intent showPanel = new Intent(this, floatingSliderService.class);
        startService(showPanel);
        return false;
    }

    @Override
    public void onLongPress(MotionEvent arg0) {

    }

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Called before the permission check, so that the stop path also meets the foreground
            // start that ServiceCallReceiver requests.
            startForeground(338934, NotificationHelper.buildGestureNotification(getApplicationContext()));
        }

        //Check if permission to draw over other apps has been granted (API 23 and above)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getApplicationContext())) {
            try {
                // Tells the user that the overlay permission is needed before stopping.
                Toast.makeText(getApplicationContext(), getString(R.string.txt_floatingPermission), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                removeOverlay();
            }
            stopSelf();
            // START_NOT_STICKY keeps the system from restarting the service while the permission
            // is still missing.
            return START_NOT_STICKY;
        }

        // Defaults to true, so the strip is shown until the preference is turned off.
        boolean bottomGestureOn = AppKnob.prefs.getBoolean("bottomgesture", true);

        // Removing first makes repeated starts (boot, restart broadcast) replace the strip instead
        // of stacking new ones.
        removeOverlay();

        if (bottomGestureOn)
            showOverlay(getApplicationContext(), intent);
        else
            stopSelf();

        // After a kill, the system may restart the service with a null intent; this path does not
        // read the intent.
        return START_STICKY;
    }

}
