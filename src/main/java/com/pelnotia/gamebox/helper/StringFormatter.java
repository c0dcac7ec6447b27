package com.pelnotia.gamebox.helper;

import com.pelnotia.gamebox.base.util.StringUtils;

/**
 * Formatting for the AIGC screens.
 */
public class StringFormatter {
    private static final String RESOURCE_HOST = "https://aigc.service.example";

    /**
     * Resource paths from the AIGC server are relative to its host; full URLs and empty values
     * are returned unchanged.
     */
    public static String getResourceUrl(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return RESOURCE_HOST + (path.startsWith("/") ? path : "/" + path);
    }

    /**
     * Same display as StringUtils.formatCount, e.g. 12345 gives "1.2w".
     */
    public static String formatCount(long count) {
        return StringUtils.formatCount((int) count);
    }
}
