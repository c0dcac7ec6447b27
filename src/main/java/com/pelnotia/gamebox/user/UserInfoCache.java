/*
 * Caches the AIGC user info in memory and in UserCache. fetchUserInfo refreshes both from the
 * server and posts an AigcEvent with what 7 when new data arrives.
 */
package com.pelnotia.gamebox.user;

import com.pelnotia.gamebox.account.UserCache;
import com.pelnotia.gamebox.base.common.EventMessage;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.bean.aigc.AigcUserInfo;
import com.pelnotia.gamebox.event.AigcEvent;

import okhttp3.Call;

public class UserInfoCache {
    private static AigcUserInfo cachedUserInfo;

    public static AigcUserInfo getUserInfo() {
        // The persisted copy is loaded lazily. If UserCache has none, this stays null and the load
        // is retried on the next call.
        if (cachedUserInfo == null) {
            cachedUserInfo = UserCache.getUserCache().getAigcUserInfo();
        }
        return cachedUserInfo;
    }

    public static void clearUserInfo() {
        // Both the memory copy and the persisted copy are cleared, so the next getUserInfo cannot
        // reload the old value.
        cachedUserInfo = null;
        UserCache.getUserCache().removeAigcUserInfo();
    }

    public static void fetchUserInfo() {
        // No request is sent while logged out.
        if (!UserManager.isLoggedIn()) {
            return;
        }
        // The class object owns the request, so the cancelByOwner calls in both callbacks release
        // it.
        HttpRequest request = HttpRequest.getInstance(UserInfoCache.class);
        request.setApiPath("/app/api/user/info");
        request.setRequestId(3032);
        request.setRequestType(0);
        request.setShowLoading(false);
        request.setSaveUserInfo(false);
        request.execute(new HttpRequest.Callback() {
            @Override
            public void onRequestError(int requestId, ApiResponse response, Call originData, Exception ex) {
                // On error the cached info is left as it was.
                HttpRequest.cancelByOwner(UserInfoCache.class);
            }

            @Override
            public void onRequestSuccess(int requestId, ApiResponse response, Call originData) {
                AigcUserInfo data = response.parseData(AigcUserInfo.class);
                // If the data cannot be parsed, neither cache changes and no event is posted.
                if (data != null) {
                    cachedUserInfo = data;
                    UserCache.getUserCache().setAigcUserInfo(data);
                    EventMessage message = new AigcEvent();
                    message.setWhat(7);
                    message.post();
                }
                HttpRequest.cancelByOwner(UserInfoCache.class);
            }
        });
    }
}
