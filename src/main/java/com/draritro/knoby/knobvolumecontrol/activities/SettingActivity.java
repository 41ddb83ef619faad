/*
 * Builds the settings screen from setting_layout and sends every row and switch to one onClick,
 * which writes the matching key in AppKnob.prefs with commit. Some keys also update other views or
 * open dialogs and system screens. A row with a switch flips that switch and then falls through to
 * the switch's own case, so tapping either one stores the same value. The volume-key switch
 * follows the accessibility service: onResume resets it to the service's real state, and its
 * dialog leads to the system accessibility settings. The remaining rows open store pages, sharing,
 * feedback, licenses and another activity through AppUtils and intents.
 */
package com.draritro.knoby.knobvolumecontrol.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.draritro.knoby.knobvolumecontrol.AppKnob;
import com.draritro.knoby.knobvolumecontrol.AppUtils;
import com.draritro.knoby.knobvolumecontrol.R;
import com.draritro.knoby.knobvolumecontrol.RockerService;

/**
 * Settings screen. Each row and its switch share this click handler, and every setting is written
 * straight to AppKnob.prefs.
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener
{

	/**
	 * These view references are filled in by initViews, so they stay null until onCreate has set
	 * the content view.
	 */
	private LinearLayout licenseView;
	private SwitchCompat playSoundSwitch, disableOnLongPressSwitch;
	private LinearLayout sizeView, shareView, rateView, moreAppsView, suggestionsView;
    private RelativeLayout adView, disableOnLongPressView,playSoundView, screenshotTimeoutView;
	private LinearLayout secondAdView;

	private RelativeLayout overrideVolumeKeysView;
	private SwitchCompat overrideVolumeKeysSwitch;
	private TextView screenshotTimeoutText;


	/**
	 * Sets the switch from whether the accessibility service is actually enabled, not from the
	 * stored isOverrideVolumeKeys value. The two can differ after the user changes the service in
	 * system settings.
	 */
	private void syncOverrideSwitch() {
		overrideVolumeKeysSwitch.setChecked(AppUtils.isAccessibilityEnabled(getApplicationContext()));
	}

	/**
	 * Must run after setContentView, because every findViewById here looks in setting_layout. Each
	 * lookup also registers this activity as the view's click listener.
	 */
	private void initViews()
	{
	    overrideVolumeKeysView = (RelativeLayout) findViewById(R.id.viewOverrideVolumeKeys);
	    overrideVolumeKeysView.setOnClickListener(this);

		overrideVolumeKeysSwitch = (SwitchCompat) findViewById(R.id.chkOverrideVolumeKeys);
		overrideVolumeKeysSwitch.setOnClickListener(this);
		// This stored value shows only briefly: onResume runs after onCreate, and
		// syncOverrideSwitch replaces it with the service's real state.
		overrideVolumeKeysSwitch.setChecked(AppKnob.prefs.getBoolean("isOverrideVolumeKeys", false));

		licenseView = (LinearLayout) findViewById(R.id.viewLicense);
		licenseView.setOnClickListener(this);
		
		adView = (RelativeLayout) findViewById(R.id.viewAd);
		adView.setOnClickListener(this);
		
		sizeView = (LinearLayout) findViewById(R.id.viewSize);
		sizeView.setOnClickListener(this);
		
		disableOnLongPressView = (RelativeLayout) findViewById(R.id.viewIsDisableOnLongPress);
		disableOnLongPressView.setOnClickListener(this);
		
		disableOnLongPressSwitch = (SwitchCompat) findViewById(R.id.chkIsDisableOnLongPress);
		disableOnLongPressSwitch.setOnClickListener(this);
		disableOnLongPressSwitch.setChecked(AppKnob.prefs.getBoolean("isLongClickEnable", true));

        screenshotTimeoutView = (RelativeLayout) findViewById(R.id.viewDurationForScreenshotTimeout);
        screenshotTimeoutView.setOnClickListener(this);
        screenshotTimeoutText = (TextView) findViewById(R.id.txtDurationForScreenshotTimeout);
        // Stored in milliseconds, shown in seconds
        screenshotTimeoutText.setText(" "+(AppKnob.prefs.getInt("milisForScreenshot", 20000)/1000));
        // The timeout row is visible only while long-press is enabled, and onClick applies the
        // same rule whenever that switch changes.
        if(disableOnLongPressSwitch.isChecked()){
            screenshotTimeoutView.setVisibility(View.VISIBLE);
        }
        else{
            screenshotTimeoutView.setVisibility(View.GONE);
        }
		secondAdView = (LinearLayout) findViewById(R.id.viewAd1);
		secondAdView.setOnClickListener(this);
		
		
		playSoundView = (RelativeLayout) findViewById(R.id.viewPlaySound);
		playSoundView.setOnClickListener(this);
		
		playSoundSwitch = (SwitchCompat) findViewById(R.id.chkPlaySound);
		playSoundSwitch.setOnClickListener(this);
		playSoundSwitch.setChecked(AppKnob.prefs.getBoolean("isPlaySound", true));
		
		
		
		
		moreAppsView = (LinearLayout) findViewById(R.id.viewMoreApps);
		moreAppsView.setOnClickListener(this);

		rateView = (LinearLayout) findViewById(R.id.viewRate);
		rateView.setOnClickListener(this);

		shareView = (LinearLayout) findViewById(R.id.viewShare);
		shareView.setOnClickListener(this);

		suggestionsView = (LinearLayout) findViewById(R.id.viewSuggestions);
		suggestionsView.setOnClickListener(this);
		
		TextView text = (TextView) findViewById(R.id.txtVersion);
		try {
			// Flag 0 requests only basic package data. versionName is added after the localized
			// prefix, and if the package is not found the label ends in "?".
			PackageInfo info = getApplicationContext().getPackageManager().getPackageInfo(
					getApplicationContext().getPackageName(), 0);
			text.setText(getString(R.string.txt_Version) + info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			text.setText(getString(R.string.txt_Version)+"?");
		}
	}

	/**
	 * Used by both branches of the volume-key case. The message is picked from the switch state at
	 * show time: after checking it is the service description, after unchecking it is the disable
	 * message.
	 */
	private void showAccessibilityDialog() {
		//Show message
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.txt_replacevolumekeys));
		builder.setMessage(overrideVolumeKeysSwitch.isChecked()? R.string.accessibility_service_description : R.string.accessibility_service_disable_message);

		builder.setIcon(R.mipmap.ic_launcher);
		builder.setPositiveButton(getString(R.string.txt_Ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);

				// OK opens the system accessibility settings with request code 1006. When the user
				// comes back, onResume resyncs the switch.
				startActivityForResult(intent, 1006);
			}
		});

		builder.setNegativeButton(getString(R.string.txt_Cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel puts the switch back to the service's real state, so checking it without
				// enabling the service does not stay shown. The stored preference keeps the value
				// onClick already wrote.
				syncOverrideSwitch();
			}
		});
		builder.show();
	}

	/**
	 * Asks for the screenshot timeout in seconds and stores it in milliseconds. Empty input and
	 * input longer than 6 digits are ignored.
	 */
	private void showScreenshotTimeoutDialog() {
		View v = LayoutInflater.from(this).inflate(R.layout.input_layout, null, false);
		final EditText text = (EditText) v.findViewById(R.id.txtInput);
		text.setText("" + AppKnob.prefs.getInt("milisForScreenshot", 20000) / 1000);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.lbl_screenshot_timeout));
		builder.setView(v);
		builder.setPositiveButton(getString(R.string.txt_Ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Example: entering 45 stores 45000 and sets the label to " 45". The 6-digit limit
				// caps input at 999999, and 999999000 ms still fits in an int.
				if (text.getText().length() > 0 && text.getText().length() <= 6) {
					int seconds = Integer.valueOf(text.getText().toString());
					AppKnob.prefs.edit().putInt("milisForScreenshot", seconds * 1000).commit();
					screenshotTimeoutText.setText(" " + seconds);
				}
			}
		});
		builder.setNegativeButton(getString(R.string.txt_Cancel), null);
		builder.show();
	}

	@Override
	public void onBackPressed(){
		super.onBackPressed();

		// Called after super.onBackPressed, so the slide animation is used for the finishing
		// activity's exit.
		overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		    // Row clicks toggle the switch, then fall through to save it
		    case R.id.viewOverrideVolumeKeys:      
                overrideVolumeKeysSwitch.setChecked(!overrideVolumeKeysSwitch.isChecked());
		    case R.id.chkOverrideVolumeKeys:
				// The preference is committed before the service check, so it keeps the switch
				// choice even if the user then cancels the dialog.
				AppKnob.prefs.edit().putBoolean("isOverrideVolumeKeys", overrideVolumeKeysSwitch.isChecked())
						.commit();
				if (overrideVolumeKeysSwitch.isChecked()) {
					// Checking the switch opens the dialog only when the service is off; if the
					// service is already on, nothing more happens.
					if (!AppUtils.isAccessibilityEnabled(getApplicationContext())) {
						showAccessibilityDialog();
					}
				} else {
					// Unchecking on API 24 (N) or later starts RockerService directly. On older
					// versions the dialog opens instead, and it shows the disable message because
					// isChecked is now false.
					if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
						Intent restartIntent = new Intent(getApplicationContext(), RockerService.class);
						startService(restartIntent);
					} else {
						showAccessibilityDialog();
					}

				}
                break;
		    
			case R.id.viewAd:
				AppUtils.openMarket("com.light.paidappssales", this);
				break;
			case R.id.viewAd1:
				startActivity(new Intent(this, BubbleAdActivity.class));
				break;
	        case R.id.viewIsDisableOnLongPress:
	            disableOnLongPressSwitch.setChecked(!disableOnLongPressSwitch.isChecked());
	            
	        case R.id.chkIsDisableOnLongPress:
	            // Writes isLongClickEnable, then shows or hides the timeout row with the same rule
	            // initViews applies at startup.
	            AppKnob.prefs.edit().putBoolean("isLongClickEnable", disableOnLongPressSwitch.isChecked()).commit();
	            
                if(disableOnLongPressSwitch.isChecked()){
                    screenshotTimeoutView.setVisibility(View.VISIBLE);
                }
                else{
                    screenshotTimeoutView.setVisibility(View.GONE);
                }
	            break;

	        case R.id.viewDurationForScreenshotTimeout:
	            showScreenshotTimeoutDialog();
	            break;
	            
	        case R.id.viewPlaySound:	            
                playSoundSwitch.setChecked(!playSoundSwitch.isChecked());
            case R.id.chkPlaySound:
                
                // Reached from either the row or the switch; in both cases the switch has its new
                // state by now.
                AppKnob.prefs.edit().putBoolean("isPlaySound", playSoundSwitch.isChecked()).commit();
                
                break;
	    
			case R.id.viewRate:
				AppUtils.maybeShowRate(this);
				// isRateclicked is set on every tap, whatever maybeShowRate does.
				AppKnob.prefs.edit().putBoolean("isRateclicked", true).commit();
				break;
			
			case R.id.viewShare:
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
				// The store link is built from the running package name, so it matches the
				// installed package.
				shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + AppKnob.appContext.getPackageName());
				startActivity(Intent.createChooser(shareIntent, getString(R.string.txt_Sharevia)));
				break;
				
			case R.id.viewSuggestions:
				AppUtils.sendFeedbackEmail(this);
				break;
			

			case R.id.viewLicense:
                AppUtils.showLicenses(this);
				break;
			
			case R.id.viewMoreApps:
                AppUtils.openDeveloperPage(this);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Coloring the status and navigation bars needs API 21. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
		// must be set for these colors to be drawn.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			int color = getResources().getColor(R.color.colorPrimaryDark);
			Window window = this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(color);
			window.setNavigationBarColor(color);
		}
		setContentView(R.layout.setting_layout);
		
		
		
		// The up arrow is handled in onOptionsItemSelected, which sends it through onBackPressed
		// so it gets the same slide animation.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		setTitle(R.string.txt_settings);
		
		// Runs last so that every view lookup finds the layout set above.
		initViews();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){

		switch (item.getItemId()){
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, including from accessibility settings, so the
		// switch shows the service's current state.
		syncOverrideSwitch();
	}
}
