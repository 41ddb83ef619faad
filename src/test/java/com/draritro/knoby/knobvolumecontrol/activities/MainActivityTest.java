/*
 * Exercises MainActivity and the screens it opens, checking the shared preferences, posted
 * notification, scheduled job, started services and started activities after each simulated tap.
 * setUp gives each test a fresh application with both permissions granted. start() then skips the
 * intro and drains whatever the activity launched on its own, so each test sees only what its taps
 * cause. click and press idle the main looper after every tap, letting posted work and broadcasts
 * run before the assertions. Notification id 954 and colour dialog ids 1001 and 1005 are the ids
 * the assertions expect.
 */
package com.draritro.knoby.knobvolumecontrol.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.draritro.knoby.knobvolumecontrol.AppKnob;
import com.draritro.knoby.knobvolumecontrol.R;
import com.draritro.knoby.knobvolumecontrol.TestSupport;
import com.draritro.knoby.knobvolumecontrol.services.SchedulingService;
import com.draritro.knoby.knobvolumecontrol.services.floatingSliderService;
import com.draritro.knoby.knobvolumecontrol.themes.ThemePagerAdapter;
import com.draritro.knoby.knobvolumecontrol.themeviewpager.HorizontalInfiniteCycleViewPager;
import com.google.android.material.navigation.NavigationView;
import com.like.LikeButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.app(true, true);
    }

    /** Starts MainActivity past the first-run intro and drops what its start launched. */
    private MainActivity start() {
        // Without isHelpShown the first start launches IntroActivity, as
        // firstStartShowsIntroWhoseSkipAndFinishClose shows; commit() writes before the activity
        // reads it.
        AppKnob.prefs.edit().putBoolean("isHelpShown", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idles so work posted during start runs. The two loops below then discard every queued
        // activity and service start, so later getNext calls see only what the test triggers.
        TestSupport.idle(10);
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        while (shadowOf(app).getNextStartedService() != null) ;
        return activity;
    }

    private static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        // The 10 ms of looper time lets work posted by the click run before the caller asserts.
        TestSupport.idle(10);
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        TestSupport.idle(10);
    }

    /** The app's own broadcast reached the receiver, which started a preview of the panel. */
    private void assertPanelPreviewed() {
        // Idles first so the broadcast's receiver runs; startedService skips any other queued
        // starts to find floatingSliderService's.
        TestSupport.idle(10);
        Intent panel = TestSupport.startedService(floatingSliderService.class);
        assertNotNull(panel);
        assertTrue(panel.getBooleanExtra("action_preview_only", false));
    }

    private static int visibility(Notification notification, int id) {
        // Inflates the notification's custom view afresh on each call, so the visibility read is
        // the one the posted RemoteViews produce.
        return TestSupport.contentView(notification).findViewById(id).getVisibility();
    }

    private static int circleColor(MainActivity activity, int id) {
        // The preview images hold ShapeDrawables, so the colour is read from their paint; any
        // other drawable type fails the cast.
        return ((ShapeDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getPaint().getColor();
    }

    // The start posts the styled notification and schedules the keep-alive job; the switch cancels it
    @Test
    public void startPostsVolumeNotificationAndRowSwitchesItOff() {
        // Stored before start, so the first posted notification must already carry the yellow
        // background.
        AppKnob.prefs.edit().putInt("backColor", Color.YELLOW).commit();
        MainActivity activity = start();

        Notification notification = TestSupport.notification(954);
        assertNotNull(notification);
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.icn_status_11, notification.getSmallIcon().getResId());
        View views = TestSupport.contentView(notification);
        assertEquals(Color.YELLOW, ((ColorDrawable) views.findViewById(R.id.viewMain).getBackground()).getColor());
        // All six stream buttons show by default, each with a drawable.
        for (int id : new int[]{R.id.imgRing, R.id.imgNotification, R.id.imgMedia, R.id.imgAlarm, R.id.imgSystem, R.id.imgInCallVoice}) {
            assertEquals(View.VISIBLE, views.findViewById(id).getVisibility());
            assertNotNull(((ImageView) views.findViewById(id)).getDrawable());
        }
        // The keep-alive job is looked up by id 1 and must target SchedulingService.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1);
        assertEquals(SchedulingService.class.getName(), job.getService().getClassName());

        // The row and its switch both flip isShowNotification: the row turns it off and cancels id
        // 954, and the switch turns it back on and re-posts.
        click(activity, R.id.viewNotification);
        assertFalse(AppKnob.prefs.getBoolean("isShowNotification", true));
        assertNull(TestSupport.notification(954));
        click(activity, R.id.chkNotification);
        assertTrue(AppKnob.prefs.getBoolean("isShowNotification", false));
        assertNotNull(TestSupport.notification(954));
    }

    // Hiding the status icon re-posts the notification with the transparent icon
    @Test
    public void hideStatusIconRepostsWithTransparentIcon() {
        MainActivity activity = start();
        click(activity, R.id.viewHideStatusIcon);
        // The key is hideNotStatusBarIcon, separate from the gesture screen's hideStatusBarIcon.
        assertTrue(AppKnob.prefs.getBoolean("hideNotStatusBarIcon", false));
        assertEquals(R.drawable.fulltransparent, TestSupport.notification(954).getSmallIcon().getResId());
    }

    // The slider choice is saved and shown
    @Test
    public void chooseSliderSavesChoiceAndLabel() {
        MainActivity activity = start();
        // With no sliderIndex saved, the label ends in Media; item 3 saves index 3 and the label
        // then ends in Alarm.
        assertTrue(((TextView) activity.findViewById(R.id.txtSlider)).getText().toString().endsWith(": Media"));
        click(activity, R.id.viewChooseSlider);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals(3, AppKnob.prefs.getInt("sliderIndex", 0));
        assertTrue(((TextView) activity.findViewById(R.id.txtSlider)).getText().toString().endsWith(": Alarm"));
    }

    // The panel position is saved and OK previews the panel
    @Test
    public void sliderPositionSavesAndPreviewsPanel() {
        MainActivity activity = start();
        click(activity, R.id.viewSliderPosition);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The index is read only after OK, which must also send the broadcast that previews the
        // panel.
        shadowOf(dialog).clickOnItem(4);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(4, AppKnob.prefs.getInt("sliderPositionIndex", 0));
        assertPanelPreviewed();
    }

    // OK saves the transparency and previews the panel; Cancel saves nothing
    @Test
    public void transparencyOkSavesAndPreviewsCancelSavesNothing() {
        MainActivity activity = start();
        click(activity, R.id.viewTransparency);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) dialog.findViewById(R.id.seekbarTransparency)).setProgress(40);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        // The default 100 passed to getInt would show if OK had saved nothing.
        assertEquals(40, AppKnob.prefs.getInt("transparency", 100));
        assertPanelPreviewed();

        click(activity, R.id.viewTransparency);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) dialog.findViewById(R.id.seekbarTransparency)).setProgress(10);
        // Cancel after moving the bar to 10 must leave the earlier 40.
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(40, AppKnob.prefs.getInt("transparency", 100));
    }

    // The rows and their switches save isCloseOnTap and animateOnPanel
    @Test
    public void closeOnTapAndAnimationRowsAndSwitchesSave() {
        MainActivity activity = start();
        // Each row and its switch toggle the same key: it defaults to true, the row sets it false,
        // and the switch sets it back.
        click(activity, R.id.viewCloseOnTap);
        assertFalse(AppKnob.prefs.getBoolean("isCloseOnTap", true));
        click(activity, R.id.switchCloseOnTap);
        assertTrue(AppKnob.prefs.getBoolean("isCloseOnTap", false));
        click(activity, R.id.viewAnimation);
        assertFalse(AppKnob.prefs.getBoolean("animateOnPanel", true));
        click(activity, R.id.switchAnimation);
        assertTrue(AppKnob.prefs.getBoolean("animateOnPanel", false));
    }

    // Panel duration input rules: empty or a typed "-" ignored, over 6 chars 1000, below 1 is 1, over 100000 is 100000
    @Test
    public void panelDurationInputRules() {
        MainActivity activity = start();
        // Cases run in order against the value left by the one before. "42" saves 42, "" and "-"
        // leave 42, the seven-character "1234567" gives 1000, "0" is raised to 1, and the
        // six-character "123456" is capped at 100000.
        String[][] cases = {{"42", "42"}, {"", "42"}, {"-", "42"}, {"1234567", "1000"}, {"0", "1"}, {"123456", "100000"}};
        for (String[] c : cases) {
            click(activity, R.id.viewPanelDuration);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            EditText input = dialog.findViewById(R.id.txtInput);
            // The field is cleared and refilled each time, so whatever the dialog prefills never
            // mixes with the case's input.
            input.getText().clear();
            input.append(c[0]);
            press(dialog, AlertDialog.BUTTON_POSITIVE);
            // The raw input is the failure message; the expected number must appear both in the
            // preference and as the row's label text.
            assertEquals(c[0], Integer.parseInt(c[1]), AppKnob.prefs.getInt("PanelDurationSeconds", 5));
            assertEquals(c[1], ((TextView) activity.findViewById(R.id.txtPanelDuration)).getText().toString());
        }
    }

    // The toggles are saved as a "~" list and OK re-posts the notification with only those buttons
    @Test
    public void selectedTogglesSaveListAndHideUnselectedButtons() {
        MainActivity activity = start();
        click(activity, R.id.viewSelectedToggles);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // From the default of all selected, items 1 and 3 are unticked. The list is saved on each
        // click, before OK, as the remaining names joined by ~.
        shadowOf(dialog).clickOnItem(1);
        shadowOf(dialog).clickOnItem(3);
        assertEquals("Ring~Media~System~In-call voice", AppKnob.prefs.getString("SelectedToggles", "ALL"));
        // OK re-posts id 954, whose custom view hides Notification and Alarm and keeps the rest.
        press(dialog, AlertDialog.BUTTON_POSITIVE);

        Notification notification = TestSupport.notification(954);
        assertEquals(View.GONE, visibility(notification, R.id.imgNotification));
        assertEquals(View.GONE, visibility(notification, R.id.imgAlarm));
        assertEquals(View.VISIBLE, visibility(notification, R.id.imgRing));
        assertEquals(View.VISIBLE, visibility(notification, R.id.imgInCallVoice));
    }

    // A colour row opens the picker on the saved colour; its result is saved by dialog id,
    // previewed, and only the notification colours re-post the notification; reset restores white
    @Test
    public void colourPickerResultSavedByDialogIdAndReset() {
        MainActivity activity = start();
        for (int id : new int[]{R.id.imgResetBackColor, R.id.imgResetIconColor, R.id.imgResetBackColorPanel, R.id.imgResetIconColorPanel}) {
            // Before any colour is saved, none of the four reset icons is tinted white.
            assertTrue(((ImageView) activity.findViewById(id)).getImageTintList().getDefaultColor() != Color.WHITE);
        }
        click(activity, R.id.viewBackColor);
        // The picker is a framework DialogFragment found by tag; its arguments carry the dialog id
        // and the saved colour, which is white when none is saved.
        DialogFragment picker = (DialogFragment) activity.getFragmentManager().findFragmentByTag("color-picker-dialog");
        assertEquals(1001, picker.getArguments().getInt("id"));
        assertEquals(Color.WHITE, picker.getArguments().getInt("color"));

        // Id 1001 maps to backColor, a notification colour, so the notification is re-posted with
        // the blue background.
        activity.onColorSelected(1001, Color.BLUE);
        assertEquals(Color.BLUE, AppKnob.prefs.getInt("backColor", 0));
        assertEquals(Color.BLUE, circleColor(activity, R.id.imgBackColorPreview));
        View views = TestSupport.contentView(TestSupport.notification(954));
        assertEquals(Color.BLUE, ((ColorDrawable) views.findViewById(R.id.viewMain).getBackground()).getColor());

        int posts = shadowOf(TestSupport.notificationManager()).getAllNotifications().size();
        Notification before = TestSupport.notification(954);
        // Id 1005 maps to iconColorPanel, a panel colour. The preview updates, but the same
        // Notification object stays posted and the count of posts is unchanged, so nothing was
        // re-posted.
        activity.onColorSelected(1005, Color.GREEN);
        assertEquals(Color.GREEN, AppKnob.prefs.getInt("iconColorPanel", 0));
        assertEquals(Color.GREEN, circleColor(activity, R.id.imgIconColorPreviewPanel));
        assertTrue(before == TestSupport.notification(954));
        assertEquals(posts, shadowOf(TestSupport.notificationManager()).getAllNotifications().size());

        // Reset writes white back and redraws the preview circle.
        click(activity, R.id.imgResetBackColor);
        assertEquals(Color.WHITE, AppKnob.prefs.getInt("backColor", 0));
        assertEquals(Color.WHITE, circleColor(activity, R.id.imgBackColorPreview));
    }

    // The cards open the settings pages and hide, with the title, once both are granted
    @Test
    public void permissionCardsOpenSettingsAndHideWhenGranted() throws Exception {
        // Replaces setUp's application with both grants off. isHelpShown is set by hand because
        // start() is not used here: the controller is kept for pause and resume.
        TestSupport.app(false, false);
        AppKnob.prefs.edit().putBoolean("isHelpShown", true).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewOverlayPermission).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewDNDPermission).getVisibility());

        click(activity, R.id.viewOverlayPermission);
        Intent overlay = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        // The grant is flipped before the result is delivered, because the overlay card is hidden
        // from the activity-result path.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(overlay, android.app.Activity.RESULT_OK, null);
        assertEquals(View.GONE, activity.findViewById(R.id.viewOverlayPermission).getVisibility());

        click(activity, R.id.viewDNDPermission);
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(TestSupport.notificationManager()).setNotificationPolicyAccessGranted(true);
        // The DND card is re-checked on resume: pausing and resuming after the grant hides it, and
        // with both granted the permission title hides too.
        controller.pause().resume();
        assertEquals(View.GONE, activity.findViewById(R.id.viewDNDPermission).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.txtPermissionTitle).getVisibility());
    }

    // The saved theme's page (type 1, which the panel draws, when none is saved) opens and
    // alone shows applied; apply stores the type and previews the panel, un-apply stores 0
    @Test
    public void themePagerOpensSavedThemeAndApplyStoresAndPreviews() {
        // With no knobTypeIndex saved, the pager opens on real item 1. A saved 6 opens on item 4,
        // and applying the page after it stores knobTypes[5].
        pageAfterCentred(start(), 1);
        AppKnob.prefs.edit().putInt("knobTypeIndex", 6).commit();
        View next = pageAfterCentred(start(), 4);
        next.findViewById(R.id.btnApply).performClick();
        assertEquals(ThemePagerAdapter.knobTypes[5], AppKnob.prefs.getInt("knobTypeIndex", 0));
        assertPanelPreviewed();
        // A second tap on the same, now applied, button un-applies it and stores 0.
        next.findViewById(R.id.btnApply).performClick();
        assertEquals(0, AppKnob.prefs.getInt("knobTypeIndex", -1));
    }

    /** Checks that the pager opens on this item and that its centred page alone shows applied; returns the next page. */
    private static View pageAfterCentred(MainActivity activity, int item) {
        HorizontalInfiniteCycleViewPager pager = activity.findViewById(R.id.hicvp);
        // The adapter must hold 23 themes, and getRealItem must equal item.
        assertEquals(23, pager.getAdapter().getCount());
        assertEquals(item, pager.getRealItem());

        View current = null;
        View next = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            boolean liked = "Applied".contentEquals(((LikeButton) page.findViewById(R.id.btnApply)).getText());
            // A page counts as centred when its left edge equals the pager's scroll offset; its
            // Apply button must read Applied exactly when it is centred.
            boolean centred = page.getLeft() == pager.getScrollX();
            assertEquals(centred, liked);
            if (centred) {
                current = page;
            } else if (page.getLeft() > pager.getScrollX()) {
                // Every page right of the centred one overwrites next, so the last such child in
                // child order is returned; it is null when none lies to the right.
                next = page;
            }
        }
        // Some child must be centred, or the pager did not settle on a page.
        assertNotNull(current);
        return next;
    }

    // Drawer items, options menu and footer rows reach their screens and intents
    @Test
    public void drawerMenuAndFooterOpenTheirTargets() {
        MainActivity activity = start();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        int[] items = {R.id.nav_setting, R.id.nav_help, R.id.nav_rateus, R.id.nav_sendsuggestion, R.id.nav_share, R.id.nav_moreapps};
        // targets runs parallel to items and holds what describe returns: a class name for
        // screens, the chooser's MIME type for the mail and share items, and the viewed URI for
        // more apps.
        String[] targets = {SettingActivity.class.getName(), IntroActivity.class.getName(), RateDialogActivity.class.getName(),
                "message/rfc822", "text/plain", "https://play.google.com/store/apps/developer?id=Example+Developer"};
        for (int i = 0; i < items.length; i++) {
            activity.onNavigationItemSelected(nav.getMenu().findItem(items[i]));
            // onNavigationItemSelected is called directly with each item, so the drawer never has
            // to be opened.
            assertEquals(targets[i], describe(shadowOf(activity).getNextStartedActivity()));
        }
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_about));
        android.app.Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        // The about dialog must close from its own txtClose view.
        about.findViewById(R.id.txtClose).performClick();
        assertFalse(about.isShowing());

        assertTrue(shadowOf(activity).clickMenuItem(R.id.menuItem_RateUs));
        assertEquals(RateDialogActivity.class.getName(), describe(shadowOf(activity).getNextStartedActivity()));
        click(activity, R.id.viewShare);
        assertEquals("text/plain", describe(shadowOf(activity).getNextStartedActivity()));
        click(activity, R.id.viewSuggestions);
        assertEquals("message/rfc822", describe(shadowOf(activity).getNextStartedActivity()));
        click(activity, R.id.viewMoreApps);
        // Only the word developer is checked in the viewed URI.
        assertTrue(describe(shadowOf(activity).getNextStartedActivity()).contains("developer"));
    }

    /** The started screen's class, a chooser's content type, or a viewed URI. */
    private static String describe(Intent intent) {
        // Share and mail go through a chooser, so the inner intent's type is returned; explicit
        // intents give their class name and all others their data URI.
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            return ((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType();
        }
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
    }

    // Rate prompt: the 4th start and then every 3rd prompts; neverSelected, rated and
    // isRateclicked stop it
    @Test
    public void ratePromptCountsStartsAndStops() {
        AppKnob.prefs.edit().putBoolean("isHelpShown", true).commit();
        StringBuilder prompted = new StringBuilder();
        // Each of seven fresh activities over the same application appends R when it started
        // RateDialogActivity and - otherwise, so the string records which starts prompted.
        for (int i = 1; i <= 7; i++) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            Intent next = shadowOf(activity).getNextStartedActivity();
            prompted.append(next != null && next.getComponent().getClassName().equals(RateDialogActivity.class.getName()) ? "R" : "-");
        }
        // Starts 4 and 7 prompt, and the counter reads 1 after the seventh.
        assertEquals("---R--R", prompted.toString());
        assertEquals(1, AppKnob.prefs.getInt("rateCounter", 0));

        // With neverSelected, and then with rated, a start leaves rateCounter unchanged at 1.
        AppKnob.prefs.edit().putBoolean("neverSelected", true).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        AppKnob.prefs.edit().putBoolean("neverSelected", false).putBoolean("rated", true).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, AppKnob.prefs.getInt("rateCounter", 0));

        // isRateclicked blocks the prompt even with the counter at 3; afterwards the counter reads
        // 1.
        AppKnob.prefs.edit().putBoolean("rated", false).putBoolean("isRateclicked", true).putInt("rateCounter", 3).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, AppKnob.prefs.getInt("rateCounter", 0));
    }

    // A rating above 2 opens the store, any rating marks the prompt answered and closes it
    @Test
    public void ratingOpensStoreOnlyAboveTwoAndMarksAnswered() {
        RateDialogActivity low = Robolectric.buildActivity(RateDialogActivity.class).setup().get();
        android.widget.RatingBar bar = low.findViewById(R.id.ratingbar);
        // The listener is invoked directly with fromUser true, as a touch would do.
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 2, true);
        assertTrue(AppKnob.prefs.getBoolean("isRateclicked", false));
        assertTrue(low.isFinishing());
        // A rating of 2 marks the prompt answered and finishes without opening anything.
        assertNull(shadowOf(low).getNextStartedActivity());

        RateDialogActivity high = Robolectric.buildActivity(RateDialogActivity.class).setup().get();
        bar = high.findViewById(R.id.ratingbar);
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 4, true);
        // A rating of 4 opens the store page built from the package name and finishes.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(high).getNextStartedActivity().getDataString());
        assertTrue(high.isFinishing());
    }

    // The first start shows the ten-page intro; Skip and Finish close it
    @Test
    public void firstStartShowsIntroWhoseSkipAndFinishClose() {
        // No isHelpShown is saved here, so this start sets it and launches IntroActivity.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(AppKnob.prefs.getBoolean("isHelpShown", false));
        Intent intro = shadowOf(activity).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());

        // The intro is built from the intent MainActivity sent; its pager and buttons are found by
        // type and label through find().
        IntroActivity skipped = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        androidx.viewpager.widget.ViewPager pages = find(skipped.getWindow().getDecorView(), androidx.viewpager.widget.ViewPager.class, null);
        assertEquals(10, pages.getAdapter().getCount());
        find(skipped.getWindow().getDecorView(), android.widget.Button.class, "Skip").performClick();
        assertTrue(skipped.isFinishing());

        IntroActivity finished = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        pages = find(finished.getWindow().getDecorView(), androidx.viewpager.widget.ViewPager.class, null);
        // Finish is looked up on page 9, the last of the ten when counting from zero.
        pages.setCurrentItem(9);
        find(finished.getWindow().getDecorView(), android.widget.Button.class, "Finish").performClick();
        assertTrue(finished.isFinishing());
    }

    /** The first view of the type (with the text, if given) in the tree. */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        // Searches depth-first in child order, checking each view before its children. When text
        // is given, the match must be a TextView, or the cast fails.
        if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Returns null when nothing in the subtree matches.
        return null;
    }
}
