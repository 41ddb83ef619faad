/*
 * Collects settings through setters, keeping the title and positive button on an
 * AlertDialog.Builder and the rest in fields, and builds everything in show. show turns the
 * entries into HTML and puts it in a scrolling TextView with clickable links. It then colours the
 * dialog window. Setters must run before show, since show reads the fields only then.
 */
package com.draritro.knoby.knobvolumecontrol.colors;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.draritro.knoby.knobvolumecontrol.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists each library's name, URL and licence under the notices title. Text and link colours are
 * picked to stay readable on the background colour.
 */
public class LicenseDialog {

    private final Context context;
    private final AlertDialog.Builder builder;
    private final List<LicenseEntry> licenses = new ArrayList<>();
    private String noticesTitle = "";
    /**
     * Sets the window colour and, through ColorUtils.isLightColor, decides whether text is black
     * or white and whether the accent is darkened or lightened.
     */
    private int backgroundColor = Color.WHITE;

    public LicenseDialog(Context context) {
        this.context = context;
        this.builder = new AlertDialog.Builder(context);
    }

    public void setTitle(CharSequence title) {
        builder.setTitle(title);
    }

    public void setNoticesTitle(String noticesTitle) {
        this.noticesTitle = noticesTitle;
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public void addLicense(LicenseEntry license) {
        licenses.add(license);
    }

    public void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(textId, listener);
    }

    public void show() {
        boolean light = ColorUtils.isLightColor(backgroundColor);
        int accent = ColorUtils.resolveThemeAttr(context, R.attr.colorAccent);
        // A light background gets a darker accent and a dark one a lighter accent, so links and
        // licence names keep contrast.
        int linkColor = light ? ColorUtils.darken(accent) : ColorUtils.lighten(accent);

        StringBuilder html = new StringBuilder("<b>" + noticesTitle + "</b><br><br>");
        // Each entry becomes a bold name, then the URL as a link that shows itself, then the
        // licence name in linkColor, then a blank line. An empty list leaves only the notices
        // title.
        for (LicenseEntry license : licenses) {
            html.append("<b>").append(license.getName()).append("</b><br>")
                    .append("<a href=\"").append(license.getUrl()).append("\">").append(license.getUrl()).append("</a><br>")
                    .append("<font color=\"").append(ColorUtils.toHexString(linkColor)).append("\">")
                    .append(license.getType().getName()).append("</font><br><br>");
        }

        TextView text = new TextView(context);
        int padding = ColorUtils.dpToPx(16);
        text.setPadding(padding, padding, padding, padding);
        text.setText(Html.fromHtml(html.toString()));
        text.setTextColor(light ? Color.BLACK : Color.WHITE);
        text.setLinkTextColor(linkColor);
        text.setMovementMethod(LinkMovementMethod.getInstance());
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(text);

        AlertDialog dialog = builder.setView(scrollView).create();
        // The window background is set after create, because the dialog and its window exist only
        // once the builder has built them.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(backgroundColor));
        dialog.show();
    }
}
