/*
 * Feeds push messages into the app's GTService the way the push SDK hands them over, and checks
 * what each type produces. Type 0 gives a notification with a full-screen intent. Type 2, pushed
 * while no screen is up, gives an AdDialog once an activity is set up. Type 1 gives a notification
 * without a full-screen intent plus a custom toast. push builds the payload and waits for the
 * service to stop itself; notifications lists what has been posted. routesToGame runs a tapped
 * intent through PushActionActivity and expects GameDetailActivity with the given game id.
 */
package com.pelnotia.gamebox.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.igexin.sdk.GTIntentService;
import com.pelnotia.gamebox.GameBoxTestBase;
import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.third.GTService;
import com.pelnotia.gamebox.ui.common.PushActionActivity;
import com.pelnotia.gamebox.ui.common.SettingActivity;
import com.pelnotia.gamebox.ui.game.GameDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

/** Push messages (Getui) become a notification, an in-app toast or an ad dialog by their type. */
public class PushTest extends GameBoxTestBase {

    /** A transmitted message as Getui hands it to the app's push service; waits until it is handled. */
    static void push(int type, String title, String data) {
        // Title and data go into the JSON unescaped, so title must contain no double quote and
        // data must be JSON object text. The content is always "去看看".
        String payload = "{\"type\":" + type + ",\"title\":\"" + title + "\",\"content\":\"去看看\",\"data\":" + data + "}";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GTService.class)
                .putExtra(GTIntentService.EXTRA_PAYLOAD, payload.getBytes(StandardCharsets.UTF_8));
        // The service is created and started by hand with start id 1. Waiting until it stops
        // itself makes the message fully handled before the caller checks anything.
        GTService service = Robolectric.buildService(GTService.class, intent).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    static Notification[] notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns every notification posted so far, so counts grow across pushes within a test.
        return shadowOf(manager).getAllNotifications().toArray(new Notification[0]);
    }

    /** Opens what a tap started, as Android would, and checks it routed on to the game's page. */
    static void routesToGame(Activity holder, Intent tapped, int gameId) {
        // The tap must target PushActionActivity. Set up with that intent, it finishes at once and
        // forwards on.
        assertEquals(PushActionActivity.class.getName(), tapped.getComponent().getClassName());
        Activity router = Robolectric.buildActivity(PushActionActivity.class, tapped).setup().get();
        assertTrue(router.isFinishing());
        Intent next = shadowOf(holder).getNextStartedActivity();
        assertEquals(GameDetailActivity.class.getName(), next.getComponent().getClassName());
        // A missing gameId extra reads as 0, which fails against any real id.
        assertEquals(gameId, next.getIntExtra("gameId", 0));
    }

    @Test
    public void aNotificationTapRoutesThroughPushAction() {
        // routesToGame reads the forwarded intent from this activity.
        Activity holder = Robolectric.buildActivity(SettingActivity.class).setup().get();
        push(0, "新游上线", "{\"page\":\"gameDetail\",\"gameId\":5}");
        // Type 0 posts exactly one notification, and it carries a full-screen intent.
        waitFor(() -> notifications().length == 1);
        Notification notification = notifications()[0];
        assertEquals("新游上线", notification.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(notification.fullScreenIntent);

        // The content intent's saved intent is what a tap on the notification would start.
        routesToGame(holder, shadowOf(notification.contentIntent).getSavedIntent(), 5);
    }

    @Test
    public void aToastInTheAppAndAnAdDialogOnceInFront() {
        // type 2 while no screen is in front: the dialog waits for the app to come to the front
        push(2, "活动", "{\"page\":\"gameDetail\",\"gameId\":8,\"image\":\"http://127.0.0.1/files/ad.png\"}");
        // Type 2 posts no notification.
        assertEquals(0, notifications().length);
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        FragmentActivity holder = controller.get();
        waitFor(() -> holder.getSupportFragmentManager().findFragmentByTag("AdDialog") != null);
        DialogFragment ad = (DialogFragment) holder.getSupportFragmentManager().findFragmentByTag("AdDialog");
        // Tapping the dialog's image starts the routing intent recorded on holder.
        ad.getView().findViewById(R.id.iv_img).performClick();
        routesToGame(holder, shadowOf(holder).getNextStartedActivity(), 8);

        // type 1: a notification and a toast over the app; tapping the toast routes the same way
        push(1, "福利到账", "{\"page\":\"gameDetail\",\"gameId\":9}");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The earlier type 2 push posted nothing, so this is the type 1 notification, and it has
        // no full-screen intent.
        assertEquals(1, notifications().length);
        assertNull(notifications()[0].fullScreenIntent);
        assertEquals("福利到账", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_title)).getText().toString());
        // The toast's own view handles the tap and routes to game 9.
        ShadowToast.getLatestToast().getView().findViewById(R.id.box_content).performClick();
        routesToGame(holder, shadowOf(holder).getNextStartedActivity(), 9);
    }
}
