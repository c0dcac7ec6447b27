/*
 * Stores per-user flags and cached profile objects in the "_user" preference store. Flag keys pass
 * through userKey, which adds the logged-in user's id as a prefix so each account keeps its own
 * reward, dialog-day and ad-dialog values. USER_INFO and AIGC_USER_INFO are single JSON entries
 * without a prefix, shared by whoever is logged in. Objects are serialized with GsonUtils, and the
 * getters return null when nothing is stored or the stored JSON fails to parse.
 */
package com.pelnotia.gamebox.account;

import com.pelnotia.gamebox.base.common.BasePreferences;
import com.pelnotia.gamebox.base.util.GsonUtils;
import com.pelnotia.gamebox.bean.UserInfo;
import com.pelnotia.gamebox.bean.aigc.AigcUserInfo;
import com.pelnotia.gamebox.user.UserManager;

import java.util.Calendar;

public class UserCache extends BasePreferences {

    UserCache() {
        super("_user");
    }


    public static UserCache getUserCache() {
        return (UserCache) CacheManager.getCache("_user");
    }

    /**
     * For example, with user 42 logged in, "FIRST_LOGIN_REWARD" becomes "42_FIRST_LOGIN_REWARD".
     * When no one is logged in the key stays bare, so logged-out values are kept apart from every
     * account's values.
     */
    private String userKey(String key) {
        if (UserManager.isLoggedIn())
            return UserManager.getUserId() + "_" + key;
        return key;
    }

    public boolean isCertificationRewarded() {
        return getBoolean(userKey("CERTIFICATION_REWARD"), false);
    }

    public boolean isFirstLoginRewarded() {
        return getBoolean(userKey("FIRST_LOGIN_REWARD"), false);
    }

    public AigcUserInfo getAigcUserInfo() {
        String data = getString("AIGC_USER_INFO", null);
        AigcUserInfo aigcUserInfo = null;
        if (data != null) {
            // A parse failure is printed and ignored, so the caller gets null just as if nothing
            // were stored.
            try {
                aigcUserInfo = GsonUtils.fromJson(data, AigcUserInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return aigcUserInfo;
    }

    public int getShowInterstitialAdDialogId() {
        return readInt(userKey("SHOW_INTERSTITIAL_AD_DIALOG_ID"));
    }

    public UserInfo getUserInfo() {
        String data = getString("USER_INFO", null);
        UserInfo userInfo = null;
        if (data != null) {
            try {
                userInfo = GsonUtils.fromJson(data, UserInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return userInfo;
    }

    /**
     * 是否显示实名制对话框
     *
     * @return true, show dialog; false, not show
     */
    public boolean shouldShowRecognizeDialog() {
        UserInfo user = UserManager.getUser();
        // A user who is already recognized never gets the dialog, and no day is recorded for them.
        if (user != null && UserInfo.STATE_RECOGNIZED == user.age_status)
            return false;
        // The day of the year, from 1 to 366, is compared with the day stored last time. The
        // default of -1 never matches, so the first call for a key returns true.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if (day == getInt(userKey("SHOW_RECOGNIZE_DIALOG_DAY"), -1)) {
            return false;
        } else {
            // Saving the day here makes the method both check and mark: on day 45 the first call
            // returns true and stores 45, and every later call that day returns false.
            putInt(userKey("SHOW_RECOGNIZE_DIALOG_DAY"), day);
            return true;
        }
    }

    public void removeAigcUserInfo() {
        remove("AIGC_USER_INFO");
    }

    public void removeUserInfo() {
        remove("USER_INFO");
    }

    public void setAigcUserInfo(AigcUserInfo aigcUserInfo) {
        // Null is ignored and does not clear the entry; removeAigcUserInfo is what clears it.
        if (aigcUserInfo == null) return;
        putString("AIGC_USER_INFO", GsonUtils.toJson(aigcUserInfo));
    }

    public void setCertificationRewarded() {
        putBoolean(userKey("CERTIFICATION_REWARD"), true);
    }

    public void setFirstLoginRewarded() {
        putBoolean(userKey("FIRST_LOGIN_REWARD"), true);
    }

    public void setShowInterstitialAdDialogId(int showDialogId) {
        putInt(userKey("SHOW_INTERSTITIAL_AD_DIALOG_ID"), showDialogId);
    }

    public void setUserInfo(UserInfo userInfo) {
        // Null is ignored here as well; removeUserInfo clears the stored profile.
        if (userInfo == null) return;
        putString("USER_INFO", GsonUtils.toJson(userInfo));
    }

}
