/*
 * Shows a title-less popup that promotes one of three apps, picked at random each time the
 * activity is created. A tap on the icon or the download button opens that app's store page, and a
 * tap on the close text finishes the popup. The four arrays are parallel and read with the same
 * mAdIndex, so an entry added to one must be added to all of them at the same position.
 */
package com.draritro.knoby.knobvolumecontrol.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.draritro.knoby.knobvolumecontrol.AppUtils;
import com.draritro.knoby.knobvolumecontrol.R;

import java.util.Random;

public class BubbleAdActivity extends Activity implements View.OnClickListener {

    private TextView titleTextView, subTextView, closeTextView;
    private ImageView iconImageView, downloadNowImageView;
    /**
     * This one index is used for all four arrays. It is picked in onCreate and read again in
     * onClick, so the store link that opens always belongs to the title on screen.
     */
    private int mAdIndex = 0;
    private String pkgNames[] = new String[]{"com.light.bubblee", "com.draritro.shotonlogofree", "com.light.paidappssales"};
    private String titles[] = new String[]{"Bubbles Charging Animations", "ShotOn Watermark on Photos", "Paid Apps Free"};
    private String subTitles[] = new String[]{"Try free app for cool charging animations", "Add ShotOn watermark to camera photos.",
            "Get daily updates for free app sales and offers."};
    private int images[] = new int[]{R.drawable.bubble_icon, R.drawable.logo_big, R.drawable.appsales_icon};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.bubblee_popup);

        // nextInt(length) returns 0 to length-1. With three packages that is 0, 1 or 2, which is
        // valid for every array only while all four keep the same length.
        mAdIndex = new Random().nextInt(pkgNames.length);

        titleTextView = findViewById(R.id.txtAdTitle);
        titleTextView.setText(titles[mAdIndex]);
        subTextView = findViewById(R.id.txtAdSubTitle);
        subTextView.setText(subTitles[mAdIndex]);
        iconImageView = findViewById(R.id.imgAppIconAd);
        iconImageView.setImageResource(images[mAdIndex]);
        iconImageView.setOnClickListener(this);
        closeTextView = findViewById(R.id.txtClose);
        closeTextView.setOnClickListener(this);
        downloadNowImageView = findViewById(R.id.imgDownloadNowAd);
        downloadNowImageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The icon and the download button share one action. The close text only finishes this
        // activity and does not open the store.
        switch (v.getId()) {
            case R.id.imgAppIconAd:
            case R.id.imgDownloadNowAd:
                AppUtils.openMarket(pkgNames[mAdIndex], BubbleAdActivity.this);
                break;
            case R.id.txtClose:
                finish();
                break;
            default:
                break;
        }
    }
}
