package com.pelnotia.gamebox;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Runs a test under Robolectric with the app pointed at the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameBoxTestBase {

    @Before
    public void pointAppAtBackend() {
        System.setProperty("gamebox.backend", BackendServer.start());
    }

    /**
     * Runs the main looper until the condition holds (answers of the stand-in arrive on other
     * threads and are posted to the main thread).
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
