/*
 * Collects one platform's ad setup: an Ad implementation, a version number, the platform name, an
 * app id, the splash settings, and lists of banner, interstitial and rewarded video configs.
 * Setters store the references they are given, so lists passed in stay shared with the caller.
 * equals, hashCode and toString cover every field, and nested configs and lists are compared
 * through their own equals, so every field must match for two instances to be equal.
 */
package com.pelnotia.gamebox.ad.internal.config;

import com.pelnotia.gamebox.ad.internal.Ad;

import java.util.List;

/**
 * 资源配置文件
 */
public class AdData {
    /**
     * The implementation whose show methods display the ads. It takes part in equals and hashCode
     * through whatever equality that implementation defines.
     */
    private Ad ad;
    private int version;
    private String platform;
    private String appId;

    /**
     * Splash ads get a single config, while each other kind of ad gets a list.
     */
    private SplashAdConfig splashAdConfig;
    /**
     * Banner entries carry a size, while interstitial and rewarded entries carry only an ad id.
     */
    private List<BannerAdConfig> bannerAdList;
    private List<AdConfig> interstitialAdList;
    private List<AdConfig> rewardedVideoAdList;

    public Ad getAd() {
        return this.ad;
    }

    public int getVersion() {
        return this.version;
    }

    public String getPlatform() {
        return this.platform;
    }

    public String getAppId() {
        return this.appId;
    }

    public SplashAdConfig getSplashAdConfig() {
        return this.splashAdConfig;
    }

    public List<BannerAdConfig> getBannerAdList() {
        return this.bannerAdList;
    }

    public List<AdConfig> getInterstitialAdList() {
        return this.interstitialAdList;
    }

    public List<AdConfig> getRewardedVideoAdList() {
        return this.rewardedVideoAdList;
    }

    public void setAd(Ad ad) {
        this.ad = ad;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setSplashAdConfig(SplashAdConfig splashAdConfig) {
        this.splashAdConfig = splashAdConfig;
    }

    /**
     * The list is kept as given, so later changes made by the caller show up here and in equals
     * and hashCode.
     */
    public void setBannerAdList(List<BannerAdConfig> bannerAdList) {
        this.bannerAdList = bannerAdList;
    }

    public void setInterstitialAdList(List<AdConfig> interstitialAdList) {
        this.interstitialAdList = interstitialAdList;
    }

    public void setRewardedVideoAdList(List<AdConfig> rewardedVideoAdList) {
        this.rewardedVideoAdList = rewardedVideoAdList;
    }

    /**
     * Fields are compared in a fixed order, starting with the int version. A null field equals
     * only a null field, and two lists are equal only when they hold equal elements in the same
     * order.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof AdData)) return false;
        final AdData other = (AdData) o;
        // Asking the other object lets a subclass that overrides canEqual decline, so a.equals(b)
        // and b.equals(a) agree.
        if (!other.canEqual(this)) return false;
        if (this.getVersion() != other.getVersion()) return false;
        final Object platform = this.getPlatform();
        final Object otherPlatform = other.getPlatform();
        if (platform == null ? otherPlatform != null : !platform.equals(otherPlatform)) return false;
        final Object appId = this.getAppId();
        final Object otherAppId = other.getAppId();
        if (appId == null ? otherAppId != null : !appId.equals(otherAppId)) return false;
        final Object splashAdConfig = this.getSplashAdConfig();
        final Object otherSplashAdConfig = other.getSplashAdConfig();
        if (splashAdConfig == null ? otherSplashAdConfig != null : !splashAdConfig.equals(otherSplashAdConfig))
            return false;
        final Object bannerAdList = this.getBannerAdList();
        final Object otherBannerAdList = other.getBannerAdList();
        if (bannerAdList == null ? otherBannerAdList != null : !bannerAdList.equals(otherBannerAdList))
            return false;
        final Object interstitialAdList = this.getInterstitialAdList();
        final Object otherInterstitialAdList = other.getInterstitialAdList();
        if (interstitialAdList == null ? otherInterstitialAdList != null : !interstitialAdList.equals(otherInterstitialAdList))
            return false;
        final Object rewardedVideoAdList = this.getRewardedVideoAdList();
        final Object otherRewardedVideoAdList = other.getRewardedVideoAdList();
        if (rewardedVideoAdList == null ? otherRewardedVideoAdList != null : !rewardedVideoAdList.equals(otherRewardedVideoAdList))
            return false;
        // The Ad is compared last, using the implementation's own equals.
        final Object ad = this.getAd();
        final Object otherAd = other.getAd();
        if (ad == null ? otherAd != null : !ad.equals(otherAd)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof AdData;
    }

    /**
     * Starts at 1, then for each field multiplies by 59 and adds that field's hash, using 43 for a
     * null field. With version 0 and every other field null, the first two steps give 1 × 59 + 0 =
     * 59, then 59 × 59 + 43 = 3524.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.getVersion();
        final Object platform = this.getPlatform();
        result = result * PRIME + (platform == null ? 43 : platform.hashCode());
        final Object appId = this.getAppId();
        result = result * PRIME + (appId == null ? 43 : appId.hashCode());
        final Object splashAdConfig = this.getSplashAdConfig();
        result = result * PRIME + (splashAdConfig == null ? 43 : splashAdConfig.hashCode());
        final Object bannerAdList = this.getBannerAdList();
        result = result * PRIME + (bannerAdList == null ? 43 : bannerAdList.hashCode());
        final Object interstitialAdList = this.getInterstitialAdList();
        result = result * PRIME + (interstitialAdList == null ? 43 : interstitialAdList.hashCode());
        final Object rewardedVideoAdList = this.getRewardedVideoAdList();
        result = result * PRIME + (rewardedVideoAdList == null ? 43 : rewardedVideoAdList.hashCode());
        final Object ad = this.getAd();
        result = result * PRIME + (ad == null ? 43 : ad.hashCode());
        // Changing any field after the object is placed in a hash-based collection changes this
        // value and leaves the entry unfindable.
        return result;
    }

    /**
     * The Ad, the nested configs and the lists each appear through their own toString.
     */
    public String toString() {
        return "AdData(version=" + this.getVersion() + ", platform=" + this.getPlatform() + ", appId=" + this.getAppId() + ", splashAdConfig=" + this.getSplashAdConfig() + ", bannerAdList=" + this.getBannerAdList() + ", interstitialAdList=" + this.getInterstitialAdList() + ", rewardedVideoAdList=" + this.getRewardedVideoAdList() + ", ad=" + this.getAd() + ")";
    }
}
