/*
 * Keeps app-wide values, which are not tied to any user, in the "_app" preference store through
 * typed getters and setters. Lists are saved either as a JSON array or as a comma-joined string.
 * The constructor is package-private, so callers get the shared instance through getAppCache,
 * which asks CacheManager for the "_app" entry.
 */
package com.pelnotia.gamebox.account;

import com.pelnotia.gamebox.base.common.BasePreferences;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.GsonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppCache extends BasePreferences {
    /**
     * Package-private, so only code in this package, such as CacheManager, can create an instance;
     * "_app" names the backing store.
     */
    AppCache() {
        super("_app");
    }


    public static AppCache getAppCache() {
        // The cast holds because CacheManager creates an AppCache for the "_app" key.
        return (AppCache) CacheManager.getCache("_app");
    }

    public String getAdConfigInfo(){
        return  readString("AD_CONFIG_INFO");
    }
    public int getWelcomeType() {
        return readInt("APP_WELCOME_TYPE");
    }

    public int getLastVersion() {
        // Returns 0 when no version has been saved yet.
        return getInt("LAST_VERSION", 0);
    }

    public List<String> getSearchHistory() {
        // History is stored as a JSON array of strings. A missing or empty value gives a new empty
        // list rather than null.
        String s = readString("SEARCH_HISTORY");
        if (CommonUtils.isNotEmpty(s)) {
            return GsonUtils.fromJsonList(s, String.class);
        }
        return new ArrayList<>();
    }

    public String getSplashImg() {
        return readString("SPLASH_IMG");
    }

    public long getTokenTimestamp() {
        // Returns 0 when no timestamp has ever been saved.
        return getLong("TOKEN_TAMP", 0);
    }

    public boolean isVerified() {
        return getBoolean("IS_VERIFIED", false);
    }

    public String getWxqrImg() {
        return readString("WXQR_IMG");
    }


    /**
     * 记录 gameAreaDescId
     *
     * @return true 已记录过 false 首次记录
     */
    public boolean addGameAreaId(int gameAreaDescId) {
        // All ids are kept in one comma-joined string. For example, with "3,7" stored, adding 9
        // saves "3,7,9" and returns false, while adding 7 changes nothing and returns true.
        String areaIds = readString("GAME_AREA_DESC_ID");
        if (CommonUtils.isEmpty(areaIds)) {
            putString("GAME_AREA_DESC_ID", String.valueOf(gameAreaDescId));
            return false;
        } else {
            // Whole tokens are compared after the split, so an id of 7 does not match a stored 17.
            if (!Arrays.asList(areaIds.split(",")).contains(String.valueOf(gameAreaDescId))) {
                putString("GAME_AREA_DESC_ID", (areaIds + "," + String.valueOf(gameAreaDescId)));
                return false;
            }
        }
        return true;
    }

    public boolean isPermissionTip() {
        return getBoolean("APP_PERMISSION_TIP", false);
    }

    public void setAdConfigInfo(String adConfigJsonStr) {
        putString("AD_CONFIG_INFO",adConfigJsonStr);
    }

    public void setPermissionTip() {
        // This flag only ever goes one way: nothing in this class sets it back to false.
        putBoolean("APP_PERMISSION_TIP", true);
    }

    public void setWelcomeType(int type) {
        putInt("APP_WELCOME_TYPE", type);
    }

    public void setVerified(boolean verified) {
        putBoolean("IS_VERIFIED", verified);
    }

    public void setLastVersion(int version) {
        putInt("LAST_VERSION", version);
    }

    public void setSearchHistory(List<String> searchHistory) {
        if (searchHistory == null) {
            // Passing null removes the key, so a later getSearchHistory returns an empty list.
            remove("SEARCH_HISTORY");
        } else {
            putString("SEARCH_HISTORY", GsonUtils.toJson(searchHistory));
        }
    }

    public void setSplashImg(String img) {
        putString("SPLASH_IMG", img);
    }

    public void setTokenTimestamp(long time) {
        putLong("TOKEN_TAMP", time);
    }

    public void setWxqrImg(String wxqr) {
        putString("WXQR_IMG", wxqr);
    }

}
