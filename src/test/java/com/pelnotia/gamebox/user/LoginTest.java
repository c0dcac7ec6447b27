package com.pelnotia.gamebox.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelnotia.gamebox.GameBoxTestBase;

import org.junit.Test;

public class LoginTest extends GameBoxTestBase {

    @Test
    public void logsInWithAccountAndPassword() {
        login();
        assertTrue(UserManager.isLoggedIn());
        assertEquals("test-token-1", UserManager.getToken());
        assertEquals("测试用户", UserManager.getUser().nickname);
    }
}
