/*
 * Supplies one theme_item page for each entry in knobTypes to a ViewPager, and styles each page
 * through ThemeStyler.applyTheme with the knob type at that position.
 */
package com.draritro.knoby.knobvolumecontrol.themes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.draritro.knoby.knobvolumecontrol.R;
import com.draritro.knoby.knobvolumecontrol.activities.MainActivity;

public class ThemePagerAdapter extends PagerAdapter {

    private LayoutInflater inflater;
    // Knob theme indices shown in the pager, in display order
    public static final int[] knobTypes = new int[] { 0, 1, 2, 4, 6, 7, 9, 10, 12, 13, 14, 15, 16, 17, 18, 20, 21, 22, 23, 25, 26, 27, 28 };

    public ThemePagerAdapter(MainActivity activity) {
        super();

        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        // 23 pages. Position and type match only up to index 2; for example, position 3 holds type
        // 4.
        return knobTypes.length;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and recreate every page on notifyDataSetChanged,
        // so each like button is rebuilt from the stored index.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.theme_item, container, false);
        ThemeStyler.applyTheme(view, knobTypes[position]);
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated view itself, so equality is enough to match a page
        // to its key.
        return view.equals(object);
    }

}
