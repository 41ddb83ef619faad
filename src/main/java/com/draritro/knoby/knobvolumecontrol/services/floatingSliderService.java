/*
 * Shows a floating overlay panel that sets the volume of one Android audio stream with a rotary
 * knob and cycles the ringer mode, then removes itself after a delay. onStartCommand checks the
 * close request and the overlay permission, reads the hide delay from preferences, and calls
 * showFloatingPanel, which inflates a themed layout, wires the knob and stream icons, and adds the
 * view to the WindowManager. Knob drags, stream taps and ringer taps all share selectedStream,
 * audioManager and the handler, and each of them reposts hideRunnable to push back the automatic
 * close. Closing always runs the slide-out animation first and calls stopSelf 250 ms later, and
 * onDestroy then removes the overlay window.
 */
package com.draritro.knoby.knobvolumecontrol.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.draritro.knoby.knobvolumecontrol.AppKnob;
import com.draritro.knoby.knobvolumecontrol.R;
import com.draritro.knoby.knobvolumecontrol.AppUtils;
import com.draritro.knoby.knobvolumecontrol.scheduling.NotificationHelper;
import com.draritro.knoby.knobvolumecontrol.widget.knob.KnobListener;
import com.draritro.knoby.knobvolumecontrol.widget.knob.KnobView;

public class floatingSliderService extends Service {

    /**
     * The six stream icons are found only for the knob panel type (seekbarTypeIndex 0), and
     * StreamSelectListener touches every one of them, so they must all be assigned before its
     * first onClick.
     */
    private ImageView ringIcon;
    private ImageView notificationIcon;
    private ImageView mediaIcon;
    private ImageView alarmIcon;
    private ImageView systemIcon;
    private ImageView inCallVoiceIcon;
    /**
     * The inflated overlay; it stays set after a failed build, so onStartCommand checks getParent
     * before removing it from the window.
     */
    private View rootView;
    private WindowManager windowManager;
    private KnobView knobView;
    private TextView percentageText, titleText;
    private ImageView closeButton;
    /**
     * The stream that knob drags write to. StreamSelectListener changes it, and it keeps
     * STREAM_RING until a listed stream is chosen.
     */
    private int selectedStream = AudioManager.STREAM_RING;
    private NotificationManager notificationManager;
    private AudioManager audioManager = null;
    private ImageView ringerModeIcon;
    private CardView topCard;

    /**
     * Kept in fields so that either panel animation can cancel a running one before it starts its
     * own.
     */
    private Animation showAnimation, hideAnimation;
    /**
     * Overwritten on every onStartCommand from the PanelDurationSeconds preference, or set to 2000
     * for a preview; knob drags reschedule the close with this value.
     */
    public int hideDelayMs = 5 * 1000;
    /**
     * Built when the service instance is constructed, and services are constructed on the main
     * thread, so every runnable posted here runs on the UI thread that owns the overlay views.
     */
    Handler handler = new Handler();
    /**
     * Set in onStartCommand only on the path that is not from the rocker service; stream taps,
     * ringer taps and knob drags remove and repost it to delay the close.
     */
    Runnable hideRunnable;

    /**
     * Shared click handler for the six stream icons. It clears every highlight, resets the close
     * timer, and then selects the tapped stream: it sets selectedStream, animates the knob to that
     * stream's current volume, highlights the icon and sets the title. It is also called directly
     * with an icon to set up the first stream.
     */
    public class StreamSelectListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // A transparent background removes the previous selection highlight.
            ringIcon.setBackgroundColor(Color.TRANSPARENT);
            notificationIcon.setBackgroundColor(Color.TRANSPARENT);
            mediaIcon.setBackgroundColor(Color.TRANSPARENT);
            alarmIcon.setBackgroundColor(Color.TRANSPARENT);
            systemIcon.setBackgroundColor(Color.TRANSPARENT);
            inCallVoiceIcon.setBackgroundColor(Color.TRANSPARENT);

            // Stream taps always push the close back by a fixed 3500 ms, not by hideDelayMs.
            handler.removeCallbacks(hideRunnable);
            handler.postDelayed(hideRunnable, 3500);

