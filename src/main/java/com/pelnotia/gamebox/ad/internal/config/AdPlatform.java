/*
 * Names ad platforms by string constant; one platform is defined.
 */
package com.pelnotia.gamebox.ad.internal.config;

/**
 * 广告平台
 */
public class AdPlatform {
    public static final String PANGLE = "pangle";
}
