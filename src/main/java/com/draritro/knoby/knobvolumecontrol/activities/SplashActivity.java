/*
 * Shows a splash knob that animates to 300, updating a percentage label on each angle change and
 * opening MainActivity once the listener reports that end value. The listener is attached before
 * animateToAngle starts, so it sees every change the animation reports.
 */
package com.draritro.knoby.knobvolumecontrol.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.draritro.knoby.knobvolumecontrol.R;
import com.draritro.knoby.knobvolumecontrol.widget.knob.KnobListener;
import com.draritro.knoby.knobvolumecontrol.widget.knob.KnobView;

public class SplashActivity extends AppCompatActivity {

    private KnobView knobView;
    private TextView percentageText;

    /**
     * Scales getNormalizedValue to a percentage and truncates it with the int cast; for example,
     * 0.456 becomes 45%.
     */
    private void showPercentage() {
        int per = (int)(knobView.getNormalizedValue() * 100.0f);
        percentageText.setText(per+"%");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

            Window window = this.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

        }

        setContentView(R.layout.splash_layout);

        knobView = (KnobView) findViewById(R.id.knob);
        percentageText = (TextView) findViewById(R.id.knob_percentage_tv);

        knobView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        // Shows the starting percentage before the listener is called for the first time.
        showPercentage();

        knobView.setListener(new KnobListener() {
            @Override
            public void onAngleChanged(final float newValue) {
                showPercentage();
                // Open the main screen once the knob has reached its end value
                if(newValue == 300.0f){
                    // The test uses the same 300 that is passed to animateToAngle below.
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    // finish removes the splash, so pressing back in MainActivity does not return
                    // here.
                    finish();
                }
            }
        });
        knobView.animateToAngle(300.0f);

    }


}