            // A view id outside the six cases leaves every highlight cleared and selectedStream
            // unchanged. getVolumeAngle in each case also rewrites percentageText for the new
            // stream.
            switch (v.getId()) {
                case R.id.imgTopRing:
                    selectedStream = AudioManager.STREAM_RING;
                    knobView.animateToAngle(getVolumeAngle(AudioManager.STREAM_RING));
                    ringIcon.setBackgroundColor(getResources().getColor(R.color.colorSelectedBackground));
                    titleText.setText(getString(R.string.txt_Ring));
                    break;
                case R.id.imgTopNotification:
                    selectedStream = AudioManager.STREAM_NOTIFICATION;
                    knobView.animateToAngle(getVolumeAngle(AudioManager.STREAM_NOTIFICATION));
                    notificationIcon.setBackgroundColor(getResources().getColor(R.color.colorSelectedBackground));
                    titleText.setText(getString(R.string.txt_Notification));
                    break;
                case R.id.imgTopMedia:
                    selectedStream = AudioManager.STREAM_MUSIC;
                    knobView.animateToAngle(getVolumeAngle(AudioManager.STREAM_MUSIC));
                    mediaIcon.setBackgroundColor(getResources().getColor(R.color.colorSelectedBackground));
                    titleText.setText(getString(R.string.txt_Media));
                    break;
                case R.id.imgTopAlarm:
                    selectedStream = AudioManager.STREAM_ALARM;
                    knobView.animateToAngle(getVolumeAngle(AudioManager.STREAM_ALARM));
                    alarmIcon.setBackgroundColor(getResources().getColor(R.color.colorSelectedBackground));
                    titleText.setText(getString(R.string.txt_Alarm));
                    break;
                case R.id.imgTopSystem:
                    selectedStream = AudioManager.STREAM_SYSTEM;
                    knobView.animateToAngle(getVolumeAngle(AudioManager.STREAM_SYSTEM));
                    systemIcon.setBackgroundColor(getResources().getColor(R.color.colorSelectedBackground));
                    titleText.setText(getString(R.string.txt_System));
                    break;
                case R.id.imgTopInCallVoice:
                    selectedStream = AudioManager.STREAM_VOICE_CALL;
                    knobView.animateToAngle(getVolumeAngle(AudioManager.STREAM_VOICE_CALL));
                    inCallVoiceIcon.setBackgroundColor(getResources().getColor(R.color.colorSelectedBackground));
                    titleText.setText(getString(R.string.txt_InCallVoice));
                    break;
            }
        }
    }

    /**
     * Maps a stream's volume to a knob angle and also writes "current/max" into percentageText as
     * a side effect. With maxVolume 15 the step is 16 degrees, so volume 5 gives 16*5+60 = 140;
     * full volume always gives 300 (with maxVolume 7 the step is 240/7 degrees).
     */
    private float getVolumeAngle(int stream) {
        int currentVolume = audioManager.getStreamVolume(stream);
        int maxVolume = audioManager.getStreamMaxVolume(stream);
        float mappedValue = Math.round(((240f / maxVolume) * currentVolume) + 60);
        percentageText.setText(currentVolume + "/" + maxVolume);
        return mappedValue;
    }

    /**
     * Converts a knob percentage into a volume step, rounding to the nearest step. With maxVolume
     * 15, 53 percent gives 15*53/100 = 7.95, which rounds to 8; 0 gives 0 and 100 gives maxVolume.
     */
    private int percentToVolume(int stream, double percentage) {
        int maxVolume = audioManager.getStreamMaxVolume(stream);
        double steps = maxVolume;
        double volume = (steps * percentage) / 100;
        return (int) Math.round(volume);
    }

    /**
     * Sets the ringer-mode icon to match the current ringer mode, tinted with the panel icon
     * color. A mode outside the three cases leaves the icon unchanged.
     */
    private void updateRingerIcon() {

        // The tint defaults to colorGrayLight when the user has not chosen an icon color.
        int iconColor = AppKnob.prefs.getInt("iconColorPanel", ContextCompat.getColor(AppKnob.appContext, R.color.colorGrayLight));
        int ringerMode = audioManager.getRingerMode();
        switch (ringerMode) {
            case AudioManager.RINGER_MODE_NORMAL:
                ringerModeIcon.setImageBitmap(AppUtils.tintBitmap(AppUtils.toBitmap(ContextCompat.getDrawable(AppKnob.appContext, R.drawable.icn_ring)), iconColor));
                break;
            case AudioManager.RINGER_MODE_SILENT:
                ringerModeIcon.setImageBitmap(AppUtils.tintBitmap(AppUtils.toBitmap(ContextCompat.getDrawable(AppKnob.appContext, R.drawable.icn_silent)), iconColor));
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                ringerModeIcon.setImageBitmap(AppUtils.tintBitmap(AppUtils.toBitmap(ContextCompat.getDrawable(AppKnob.appContext, R.drawable.icn_vibrate)), iconColor));
                break;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Puts the knob at the stream's current volume and installs the drag listener. The listener is
     * set on the knobView field, and every caller passes that same view.
     */
    private void bindKnob(KnobView knobView, int stream) {
        // check stream max and current volume
        int maxVolume = audioManager.getStreamMaxVolume(stream);
        int currentVolume = audioManager.getStreamVolume(stream);
        int percent = (currentVolume * 100) / maxVolume;
        // getVolumeAngle already writes "current/max" to percentageText; the next line writes the
        // same text again.
        knobView.setCurrentAngle(getVolumeAngle(stream));
        percentageText.setText(currentVolume + "/" + maxVolume);

        // The listener writes to selectedStream rather than to the stream given here, so after a
        // stream icon is tapped, drags change the newly chosen stream.
        this.knobView.setListener(new KnobListener() {
            @Override
            public void onAngleChanged(float angle) {

                // ignore changes while the knob is moved programmatically
                if (floatingSliderService.this.knobView.isAnimating()) {
                    return;
                }

                // check if dnd permission is given
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Without notification policy access on Android N and above, every drag shows
                    // the permission toast and changes no volume.
                    if (notificationManager.isNotificationPolicyAccessGranted() == false) {
                        Toast.makeText(getApplicationContext(), getString(R.string.txt_donotdisturbPermission), Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                // The normalized value is cast to int, so 0.537 becomes 53 before percentToVolume
                // rounds it to a volume step.
                int percent = (int) (floatingSliderService.this.knobView.getNormalizedValue() * 100);

                int desiredVol = percentToVolume(selectedStream, percent);
                int maxVolume = audioManager.getStreamMaxVolume(selectedStream);
                percentageText.setText(desiredVol + "/" + maxVolume);

                try {
                    // FLAG_REMOVE_SOUND_AND_VIBRATE suppresses the system feedback sound and
                    // vibration. If the call throws, the exception is ignored and the close timer
                    // is still reset below.
                    audioManager.setStreamVolume(selectedStream, desiredVol, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                } catch (Exception ex) {

                }
                // Each drag pushes the automatic close back by hideDelayMs, so the panel stays
                // open while the user keeps turning the knob.
                handler.removeCallbacks(hideRunnable);
                handler.postDelayed(hideRunnable, hideDelayMs);
            }
        });
    }

    /**
     * Plays the entry animation on the card. The animation direction follows the same
     * sliderPositionIndex that picks the window gravity in showFloatingPanel.
     */
    private void animatePanelIn() {

        // When animateOnPanel is off the card simply appears, with no animation.
        if (AppKnob.prefs.getBoolean("animateOnPanel", true) == false) {
            return;
        }

        // Cancelling both animations and clearing the card's animation keeps a close animation
        // that is still running from hiding the card while it slides in.
        if (showAnimation != null) {
            showAnimation.cancel();
        }

        if (hideAnimation != null) {
            hideAnimation.cancel();
        }
        topCard.setAnimation(null);
        // bottom_in is kept only when sliderPositionIndex is outside 0 to 8. Center positions
        // fade, left positions slide from the left, right positions slide from the right, and
        // bottom center slides up.
        showAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_in);
        switch (AppKnob.prefs.getInt("sliderPositionIndex", 2)) {
            case 0: // center
                showAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                break;

            case 1: // left center
                showAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_in);
                break;

            case 2: // right center
                showAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_in);
                break;

            case 3: // Top-Left
                showAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_in);
                break;

            case 4: // top center
                showAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                break;

            case 5: // top right
                showAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_in);
                break;

            case 6: // bottom left
                showAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_in);
                break;

            case 7: // bottom center
                showAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_in);
                break;

            case 8: // right bottom
                showAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_in);
                break;
        }

        // The duration is set to 200 ms here whatever the animation resource says, and the 250 ms
        // stopSelf delays rely on this value.
        showAnimation.setDuration(200);
        topCard.startAnimation(showAnimation);
    }

    /**
     * Plays the exit animation and hides the card when it ends. Callers stop the service 250 ms
     * later, which leaves 50 ms after the 200 ms animation.
     */
    private void animatePanelOut() {

        // With animations off the card stays visible until stopSelf leads to onDestroy, which
        // removes the whole window.
        if (AppKnob.prefs.getBoolean("animateOnPanel", true) == false) {
            return;
        }

        if (showAnimation != null) {
            showAnimation.cancel();
        }

        if (hideAnimation != null) {
            hideAnimation.cancel();
        }

        topCard.setAnimation(null);
        // bottom_out is the fallback for positions outside 0 to 8; the cases mirror
        // animatePanelIn, so each entry animation has a matching exit.
        hideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_out);
        switch (AppKnob.prefs.getInt("sliderPositionIndex", 2)) {
            case 0: // center
                hideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
                break;

            case 1: // left center
                hideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_out);
                break;

            case 2: // right center
                hideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_out);
                break;

            case 3: // Top-Left
                hideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_out);
                break;

            case 4: // top center
                hideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
                break;

            case 5: // top right
                hideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_out);
                break;

            case 6: // bottom left
                hideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_out);
                break;

            case 7: // bottom center
                hideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_out);
                break;

            case 8: // right bottom
                hideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_out);
                break;
        }
        hideAnimation.setDuration(200);
        // Hiding the card when the animation ends keeps it from flashing back during the time left
        // before stopSelf.
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Guards against a card that was never found because the panel build failed.
                if (topCard != null) {
                    topCard.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        topCard.startAnimation(hideAnimation);
    }

    /**
     * Builds the overlay and adds it to the window. Any exception inside ends the method through
     * the final catch, and in that case no window is added.
     */
    public void showFloatingPanel(Context context, Intent intent) {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

            int controlId = intent.getExtras() != null ? intent.getExtras().getInt("args_control_id", 0) : 0;
            // audioManager is first assigned here, and getVolumeAngle, percentToVolume and
            // updateRingerIcon all rely on it, so they only work once this method has run.
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            int LAYOUT_FLAG;
            // TYPE_APPLICATION_OVERLAY is the overlay window type required from Android O; older
            // versions use TYPE_SYSTEM_ERROR.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            }
            // The window is not focusable, so key events stay with the app beneath. Touches
            // outside the window pass through to it and arrive here as outside events. The panel
            // also shows over the lock screen and turns the screen on.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    LAYOUT_FLAG,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                    PixelFormat.TRANSLUCENT);


            // Index 0 selects a knob layout and index 1 selects float_main. Any other value leaves
            // rootView as it was, and if it is still null the findViewById calls below throw into
            // the final catch.
            int panelTypeIndex = AppKnob.prefs.getInt("seekbarTypeIndex", 0);
            switch (panelTypeIndex) {
                case 0:
                    // knobTypeIndex values without a case, such as 3 or 29, also leave rootView
                    // unassigned, with the same result.
                    switch (AppKnob.prefs.getInt("knobTypeIndex", 1)) {
                        case 0:
                            rootView = inflater.inflate(R.layout.float_theme_1, null);
                            break;
                        case 1:
                            rootView = inflater.inflate(R.layout.float_theme_default, null);
                            break;
                        case 2:
                            rootView = inflater.inflate(R.layout.float_theme_2, null);
                            break;
                        case 4:
                            rootView = inflater.inflate(R.layout.float_theme_4, null);
                            break;
                        case 6:
                            rootView = inflater.inflate(R.layout.float_theme_6, null);
                            break;
                        case 7:
                            rootView = inflater.inflate(R.layout.float_theme_7, null);
                            break;
                        case 9:
                            rootView = inflater.inflate(R.layout.float_theme_9, null);
                            break;
                        case 10:
                            rootView = inflater.inflate(R.layout.float_theme_10, null);
                            break;
                        case 12:
                            rootView = inflater.inflate(R.layout.float_theme_12, null);
                            break;
                        case 13:
                            rootView = inflater.inflate(R.layout.float_theme_13, null);
                            break;
                        case 14:
                            rootView = inflater.inflate(R.layout.float_theme_14, null);
                            break;
                        case 15:
                            rootView = inflater.inflate(R.layout.float_theme_15, null);
                            break;
                        case 16:
                            rootView = inflater.inflate(R.layout.float_theme_16, null);
                            break;
                        case 17:
                            rootView = inflater.inflate(R.layout.float_theme_17, null);
                            break;
                        case 18:
                            rootView = inflater.inflate(R.layout.float_theme_18, null);
                            break;
                        case 20:
                            rootView = inflater.inflate(R.layout.float_theme_20, null);
                            break;
                        case 21:
                            rootView = inflater.inflate(R.layout.float_theme_21, null);
                            break;
                        case 22:
                            rootView = inflater.inflate(R.layout.float_theme_22, null);
                            break;
                        case 23:
                            rootView = inflater.inflate(R.layout.float_theme_23, null);
                            break;
                        case 25:
                            rootView = inflater.inflate(R.layout.float_theme_25, null);
                            break;
                        case 26:
                            rootView = inflater.inflate(R.layout.float_theme_26, null);
                            break;
                        case 27:
                            rootView = inflater.inflate(R.layout.float_theme_27, null);
                            break;
                        case 28:
                            rootView = inflater.inflate(R.layout.float_theme_28, null);
                            break;
                    }
                    break;

                // float_main has none of the knob, title, percentage or stream icon views, so
                // every block for those views checks panelTypeIndex == 0.
                case 1:
                    rootView = inflater.inflate(R.layout.float_main, null);
                    break;
            }

            // knob controls are set up only for the knob panel type
            if (panelTypeIndex == 0) {
                // These views must be found before bindKnob and StreamSelectListener run, because
                // both write to percentageText and knobView.
                knobView = rootView.findViewById(R.id.knob);
                percentageText = rootView.findViewById(R.id.txtKnobPercentage);
                closeButton = rootView.findViewById(R.id.imgClose);
                // The close button runs the same close sequence as the hide timer: animate out,
                // then stopSelf after 250 ms.
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        animatePanelOut();
                        // stop service after delay
                        // as animation takes 200ms
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                stopSelf();
                            }
                        }, 250);
                    }
                });

                ringIcon = rootView.findViewById(R.id.imgTopRing);
                // Each icon gets its own StreamSelectListener, but the listener holds no state of
                // its own and reads only the service fields.
                ringIcon.setOnClickListener(new StreamSelectListener());

                notificationIcon = rootView.findViewById(R.id.imgTopNotification);
                notificationIcon.setOnClickListener(new StreamSelectListener());

                mediaIcon = rootView.findViewById(R.id.imgTopMedia);
                mediaIcon.setOnClickListener(new StreamSelectListener());

                alarmIcon = rootView.findViewById(R.id.imgTopAlarm);
                alarmIcon.setOnClickListener(new StreamSelectListener());

                systemIcon = rootView.findViewById(R.id.imgTopSystem);
                systemIcon.setOnClickListener(new StreamSelectListener());

                inCallVoiceIcon = rootView.findViewById(R.id.imgTopInCallVoice);
                inCallVoiceIcon.setOnClickListener(new StreamSelectListener());

                // titleText must be set before the first StreamSelectListener.onClick below, which
                // writes the title.
                titleText = rootView.findViewById(R.id.txtTitle);

                // The action comparison ignores case. When it matches, the stream comes from
                // args_control_id; otherwise it comes from the sliderIndex preference.
                if (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase("action_floating_panel")) {
                    // check which stream to initialize from the intent
                    int controlRequested = intent.getIntExtra("args_control_id", 2);
                    // Indices 0 to 5 map to ring, notification, media, alarm, system and in-call
                    // voice. bindKnob installs the listener first, and onClick then selects the
                    // stream, highlights its icon and sets the title.
                    if (controlRequested == 0) {
                        bindKnob(knobView, AudioManager.STREAM_RING);
                        new StreamSelectListener().onClick(ringIcon);
                    } else if (controlRequested == 1) {
                        bindKnob(knobView, AudioManager.STREAM_NOTIFICATION);
                        new StreamSelectListener().onClick(notificationIcon);
                    } else if (controlRequested == 2) {
                        bindKnob(knobView, AudioManager.STREAM_MUSIC);
                        new StreamSelectListener().onClick(mediaIcon);
                    } else if (controlRequested == 3) {
                        bindKnob(knobView, AudioManager.STREAM_ALARM);
                        new StreamSelectListener().onClick(alarmIcon);
                    } else if (controlRequested == 4) {
                        bindKnob(knobView, AudioManager.STREAM_SYSTEM);
                        new StreamSelectListener().onClick(systemIcon);
                    } else if (controlRequested == 5) {
                        bindKnob(knobView, AudioManager.STREAM_VOICE_CALL);
                        new StreamSelectListener().onClick(inCallVoiceIcon);
                    } else {
                        // Any other index binds the knob to the ring volume but calls no onClick,
                        // so no icon is highlighted, the title is not set, and selectedStream
                        // keeps its previous value.
                        bindKnob(knobView, AudioManager.STREAM_RING);
                    }
                } else {
                    // check which stream is to be opened from preference
                    int sliderIndex = AppKnob.prefs.getInt("sliderIndex", 2);
                    // The sliderIndex preference defaults to 2, which opens the media stream.
                    if (sliderIndex == 0) {
                        bindKnob(knobView, AudioManager.STREAM_RING);
                        new StreamSelectListener().onClick(ringIcon);
                    } else if (sliderIndex == 1) {
                        bindKnob(knobView, AudioManager.STREAM_NOTIFICATION);
                        new StreamSelectListener().onClick(notificationIcon);
                    } else if (sliderIndex == 2) {
                        bindKnob(knobView, AudioManager.STREAM_MUSIC);
                        new StreamSelectListener().onClick(mediaIcon);
                    } else if (sliderIndex == 3) {
                        bindKnob(knobView, AudioManager.STREAM_ALARM);
                        new StreamSelectListener().onClick(alarmIcon);
                    } else if (sliderIndex == 4) {
                        bindKnob(knobView, AudioManager.STREAM_SYSTEM);
                        new StreamSelectListener().onClick(systemIcon);
                    } else if (sliderIndex == 5) {
                        bindKnob(knobView, AudioManager.STREAM_VOICE_CALL);
                        new StreamSelectListener().onClick(inCallVoiceIcon);
                    } else {
                        // Unknown preference values behave like unknown intent indices: the knob
                        // is bound to the ring volume and no stream is selected.
                        bindKnob(knobView, AudioManager.STREAM_RING);
                    }
                }
            }

            // Closes the panel on a touch that reaches the root rather than the card, including
            // the outside events enabled by FLAG_WATCH_OUTSIDE_TOUCH. It returns false and so
            // never consumes the event.
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // The listener is attached to rootView, so v is the root view, and its id is
                    // compared with the card's id.
                    if (v.getId() != R.id.viewTop) {
                        // close panel on tap outside
                        if (AppKnob.prefs.getBoolean("isCloseOnTap", true)) {
                            animatePanelOut();
                            // stop service after delay
                            // as animation takes 200ms
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    stopSelf();
                                }
                            }, 250);
                        }
                    }
                    // Any event that reaches here, whatever its action, starts the close when
                    // isCloseOnTap is on, so one gesture can start it more than once.
                    return false;
                }
            });

            topCard = rootView.findViewById(R.id.viewTop);
            // The card color comes from backColorPanel and defaults to colorWhite.
            topCard.setCardBackgroundColor(AppKnob.prefs.getInt("backColorPanel", ContextCompat.getColor(getApplicationContext(), R.color.colorWhite)));
            // A click listener makes the card clickable, so touches on it are consumed there and
            // do not close the panel through the root listener.
            topCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // empty function call to consume event, else underlying rootview will handle it
                }
            });
            // transparency is a percentage: 100 gives alpha 1.0 and 40 gives 0.4.
            topCard.setAlpha(AppKnob.prefs.getInt("transparency", 100) / 100f);
            ringerModeIcon = rootView.findViewById(R.id.imgRingerMode);
            updateRingerIcon();
            // Each tap moves the ringer mode one step, from normal to silent to vibrate and back
            // to normal, refreshes the icon, and pushes the close back by 3500 ms.
            ringerModeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //delay hide
                    handler.removeCallbacks(hideRunnable);
                    handler.postDelayed(hideRunnable, 3500);

                    try {
                        // notificationManager is assigned in onStartCommand before this method
                        // runs, and the catch below depends on it.
                        int ringerMode = audioManager.getRingerMode();
                        switch (ringerMode) {
                            case AudioManager.RINGER_MODE_NORMAL: {
                                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                                updateRingerIcon();
                                break;
                            }

                            case AudioManager.RINGER_MODE_SILENT: {
                                audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                                updateRingerIcon();
                                break;
                            }
                            case AudioManager.RINGER_MODE_VIBRATE: {
                                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                                updateRingerIcon();
                                break;
                            }
                            default:
                                break;
                        }
                    } catch (Exception ex) {

                        // it's required to grant dnd permission for activating silent modes
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // The toast appears only on N and above and only when access is
                            // missing; any other failure changes nothing and shows nothing.
                            if (notificationManager.isNotificationPolicyAccessGranted() == false) {
                                Toast.makeText(getApplicationContext(), getString(R.string.txt_donotdisturbPermission), Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                }
            });

            // the title, percentage and stream icons exist only on the knob panel type
            int iconColor = AppKnob.prefs.getInt("iconColorPanel", ContextCompat.getColor(AppKnob.appContext, R.color.colorGrayLight));
            // Every stream icon and the close button are tinted with the same iconColor as the
            // ringer icon.
            if (panelTypeIndex == 0) {
                titleText.setTextColor(iconColor);
                percentageText.setTextColor(iconColor);
                ringIcon.setImageBitmap(AppUtils.tintBitmap(AppUtils.toBitmap(ContextCompat.getDrawable(AppKnob.appContext, R.drawable.icn_notif_ring)), iconColor));
                closeButton.setImageBitmap(AppUtils.tintBitmap(AppUtils.toBitmap(ContextCompat.getDrawable(AppKnob.appContext, R.drawable.icn_close_new)), iconColor));
                notificationIcon.setImageBitmap(AppUtils.tintBitmap(AppUtils.toBitmap(ContextCompat.getDrawable(AppKnob.appContext, R.drawable.icn_notif_notification)), iconColor));
                mediaIcon.setImageBitmap(AppUtils.tintBitmap(AppUtils.toBitmap(ContextCompat.getDrawable(AppKnob.appContext, R.drawable.icn_notif_media)), iconColor));
                alarmIcon.setImageBitmap(AppUtils.tintBitmap(AppUtils.toBitmap(ContextCompat.getDrawable(AppKnob.appContext, R.drawable.icn_notif_alarm)), iconColor));
                systemIcon.setImageBitmap(AppUtils.tintBitmap(AppUtils.toBitmap(ContextCompat.getDrawable(AppKnob.appContext, R.drawable.icn_notif_system)), iconColor));
                inCallVoiceIcon.setImageBitmap(AppUtils.tintBitmap(AppUtils.toBitmap(ContextCompat.getDrawable(AppKnob.appContext, R.drawable.icn_notif_incallvoice)), iconColor));
            }

            // check layout position from preference to display the panel on this place
            switch (AppKnob.prefs.getInt("sliderPositionIndex", 2)) {

                // The gravity cases mirror the animation cases, so a new position needs a case
                // here and in both animation methods. Positions outside 0 to 8 keep the default
                // gravity.
                case 0: // middle center
                    params.gravity = Gravity.CENTER;
                    break;

                case 1: // left center
                    params.gravity = Gravity.CENTER | Gravity.LEFT;
                    break;

                case 2: // center right
                    params.gravity = Gravity.CENTER | Gravity.RIGHT;
                    break;

                case 3: // Top-Left
                    params.gravity = Gravity.TOP | Gravity.LEFT;
                    break;

                case 4: // top center
                    params.gravity = Gravity.TOP | Gravity.CENTER;
                    break;

                case 5: // top right
                    params.gravity = Gravity.TOP | Gravity.RIGHT;
                    break;

                case 6: // bottom left
                    params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    break;

                case 7: // bottom center
                    params.gravity = Gravity.BOTTOM | Gravity.CENTER;
                    break;

                case 8: // right bottom
                    params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    break;
            }

            // The view is added before the animation starts so that the card is attached when the
            // animation begins.
            windowManager.addView(rootView, params);
            animatePanelIn();
        } catch (Exception ex) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // rootView is null when no layout was inflated, and then only the timer is cleared.
            if (rootView != null) {
                windowManager.removeView(rootView);
            }
            if (handler != null) {
                handler.removeCallbacks(hideRunnable);
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // On Android O and above the service is placed in the foreground with the gesture
        // notification before any other work.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(338934, NotificationHelper.buildGestureNotification(getApplicationContext()));
        }

        // A close request from the notification cancels the volume notification (954). It persists isShowNotification as false with a synchronous commit and
        // returns before any panel is built.
        boolean isRequested = intent.getExtras() != null ? intent.getExtras().getBoolean("action_closeit_notification", false) : false;
        // This path returns before notificationManager is assigned and before any panel is built.
        if (isRequested) {
            // stop notification
            NotificationHelper.cancelNotification(954);
            // toggle show notification preference
            AppKnob.prefs.edit().putBoolean("isShowNotification", false).commit();
            // completely stop service
            stopSelf();
            return START_NOT_STICKY;
        }

        // check draw over other apps permission for marshmallow and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // check if permission is given by user
            boolean canAppDrawOverWindows = Settings.canDrawOverlays(getApplicationContext());
            // Without the overlay permission the service only shows a toast and stops, since
            // addView would fail.
            if (!canAppDrawOverWindows) {
                try {
                    Toast.makeText(getApplicationContext(), getString(R.string.txt_floatingPermission), Toast.LENGTH_LONG).show();
                } catch (Exception ex) {

                }
                // stop service
                stopSelf();
                return START_NOT_STICKY;
            }
        }

        // Must run before showFloatingPanel, because the knob and ringer handlers read
        // notificationManager.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // if it's already displayed on screen remove this view first; a view whose build failed
        // before addView has no parent and is not removed
        if (rootView != null && windowManager != null && rootView.getParent() != null) {
            // A second start while the panel is shown removes the old window and its pending close
            // before a new panel is built in its place.
            windowManager.removeView(rootView);
            handler.removeCallbacks(hideRunnable);
        }

        // The preference is in seconds: the default 5 gives 5000 ms.
        hideDelayMs = AppKnob.prefs.getInt("PanelDurationSeconds", 5) * 1000;

        // it is request to show the panel only for some time to show its appearance
        if (intent.getExtras() != null ? intent.getExtras().getBoolean("action_preview_only", false) : false) {
            // A preview always closes after 2 seconds, whatever the user's duration setting.
            hideDelayMs = 2000;
        }

        // The initial stream selection inside posts whatever hideRunnable held before this start,
        // which the next line removes.
        showFloatingPanel(getApplicationContext(), intent);
        // drop the previous hide step that StreamSelectListener re-posted before it is replaced
        handler.removeCallbacks(hideRunnable);

        // For rocker starts a one-off runnable closes the panel after hideDelayMs. It is not
        // stored in hideRunnable, so taps and drags do not delay it and onDestroy does not remove
        // it.
        if (intent.getExtras() != null && intent.getBooleanExtra("isFromRockerService", false)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    animatePanelOut();
                    // stop service after delay
                    // as animation takes 200ms
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stopSelf();
                        }
                    }, 250);
                }
            }, hideDelayMs);
        } else {
            // A new runnable replaces the old one, so later removeCallbacks calls from taps and
            // drags target the timer posted below.
            hideRunnable = new Runnable() {
                @Override
                public void run() {
                    animatePanelOut();
                    // stop service after delay
                    // as animation takes 200ms
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stopSelf();
                        }
                    }, 250);
                }
            };

            // This first post sets the default close time; every later interaction removes and
            // reposts this same runnable.
            handler.postDelayed(hideRunnable, hideDelayMs);
        }

        // START_NOT_STICKY keeps the system from restarting the service after it is killed, so the
        // panel never reappears on its own.
        return START_NOT_STICKY;
    }
}
