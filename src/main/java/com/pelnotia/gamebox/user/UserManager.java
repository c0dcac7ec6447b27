/*
 * Holds the logged-in user as a static UserInfo that is mirrored into UserCache. VideoEvent
 * messages announce changes: what 1 on any set or update, 2 on login and 3 on logout. Login stores
 * the user, then starts the AIGC info fetch, phone verification and push alias binding. Server
 * codes 1032, 1116 and 1117 force a logout and open the login screen.
 */
package com.pelnotia.gamebox.user;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.account.AppCache;
import com.pelnotia.gamebox.account.UserCache;
import com.pelnotia.gamebox.base.AppContext;
import com.pelnotia.gamebox.base.common.EventMessage;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.Logger;
import com.pelnotia.gamebox.base.util.StringUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.bean.UserInfo;
import com.pelnotia.gamebox.bean.VipInfo;
import com.pelnotia.gamebox.event.VideoEvent;
import com.pelnotia.gamebox.ui.user.LoginActivity;
import com.igexin.sdk.PushManager;

import okhttp3.Call;

public class UserManager {
    /**
     * This is loaded lazily from UserCache by getUser. isLoggedIn reads it directly.
     */
    private static UserInfo currentUser;
    /**
     * Set once the first successful fetchUserInfo has started phone verification, and nothing
     * resets it afterwards.
     */
    private static boolean pushAliasBound;

    public static String getPushAlias() {
        String alias = getAccount();
        // An account containing "@" is replaced by its md5. Other accounts are used as they are,
        // and no user gives "".
        if (alias.contains("@")) {
            alias = StringUtils.md5(alias);
        }
        return alias;
    }

    public static String getAccount() {
        UserInfo user = UserManager.getUser();
        return user != null ? user.account : "";
    }

    public static int getUserId() {
        UserInfo user = UserManager.getUser();
        return user != null ? user.user_id : 0;
    }

    public static UserInfo getUser() {
        if (currentUser == null) {
            // When UserCache holds no user this stays null, so the cache is read again on each
            // call.
            currentUser = UserCache.getUserCache().getUserInfo();
        }
        return currentUser;
    }

    public static String getToken() {
        UserInfo user = getUser();
        return user != null ? user.token : "";
    }

    public static void toLogin() {
        CommonUtils.startActivityFromTop(LoginActivity.class);
    }

    public static boolean requireLogin() {
        boolean ret = !isLoggedIn();
        if (ret) {
            toLogin();
        }
        return ret;
    }

    public static void reloadUser() {
        // This assignment is what makes isLoggedIn see a persisted user before any getUser call.
        currentUser = getUser();
    }

    public static boolean isLoggedIn() {
        // This reads the field without loading from UserCache. A stored user counts as logged in
        // only after getUser or reloadUser has run.
        return currentUser != null && CommonUtils.isNotEmpty(currentUser.token);
    }

    public static boolean handleAuthError(int code) {
        // Only these three codes are treated as expired authentication. Any other code returns
        // false without logging out.
        boolean handled = code == 1032 || code == 1117 || code == 1116;
        if (handled) {
            onLogout();
            toLogin();
        }
        return handled;
    }

    public static void onLogin(final UserInfo userInfo) {
        if (userInfo == null) return;
        // The user is set first because fetchUserInfo and startVerify both do nothing unless
        // isLoggedIn is already true.
        setUser(userInfo);
        UserInfoCache.fetchUserInfo();
        EventMessage msg = new VideoEvent();
        msg.setWhat(2);
        msg.post();
        PhoneVerifier.startVerify();

        boolean success = PushManager.getInstance().bindAlias(AppContext.getApplication(), getPushAlias());
        Logger.info("GTIntentService", "bindAlias -> " + getPushAlias() + " " + success);
    }

    public static void onLogout() {
        // Unbinding happens before setUser(null), while getPushAlias still derives the alias from
        // the current account; afterwards it would return "".
        boolean unbind = PushManager.getInstance().unBindAlias(AppContext.getApplication(), getPushAlias(), true);

        // setUser posts what 1 here, so listeners receive 1 and then 3 on logout.
        setUser(null);

        EventMessage msg = new VideoEvent();
        msg.setWhat(3);
        msg.post();

        Logger.info("GTIntentService", "unBindAlias -> " + unbind);
        UserInfoCache.clearUserInfo();
    }

    public static void refreshIfStale() {
        if (!isLoggedIn()) return;
        long tokenTime = AppCache.getAppCache().getTokenTimestamp();
        // 5 天
        long refreshInterval = 432000000L;
        // If the token timestamp is six days old, the difference is 518400000, which exceeds
        // 432000000, so the user info is refetched.
        if (System.currentTimeMillis() - tokenTime > refreshInterval) {
            fetchUserInfo();
        }
    }

    public static void setUser(UserInfo userInfo) {
        // Persistence follows the argument: null removes the stored user, anything else overwrites
        // it.
        currentUser = userInfo;
        if (userInfo == null) {
            UserCache.getUserCache().removeUserInfo();
        } else {
            UserCache.getUserCache().setUserInfo(userInfo);
        }
        EventMessage msg = new VideoEvent();
        msg.setWhat(1);
        msg.post();
    }

    public static void fetchUserInfo() {
        if (!isLoggedIn()) {
            return;
        }
        HttpRequest request = HttpRequest.getInstance(UserManager.class);
        request.setAppPhpPath("user/get_user_info");
        request.setRequestId(1000);
        request.setShowLoading(false);
        request.setSaveUserInfo(false);
        request.execute(new HttpRequest.Callback() {
            @Override
            public void onRequestError(int reqId, ApiResponse response, Call originData, Exception ex) {
                // An auth error logs the user out and opens the login screen. The toast appears
                // only in that case.
                if (handleAuthError(response.code)) {
                    ToastUtils.showResText(R.string.tip_user_info_outdate);
                }
                HttpRequest.cancelByOwner(UserManager.class);
            }

            @Override
            public void onRequestSuccess(int reqId, ApiResponse response, Call originData) {
                UserInfo info = response.parseData(UserInfo.class);
                // This check skips the update when the user logged out while the request was in
                // flight.
                if (info != null && currentUser != null) {
                    updateUser(info);
                    if (!pushAliasBound) {
                        pushAliasBound = true;
                        PhoneVerifier.startVerify();
                    }
                }
                HttpRequest.cancelByOwner(UserManager.class);
            }
        });
    }

    public static void updateUser(UserInfo userInfo) {
        if (userInfo == null) return;

        // New fields are merged into the existing object, which setUser then persists and
        // announces.
        currentUser.update(userInfo);
        setUser(currentUser);
    }

    public static void updateVip(VipInfo vipInfo) {
        if (!isLoggedIn()) {
            return;
        }
        // The VIP change is kept only in memory. It is not written to UserCache, unlike
        // updateUser.
        currentUser.update(vipInfo);

        EventMessage msg = new VideoEvent();
        msg.setWhat(1);
        msg.post();
    }
}
