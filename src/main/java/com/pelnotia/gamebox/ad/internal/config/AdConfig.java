/*
 * Holds one ad id. Two instances are equal when their ids are equal or both null, and the hash
 * depends on the id alone.
 */
package com.pelnotia.gamebox.ad.internal.config;

public class AdConfig {
    protected String adId;

    public String getAdId() {
        return this.adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof AdConfig)) return false;
        final AdConfig other = (AdConfig) o;
        if (!other.canEqual(this)) return false;
        final Object adId = this.getAdId();
        final Object otherAdId = other.getAdId();
        if (adId == null ? otherAdId != null : !adId.equals(otherAdId)) return false;
        return true;
    }

    /**
     * equals calls this on the other object, so a subclass that overrides it can refuse equality
     * with plain AdConfig objects and keep equals symmetric.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof AdConfig;
    }

    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object adId = this.getAdId();
        // A null id hashes to 1 × 59 + 43 = 102.
        result = result * PRIME + (adId == null ? 43 : adId.hashCode());
        return result;
    }

    public String toString() {
        return "AdConfig(adId=" + this.getAdId() + ")";
    }
}
