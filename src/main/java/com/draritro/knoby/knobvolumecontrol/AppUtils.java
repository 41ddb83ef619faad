/*
 * Static helpers, called from activities, for building small images, showing dialogs, launching
 * other apps through intents and checking whether the app's accessibility service is enabled. The
 * rate-app flow shares state through AppKnob.prefs: promptRateAfterLaunches keeps a call counter
 * there and hands off to showRateDialog, which reads the isRateclicked flag before starting
 * RateDialogActivity. Every method that touches AppKnob.prefs or AppKnob.appContext needs
 * AppKnob.onCreate to have run first.
 */
package com.draritro.knoby.knobvolumecontrol;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.draritro.knoby.knobvolumecontrol.activities.RateDialogActivity;
import com.draritro.knoby.knobvolumecontrol.colors.LicenseDialog;
import com.draritro.knoby.knobvolumecontrol.colors.LicenseEntry;
import com.draritro.knoby.knobvolumecontrol.colors.LicenseType;

import java.util.List;

public class AppUtils {

    /**
     * Returns a new mutable ARGB_8888 copy that is redrawn through a LightingColorFilter, which
     * multiplies each pixel's color channels by those of color; the source bitmap itself is not
     * drawn on.
     */
    public static Bitmap tintBitmap(Bitmap src, int color){
        Bitmap bitmap = Bitmap.createBitmap(src, 0, 0,src.getWidth() - 1, src.getHeight() - 1).copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setColorFilter(new LightingColorFilter(color, 1));
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return bitmap;
    }

