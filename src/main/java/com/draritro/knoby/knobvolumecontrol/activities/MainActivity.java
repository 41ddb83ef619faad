/*
 * Settings screen for the volume knob: it reads and writes every option in the shared
 * AppKnob.prefs store and mirrors each value in a row, switch or preview on screen. In onCreate,
 * notificationHelper is created and bindViews runs before anything else uses the view fields. All
 * rows and switches send their clicks to the single onClick switch, which either saves a value
 * directly or opens a dialog. Colour picks come back through onColorSelected, matched by dialog
 * id. Changes that affect the notification re-post it through NotificationHelper, while panel
 * options send a preview broadcast to ServiceCallReceiver. The overlay and Do Not Disturb
 * permission cards are re-checked by refreshOverlayState and updateDndState on create, on resume
 * and on any activity result, and a cycling pager picks the knob theme.
 */
package com.draritro.knoby.knobvolumecontrol.activities;

import android.animation.ObjectAnimator;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.draritro.knoby.knobvolumecontrol.AppKnob;
import com.draritro.knoby.knobvolumecontrol.AppUtils;
import com.draritro.knoby.knobvolumecontrol.R;
import com.draritro.knoby.knobvolumecontrol.receivers.ServiceCallReceiver;
import com.draritro.knoby.knobvolumecontrol.scheduling.AlarmScheduler;
import com.draritro.knoby.knobvolumecontrol.scheduling.NotificationHelper;
import com.draritro.knoby.knobvolumecontrol.services.BottomGestureService;
import com.draritro.knoby.knobvolumecontrol.themes.ThemePagerAdapter;
import com.draritro.knoby.knobvolumecontrol.themeviewpager.HorizontalInfiniteCycleViewPager;
import com.draritro.knoby.knobvolumecontrol.themeviewpager.PageTransformListener;
import com.google.android.material.navigation.NavigationView;
import com.jrummyapps.android.colorpicker.ColorPickerDialog;
import com.jrummyapps.android.colorpicker.ColorPickerDialogListener;
import com.like.LikeButton;

