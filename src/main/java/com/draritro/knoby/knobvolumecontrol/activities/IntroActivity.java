package com.draritro.knoby.knobvolumecontrol.activities;

import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.draritro.knoby.knobvolumecontrol.R;

import java.util.Arrays;
import java.util.List;

/**
 * Ten-slide intro tour. Both o and p close the activity.
 */
public class IntroActivity extends b.a.a.a_2 implements b.a.a.i.b_2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The system bar colours need API 21. They match the slides' colorAccent background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(IntroActivity.this, R.color.colorAccent));
            window.setNavigationBarColor(ContextCompat.getColor(IntroActivity.this, R.color.colorAccent));
        }

        // Each slide: title, description, image, background, title colour, description colour
        b.a.a.b_2.b_3 slideBuilder1 = new b.a.a.b_2.b_3();
        slideBuilder1.b("Permissions");
        slideBuilder1.a("Knobby need these permissions to work.");
        slideBuilder1.c(R.drawable.help_1);
        slideBuilder1.a(R.color.colorAccent);
        slideBuilder1.d(R.color.colorWhite);
        slideBuilder1.b(R.color.secondary_text);
        slideBuilder1.a(true);
        b.a.a.b_2 sliderition1 = slideBuilder1.a();

        b.a.a.b_2.b_3 slideBuilder2 = new b.a.a.b_2.b_3();
        slideBuilder2.b("Please allow");
        slideBuilder2.a("Please enable permissions for Knobby.");
        slideBuilder2.c(R.drawable.help_2);
        slideBuilder2.a(R.color.colorAccent);
        slideBuilder2.d(R.color.colorWhite);
        slideBuilder2.b(R.color.secondary_text);
        slideBuilder2.a(true);
        b.a.a.b_2 sliderition2 = slideBuilder2.a();

        b.a.a.b_2.b_3 slideBuilder3 = new b.a.a.b_2.b_3();
        slideBuilder3.b("Gesture Shortcut");
        slideBuilder3.a("Enable gesture to quickly access volume controls.");
        slideBuilder3.c(R.drawable.help_3);
        slideBuilder3.a(R.color.colorAccent);
        slideBuilder3.d(R.color.colorWhite);
        slideBuilder3.b(R.color.secondary_text);
        slideBuilder3.a(true);
        b.a.a.b_2 sliderition3 = slideBuilder3.a();

        b.a.a.b_2.b_3 slideBuilder4 = new b.a.a.b_2.b_3();
        slideBuilder4.b("Gesture notification");
        slideBuilder4.a("Stop gesture anytime or long press to hide.");
        slideBuilder4.c(R.drawable.help_4);
        slideBuilder4.a(R.color.colorAccent);
        slideBuilder4.d(R.color.colorWhite);
        slideBuilder4.b(R.color.secondary_text);
        slideBuilder4.a(true);
        b.a.a.b_2 sliderition4 = slideBuilder4.a();

        b.a.a.b_2.b_3 slideBuilder5 = new b.a.a.b_2.b_3();
        slideBuilder5.b("Gesture setting");
        slideBuilder5.a("Change position and look and feel.");
        slideBuilder5.c(R.drawable.help_5);
        slideBuilder5.a(R.color.colorAccent);
        slideBuilder5.d(R.color.colorWhite);
        slideBuilder5.b(R.color.secondary_text);
        slideBuilder5.a(true);
        b.a.a.b_2 sliderition5 = slideBuilder5.a();

        b.a.a.b_2.b_3 slideBuilder6 = new b.a.a.b_2.b_3();
        slideBuilder6.b("Themes");
        slideBuilder6.a("Choose theme you like.");
        slideBuilder6.c(R.drawable.help_6);
        slideBuilder6.a(R.color.colorAccent);
        slideBuilder6.d(R.color.colorWhite);
        slideBuilder6.b(R.color.secondary_text);
        slideBuilder6.a(true);
        b.a.a.b_2 sliderition6 = slideBuilder6.a();

        b.a.a.b_2.b_3 slideBuilder7 = new b.a.a.b_2.b_3();
        slideBuilder7.b("Notification shortcuts");
        slideBuilder7.a("Access Knobby slider from notification.");
        slideBuilder7.c(R.drawable.help_7);
        slideBuilder7.a(R.color.colorAccent);
        slideBuilder7.d(R.color.colorWhite);
        slideBuilder7.b(R.color.secondary_text);
        slideBuilder7.a(true);
        b.a.a.b_2 sliderition7 = slideBuilder7.a();

        b.a.a.b_2.b_3 slideBuilder8 = new b.a.a.b_2.b_3();
        slideBuilder8.b("Volume Control Widget");
        slideBuilder8.a("Home scree widget for Knobby controls.");
        slideBuilder8.c(R.drawable.help_8);
        slideBuilder8.a(R.color.colorAccent);
        slideBuilder8.d(R.color.colorWhite);
        slideBuilder8.b(R.color.secondary_text);
        slideBuilder8.a(true);
        b.a.a.b_2 sliderition8 = slideBuilder8.a();

        b.a.a.b_2.b_3 slideBuilder9 = new b.a.a.b_2.b_3();
        slideBuilder9.b("Copyright");
        slideBuilder9.a("All Knob designs & graphics, unless otherwise stated, are the intellectual property of the respective designer or publisher.\n" +
                "We are thankful to publishers & happy to add credits to respective design as soon as we know.");
        slideBuilder9.c(R.drawable.help_9);
        slideBuilder9.a(R.color.colorAccent);
        slideBuilder9.d(R.color.colorWhite);
        slideBuilder9.b(R.color.secondary_text);
        slideBuilder9.a(true);
        b.a.a.b_2 sliderition9 = slideBuilder9.a();

        b.a.a.b_2.b_3 slideBuilder10 = new b.a.a.b_2.b_3();
        slideBuilder10.b("Thank you");
        slideBuilder10.a("If you like, Please rate and review Knobby on playstore.");
        // The last two slides share the help_9 image.
        slideBuilder10.c(R.drawable.help_9);
        slideBuilder10.a(R.color.colorAccent);
        slideBuilder10.d(R.color.colorWhite);
        slideBuilder10.b(R.color.secondary_text);
        slideBuilder10.a(true);
        b.a.a.b_2 sliderition10 = slideBuilder10.a();

        // The slides are listed in display order.
        List slides = Arrays.asList(sliderition1, sliderition2, sliderition3, sliderition4, sliderition5,
                sliderition6, sliderition7, sliderition8, sliderition9, sliderition10);

        // Skip and done button texts
        h(R.string.button_skip);
        g(R.string.button_finish);

        a(this);
        a(slides);
    }

    @Override
    public void o() {
        finish();
    }

    @Override
    public void p() {
        // Calls super before finish, unlike o.
        super.p();
        finish();
    }

    @Override
    public void c(int position) {
    }
}
