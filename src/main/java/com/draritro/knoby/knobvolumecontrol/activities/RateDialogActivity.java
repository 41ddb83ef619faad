/*
 * Shows a title-less rating popup and resets the stored "launch_count" to 0 when it opens and
 * again when it is closed. Any rating change sets "isRateclicked" to true and closes the popup.
 */
package com.draritro.knoby.knobvolumecontrol.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RatingBar;

import com.draritro.knoby.knobvolumecontrol.AppKnob;
import com.draritro.knoby.knobvolumecontrol.AppUtils;
import com.draritro.knoby.knobvolumecontrol.R;

public class RateDialogActivity extends Activity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.rating_popup);
        AppKnob.prefs.edit().putLong("launch_count", 0).commit();

        findViewById(R.id.txtClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AppKnob.prefs.edit().putLong("launch_count", 0).commit();
                RateDialogActivity.this.finish();
            }
        });

        RatingBar rb = findViewById(R.id.ratingbar);
        rb.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(final RatingBar ratingBar, final float rating, final boolean fromUser) {
                AppKnob.prefs.edit().putBoolean("isRateclicked", true).commit();

                // Only a user rating above 2 opens this app's store page: 3 stars opens it, while
                // 2 only closes the popup. A rating set from code is not fromUser, so it never
                // opens the store, but it still sets "isRateclicked" and closes the popup.
                if (fromUser && rating > 2) {
                    AppUtils.openMarket(getPackageName(), RateDialogActivity.this);

                }
                RateDialogActivity.this.finish();
            }
        });
    }
}
