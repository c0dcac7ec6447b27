/*
 * Holds the splash ad id and a timeout, with value equality and hashing over both.
 */
package com.pelnotia.gamebox.ad.internal.config;

public class SplashAdConfig {

    private String adId;
    /**
     * Starts at 3000, so a config whose timeout is never set still has a value. setTimeout
     * replaces it without any check, so zero or negative values are kept as given.
     */
    private int timeout = 3000;

    public String getAdId() {
        return this.adId;
    }

    public int getTimeout() {
        return this.timeout;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof SplashAdConfig)) return false;
        final SplashAdConfig other = (SplashAdConfig) o;
        if (!other.canEqual(this)) return false;
        final Object adId = this.getAdId();
        final Object otherAdId = other.getAdId();
        if (adId == null ? otherAdId != null : !adId.equals(otherAdId)) return false;
        // Two configs with the same id but different timeouts are not equal.
        if (this.getTimeout() != other.getTimeout()) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof SplashAdConfig;
    }

    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object adId = this.getAdId();
        result = result * PRIME + (adId == null ? 43 : adId.hashCode());
        // With a null id and the default timeout: 102 × 59 + 3000 = 9018.
        result = result * PRIME + this.getTimeout();
        return result;
    }

    public String toString() {
        return "SplashAdConfig(adId=" + this.getAdId() + ", timeout=" + this.getTimeout() + ")";
    }
}
