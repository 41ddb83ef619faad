// Stand-in for the onboarding library that IntroActivity extends; no registry serves it.
package com.cuneytayyildiz.onboarder;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the given onboarding pages, swiped or with Next. Skip shows on every page, Finish
 * only on the last one (where it takes Next's place).
 */
public abstract class OnboarderActivity extends AppCompatActivity {

    private final List<OnboarderPage> pages = new ArrayList<>();
    private ViewPager pager;
    private Button skipButton, nextButton, finishButton;
    private OnboarderPageChangeListener pageChangeListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateButtons();
                if (pageChangeListener != null) {
                    pageChangeListener.onPageChanged(position);
                }
            }
        });

        View.OnClickListener clicks = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == skipButton) {
                    onSkipButtonPressed();
                } else if (v == finishButton) {
                    onFinishButtonPressed();
                } else {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                }
            }
        };
        skipButton = button("Skip", clicks);
        nextButton = button("Next", clicks);
        finishButton = button("Finish", clicks);

        LinearLayout bar = new LinearLayout(this);
        bar.setPadding(dp(16), dp(8), dp(16), dp(8));
        bar.addView(skipButton);
        bar.addView(new View(this), new LinearLayout.LayoutParams(0, 1, 1f));
        bar.addView(nextButton);
        bar.addView(finishButton);

        FrameLayout root = new FrameLayout(this);
        root.addView(pager);
        root.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);
        updateButtons();
    }

    /** Shows the given pages from the first one on. */
    public void initOnboardingPages(List<OnboarderPage> onboarderPages) {
        pages.clear();
        pages.addAll(onboarderPages);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = buildPage(pages.get(position));
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        updateButtons();
    }

    public void setSkipButtonTitle(int stringRes) {
        skipButton.setText(stringRes);
    }

    public void setFinishButtonTitle(int stringRes) {
        finishButton.setText(stringRes);
    }

    public void setOnboarderPageChangeListener(OnboarderPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /** Called by the Skip button. Does nothing here; subclasses close the tour. */
    public void onSkipButtonPressed() {
    }

    /** Called by the Finish button on the last page. */
    public abstract void onFinishButtonPressed();

    private void updateButtons() {
        boolean last = pager.getCurrentItem() >= pages.size() - 1;
        nextButton.setVisibility(last ? View.GONE : View.VISIBLE);
        finishButton.setVisibility(last ? View.VISIBLE : View.GONE);
    }

    private View buildPage(OnboarderPage page) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        // The bottom padding keeps the texts clear of the button bar drawn over the page.
        layout.setPadding(dp(24), dp(32), dp(24), dp(80));
        if (page.backgroundColor != 0) {
            layout.setBackgroundColor(ContextCompat.getColor(this, page.backgroundColor));
        }

        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (page.imageResourceId != 0) {
            image.setImageResource(page.imageResourceId);
        }
        layout.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        TextView title = addText(layout, page.title, 24, page.titleColor, Gravity.CENTER_HORIZONTAL);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setPadding(0, dp(16), 0, dp(8));
        addText(layout, page.description, 16, page.descriptionColor,
                page.multilineDescriptionCentered ? Gravity.CENTER_HORIZONTAL : Gravity.START);
        return layout;
    }

    private TextView addText(LinearLayout layout, String text, int sizeSp, int colorRes, int gravity) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(sizeSp);
        view.setGravity(gravity);
        if (colorRes != 0) {
            view.setTextColor(ContextCompat.getColor(this, colorRes));
        }
        layout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    private Button button(String text, View.OnClickListener clicks) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(clicks);
        return button;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
