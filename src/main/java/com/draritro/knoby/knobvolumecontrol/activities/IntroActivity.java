/*
 * Builds a ten-page onboarding tour on top of the library's OnboarderActivity and closes it when
 * the user finishes or skips. onCreate first paints the status and navigation bars. It then fills
 * one OnboarderPage.Builder per slide with the same colour scheme plus that slide's own title,
 * text and drawable, and builds each into a page. The pages go into a list in display order. The
 * skip and finish labels and the page listener are set, and only then is the list handed to
 * initOnboardingPages. The two button callbacks end the activity, and the page callback does
 * nothing.
 */
package com.draritro.knoby.knobvolumecontrol.activities;

import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.cuneytayyildiz.onboarder.OnboarderActivity;
import com.cuneytayyildiz.onboarder.OnboarderPage;
import com.cuneytayyildiz.onboarder.OnboarderPageChangeListener;
import com.draritro.knoby.knobvolumecontrol.R;

import java.util.Arrays;
import java.util.List;

/**
 * Ten-slide intro tour. Both onFinishButtonPressed and onSkipButtonPressed close the activity.
 */
public class IntroActivity extends OnboarderActivity implements OnboarderPageChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The framework requires an overriding onCreate to call super.onCreate. Here it runs
        // before any window or page setup.
        super.onCreate(savedInstanceState);
        // The system bar colours need API 21. They match the slides' colorAccent background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Without this flag the two colour calls below have no visible effect, because the
            // window would not draw the bar backgrounds itself.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The window setters take a resolved ARGB value, so the colour resource is first
            // looked up with ContextCompat.getColor.
            window.setStatusBarColor(ContextCompat.getColor(IntroActivity.this, R.color.colorAccent));
            window.setNavigationBarColor(ContextCompat.getColor(IntroActivity.this, R.color.colorAccent));
        }

        // Each slide: title, description, image, background, title colour, description colour
        OnboarderPage.Builder slideBuilder1 = new OnboarderPage.Builder();
        // Slides 1 to 9 each use the drawable with the matching number, help_1 to help_9.
        slideBuilder1.title("Permissions");
        slideBuilder1.description("Knobby need these permissions to work.");
        slideBuilder1.imageResourceId(R.drawable.help_1);
        // The slide builders take the R.color resource id itself, not a resolved value as the
        // window calls above do. All ten slides pass the same three ids: colorAccent, colorWhite
        // and secondary_text.
        slideBuilder1.backgroundColor(R.color.colorAccent);
        slideBuilder1.titleColor(R.color.colorWhite);
        slideBuilder1.descriptionColor(R.color.secondary_text);
        // Set to true on every slide, so all ten use the same description layout option.
        slideBuilder1.multilineDescriptionCentered(true);
        OnboarderPage slide1 = slideBuilder1.build();

        OnboarderPage.Builder slideBuilder2 = new OnboarderPage.Builder();
        slideBuilder2.title("Please allow");
        slideBuilder2.description("Please enable permissions for Knobby.");
        slideBuilder2.imageResourceId(R.drawable.help_2);
        slideBuilder2.backgroundColor(R.color.colorAccent);
        slideBuilder2.titleColor(R.color.colorWhite);
        slideBuilder2.descriptionColor(R.color.secondary_text);
        slideBuilder2.multilineDescriptionCentered(true);
        OnboarderPage slide2 = slideBuilder2.build();

        OnboarderPage.Builder slideBuilder3 = new OnboarderPage.Builder();
        slideBuilder3.title("Gesture Shortcut");
        slideBuilder3.description("Enable gesture to quickly access volume controls.");
        slideBuilder3.imageResourceId(R.drawable.help_3);
        slideBuilder3.backgroundColor(R.color.colorAccent);
        slideBuilder3.titleColor(R.color.colorWhite);
        slideBuilder3.descriptionColor(R.color.secondary_text);
        slideBuilder3.multilineDescriptionCentered(true);
        OnboarderPage slide3 = slideBuilder3.build();

        OnboarderPage.Builder slideBuilder4 = new OnboarderPage.Builder();
        slideBuilder4.title("Gesture notification");
        slideBuilder4.description("Stop gesture anytime or long press to hide.");
        slideBuilder4.imageResourceId(R.drawable.help_4);
        slideBuilder4.backgroundColor(R.color.colorAccent);
        slideBuilder4.titleColor(R.color.colorWhite);
        slideBuilder4.descriptionColor(R.color.secondary_text);
        slideBuilder4.multilineDescriptionCentered(true);
        OnboarderPage slide4 = slideBuilder4.build();

        OnboarderPage.Builder slideBuilder5 = new OnboarderPage.Builder();
        slideBuilder5.title("Gesture setting");
        slideBuilder5.description("Change position and look and feel.");
        slideBuilder5.imageResourceId(R.drawable.help_5);
        slideBuilder5.backgroundColor(R.color.colorAccent);
        slideBuilder5.titleColor(R.color.colorWhite);
        slideBuilder5.descriptionColor(R.color.secondary_text);
        slideBuilder5.multilineDescriptionCentered(true);
        OnboarderPage slide5 = slideBuilder5.build();

        OnboarderPage.Builder slideBuilder6 = new OnboarderPage.Builder();
        slideBuilder6.title("Themes");
        slideBuilder6.description("Choose theme you like.");
        slideBuilder6.imageResourceId(R.drawable.help_6);
        slideBuilder6.backgroundColor(R.color.colorAccent);
        slideBuilder6.titleColor(R.color.colorWhite);
        slideBuilder6.descriptionColor(R.color.secondary_text);
        slideBuilder6.multilineDescriptionCentered(true);
        OnboarderPage slide6 = slideBuilder6.build();

        OnboarderPage.Builder slideBuilder7 = new OnboarderPage.Builder();
        slideBuilder7.title("Notification shortcuts");
        slideBuilder7.description("Access Knobby slider from notification.");
        slideBuilder7.imageResourceId(R.drawable.help_7);
        slideBuilder7.backgroundColor(R.color.colorAccent);
        slideBuilder7.titleColor(R.color.colorWhite);
        slideBuilder7.descriptionColor(R.color.secondary_text);
        slideBuilder7.multilineDescriptionCentered(true);
        OnboarderPage slide7 = slideBuilder7.build();

        OnboarderPage.Builder slideBuilder8 = new OnboarderPage.Builder();
        slideBuilder8.title("Volume Control Widget");
        slideBuilder8.description("Home scree widget for Knobby controls.");
        slideBuilder8.imageResourceId(R.drawable.help_8);
        slideBuilder8.backgroundColor(R.color.colorAccent);
        slideBuilder8.titleColor(R.color.colorWhite);
        slideBuilder8.descriptionColor(R.color.secondary_text);
        slideBuilder8.multilineDescriptionCentered(true);
        OnboarderPage slide8 = slideBuilder8.build();

        OnboarderPage.Builder slideBuilder9 = new OnboarderPage.Builder();
        slideBuilder9.title("Copyright");
        // The two sentences are joined with "\n" into one string, so this description spans at
        // least two lines.
        slideBuilder9.description("All Knob designs & graphics, unless otherwise stated, are the intellectual property of the respective designer or publisher.\n" +
                "We are thankful to publishers & happy to add credits to respective design as soon as we know.");
        slideBuilder9.imageResourceId(R.drawable.help_9);
        slideBuilder9.backgroundColor(R.color.colorAccent);
        slideBuilder9.titleColor(R.color.colorWhite);
        slideBuilder9.descriptionColor(R.color.secondary_text);
        slideBuilder9.multilineDescriptionCentered(true);
        OnboarderPage slide9 = slideBuilder9.build();

        OnboarderPage.Builder slideBuilder10 = new OnboarderPage.Builder();
        slideBuilder10.title("Thank you");
        slideBuilder10.description("If you like, Please rate and review Knobby on playstore.");
        // The last two slides share the help_9 image.
        slideBuilder10.imageResourceId(R.drawable.help_9);
        slideBuilder10.backgroundColor(R.color.colorAccent);
        slideBuilder10.titleColor(R.color.colorWhite);
        slideBuilder10.descriptionColor(R.color.secondary_text);
        slideBuilder10.multilineDescriptionCentered(true);
        OnboarderPage slide10 = slideBuilder10.build();

        // The slides are listed in display order.
        List<OnboarderPage> slides = Arrays.asList(slide1, slide2, slide3, slide4, slide5,
                slide6, slide7, slide8, slide9, slide10);

        // Skip and done button texts
        setSkipButtonTitle(R.string.button_skip);
        // Both labels are string resource ids, and both are set before the pages are handed over.
        setFinishButtonTitle(R.string.button_finish);

        // This activity is its own page listener. onPageChanged below is empty, so a page change
        // runs no code in this class.
        setOnboarderPageChangeListener(this);
        // Receives a fixed-size list from Arrays.asList. A slide is added or removed by editing
        // that call, and its place in the call sets its place in the tour.
        initOnboardingPages(slides);
    }

    @Override
    public void onFinishButtonPressed() {
        // Closes the tour. Nothing is saved here to record that it was completed.
        finish();
    }

    @Override
    public void onSkipButtonPressed() {
        // Calls super before finish, unlike onFinishButtonPressed.
        super.onSkipButtonPressed();
        // finish runs last, after the library's own skip handling has returned.
        finish();
    }

    /**
     * Gets the position of the page now shown and ignores it.
     */
    @Override
    public void onPageChanged(int position) {
    }
}
