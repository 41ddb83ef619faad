// Stand-in for the onboarding library's page-change callback; no registry serves it.
package com.cuneytayyildiz.onboarder;

/**
 * Told the position of each page the onboarding pager moves to.
 */
public interface OnboarderPageChangeListener {

    void onPageChanged(int position);
}
