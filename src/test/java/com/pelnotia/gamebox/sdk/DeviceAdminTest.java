/*
 * Starts the splash through AdTest.startSplash and checks that a device-admin request the device
 * refuses only writes a log under the DeviceAdminManager tag. The splash then still goes on to
 * GuideActivity.
 */
package com.pelnotia.gamebox.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.pelnotia.gamebox.GameBoxTestBase;
import com.pelnotia.gamebox.ui.GuideActivity;
import com.pelnotia.gamebox.ui.SplashActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** The splash asks for vivo device admin rights; on a device without them it just goes on. */
public class DeviceAdminTest extends GameBoxTestBase {

    @Test
    public void theRefusedAdminCallDoesNotStopTheStart() {
        SplashActivity splash = AdTest.startSplash();
        assertEquals("no vivo admin service, not granted: com.pelnotia.gamebox/.service.AdminReceiver",
                ShadowLog.getLogsForTag("DeviceAdminManager").get(0).msg);

        // Peeking leaves the intent queued, so the next line can still take it with
        // getNextStartedActivity.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(GuideActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
