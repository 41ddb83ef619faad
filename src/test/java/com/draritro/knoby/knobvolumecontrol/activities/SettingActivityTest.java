/*
 * Robolectric tests that drive SettingActivity by clicking its rows and switches, then check the
 * saved preferences, the dialogs shown and the intents started. setUp prepares the app through
 * TestSupport and builds a fresh, resumed activity for every test. The click helper both clicks a
 * view and pops the next activity intent Robolectric recorded, so each call consumes at most one
 * intent and later reads see only what came after it. Where a dialog button is pressed,
 * TestSupport.idle(0) runs before the started intent is read, and chooser intents are unwrapped by
 * inner before their content is checked.
 */
package com.draritro.knoby.knobvolumecontrol.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draritro.knoby.knobvolumecontrol.AppKnob;
import com.draritro.knoby.knobvolumecontrol.R;
import com.draritro.knoby.knobvolumecontrol.RockerService;
import com.draritro.knoby.knobvolumecontrol.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private SettingActivity a;

    @Before
    public void setUp() throws Exception {
        TestSupport.app(true, true);
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its views are attached and their click listeners are in place before any test clicks
        // them.
        a = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private Intent click(int id) {
        // performClick runs the view's listener at once, so whatever the click starts is already
        // recorded when the next line reads it.
        a.findViewById(id).performClick();
        // Returns and removes the oldest unread started intent, or null when nothing was started,
        // so callers that dereference the result fail if the click started no activity.
        return shadowOf(a).getNextStartedActivity();
    }

    private static Intent inner(Intent chooser) {
        // Share and suggestion rows are expected to wrap their intent in a chooser; the wrapped
        // one sits under EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    // Override volume keys -> accessibility dialog / RockerService
    @Test
    public void overrideVolumeKeys() {
        // Clicking the row rather than its checkbox turns the option on and shows a dialog whose
        // message is the accessibility service description.
        click(R.id.viewOverrideVolumeKeys);
        assertTrue(AppKnob.prefs.getBoolean("isOverrideVolumeKeys", false));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.accessibility_service_description), shadowOf(d).getMessage().toString());
        // The positive button is expected to send the user to the system accessibility settings.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(0);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        // Clicking the checkbox itself turns the option back off, and that path must start
        // RockerService; the start is read from the application's shadow.
        click(R.id.chkOverrideVolumeKeys);
        assertFalse(AppKnob.prefs.getBoolean("isOverrideVolumeKeys", true));
        assertEquals(RockerService.class.getName(), shadowOf(a.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    // Long-press switch shows/hides the screenshot-time row, whose dialog sets it; play sound saved
    @Test
    public void switches() {
        View row = a.findViewById(R.id.viewDurationForScreenshotTimeout);
        // The row starts visible, which means long press is on in the state setUp leaves.
        assertEquals(View.VISIBLE, row.getVisibility());
        // The checkbox and its surrounding row toggle the same preference, and the row's
        // visibility follows it: off hides the row with GONE, on shows it again.
        click(R.id.chkIsDisableOnLongPress);
        assertEquals(View.GONE, row.getVisibility());
        assertFalse(AppKnob.prefs.getBoolean("isLongClickEnable", true));
        click(R.id.viewIsDisableOnLongPress);
        assertEquals(View.VISIBLE, row.getVisibility());
        assertTrue(AppKnob.prefs.getBoolean("isLongClickEnable", false));
        click(R.id.viewPlaySound);
        // Play sound starts on, since one click of its row stores false.
        assertFalse(AppKnob.prefs.getBoolean("isPlaySound", true));
        click(R.id.viewDurationForScreenshotTimeout);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) d.findViewById(R.id.txtInput)).setText("30");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(0);
        assertEquals(30000, AppKnob.prefs.getInt("milisForScreenshot", 20000));
        // The label shows the seconds, not the milliseconds, with a leading space.
        assertEquals(" 30", ((TextView) a.findViewById(R.id.txtDurationForScreenshotTimeout)).getText().toString());
    }

    // Rate, share, suggestions, more apps, store ad, version text
    @Test
    public void rows() {
        // The rate row both opens RateDialogActivity and records that it was clicked.
        assertEquals(RateDialogActivity.class.getName(), click(R.id.viewRate).getComponent().getClassName());
        assertTrue(AppKnob.prefs.getBoolean("isRateclicked", false));
        Intent share = inner(click(R.id.viewShare));
        assertEquals("text/plain", share.getType());
        // The shared text must end with "id=" followed by this app's own package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + a.getPackageName()));
        Intent mail = inner(click(R.id.viewSuggestions));
        assertEquals("message/rfc822", mail.getType());
        // The suggestion mail is addressed to exactly one recipient.
        assertEquals(1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
        assertTrue(click(R.id.viewMoreApps).getDataString().startsWith("https://play.google.com/store/apps/developer?id="));
        // The store ad row opens a market link for a fixed other package, not for this app.
        assertEquals("market://details?id=com.light.paidappssales", click(R.id.viewAd).getDataString());
        assertEquals("Version 1.0", ((TextView) a.findViewById(R.id.txtVersion)).getText().toString());
    }

    // Licences dialog lists the seven libraries with their licence
    @Test
    public void licences() {
        click(R.id.viewLicense);
        // The licence dialog is taken as the latest Dialog of any kind, and its text is found
        // inside AppCompat's custom-view panel.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ViewGroup custom = d.findViewById(androidx.appcompat.R.id.custom);
        // The panel's first child is a ViewGroup whose first child holds the whole notice text.
        String text = ((TextView) ((ViewGroup) custom.getChildAt(0)).getChildAt(0)).getText().toString();
        // Blocks are split on blank lines: one header block and then one block per library, hence
        // 8 blocks for the seven names.
        String[] blocks = text.trim().split("\n\n");
        String[] names = {"Android Support Libraries", "SmartRateUsDialog-Android", "jaredrummler-ColorPicker",
                "jd-alexander-LikeButton", "Material Design Icon", "Licenser", "Swisyn/Android-Onboarder"};
        assertEquals("Notices for files:", blocks[0]);
        assertEquals(8, blocks.length);
        for (int i = 0; i < 7; i++) {
            // Each library block is three lines: name, an https link, then the licence.
            String[] l = blocks[i + 1].split("\n");
            assertEquals(names[i], l[0]);
            assertTrue(l[1].startsWith("https://"));
            // The first five libraries expect Apache 2.0 and the last two MIT; for example i = 5,
            // "Licenser", expects "MIT License".
            assertEquals(i < 5 ? "Apache License 2.0" : "MIT License", l[2]);
        }
    }

    // The viewAd1 row opens BubbleAdActivity; one app shown, icon/download open its store page, close finishes
    @Test
    public void bubblePromo() {
        // Each row holds package, title and subtitle of an app the bubble page may promote; the
        // icons below follow the same order.
        String[][] ads = {{"com.light.bubblee", "Bubbles Charging Animations", "Try free app for cool charging animations"},
                {"com.draritro.shotonlogofree", "ShotOn Watermark on Photos", "Add ShotOn watermark to camera photos."},
                {"com.light.paidappssales", "Paid Apps Free", "Get daily updates for free app sales and offers."}};
        int[] icons = {R.drawable.bubble_icon, R.drawable.logo_big, R.drawable.appsales_icon};
        Intent in = click(R.id.viewAd1);
        assertEquals(BubbleAdActivity.class.getName(), in.getComponent().getClassName());
        // The click only records the intent, so the test builds BubbleAdActivity from that intent
        // itself.
        BubbleAdActivity b = Robolectric.buildActivity(BubbleAdActivity.class, in).setup().get();
        String title = ((TextView) b.findViewById(R.id.txtAdTitle)).getText().toString();
        // Which app is shown is not fixed, so its index is found by title; a title matching none
        // runs past the array and fails with ArrayIndexOutOfBoundsException.
        int i = 0;
        while (!ads[i][1].equals(title)) i++;
        assertEquals(ads[i][2], ((TextView) b.findViewById(R.id.txtAdSubTitle)).getText().toString());
        ImageView icon = b.findViewById(R.id.imgAppIconAd);
        // getCreatedFromResId confirms the icon drawable was loaded from the resource of the
        // matched app.
        assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The icon and the download button must both open the same market page; each pass pops one
        // intent.
        for (int id : new int[]{R.id.imgAppIconAd, R.id.imgDownloadNowAd}) {
            b.findViewById(id).performClick();
            assertEquals("market://details?id=" + ads[i][0], shadowOf(b).getNextStartedActivity().getDataString());
        }
        b.findViewById(R.id.txtClose).performClick();
        assertTrue(b.isFinishing());
    }
}
