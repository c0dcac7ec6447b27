/*
 * Checks that UserManager keeps a login across a restart of the app state, merges it with the
 * profile from the server, and logs out on an auth error. The test object subscribes to EventBus
 * itself and records the what of each VideoEvent posted.
 */
package com.pelnotia.gamebox.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelnotia.gamebox.GameBoxTestBase;
import com.pelnotia.gamebox.bean.UserInfo;
import com.pelnotia.gamebox.event.VideoEvent;
import com.pelnotia.gamebox.user.UserManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class UserManagerTest extends GameBoxTestBase {
    private final List<Integer> events = new ArrayList<>();

    @Subscribe
    public void onUserEvent(VideoEvent event) {
        events.add(event.what);
    }

    private static UserInfo loginReply(String token) {
        UserInfo user = new UserInfo();
        user.user_id = 1;
        user.account = "test";
        user.token = token;
        return user;
    }

    @Test
    public void loginIsStoredRestoredAndMergedWithServerInfo() throws Exception {
        EventBus.getDefault().register(this);
        UserManager.onLogin(loginReply("test-token-1"));
        // onLogin must post an event whose what is 2.
        assertTrue(events.contains(2));

        // a new start of the app: nothing in memory, the saved login is reloaded
        freshStartAgainstBackend();
        UserManager.reloadUser();
        assertTrue(UserManager.isLoggedIn());

        // The subscriber is registered again after the restart and the list is cleared, so only
        // events posted by fetchUserInfo count.
        EventBus.getDefault().register(this);
        events.clear();
        UserManager.fetchUserInfo();
        waitFor(() -> "测试用户".equals(UserManager.getUser().nickname));
        // The nickname comes from the server, and an event whose what is 1 must be posted with it.
        assertTrue(events.contains(1));
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void authErrorCodeLogsOut() {
        UserManager.onLogin(loginReply("expired-token"));
        UserManager.fetchUserInfo();
        // With the expired token the fetch ends the login, and the user is cleared.
        waitFor(() -> !UserManager.isLoggedIn());
        assertEquals(null, UserManager.getUser());
        assertFalse(UserManager.isLoggedIn());
    }
}