    /**
     * A BitmapDrawable hands back its own bitmap, shared with the drawable, while any other
     * drawable is rendered at its intrinsic size into a new bitmap. A drawable with no intrinsic
     * size reports -1, which createBitmap rejects with an exception.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            return bitmapDrawable.getBitmap();
        } else {
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;

        }
    }

    //Method to show Rate My App Dialog if required.
    public static void maybeShowRate(Activity activity)
    {
        // Goes straight to showRateDialog without touching the launch counter, so only the
        // isRateclicked check applies.
        showRateDialog(activity);
    }

    //Shows a filled circle of the given color.
    public static void setCircleColor( ImageView imgView, int color)
    {
        // ShapeDrawable has no intrinsic size of its own, so 100 by 100 is set to give the
        // ImageView something to measure and scale.
        ShapeDrawable oval = new ShapeDrawable(new OvalShape());
        oval.setIntrinsicHeight(100);
        oval.setIntrinsicWidth(100);
        oval.getPaint().setColor(color);
        imgView.setImageDrawable(oval);
    }

    public static void showLicenses(AppCompatActivity activity)
    {
        // Titles, a white background and one entry per bundled library with its license type are
        // all set before show().
        final LicenseDialog licensesDialog = new LicenseDialog(activity);
        licensesDialog.setTitle("Licenses");
        licensesDialog.setNoticesTitle("Notices for files:");
        licensesDialog.setBackgroundColor(Color.WHITE);
        licensesDialog.addLicense(new LicenseEntry("Android Support Libraries", "https://developer.android.com/topic/libraries/support-library/index.html", LicenseType.APACHE_2));
        licensesDialog.addLicense(new LicenseEntry("SmartRateUsDialog-Android", "https://github.com/guy-4444/SmartRateUsDialog-Android", LicenseType.APACHE_2));
        licensesDialog.addLicense(new LicenseEntry("jaredrummler-ColorPicker", "https://github.com/jaredrummler/ColorPicker", LicenseType.APACHE_2));
        licensesDialog.addLicense(new LicenseEntry("jd-alexander-LikeButton", "https://github.com/jd-alexander/LikeButton", LicenseType.APACHE_2));
        licensesDialog.addLicense(new LicenseEntry("Material Design Icon", "https://github.com/google/material-design-icons", LicenseType.APACHE_2));
        licensesDialog.addLicense(new LicenseEntry("Licenser", "https://github.com/marcoscgdev/Licenser", LicenseType.MIT));
        licensesDialog.addLicense(new LicenseEntry("Swisyn/Android-Onboarder", "https://github.com/Swisyn/Android-Onboarder", LicenseType.MIT));
        // The OK handler runs no code of its own.
        licensesDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        licensesDialog.show();
    }

    public static void openMarket(String packageName, Activity activity){
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK opens the store app in its own task.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(i);
        } catch (android.content.ActivityNotFoundException ex) {

        }
    }

    public static boolean isAccessibilityEnabled(Context context) {

        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Only enabled services whose feedback types include braille are returned, and an empty
        // list yields false.
        List<AccessibilityServiceInfo> runningServices = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_BRAILLE);
        boolean isAccessibilityServiceOn = false;
        for (AccessibilityServiceInfo service : runningServices) {

            String RUN_SERVICE_NAME = "com.draritro.knoby.knobvolumecontrol/.RockerService";

            // The result turns true only when one of those services has this app's RockerService
            // component as its id.
            if (RUN_SERVICE_NAME.equals(service.getId())) {
                isAccessibilityServiceOn = true;
            }
        }

        return isAccessibilityServiceOn;
    }

    //Shows the Rate my App Dialog on every fourth call.
    public static void promptRateAfterLaunches(Activity activity){


        if(AppKnob.prefs.getBoolean("neverSelected",false))
          return;//Dont show as user selected option never.

        if(AppKnob.prefs.getBoolean("rated",false))
             return;//DOnt show as user has selected to rated .

        // Counts earlier calls since the last prompt; it reads 0 when nothing has been saved yet.
        int numberOfTimeRated=AppKnob.prefs.getInt("rateCounter",0);

        numberOfTimeRated=numberOfTimeRated+1;
       // Trace from an empty store: calls one to three save 1, 2 and 3; the fourth call computes
       // 4, resets the stored count to 1 and shows the dialog, so after that the dialog comes on
       // every third call.
       if(numberOfTimeRated>3) {

           // commit writes synchronously, so the reset count is stored before the dialog activity
           // is started.
           AppKnob.prefs.edit().putInt("rateCounter",1).commit();


           //Logic to show the RateApp dialog.

           showRateDialog(activity);
       }
       else
       {
           AppKnob.prefs.edit().putInt("rateCounter",numberOfTimeRated).commit();
       }
    }

    public static void showRateDialog(Activity activity)
    {
        // Once isRateclicked is true in prefs, neither rate path starts the activity again.
        if(AppKnob.prefs.getBoolean("isRateclicked",false))
            return;

        Intent intent =new Intent(activity, RateDialogActivity.class);
        activity.startActivity(intent);
    }

    public static void shareApp(Activity activity)
    {
        // Shares plain text holding the app's store link, built from this package name, through a
        // chooser whose title comes from a string resource.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT,activity.getString(R.string.app_name));
        share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(share, activity.getString(R.string.txt_Sharevia)));
    }

    public static void showAbout(Activity activity)
    {
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .create();

        LayoutInflater layoutInflater = LayoutInflater.from(activity);

        // no title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Inflated with no parent because the dialog supplies its own container through setView.
        View about_dialog = layoutInflater.inflate(R.layout.about_dialog,null);

        // Tapping the close text dismisses the dialog held in the final local.
        TextView txtClose = (TextView) about_dialog.findViewById(R.id.txtClose);
        txtClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setView(about_dialog);
        dialog.show();


    }

    public static void openDeveloperPage(Activity activity)
    {
        Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            // If no app can open the page, the exception is swallowed and nothing happens.
            activity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anfe) {

        }
    }

    public static void sendFeedbackEmail(Activity activity)
    {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // The message/rfc822 type steers the chooser toward email apps.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                new String[]{"feedback@example.com"});

        // Subject and body are built from string resources through the application context, not
        // the activity.
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,AppKnob.appContext.getString(R.string.txt_EmailSubject) + " : " + AppKnob.appContext.getString(R.string.app_name));
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, AppKnob.appContext.getString(R.string.txt_EmailBody) + ":  ");

        try {
            activity.startActivity(Intent.createChooser(emailIntent,AppKnob.appContext.getString(R.string.txt_SendMail)));
        } catch (android.content.ActivityNotFoundException ex) {

            // When no app can take the email, a short toast from a string resource is shown
            // instead.
            Toast.makeText(AppKnob.appContext, AppKnob.appContext.getString(R.string.txt_EMailNA), Toast.LENGTH_SHORT).show();
        }


    }
}
