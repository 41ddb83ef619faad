// Stand-in for the onboarding library's page description that IntroActivity builds; no registry serves it.
package com.cuneytayyildiz.onboarder;

/**
 * One onboarding page: texts, image and colour resource ids. A resource id of 0 means "not set".
 */
public class OnboarderPage {

    String title;
    String description;
    int imageResourceId;
    int backgroundColor;
    int titleColor;
    int descriptionColor;
    boolean multilineDescriptionCentered;

    public static class Builder {

        private final OnboarderPage page = new OnboarderPage();

        public Builder title(String title) {
            page.title = title;
            return this;
        }

        public Builder description(String description) {
            page.description = description;
            return this;
        }

        public Builder imageResourceId(int drawableRes) {
            page.imageResourceId = drawableRes;
            return this;
        }

        public Builder backgroundColor(int colorRes) {
            page.backgroundColor = colorRes;
            return this;
        }

        public Builder titleColor(int colorRes) {
            page.titleColor = colorRes;
            return this;
        }

        public Builder descriptionColor(int colorRes) {
            page.descriptionColor = colorRes;
            return this;
        }

        /** Centres every line of the description rather than aligning it to the start. */
        public Builder multilineDescriptionCentered(boolean centered) {
            page.multilineDescriptionCentered = centered;
            return this;
        }

        public OnboarderPage build() {
            return page;
        }
    }
}
