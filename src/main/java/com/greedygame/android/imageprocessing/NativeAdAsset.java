/*
 * Holds the title, icon URL and call-to-action that a template draws. The Builder collects the
 * three values, and build copies them into an asset whose fields cannot change.
 */
package com.greedygame.android.imageprocessing;

/**
 * The texts and icon url a template draws.
 */
public class NativeAdAsset {

    /**
     * Any field the builder never set stays null. TemplatesManager treats a null or empty icon as
     * no icon.
     */
    private final String title, icon, cta;

    private NativeAdAsset(Builder builder) {
        title = builder.title;
        icon = builder.icon;
        cta = builder.cta;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getCta() {
        return cta;
    }

    public static class Builder {
        private String title, icon, cta;

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder icon(String icon) {
            this.icon = icon;
            return this;
        }

        public Builder cta(String cta) {
            this.cta = cta;
            return this;
        }

        public NativeAdAsset build() {
            return new NativeAdAsset(this);
        }
    }
}
