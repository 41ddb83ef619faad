/*
 * Settings screen for a bottom gesture overlay that BottomGestureService runs. It loads the color,
 * width, thickness, transparency, alignment and two switches from AppKnob.prefs, writes each
 * change back with commit(), and then calls startService, or stopService when the gesture is
 * turned off. Seek bars only update fields while they are dragged, and each value is saved once
 * when the drag ends. On Android M and later, turning the gesture on goes through an
 * overlay-permission check that can send the user to system settings; the switch is re-synced in
 * onActivityResult.
 */
package com.draritro.knoby.knobvolumecontrol.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.draritro.knoby.knobvolumecontrol.AppKnob;
import com.draritro.knoby.knobvolumecontrol.AppUtils;
import com.draritro.knoby.knobvolumecontrol.Intervals;
import com.draritro.knoby.knobvolumecontrol.R;
import com.draritro.knoby.knobvolumecontrol.services.BottomGestureService;
import com.jrummyapps.android.colorpicker.ColorPickerDialog;
import com.jrummyapps.android.colorpicker.ColorPickerDialogListener;

public class GestureSettingActivity extends AppCompatActivity implements View.OnClickListener, ColorPickerDialogListener, SeekBar.OnSeekBarChangeListener {

    private RelativeLayout colorLayout, enableGestureLayout, hideStatusBarLayout;
    private LinearLayout alignmentLayout;
    private ImageView colorImage;
    private SwitchCompat gestureSwitch, hideStatusBarSwitch;
    private SeekBar sizeSeekBar, transparencySeekBar, thicknessSeekBar;
    /**
     * These fields carry the live seek bar values from onProgressChanged to onStopTrackingTouch.
     * initViews replaces the initial values with stored or default ones before any listener is
     * attached.
     */
    private int screenWidth, gestureWidth = 300, gestureHeight = 20, gestureTransparency = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Coloring the status and navigation bars needs API 21. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        // must be set, or setStatusBarColor has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int color = getResources().getColor(R.color.colorPrimaryDark);
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
            window.setNavigationBarColor(color);
        }
        setContentView(R.layout.gesture_setting_layout);
        // The up arrow is routed through onOptionsItemSelected to onBackPressed, so it plays the
        // same slide-out animation as the back key.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Gesture setting");
        initViews();
    }

    private void initViews() {
        colorLayout = findViewById(R.id.viewColor);
        colorLayout.setOnClickListener(this);
        colorImage = findViewById(R.id.imgColor);
        // The preview circle shows the stored gesture color, or colorAccent if no color has been
        // saved yet.
        AppUtils.setCircleColor(colorImage, AppKnob.prefs.getInt("GColor", ContextCompat.getColor(GestureSettingActivity.this, R.color.colorAccent)));

        // Size defaults come from the Intervals constants; transparency uses BottomGestureService's
        // 100. These keys must match the ones written in onStopTrackingTouch.
        gestureWidth = AppKnob.prefs.getInt("Gwidth", Intervals.defaultGestureWidth);//gesture width
        gestureHeight = AppKnob.prefs.getInt("Gheight", Intervals.defaultGestureHeight);//gesture thickness
        gestureTransparency = AppKnob.prefs.getInt("Gtransparency", 100);//gesture transparency

        // The width bar's maximum is the display width in pixels. On a 1080-pixel-wide display,
        // for example, the width can be picked from 0 to 1080.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;

        sizeSeekBar = findViewById(R.id.seekBarSize);
        // setMax must come before setProgress, because ProgressBar clamps progress to its current
        // maximum. That maximum starts at 100, so setting a width of 300 first would store 100 on
        // the bar.
        sizeSeekBar.setMax(screenWidth);
        sizeSeekBar.setProgress(gestureWidth);
        // Listeners are attached after setProgress, so these initial values do not fire
        // onProgressChanged.
        sizeSeekBar.setOnSeekBarChangeListener(GestureSettingActivity.this);
        transparencySeekBar = findViewById(R.id.seekBarTransparency);
        transparencySeekBar.setMax(100);
        transparencySeekBar.setProgress(gestureTransparency);
        transparencySeekBar.setOnSeekBarChangeListener(GestureSettingActivity.this);
        thicknessSeekBar = findViewById(R.id.seekBarThickness);
        // Thickness runs from 0 to 150, and transparency from 0 to 100, which matches its default
        // of 100.
        thicknessSeekBar.setMax(150);
        thicknessSeekBar.setProgress(gestureHeight);
        thicknessSeekBar.setOnSeekBarChangeListener(GestureSettingActivity.this);
        enableGestureLayout = findViewById(R.id.viewEnableGesture);
        enableGestureLayout.setOnClickListener(this);
        hideStatusBarLayout = findViewById(R.id.viewHideStatusBarIcon);
        hideStatusBarLayout.setOnClickListener(this);
        hideStatusBarSwitch = findViewById(R.id.chkHideStatusBarIcon);
        hideStatusBarSwitch.setOnClickListener(this);
        hideStatusBarSwitch.setChecked(AppKnob.prefs.getBoolean("hideStatusBarIcon", false));
        alignmentLayout = findViewById(R.id.viewAlignment);
        alignmentLayout.setOnClickListener(this);
        gestureSwitch = findViewById(R.id.chkEnableGesture);
        gestureSwitch.setOnClickListener(this);
        // The enabled flag defaults to true when nothing has been saved. Below, the switch is
        // forced off when overlay permission is missing, but the stored value is left unchanged.
        gestureSwitch.setChecked(AppKnob.prefs.getBoolean("bottomgesture", true));

        // Settings.canDrawOverlays exists only from API 23. Before that, overlay permission is
        // granted at install, so the check is skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;

        if (!Settings.canDrawOverlays(GestureSettingActivity.this))
            gestureSwitch.setChecked(false);
    }

    private void showAlignmentDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(GestureSettingActivity.this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(getString(R.string.txt_selectPosition));
        // The initial selection is the saved index, or Intervals.defaultGestureAlignment if none is
        // saved.
        builder.setSingleChoiceItems(getApplicationContext().getResources().getStringArray(R.array.array_gesture_position), AppKnob.prefs.getInt("Galignement", Intervals.defaultGestureAlignment), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppKnob.prefs.edit().putInt("Galignement", which).commit();
            }
        });

        builder.setPositiveButton(getString(R.string.txt_Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent myIntent = new Intent(GestureSettingActivity.this,
                        BottomGestureService.class);
                startService(myIntent);
            }
        });
        builder.show();
    }

    @Override
    public void onDialogDismissed(int dialogId) {
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        AppKnob.prefs.edit().putInt("GColor", color).commit();
        AppUtils.setCircleColor(colorImage, AppKnob.prefs.getInt("GColor", ContextCompat.getColor(GestureSettingActivity.this, R.color.colorPrimaryDark)));
        startService(new Intent(GestureSettingActivity.this, BottomGestureService.class));
    }

    /**
     * This runs only after "bottomgesture" has been saved as true. On M or later without
     * permission, it unchecks the switch and asks the user; otherwise the switch mirrors the
     * stored flag. show() does not block, so the startService at the end runs before the user
     * answers either button.
     */
    public void requestOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(GestureSettingActivity.this)) {
            gestureSwitch.setChecked(false);
            AlertDialog.Builder dialog = new AlertDialog.Builder(GestureSettingActivity.this);
            dialog.setTitle(getString(R.string.app_name));
            dialog.setMessage("App need overlay permission to show floating volume control. please allow ?");
            dialog.setIcon(R.mipmap.ic_launcher);
            dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getPackageName()));
                        // Opens the system overlay settings for this package. Request code 1234
                        // leads back to onActivityResult.
                        startActivityForResult(intent, 1234);
                    }
                }
            });

            dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Cancel only unchecks the switch; "bottomgesture" stays true in prefs.
                    gestureSwitch.setChecked(false);
                }
            });
            dialog.show();
        } else {
            gestureSwitch.setChecked(AppKnob.prefs.getBoolean("bottomgesture", false));
        }
        startService(new Intent(GestureSettingActivity.this, BottomGestureService.class));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(GestureSettingActivity.this)) {
                gestureSwitch.setChecked(AppKnob.prefs.getBoolean("bottomgesture", false));
            } else {
                gestureSwitch.setChecked(false);
            }
        }
        startService(new Intent(GestureSettingActivity.this, BottomGestureService.class));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This follows super.onBackPressed(), which finishes the activity, so the slide animation
        // applies to that exit.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.seekBarSize:
                gestureWidth = progress;
                break;
            case R.id.seekBarTransparency:
                gestureTransparency = progress;
                break;
            case R.id.seekBarThickness:
                gestureHeight = progress;
                break;
            default:
                break;
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Intent intent;
        switch (seekBar.getId()) {
            case R.id.seekBarSize:
                AppKnob.prefs.edit().putInt("Gwidth", gestureWidth).commit();
                intent = new Intent(GestureSettingActivity.this, BottomGestureService.class);
                startService(intent);
                break;
            case R.id.seekBarTransparency:
                AppKnob.prefs.edit().putInt("Gtransparency", gestureTransparency).commit();
                intent = new Intent(GestureSettingActivity.this, BottomGestureService.class);
                startService(intent);
                break;
            case R.id.seekBarThickness:
                AppKnob.prefs.edit().putInt("Gheight", gestureHeight).commit();
                intent = new Intent(GestureSettingActivity.this, BottomGestureService.class);
                startService(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // One intent is built for all branches and is used either to stop the service or to
        // restart it.
        intent = new Intent(GestureSettingActivity.this, BottomGestureService.class);
        switch (v.getId()) {
            case R.id.viewEnableGesture:
                // A tap on the row does not reach the switch, so the switch is flipped here. In
                // the chkEnableGesture case the switch's own tap has already flipped it, so its
                // state is only read. The status bar row and its switch follow the same pattern.
                gestureSwitch.setChecked(!gestureSwitch.isChecked());
                // The flag is saved before requestOverlayPermission runs, because its branch for
                // when no permission is needed reads the flag back from prefs.
                AppKnob.prefs.edit().putBoolean("bottomgesture", gestureSwitch.isChecked()).commit();
                if (gestureSwitch.isChecked())
                    requestOverlayPermission();
                else
                    stopService(intent);
                break;
            case R.id.chkEnableGesture:
                AppKnob.prefs.edit().putBoolean("bottomgesture", gestureSwitch.isChecked()).commit();
                if (gestureSwitch.isChecked())
                    requestOverlayPermission();
                else
                    stopService(intent);
                break;
            case R.id.viewHideStatusBarIcon:
                hideStatusBarSwitch.setChecked(!hideStatusBarSwitch.isChecked());
                AppKnob.prefs.edit().putBoolean("hideStatusBarIcon", hideStatusBarSwitch.isChecked()).commit();
                startService(intent);
                break;
            case R.id.chkHideStatusBarIcon:
                AppKnob.prefs.edit().putBoolean("hideStatusBarIcon", hideStatusBarSwitch.isChecked()).commit();
                startService(intent);
                break;
            case R.id.viewColor:
                ColorPickerDialog.Builder builder = ColorPickerDialog.newBuilder();
                // The id 1001 comes back as dialogId in onColorSelected and onDialogDismissed;
                // both ignore it.
                builder.setDialogId(1001);
                builder.setAllowCustom(true);
                builder.setShowAlphaSlider(true);
                builder.setColor(AppKnob.prefs.getInt("GColor", ContextCompat.getColor(GestureSettingActivity.this, R.color.colorAccent)));
                builder.show(GestureSettingActivity.this);
                break;

            case R.id.viewAlignment:
                showAlignmentDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
