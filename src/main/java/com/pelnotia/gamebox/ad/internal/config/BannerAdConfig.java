/*
 * Holds a banner ad id with its width and height, and gives it value equality over all three
 * fields. It does not extend AdConfig, so a banner config never equals a plain AdConfig, even one
 * with the same id.
 */
package com.pelnotia.gamebox.ad.internal.config;

public class BannerAdConfig {

    private String adId;
    /**
     * Width and height stay 0 until they are set, and both take part in equals and hashCode.
     */
    private int width;
    private int height;

    public String getAdId() {
        return this.adId;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof BannerAdConfig)) return false;
        final BannerAdConfig other = (BannerAdConfig) o;
        // Asking the other object keeps the comparison symmetric if a subclass overrides canEqual.
        if (!other.canEqual(this)) return false;
        final Object adId = this.getAdId();
        final Object otherAdId = other.getAdId();
        if (adId == null ? otherAdId != null : !adId.equals(otherAdId)) return false;
        if (this.getWidth() != other.getWidth()) return false;
        if (this.getHeight() != other.getHeight()) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof BannerAdConfig;
    }

    /**
     * With a null id, width 320 and height 50: 1 × 59 + 43 = 102, then 102 × 59 + 320 = 6338, then
     * 6338 × 59 + 50 = 373992.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object adId = this.getAdId();
        result = result * PRIME + (adId == null ? 43 : adId.hashCode());
        result = result * PRIME + this.getWidth();
        result = result * PRIME + this.getHeight();
        return result;
    }

    public String toString() {
        return "BannerAdConfig(adId=" + this.getAdId() + ", width=" + this.getWidth() + ", height=" + this.getHeight() + ")";
    }
}