import java.util.Arrays;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, ColorPickerDialogListener,
        NavigationView.OnNavigationItemSelectedListener {

    /**
     * Checked state for each entry of the toggle chooser, indexed like toggleNames;
     * showSelectedTogglesDialog rebuilds it each time it opens and its item listener keeps it in
     * step with taps.
     */
    boolean[] selectedToggleStates;
    private DrawerLayout drawerLayout;
    private RelativeLayout notificationLayout;
    private RelativeLayout closeOnTapLayout;
    private RelativeLayout hideStatusIconLayout;
    private RelativeLayout bottomGestureLayout;
    private RelativeLayout backColorLayout;
    private RelativeLayout backColorPanelLayout;
    private RelativeLayout toggleColorPanelLayout;
    private RelativeLayout panelDurationLayout;
    private RelativeLayout animationLayout;
    private SwitchCompat notificationSwitch;
    private SwitchCompat closeOnTapSwitch;
    private SwitchCompat hideStatusIconSwitch;
    private SwitchCompat bottomGestureSwitch;
    private SwitchCompat animationSwitch;
    private LinearLayout sliderChooseLayout;
    private LinearLayout sliderPositionLayout;
    private LinearLayout toggleStyleLayout;
    private RelativeLayout toggleColorLayout;
    private LinearLayout selectedTogglesLayout;
    private LinearLayout transparencyLayout;
    private TextView permissionTitle;
    private TextView sliderLabel;
    private TextView panelDurationText;
    private ImageView resetBackColorButton;
    private ImageView resetBackColorPanelButton;
    private ImageView resetIconColorButton;
    private ImageView resetIconColorPanelButton;
    private ImageView backColorPreview;
    private ImageView backColorPreviewPanel;
    private ImageView iconColorPreview;
    private ImageView iconColorPreviewPanel;
    /**
     * Created in onCreate before bindViews; the colour, reset and toggle handlers use it to
     * re-post the volume notification so it shows a saved change.
     */
    private NotificationHelper notificationHelper;
    /**
     * Loaded in bindViews from R.array.slider_array; "sliderIndex" indexes it to build the slider
     * label both at start-up and after each choice in showSliderDialog.
     */
    private String[] sliderNames;
    private String[] toggleNames;
    private CardView overlayPermissionCard;
    private SwitchCompat systemOverlaySwitch;
    private CardView dndPermissionCard;
    private SwitchCompat dndSwitch;
    /**
     * Set to true by updateDndState once notification-policy access is present or not needed;
     * together with overlayGranted it decides whether the permissions heading is hidden.
     */
    private boolean dndGranted = false;
    /**
     * Kept current by refreshOverlayState on every call; it is true when overlays need no grant or
     * the grant is present, and false otherwise.
     */
    private boolean overlayGranted = false;

    /**
     * Only on API 23+ does overlay use need a grant. When the grant is present, the card is
     * hidden, the gesture service is started or stopped to match "bottomgesture", and the method
     * returns with overlayGranted true. Otherwise the card is shaken to draw attention. Below API
     * 23 the card is hidden and overlayGranted is true.
     */
    private void refreshOverlayState() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(AppKnob.appContext)) {
                overlayPermissionCard.setVisibility(View.GONE);
                this.overlayGranted = true;
                if (AppKnob.prefs.getBoolean("bottomgesture", true))
                    startService(new Intent(MainActivity.this, BottomGestureService.class));
                else
                    stopService(new Intent(MainActivity.this, BottomGestureService.class));
                return;
            }
            ObjectAnimator.ofFloat(overlayPermissionCard, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0)
                    .setDuration(2000).start();
        } else {
            overlayPermissionCard.setVisibility(View.GONE);
            this.overlayGranted = true;
            return;
        }
        // Reached only on API 23+ when the grant is missing, after the shake starts, so a grant
        // revoked while the screen was away clears the flag again on the next onResume.
        this.overlayGranted = false;
    }

    /**
     * Looks up each row, switch, label and colour preview, makes this activity their click
     * listener, and loads their state from AppKnob.prefs. It also applies the notification and
     * bottom-gesture settings at once, so opening the screen brings both in line with the saved
     * values. It must run after setContentView, and before updateDndState, which uses the DND card
     * and switch bound here.
     */
    private void bindViews() {


        hideStatusIconLayout = (RelativeLayout) findViewById(R.id.viewHideStatusIcon);
        hideStatusIconLayout.setOnClickListener(this);

        hideStatusIconSwitch = (SwitchCompat) findViewById(R.id.chkHideStatusIcon);
        hideStatusIconSwitch.setOnClickListener(this);
        hideStatusIconSwitch.setChecked(AppKnob.prefs.getBoolean("hideNotStatusBarIcon", false));

        notificationLayout = (RelativeLayout) findViewById(R.id.viewNotification);
        notificationLayout.setOnClickListener(this);

        notificationSwitch = (SwitchCompat) findViewById(R.id.chkNotification);
        notificationSwitch.setOnClickListener(this);
        notificationSwitch.setChecked(AppKnob.prefs.getBoolean("isShowNotification", true));
        // A notification shown by default ("isShowNotification" defaults to true) is posted
        // through a local helper; otherwise notification id 954 is cancelled, the same id every
        // branch of onClick cancels.
        if (notificationSwitch.isChecked()) {
            NotificationHelper notificationHelper = new NotificationHelper(MainActivity.this);
            notificationHelper.showVolumeNotification(0, MainActivity.this);
        } else
            NotificationHelper.cancelNotification(954);


        permissionTitle = (TextView) findViewById(R.id.txtPermissionTitle);


        bottomGestureLayout = (RelativeLayout) findViewById(R.id.viewBottomGesture);
        bottomGestureLayout.setOnClickListener(this);

        bottomGestureSwitch = (SwitchCompat) findViewById(R.id.switchBottomGesture);
        bottomGestureSwitch.setOnClickListener(this);
        bottomGestureSwitch.setChecked(AppKnob.prefs.getBoolean("bottomgesture", true));
        // The gesture service follows the "bottomgesture" flag, which defaults to true.
        // refreshOverlayState at the end of this method makes the same call again when the overlay
        // grant is present.
        if (AppKnob.prefs.getBoolean("bottomgesture", true))
            startService(new Intent(MainActivity.this, BottomGestureService.class));
        else
            stopService(new Intent(MainActivity.this, BottomGestureService.class));

        sliderChooseLayout = (LinearLayout) findViewById(R.id.viewChooseSlider);
        sliderChooseLayout.setOnClickListener(this);
        sliderLabel = (TextView) findViewById(R.id.txtSlider);

        transparencyLayout = (LinearLayout) findViewById(R.id.viewTransparency);
        transparencyLayout.setOnClickListener(this);


        sliderNames = getApplicationContext().getResources().getStringArray(R.array.slider_array);
        // When "sliderIndex" has never been saved, the default 2 picks the third entry of
        // slider_array. showSliderDialog stores the index using the same array, so the label and
        // the dialog agree.
        sliderLabel.setText(
                getString(R.string.txt_ChooseSlider) +
                        ": " + sliderNames[AppKnob.prefs.getInt("sliderIndex", 2)]
        );


        closeOnTapLayout = (RelativeLayout)
                findViewById(R.id.viewCloseOnTap);
        closeOnTapLayout.setOnClickListener(this);

        closeOnTapSwitch = (SwitchCompat) findViewById(R.id.switchCloseOnTap);
        closeOnTapSwitch.setOnClickListener(this);

        animationLayout = (RelativeLayout) findViewById(R.id.viewAnimation);
        animationLayout.setOnClickListener(this);

        animationSwitch = (SwitchCompat) findViewById(R.id.switchAnimation);
        animationSwitch.setOnClickListener(this);
        animationSwitch.setChecked(AppKnob.prefs.getBoolean("animateOnPanel", true));

        // Loaded with a default of true, the same default that the other users of "isCloseOnTap"
        // in this screen would see before the first save.
        closeOnTapSwitch.setChecked(AppKnob.prefs.getBoolean("isCloseOnTap", true));

        // overlay permission
        overlayPermissionCard = (CardView) findViewById(R.id.viewOverlayPermission);
        overlayPermissionCard.setOnClickListener(this);
        systemOverlaySwitch = (SwitchCompat) findViewById(R.id.chkSystemOverlay);
        systemOverlaySwitch.setOnClickListener(this);

        // dnd permission
        dndPermissionCard = (CardView) findViewById(R.id.viewDNDPermission);
        dndPermissionCard.setOnClickListener(this);
        dndSwitch = (SwitchCompat) findViewById(R.id.chkDNDPermission);
        dndSwitch.setOnClickListener(this);


        // toggles
        toggleNames = getApplicationContext().getResources().getStringArray(R.array.volumebar_array);

        selectedTogglesLayout = (LinearLayout) findViewById(R.id.viewSelectedToggles);
        selectedTogglesLayout.setOnClickListener(this);

        panelDurationText = (TextView) findViewById(R.id.txtPanelDuration);

        iconColorPreview = (ImageView) this.findViewById(R.id.imgIconColorPreview);

        resetIconColorButton = (ImageView) this.findViewById(R.id.imgResetIconColor);
        resetIconColorButton.setOnClickListener(this);

        iconColorPreviewPanel = (ImageView) this.findViewById(R.id.imgIconColorPreviewPanel);

        resetIconColorPanelButton = (ImageView) this.findViewById(R.id.imgResetIconColorPanel);
        resetIconColorPanelButton.setOnClickListener(this);

        backColorPreviewPanel = (ImageView) this.findViewById(R.id.imgBackColorPreviewPanel);
        resetBackColorPanelButton = (ImageView) this.findViewById(R.id.imgResetBackColorPanel);
        resetBackColorPanelButton.setOnClickListener(this);

        backColorPanelLayout = (RelativeLayout) findViewById(R.id.viewBackColorPanel);
        backColorPanelLayout.setOnClickListener(this);

        backColorPreview = (ImageView) this.findViewById(R.id.imgBackColorPreview);
        resetBackColorButton = (ImageView) this.findViewById(R.id.imgResetBackColor);
        resetBackColorButton.setOnClickListener(this);

        toggleStyleLayout = (LinearLayout) findViewById(R.id.viewToggleStyle);
        toggleStyleLayout.setOnClickListener(this);

        backColorLayout = (RelativeLayout) findViewById(R.id.viewBackColor);
        backColorLayout.setOnClickListener(this);

        toggleColorLayout = (RelativeLayout) findViewById(R.id.viewToggleColor);
        toggleColorLayout.setOnClickListener(this);
        toggleColorPanelLayout = (RelativeLayout) findViewById(R.id.viewToggleColorPanel);
        toggleColorPanelLayout.setOnClickListener(this);
        sliderPositionLayout = (LinearLayout) findViewById(R.id.viewSliderPosition);
        sliderPositionLayout.setOnClickListener(this);
        panelDurationLayout = (RelativeLayout) findViewById(R.id.viewPanelDuration);
        panelDurationLayout.setOnClickListener(this);

        // Each preview circle shows the saved colour. The back colours fall back to colorWhite and
        // the icon colours to colorGrayLight, the same defaults used by the reset buttons and the
        // colour pickers in onClick.
        AppUtils.setCircleColor(backColorPreview,
                AppKnob.prefs.getInt("backColor", ContextCompat.getColor(this, R.color.colorWhite)));
        AppUtils.setCircleColor(backColorPreviewPanel,
                AppKnob.prefs.getInt("backColorPanel", ContextCompat.getColor(this, R.color.colorWhite)));
        AppUtils.setCircleColor(iconColorPreview,
                AppKnob.prefs.getInt("iconColor", ContextCompat.getColor(this, R.color.colorGrayLight)));
        AppUtils.setCircleColor(iconColorPreviewPanel,
                AppKnob.prefs.getInt("iconColorPanel", ContextCompat.getColor(this, R.color.colorGrayLight)));
        // The default of 5 seconds matches the value prefilled in showPanelDurationDialog, so the
        // label and the dialog show the same number before anything is saved.
        panelDurationText.setText("" + AppKnob.prefs.getInt("PanelDurationSeconds", 5));

        // Runs last because it needs overlayPermissionCard, which is bound above. It also sets
        // overlayGranted before onCreate calls updateDndState, which reads that flag.
        refreshOverlayState();
    }

    /**
     * Single-choice dialog over slider_array. The highlighted item is the saved "sliderIndex"
     * (default 2).
     */
    private void showSliderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(getString(R.string.txt_ChooseSlider));
        String[] list = getApplicationContext().getResources().getStringArray(R.array.slider_array);
        builder.setSingleChoiceItems(list, AppKnob.prefs.getInt("sliderIndex", 2), new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each tap is committed at once, not on OK. OK only dismisses, so closing
                        // the dialog keeps the last tapped choice. The label is then rebuilt from
                        // sliderNames with the index just written.
                        AppKnob.prefs.edit().putInt("sliderIndex", which).commit();
                        sliderLabel.setText(getString(R.string.txt_ChooseSlider) +
                                ": " + sliderNames[AppKnob.prefs.getInt("sliderIndex", 2)]);
                    }
                });


        builder.setPositiveButton(getString(R.string.txt_Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Lets the user pick the slider position from sliderPosition_array. The choice is saved on
     * each tap, and the highlighted item is the saved "sliderPositionIndex" (default 2).
     */
    private void showSliderPositionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(getString(R.string.txt_selectPosition));
        String[] list = getApplicationContext().getResources().getStringArray(R.array.sliderPosition_array);
        builder.setSingleChoiceItems(list, AppKnob.prefs.getInt("sliderPositionIndex", 2), new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppKnob.prefs.edit().putInt("sliderPositionIndex", which).commit();
                    }
                });

        builder.setPositiveButton(getString(R.string.txt_Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();


                // After dismissing, it sends an explicit broadcast to ServiceCallReceiver with
                // action "action_floating_panel", control id 0 and the preview-only flag set.
                // showTransparencyDialog sends the same broadcast after saving.
                Intent serviceIntent = new Intent(AppKnob.appContext, ServiceCallReceiver.class);
                serviceIntent.setAction("action_floating_panel");
                serviceIntent.putExtra("args_control_id", 0);
                serviceIntent.putExtra("action_preview_only", true);
                sendBroadcast(serviceIntent);
            }
        });

        builder.show();
    }

    /**
     * Lets the user choose which volume toggles are shown; the choice is
     * stored as a "~"-separated list.
     */
    private void showSelectedTogglesDialog() {
        // A new array sized to toggleNames is built on every open, so the states always start from
        // what is stored rather than from the last dialog.
        selectedToggleStates = new boolean[toggleNames.length];

        String storedToggles = AppKnob.prefs.getString("SelectedToggles", "ALL");

        // getString returns "ALL" only while "SelectedToggles" has never been written. After that,
        // an entry starts checked when the stored string contains its name.
        for (int i = 0; i < toggleNames.length; i++) {
            if (storedToggles == "ALL")
                selectedToggleStates[i] = true;
            else if (storedToggles.contains(toggleNames[i]))
                selectedToggleStates[i] = true;
            else
                selectedToggleStates[i] = false;
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select");
        builder.setMultiChoiceItems(toggleNames, selectedToggleStates,
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        selectedToggleStates[which] = isChecked;

                        // The whole list is rebuilt from every state on each tap, not patched.
                        // With toggleNames {A, B, C} and A and C checked, the loop yields "A~C~",
                        // and the trailing "~" is cut off to store "A~C". Unchecking all three
                        // stores an empty string.
                        String toggles = "";
                        for (int i = 0; i < toggleNames.length; i++) {
                            if (selectedToggleStates[i] == true)
                                toggles += toggleNames[i] + "~";
                        }
                        if (toggles.endsWith("~"))
                            toggles = toggles.substring(0, toggles.length() - 1);

                        // Committed on every tap, so the stored list already matches the
                        // checkboxes when OK is pressed or the dialog is dismissed.
                        AppKnob.prefs.edit().putString("SelectedToggles", toggles).commit();

                    }
                });
        builder.setPositiveButton(getString(R.string.txt_Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


                // OK only re-posts the notification through the shared helper so it picks up the
                // toggle list already saved by the tap listener.
                notificationHelper.showVolumeNotification(0, MainActivity.this);
            }
        });

        builder.show();

    }

    /**
     * called when user selects any color
     */
    @Override
    public void onColorSelected(int dialogId, int color) {

        // The ids match the pickers opened in onClick: 1001 back colour, 1002 icon colour, 1004
        // panel back colour and 1005 panel icon colour. Any other id changes nothing.
        switch (dialogId) {
            case 1001:
                AppKnob.prefs.edit().putInt("backColor", color).commit();

                AppUtils.setCircleColor(backColorPreview,
                        AppKnob.prefs.getInt("backColor", ContextCompat.getColor(this, R.color.colorWhite))
                );
                // Only the two non-panel colours re-post the notification. The panel colours
                // (1004, 1005) just update their preview circles.
                notificationHelper.showVolumeNotification(0, MainActivity.this);
                break;
            case 1002:
                AppKnob.prefs.edit().putInt("iconColor", color).commit();

                AppUtils.setCircleColor(iconColorPreview,
                        AppKnob.prefs.getInt("iconColor", ContextCompat.getColor(this, R.color.colorGrayLight))
                );
                notificationHelper.showVolumeNotification(0, MainActivity.this);
                break;
            case 1004:
                AppKnob.prefs.edit().putInt("backColorPanel", color).commit();
                AppUtils.setCircleColor(backColorPreviewPanel,
                        AppKnob.prefs.getInt("backColorPanel", ContextCompat.getColor(this, R.color.colorWhite))
                );
                break;
            case 1005:
                AppKnob.prefs.edit().putInt("iconColorPanel", color).commit();
                AppUtils.setCircleColor(iconColorPreviewPanel,
                        AppKnob.prefs.getInt("iconColorPanel", ContextCompat.getColor(this, R.color.colorGrayLight))
                );
                break;
        }

    }

    @Override
    public void onDialogDismissed(int dialogId) {

    }

    /**
     * Edits "PanelDurationSeconds" in a dialog that can only be closed by its OK or Cancel button.
     * On OK the value is clamped, saved and shown in panelDurationText.
     */
    public void showPanelDurationDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(getString(R.string.txt_AutoHidePanel));
        LayoutInflater inflater = LayoutInflater.from(this);

        View v = inflater.inflate(R.layout.input_layout, null, false);

        final EditText text = (EditText) v.findViewById(R.id.txtInput);

        // The field starts with the saved value, default 5, matching the label set in bindViews.
        text.setText("" + AppKnob.prefs.getInt("PanelDurationSeconds", 5));

        // While the field has focus, the dialog window asks for the soft keyboard to stay visible.
        text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    dialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        dialog.setView(v);

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.txt_Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Empty input is ignored and nothing is saved. Input longer than 6 characters is
                // stored as 1000 without being parsed, so Integer.valueOf only ever sees at most 6
                // characters. Anything below 1 becomes 1, so "0" stores 1, and anything above
                // 100000 is capped at 100000.
                if (text.getText().length() > 0) {

                    int seconds;
                    if (text.getText().length() > 6)
                        seconds = 1000;
                    else
                        seconds = Integer.valueOf(text.getText().toString());


                    if (seconds < 1)
                        seconds = 1;
                    if (seconds > 100000)
                        seconds = 100000;


                    AppKnob.prefs.edit().putInt("PanelDurationSeconds",
                            seconds).commit();

                    // Worked cases: "250000" has six characters, so it is parsed and then capped,
                    // storing and showing 100000. "-5" parses to -5 and is raised to 1. The label
                    // shows the stored number, not what was typed.
                    panelDurationText.setText(seconds + "");


                }
            }
        });

        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.txt_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Touches outside and the back key don't close it. Both buttons dismiss it after their
        // listener runs, including OK with an empty field, which saves nothing.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, so any returning result re-evaluates both permissions.
        // This covers the overlay settings screen started with code 1234 in onClick.
        super.onActivityResult(requestCode, resultCode, data);
        refreshOverlayState();
        updateDndState(false);
    }

    /**
     * Shows the DND card and unchecks its switch while notification-policy access is missing on
     * API 24+. When requestAccess is true, it also opens the matching system settings screen.
     * Otherwise it hides the card, checks the switch and sets dndGranted.
     */
    public void updateDndState(boolean requestAccess) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The && stops before isNotificationPolicyAccessGranted below API 24, so on those versions
        // the else branch treats access as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !notificationManager.isNotificationPolicyAccessGranted()) {
            dndPermissionCard.setVisibility(View.VISIBLE);
            dndSwitch.setChecked(false);
            // Settings is opened with startActivity rather than for a result, so the grant is
            // picked up by the updateDndState(false) call in onResume when the user comes back.
            if (requestAccess) {
                Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                startActivity(intent);
            }
        } else {
            dndPermissionCard.setVisibility(View.GONE);
            this.dndGranted = true;
            dndSwitch.setChecked(true);
        }

        // The heading is hidden only when both flags are true. Because each flag is set by its own
        // method, the result depends on which of the two ran most recently.
        if (dndGranted && overlayGranted) {
            permissionTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Each drawer item opens a screen or hands off to an AppUtils helper. Settings opens with the
     * animation1/animation2 transition, and the help item opens the same intro screen as the first
     * launch.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.nav_setting) {
            Intent intent = new Intent(this, SettingActivity.class);
            startActivity(intent, ActivityOptions.makeCustomAnimation(getApplicationContext(),
                    R.anim.animation1,
                    R.anim.animation2
            ).toBundle());
        } else if (id == R.id.nav_help) {
            Intent intent = new Intent(this, IntroActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_sendsuggestion) {
            AppUtils.sendFeedbackEmail(MainActivity.this);
        } else if (id == R.id.nav_rateus) {
            AppUtils.maybeShowRate(MainActivity.this);
        } else if (id == R.id.nav_share) {
            AppUtils.shareApp(MainActivity.this);
        } else if (id == R.id.nav_moreapps) {
            AppUtils.openDeveloperPage(MainActivity.this);
        } else if (id == R.id.nav_about) {
            AppUtils.showAbout(MainActivity.this);
        }

        // The drawer is closed for every item, known or not, and true marks the item as handled.
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and only leaves the screen when the drawer is already
        // shut. The toolbar home item reaches this same path.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {

        // Shared by the cases that save a single boolean. It stays null for every other branch and
        // is never used after the switch.
        SharedPreferences.Editor editor = null;


        // Each settings row and its switch both send clicks here. A row click flips its switch in
        // code, while a switch click has already been toggled by the widget, so those cases only
        // save the current state.
        switch (v.getId()) {
            case R.id.viewShare:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT,
                        getString(R.string.app_name));
                intent.putExtra(
                        Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id="
                                + AppKnob.appContext.getPackageName());

                startActivity(Intent
                        .createChooser(
                                intent,
                                getString(R.string.txt_Sharevia)));
                break;

            // Writes the default colour back into the preference and redraws the preview from the
            // stored value, so the preview matches what is saved. Then it re-posts the
            // notification.
            case R.id.imgResetIconColor:
                AppKnob.prefs.edit().putInt("iconColor",
                        ContextCompat.getColor(this, R.color.colorGrayLight)).commit();

                AppUtils.setCircleColor(iconColorPreview,
                        AppKnob.prefs.getInt("iconColor", ContextCompat.getColor(this, R.color.colorGrayLight))
                );
                notificationHelper.showVolumeNotification(0, MainActivity.this);
                break;
            // The panel reset variants only redraw their preview, like the panel cases in
            // onColorSelected, and leave the notification as it is.
            case R.id.imgResetIconColorPanel:
                AppKnob.prefs.edit().putInt("iconColorPanel",
                        ContextCompat.getColor(this, R.color.colorGrayLight)).commit();

                AppUtils.setCircleColor(iconColorPreviewPanel,
                        AppKnob.prefs.getInt("iconColorPanel", ContextCompat.getColor(this, R.color.colorGrayLight))
                );
                break;
            case R.id.imgResetBackColor:
                AppKnob.prefs.edit().putInt("backColor",
                        ContextCompat.getColor(this, R.color.colorWhite)).commit();

                AppUtils.setCircleColor(backColorPreview,
                        AppKnob.prefs.getInt("backColor", ContextCompat.getColor(this, R.color.colorWhite))
                );
                notificationHelper.showVolumeNotification(0, MainActivity.this);
                break;
            case R.id.imgResetBackColorPanel:
                AppKnob.prefs.edit().putInt("backColorPanel",
                        ContextCompat.getColor(this, R.color.colorWhite)).commit();
                AppUtils.setCircleColor(backColorPreviewPanel,
                        AppKnob.prefs.getInt("backColorPanel", ContextCompat.getColor(this, R.color.colorWhite))
                );
                break;
            case R.id.viewChooseSlider:
                showSliderDialog();
                break;
            case R.id.viewSelectedToggles:
                showSelectedTogglesDialog();
                break;
            case R.id.viewToggleColor:
                // Each picker gets the id that onColorSelected switches on, allows custom colours
                // and an alpha channel, and opens on the saved colour or its default.
                ColorPickerDialog.Builder builder = ColorPickerDialog.newBuilder();
                builder.setDialogId(1002);
                builder.setAllowCustom(true);
                builder.setShowAlphaSlider(true);
                builder.setColor(
                        AppKnob.prefs.getInt("iconColor", ContextCompat.getColor(this, R.color.colorGrayLight))
                );
                builder.show(this);
                break;
            case R.id.viewToggleColorPanel:
                ColorPickerDialog.Builder builder2 = ColorPickerDialog.newBuilder();
                builder2.setDialogId(1005);
                builder2.setAllowCustom(true);
                builder2.setShowAlphaSlider(true);
                builder2.setColor(
                        AppKnob.prefs.getInt("iconColorPanel", ContextCompat.getColor(this, R.color.colorGrayLight))
                );
                builder2.show(this);
                break;
            case R.id.viewBackColor:
                ColorPickerDialog.Builder builder3 = ColorPickerDialog.newBuilder();
                builder3.setDialogId(1001);
                builder3.setAllowCustom(true);
                builder3.setShowAlphaSlider(true);
                builder3.setColor(
                        AppKnob.prefs.getInt("backColor", ContextCompat.getColor(this, R.color.colorWhite))
                );
                builder3.show(this);
                break;
            case R.id.viewBackColorPanel:
                ColorPickerDialog.Builder builder4 = ColorPickerDialog.newBuilder();
                builder4.setDialogId(1004);
                builder4.setAllowCustom(true);
                builder4.setShowAlphaSlider(true);
                builder4.setColor(
                        AppKnob.prefs.getInt("backColorPanel", ContextCompat.getColor(this, R.color.colorWhite))
                );
                builder4.show(this);
                break;
            case R.id.viewPanelDuration:
                showPanelDurationDialog();
                break;
            // Tapping the row flips the switch before saving its new state, so one tap on either
            // the row or the switch changes the setting exactly once.
            case R.id.viewCloseOnTap:

                closeOnTapSwitch.setChecked(!closeOnTapSwitch.isChecked());

                editor = AppKnob.prefs.edit().putBoolean("isCloseOnTap",
                        closeOnTapSwitch.isChecked());
                editor.commit();
                break;
            // Here the switch itself was tapped and has already changed, so the value is read back
            // and saved without flipping it again.
            case R.id.switchCloseOnTap:
                editor = AppKnob.prefs.edit().putBoolean("isCloseOnTap",
                        closeOnTapSwitch.isChecked());
                editor.commit();
                break;
            case R.id.viewAnimation:

                animationSwitch.setChecked(!animationSwitch.isChecked());

                editor = AppKnob.prefs.edit().putBoolean("animateOnPanel",
                        animationSwitch.isChecked());
                editor.commit();
                break;
            case R.id.switchAnimation:
                editor = AppKnob.prefs.edit().putBoolean("animateOnPanel",
                        animationSwitch.isChecked());
                editor.commit();
                break;
            case R.id.viewSliderPosition:
                showSliderPositionDialog();
                break;
            case R.id.viewBottomGesture:
                startActivity(new Intent(MainActivity.this, GestureSettingActivity.class), ActivityOptions.makeCustomAnimation(getApplicationContext(),
                        R.anim.animation1,
                        R.anim.animation2
                ).toBundle());


                break;
            case R.id.viewTransparency:

                showTransparencyDialog();
                break;
            // The notification is posted or cancelled right away to match the new switch state.
            // Because the key was committed just above, the default passed to getBoolean has no
            // effect here.
            case R.id.viewNotification:

                notificationSwitch.setChecked(!notificationSwitch.isChecked());

                AppKnob.prefs.edit().putBoolean("isShowNotification",
                        notificationSwitch.isChecked()).commit();

                if (AppKnob.prefs.getBoolean("isShowNotification", false)) {
                    NotificationHelper notificationHelper = new NotificationHelper(AppKnob.appContext);
                    notificationHelper.showVolumeNotification(0, MainActivity.this);
                } else
                    NotificationHelper.cancelNotification(954);
                break;
            case R.id.viewHideStatusIcon:

                // Hiding the status bar icon is applied by re-posting the notification while
                // notifications are on. When they are off, id 954 is cancelled.
                hideStatusIconSwitch.setChecked(!hideStatusIconSwitch.isChecked());

                AppKnob.prefs.edit().putBoolean("hideNotStatusBarIcon",
                        hideStatusIconSwitch.isChecked()).commit();

                if (AppKnob.prefs.getBoolean("isShowNotification", true)) {
                    NotificationHelper notificationHelper = new NotificationHelper(AppKnob.appContext);
                    notificationHelper.showVolumeNotification(0, MainActivity.this);
                } else
                    NotificationHelper.cancelNotification(954);
                break;
            // Same as the row case above, except the switch has already toggled itself.
            case R.id.chkNotification:

                AppKnob.prefs.edit().putBoolean("isShowNotification",
                        notificationSwitch.isChecked()).commit();

                if (AppKnob.prefs.getBoolean("isShowNotification", false)) {
                    NotificationHelper notificationHelper = new NotificationHelper(AppKnob.appContext);
                    notificationHelper.showVolumeNotification(0, MainActivity.this);
                } else
                    NotificationHelper.cancelNotification(954);
                break;
            case R.id.chkHideStatusIcon:

                AppKnob.prefs.edit().putBoolean("hideNotStatusBarIcon",
                        hideStatusIconSwitch.isChecked()).commit();

                if (AppKnob.prefs.getBoolean("isShowNotification", true)) {
                    NotificationHelper notificationHelper = new NotificationHelper(AppKnob.appContext);
                    notificationHelper.showVolumeNotification(0, MainActivity.this);
                } else
                    NotificationHelper.cancelNotification(954);
                break;
            // => permissions
            case R.id.chkSystemOverlay:
            // The switch and the card both fall through to the overlay settings page for this
            // package. Below API 23 there is nothing to request, so the click does nothing.
            case R.id.viewOverlayPermission: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Intent intent2 = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                    // The result comes back through onActivityResult, which calls
                    // refreshOverlayState to hide the card or shake it again.
                    this.startActivityForResult(intent2, 1234);
                }
                break;
            }
            // Only a switch turned on asks for access. Turning it off does nothing here, and
            // updateDndState checks it again whenever access turns out to be granted.
            case R.id.chkDNDPermission:
                if (dndSwitch.isChecked()) {
                    updateDndState(true);
                }
                break;
            // The card flips the switch before the same check, so tapping the card when the switch
            // is off requests access.
            case R.id.viewDNDPermission: {
                dndSwitch.setChecked(!dndSwitch.isChecked());
                if (dndSwitch.isChecked()) {
                    updateDndState(true);
                }
                break;
            }
            // => footer
            case R.id.viewMoreApps: {
                AppUtils.openDeveloperPage(MainActivity.this);
                break;
            }
            case R.id.viewSuggestions: {
                AppUtils.sendFeedbackEmail(MainActivity.this);
                break;
            }
        }

    }

    /**
     * The order matters: the window and layout come first, then notificationHelper and bindViews,
     * then updateDndState, which needs the bound DND views and the overlayGranted value set by
     * bindViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // for status bar same color as toolbar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }

        setContentView(R.layout.activity_main);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        // Set after syncState so this icon, not the toggle's own, is the one shown on the toolbar.
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.ic_action_three_dots_menu));

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        AppKnob.currentActivity = this;


        // Must exist before bindViews and before any dialog or colour handler runs, since those
        // call showVolumeNotification on this field.
        notificationHelper = new NotificationHelper(MainActivity.this);

        bindViews();

        // Launched with the "action_set_notif_policy_permission" extra, the screen opens the DND
        // access settings at once if access is still missing.
        if (getIntent() != null && getIntent().getExtras() != null &&
                getIntent().getExtras().getBoolean("action_set_notif_policy_permission", false)) {
            updateDndState(true);
        }

        // Always runs, with or without the extra, so the card, switch and heading reflect the
        // current grant.
        updateDndState(false);

        // horizontal view pager
        final HorizontalInfiniteCycleViewPager viewPager = (HorizontalInfiniteCycleViewPager) findViewById(R.id.hicvp);
        ThemePagerAdapter adapter = new ThemePagerAdapter(this);
        viewPager.setAdapter(adapter);
        // Arrays.binarySearch expects ThemePagerAdapter.knobTypes to be sorted ascending. It turns
        // the saved knob type (default 1) into the pager position of that type.
        viewPager.setCurrentItem(Arrays.binarySearch(ThemePagerAdapter.knobTypes, AppKnob.prefs.getInt("knobTypeIndex", 1)));
        viewPager.setOnInfiniteCyclePageTransformListener(new PageTransformListener() {
            @Override
            public void onPreTransform(View page, float position) {

            }

            @Override
            public void onPostTransform(View page, float position) {
                // The apply button on the page shows as liked only when the page is centred and the
                // knob type of the pager's real item equals the saved "knobTypeIndex". This runs
                // after every transform.
                int currentPosition = viewPager.getRealItem();
                int knobTypeIndex = AppKnob.prefs.getInt("knobTypeIndex", 1);

                LikeButton likeButton = (LikeButton) page.findViewById(R.id.btnApply);
                likeButton.setLiked(ThemePagerAdapter.knobTypes[currentPosition] == knobTypeIndex && position == 0);

            }
        });

        AppUtils.promptRateAfterLaunches(MainActivity.this);


        // show intro activity on first launch
        if (!AppKnob.prefs.getBoolean("isHelpShown", false)) {
            // The flag is committed before the intro starts, so the intro opens automatically on
            // only one launch even if it is left early.
            AppKnob.prefs.edit().putBoolean("isHelpShown", true).commit();

            Intent intent = new Intent(this, IntroActivity.class);
            startActivity(intent);
        }


        // Called on every creation of this activity, with the application context.
        AlarmScheduler.scheduleJob(getApplicationContext());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Rate, suggestion and more-apps entries hand off to AppUtils and report the item as handled.
     * Anything unmatched goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {


            case R.id.menuItem_RateUs:
                AppUtils.showRateDialog(this);
                return true;
            case R.id.menuItem_Suggestion:
                AppUtils.sendFeedbackEmail(this);
                return true;
            case R.id.menuItem_moreapps:
                AppUtils.openDeveloperPage(this);
                return true;
            // The home item is routed to onBackPressed, so it closes an open drawer before leaving
            // the screen.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Re-checks both permissions each time the screen returns. This is how grants made in settings
     * screens opened with startActivity, such as DND access, reach the cards and flags.
     */
    @Override
    protected void onResume() {
        super.onResume();

        updateDndState(false);
        refreshOverlayState();

    }

    /**
     * Edits "transparency" with a 0–100 SeekBar that starts at the saved value, default 100. The
     * value is stored only when OK is pressed.
     */
    public void showTransparencyDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();

        dialog.setTitle(this.getString(R.string.txt_Transparency));


        LayoutInflater inflater = LayoutInflater.from(this);

        View v = inflater.inflate(R.layout.transparency_layout, null, false);


        final SeekBar seekBar = (SeekBar) v.findViewById(R.id.seekbarTransparency);
        seekBar.setMax(100);
        seekBar.setProgress(AppKnob.prefs.getInt("transparency", 100));

        dialog.setView(v);

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.txt_Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The progress is saved first, and then the preview broadcast is sent to
                // ServiceCallReceiver, in the same form showSliderPositionDialog uses.
                AppKnob.prefs.edit().putInt("transparency", seekBar.getProgress()).commit();

                Intent serviceIntent = new Intent(AppKnob.appContext, ServiceCallReceiver.class);
                serviceIntent.setAction("action_floating_panel");
                serviceIntent.putExtra("args_control_id", 0);
                serviceIntent.putExtra("action_preview_only", true);
                sendBroadcast(serviceIntent);
            }
        });

        // Cancel has an empty listener: the dialog still dismisses itself, and the SeekBar
        // position is discarded without being saved.
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.txt_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


            }
        });

        dialog.setCancelable(false);
        dialog.show();
    }


}
