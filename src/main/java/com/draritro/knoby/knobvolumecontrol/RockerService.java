package com.draritro.knoby.knobvolumecontrol;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Toast;

import com.draritro.knoby.knobvolumecontrol.services.floatingSliderService;

/**
 * Accessibility service that takes over the volume keys and opens floatingSliderService instead of
 * letting the system change the volume.
 */
public class RockerService extends AccessibilityService {

    private boolean powerKeyDown = false;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onServiceConnected() {
        // automatically called when service connected
        super.onServiceConnected();
        // config
        AccessibilityServiceInfo info =
                new AccessibilityServiceInfo();
        // Set the type of feedback your service will provide.
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_ALL_MASK;
        // Request key event filtering
        info.flags |= AccessibilityServiceInfo.FLAG_REQUEST_FILTER_KEY_EVENTS;
        // FLAG_REQUEST_FILTER_KEY_EVENTS is what routes hardware key events to onKeyEvent; without
        // it the volume keys never reach this service.
        this.setServiceInfo(info);
    }


    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

    }

    @Override
    public void onInterrupt() {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Stop the service when volume keys are not configured to be overridden
        if (!AppKnob.prefs.getBoolean("isOverrideVolumeKeys", false) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            disableSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returning true consumes the key; returning false passes it on to the system as usual.
     */
    @Override
    protected boolean onKeyEvent(KeyEvent event)
    {
        int keyCode = event.getKeyCode();
        // powerKeyDown is kept between calls, from the power key's down event until its up event.

        // Check if power key is pressed
        if(keyCode == KeyEvent.KEYCODE_POWER) {

            if(event.getAction() == KeyEvent.ACTION_DOWN) {

                // If power key is pressed, then set the complete key event to not be override
                powerKeyDown = true;
            }
            else if(event.getAction() == KeyEvent.ACTION_UP) {

                // remove key event override once power key is released
                powerKeyDown = false;
            }

        }


        // If power key is pressed then dont override volume keys
        if(powerKeyDown && event.getAction() == KeyEvent.ACTION_DOWN) {
            return false;
        }

        if (keyCode==KeyEvent.KEYCODE_VOLUME_DOWN || keyCode==KeyEvent.KEYCODE_VOLUME_UP)
        {
            //if user did not grant overlay permission, nag with a toast about it, and return false for onKeyEvent
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Without the overlay permission the key is passed on and the system changes the
                // volume as usual.
                boolean canDrawOverlays = Settings.canDrawOverlays(this.getApplicationContext());
                    if (!canDrawOverlays) {
                        // If the toast throws, the empty catch falls through and the slider
                        // service is started anyway.
                        try {
                            Toast.makeText(this.getApplicationContext(),this.getString(R.string.txt_floatingPermission), Toast.LENGTH_LONG).show();
                            return false;
                        } catch (Exception e) {
                        }
            }
            }

            Intent volumeServiceIntent = new Intent(this.getApplicationContext(), floatingSliderService.class);
            volumeServiceIntent.putExtra("isFromRockerService",true);
            // From API 26 a background start needs startForegroundService, and the started service
            // must then call startForeground shortly after.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                this.getApplicationContext().startForegroundService(volumeServiceIntent);
            else
                this.getApplicationContext().startService(volumeServiceIntent);

            //eat up the event, so it does not change the volume, since we are displaying
            //our own dialog-thingy for that
            return true;
        }
        else
        {
            return false;
        }
    }
}
