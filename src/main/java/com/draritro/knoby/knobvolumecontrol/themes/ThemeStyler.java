/*
 * Styles one theme page. It sets the like button from the stored knobTypeIndex, then chooses the
 * background, knob drawable and scale background for the given knob type. Last, it wires the
 * button so that liking or unliking writes knobTypeIndex and broadcasts a preview request to
 * ServiceCallReceiver. ThemePagerAdapter calls it with values from knobTypes, and each of those
 * values has a case in the switch. Pages are styled one at a time, so liking one page leaves the
 * button state of already built pages unchanged until they are rebuilt.
 */
package com.draritro.knoby.knobvolumecontrol.themes;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.draritro.knoby.knobvolumecontrol.AppKnob;
import com.draritro.knoby.knobvolumecontrol.R;
import com.draritro.knoby.knobvolumecontrol.receivers.ServiceCallReceiver;
import com.draritro.knoby.knobvolumecontrol.widget.SquareFrameLayout;
import com.draritro.knoby.knobvolumecontrol.widget.knob.KnobView;
import com.like.LikeButton;
import com.like.OnLikeListener;

public class ThemeStyler {

    /**
     * knobType is final because the listener below captures it and stores it when the button is
     * liked.
     */
    public static void applyTheme(View view, final int knobType) {

        LikeButton applyBtn = (LikeButton) view.findViewById(R.id.btnApply);
        // Only the page whose type matches the stored "knobTypeIndex" shows as liked. With nothing
        // stored, type 1 is the one liked, as the panel draws type 1 then.
        applyBtn.setLiked(knobType == AppKnob.prefs.getInt("knobTypeIndex", 1));

        RelativeLayout backLayout = (RelativeLayout) view.findViewById(R.id.viewBack);
        KnobView knobView = (KnobView)view.findViewById(R.id.knob);
        // The scale container is looked up as SquareFrameLayout, but only the FrameLayout method
        // setBackgroundResource is used on it.
        FrameLayout scaleLayout = (SquareFrameLayout)view.findViewById(R.id.knobParent);

        // A type with no case, such as 3, leaves all three views with their theme_item defaults,
        // while the button state and listener are still set.
        switch (knobType) {
            case 0:
                // Types 0 and 12 use a plain white background instead of a drawable.
                backLayout.setBackgroundColor(Color.WHITE);
                // Drawables are loaded through AppKnob.appContext rather than the page view's own
                // context.
                knobView.setKnobDrawable(AppKnob.appContext.getResources().getDrawable(R.drawable.knob_image));
                scaleLayout.setBackgroundResource(R.drawable.knob_scale);
                break;
            case 1:
                backLayout.setBackgroundResource(R.drawable.back_1);
                knobView.setKnobDrawable(AppKnob.appContext.getResources().getDrawable(R.drawable.knob_image_1));
                scaleLayout.setBackgroundResource(R.drawable.knob_scale_1);
                break;
            case 2:
                backLayout.setBackgroundResource(R.drawable.back_2);
                knobView.setKnobDrawable(AppKnob.appContext.getResources().getDrawable(R.drawable.knob_image_2));
                scaleLayout.setBackgroundResource(R.drawable.knob_scale_2);
                break;
            case 4:
                backLayout.setBackgroundResource(R.drawable.back_4);
                knobView.setKnobDrawable(AppKnob.appContext.getResources().getDrawable(R.drawable.knob_image_4));
                scaleLayout.setBackgroundResource(R.drawable.knob_scale_4);
                break;
            case 6:
                backLayout.setBackgroundResource(R.drawable.back_6);
                knobView.setKnobDrawable(AppKnob.appContext.getResources().getDrawable(R.drawable.img_knob_6));
                scaleLayout.setBackgroundResource(R.drawable.img_scale_6);
                break;
            case 7:
                backLayout.setBackgroundResource(R.drawable.back_7);
                knobView.setKnobDrawable(AppKnob.appContext.getResources().getDrawable(R.drawable.img_knob_7));
                scaleLayout.setBackgroundResource(R.drawable.img_scale_7);
                break;
            case 9:
                // Type 9 reuses back_14, the background of type 14.
                backLayout.setBackgroundResource(R.drawable.back_14);
                knobView.setKnobDrawable(AppKnob.appContext.getResources().getDrawable(R.drawable.img_knob_9));
                scaleLayout.setBackgroundResource(R.drawable.img_scale_9);
                break;
            case 10:
                backLayout.setBackgroundResource(R.drawable.back_10);
                knobView.setKnobDrawable(AppKnob.appContext.getResources().getDrawable(R.drawable.img_knob_10));
                // Type 10 reuses img_scale_9, the scale of type 9.
                scaleLayout.setBackgroundResource(R.drawable.img_scale_9);
                break;
            case 12:
                backLayout.setBackgroundColor(Color.WHITE);
                knobView.setKnobDrawable(AppKnob.appContext.getResources().getDrawable(R.drawable.img_knob_12));
                scaleLayout.setBackgroundResource(R.drawable.img_scale_12);
                break;
            case 13:
                backLayout.setBackgroundResource(R.drawable.back_13);
                knobView.setKnobDrawable(AppKnob.appContext.getResources().getDrawable(R.drawable.img_knob_13));
                scaleLayout.setBackgroundResource(R.drawable.img_scale_13);
                break;
            case 14:
                backLayout.setBackgroundResource(R.drawable.back_14);
                knobView.setKnobDrawable(AppKnob.appContext.getResources().getDrawable(R.drawable.img_knob_14));
                scaleLayout.setBackgroundResource(R.drawable.img_scale_14);
                break;
            case 15:
                backLayout.setBackgroundResource(R.drawable.back_15);
                knobView.setKnobDrawable(AppKnob.appContext.getResources().getDrawable(R.drawable.img_knob_15));
                scaleLayout.setBackgroundResource(R.drawable.img_scale_15);
                break;
            case 16:
                backLayout.setBackgroundResource(R.drawable.back_16);
                knobView.setKnobDrawable(AppKnob.appContext.getResources().getDrawable(R.drawable.img_knob_16));
                scaleLayout.setBackgroundResource(R.drawable.img_scale_16);
                break;
            case 17:
                backLayout.setBackgroundResource(R.drawable.back_17);
                knobView.setKnobDrawable(AppKnob.appContext.getResources().getDrawable(R.drawable.img_knob_17));
                scaleLayout.setBackgroundResource(R.drawable.img_scale_17);
                break;
            case 18:
                backLayout.setBackgroundResource(R.drawable.back_18);
                knobView.setKnobDrawable(AppKnob.appContext.getResources().getDrawable(R.drawable.img_knob_18));
                scaleLayout.setBackgroundResource(R.drawable.img_scale_18);
                break;
            case 20:
                backLayout.setBackgroundResource(R.drawable.back_20);
                knobView.setKnobDrawable(AppKnob.appContext.getResources().getDrawable(R.drawable.img_knob_20));
                scaleLayout.setBackgroundResource(R.drawable.img_scale_20);
                break;
            case 21:
                backLayout.setBackgroundResource(R.drawable.back_21);
                knobView.setKnobDrawable(AppKnob.appContext.getResources().getDrawable(R.drawable.img_knob_21));
                scaleLayout.setBackgroundResource(R.drawable.img_scale_21);
                break;
            case 22:
                backLayout.setBackgroundResource(R.drawable.back_22);
                knobView.setKnobDrawable(AppKnob.appContext.getResources().getDrawable(R.drawable.img_knob_22));
                scaleLayout.setBackgroundResource(R.drawable.img_scale_22);
                break;
            case 23:
                backLayout.setBackgroundResource(R.drawable.back_23);
                knobView.setKnobDrawable(AppKnob.appContext.getResources().getDrawable(R.drawable.img_knob_23));
                // Type 23 pairs its own knob with knob_scale_1, the scale of type 1.
                scaleLayout.setBackgroundResource(R.drawable.knob_scale_1);
                break;
            case 25:
                backLayout.setBackgroundResource(R.drawable.back_25);
                knobView.setKnobDrawable(AppKnob.appContext.getResources().getDrawable(R.drawable.img_knob_25));
                scaleLayout.setBackgroundResource(R.drawable.img_scale_25);
                break;
            case 26:
                backLayout.setBackgroundResource(R.drawable.back_26);
                knobView.setKnobDrawable(AppKnob.appContext.getResources().getDrawable(R.drawable.img_knob_26));
                scaleLayout.setBackgroundResource(R.drawable.img_scale_26);
                break;
            case 27:
                backLayout.setBackgroundResource(R.drawable.back_27);
                knobView.setKnobDrawable(AppKnob.appContext.getResources().getDrawable(R.drawable.img_knob_27));
                scaleLayout.setBackgroundResource(R.drawable.img_scale_27);
                break;
            case 28:
                backLayout.setBackgroundResource(R.drawable.back_28);
                knobView.setKnobDrawable(AppKnob.appContext.getResources().getDrawable(R.drawable.img_knob_28));
                scaleLayout.setBackgroundResource(R.drawable.img_scale_28);
                break;
        }

        // setLiked above ran before any listener was attached, so styling a page never writes
        // prefs or sends a broadcast.
        applyBtn.setOnLikeListener( new OnLikeListener() {

            // Resets to the default knob and asks the service to preview it
            @Override
            public void unLiked(final LikeButton btn) {

                // Unliking stores 0, so once pages are rebuilt the type 0 page is the one shown as
                // liked.
                AppKnob.prefs.edit().putInt("knobTypeIndex", 0).commit();
                // The broadcast targets ServiceCallReceiver explicitly. Its action and extras are
                // the same as in liked; only the stored index differs.
                Intent knobChangedIntent = new Intent(AppKnob.appContext, ServiceCallReceiver.class);
                knobChangedIntent.setAction("action_floating_panel");
                knobChangedIntent.putExtra("args_control_id", 0);
                knobChangedIntent.putExtra("action_preview_only", true);
                // commit has already finished writing when this runs, so anything that reads
                // knobTypeIndex after the broadcast sees the new value.
                AppKnob.appContext.sendBroadcast(knobChangedIntent);
            }

            // Stores this knob type and asks the service to preview it
            @Override
            public void liked(final LikeButton btn) {
                // Example: liking the page at pager position 3 stores 4, the knobTypes entry for
                // that position.
                AppKnob.prefs.edit().putInt("knobTypeIndex", knobType).commit();
                Intent knobChangedIntent = new Intent(AppKnob.appContext, ServiceCallReceiver.class);
                knobChangedIntent.setAction("action_floating_panel");
                knobChangedIntent.putExtra("args_control_id", 0);
                knobChangedIntent.putExtra("action_preview_only", true);
                // Sent after the commit above, in the same order as in unLiked.
                AppKnob.appContext.sendBroadcast(knobChangedIntent);
            }
        });

    }

}
