package com.pelnotia.gamebox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.android.controller.ActivityController;

import com.pelnotia.gamebox.account.CacheManager;
import com.pelnotia.gamebox.ad.AdSdk;
import com.pelnotia.gamebox.base.ActivityStack;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.lifecycle.ActivityLifecycleTracker;
import com.pelnotia.gamebox.db.DaoManager;
import com.pelnotia.gamebox.opensdk.EntryActivity;
import com.pelnotia.gamebox.service.NetworkStateReceiver;
import com.pelnotia.gamebox.user.DownloadManager;
import com.pelnotia.gamebox.ui.user.LoginActivity;
import com.pelnotia.gamebox.user.PhoneVerifier;
import com.pelnotia.gamebox.user.StoragePaths;
import com.pelnotia.gamebox.user.UserInfoCache;
import com.pelnotia.gamebox.user.UserManager;
import com.pelnotia.gamebox.user.VersionChecker;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Collection;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import okhttp3.OkHttpClient;

/**
 * Runs a test under Robolectric with the app pointed at the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameBoxTestBase {

    /**
     * Each test is a fresh start of the app: Robolectric gives it a new Application, so the
     * app's singletons of the last test are dropped, and the stand-in starts from its seed.
     */
    @Before
    public void freshStartAgainstBackend() throws Exception {
        reset(UserManager.class, "currentUser", null);
        reset(UserManager.class, "pushAliasBound", false);
        reset(CacheManager.class, "caches", new HashMap<>());
        clear(ActivityStack.class, "activities");
        reset(DaoManager.class, "instance", null);
        reset(DownloadManager.class, "instance", null);
        reset(UserInfoCache.class, "cachedUserInfo", null);
        reset(VersionChecker.class, "instance", null);
        reset(PhoneVerifier.class, "instance", null);
        reset(AdSdk.class, "instance", null);
        reset(EntryActivity.class, "entryTaskId", -1);
        // screens of the last test are gone with its process: no events or broadcasts reach them
        reset(EventBus.class, "defaultInstance", null);
        clear(NetworkStateReceiver.class, "listeners");
        ActivityLifecycleTracker.clearPendingTasks();
        // requests of the last test still under way are dropped
        Field client = HttpRequest.class.getDeclaredField("client");
        client.setAccessible(true);
        ((OkHttpClient) client.get(null)).dispatcher().cancelAll();
        reset(StoragePaths.class, "basePath", null);
        for (String count : new String[]{"startedCount", "stoppedCount", "resumedCount", "pausedCount"}) {
            reset(ActivityLifecycleTracker.class, count, 0);
        }
        // the device has free storage (Robolectric's file system reports none by default)
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        BackendServer.stop();
        System.setProperty("gamebox.backend", BackendServer.start());
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        ((Collection<?>) field.get(null)).clear();
    }

    private static void reset(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Logs in as the stand-in's test user (test: phone 13800000001, password 123456) through the
     * login screen: account, next, password, login.
     */
    protected static void login() {
        login("13800000001", "123456");
    }

    protected static void login(String phone, String password) {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.edt_phone_email)).setText(phone);
        ((CheckBox) activity.findViewById(R.id.cb_rule)).setChecked(true);
        activity.findViewById(R.id.img_next_phone).performClick();
        waitFor(() -> activity.findViewById(R.id.btn_login).getVisibility() == View.VISIBLE);
        ((EditText) activity.findViewById(R.id.edt_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        waitFor(UserManager::isLoggedIn);
        // the screen finished itself; destroyed as Android does, so it gets no later events
        controller.pause().stop().destroy();
    }

    /**
     * WeChat answers as it does on a device: the SDK's message channel builds the intent (the
     * answer's bundle and the fields handleIntent checks) and starts the app's callback activity.
     */
    protected static void wechatAnswers(BaseResp resp, Class<? extends Activity> callback) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = callback.getName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (!callback.getName().equals(intent.getComponent().getClassName()));
        Robolectric.buildActivity(callback, intent).setup();
    }

    /** The stand-in's data lock: while it is held, the stand-in answers nothing. */
    protected static Object backendData() {
        try {
            Field store = BackendServer.class.getDeclaredField("store");
            store.setAccessible(true);
            return store.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until every request under way is answered and its answer handled on the main thread. */
    protected static void answered() {
        waitFor(() -> {
            try {
                Field client = HttpRequest.class.getDeclaredField("client");
                client.setAccessible(true);
                return ((OkHttpClient) client.get(null)).dispatcher().runningCallsCount() == 0;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }

    /**
     * Runs the main looper until the condition holds (answers of the stand-in arrive on other
     * threads and are posted to the main thread); the looper's clock moves on with real time.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
