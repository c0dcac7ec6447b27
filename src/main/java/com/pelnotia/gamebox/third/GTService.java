/*
 * Receives callbacks from a push SDK: most callbacks only log, the client-id callback binds the
 * logged-in user's alias, and the message-data callback parses a JSON payload and acts on its
 * "type". onCreate must run before any message, because it creates the notification channel, the
 * notificationManager and one shared notificationBuilder. Every message reuses and overwrites that
 * builder. Message handling is posted to the main thread through mainHandler. Depending on the
 * type, it posts a system notification, also shows an in-app toast, or opens an ad dialog once the
 * app is in the foreground.
 */
package com.pelnotia.gamebox.third;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.lifecycle.ActivityLifecycleTracker;
import com.pelnotia.gamebox.base.util.JsonUtils;
import com.pelnotia.gamebox.base.util.Logger;
import com.pelnotia.gamebox.helper.PushToast;
import com.pelnotia.gamebox.ui.common.PushActionActivity;
import com.pelnotia.gamebox.ui.dialog.AdDialog;
import com.pelnotia.gamebox.user.UserManager;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import org.json.JSONObject;

/**
 * 说明：继承GTIntentService，接收来自个推的消息
 */
public class GTService extends GTIntentService {

    /**
     * Bound to the main looper in the constructor, so payload handling, toast and dialog work run
     * on the UI thread whatever thread the SDK calls back on.
     */
    private Handler mainHandler;
    private NotificationManager notificationManager;
    /**
     * Shared across all messages, not rebuilt per message, so any field set for one message stays
     * set for the next unless it is overwritten.
     */
    private NotificationCompat.Builder notificationBuilder;

    public GTService() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The same id names the channel on Android O and later and is passed to the compat
        // builder, so notifications built from it land in this channel.
        String channelId = "com.aidou.gamebox.push";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "game_box_push";
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        notificationBuilder = new NotificationCompat.Builder(this, channelId);
        // These settings are made once here and apply to every notification later built from this
        // builder.
        notificationBuilder.setAutoCancel(true)
                .setPriority(1)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setDefaults(-1)
                .setSmallIcon(R.drawable.ic_small_icon);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setCategory("msg");
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        Logger.info("GTIntentService", "onNotificationMessageArrived ->  title " + msg.getTitle() + " content " + msg.getContent());
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
        Logger.info("GTIntentService", "onNotificationMessageClicked ->  title " + msg.getTitle() + " content " + msg.getContent());
    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        Logger.info("GTIntentService", "onReceiveClientId -> " + "clientid = " + clientId);

        // 绑定账号与推送别名
        if (UserManager.isLoggedIn()) {
            // Binding happens only if a user is already logged in when the client id arrives; the
            // result is only logged.
            boolean bound = PushManager.getInstance().bindAlias(getApplicationContext(), UserManager.getPushAlias());
            Logger.info("GTIntentService", "bindAlias -> " + UserManager.getPushAlias() + " " + bound);
        }
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        Logger.info("GTIntentService", "onReceiveCommandResult -> " + cmdMessage.getAction());
    }

    @Override
    public void onReceiveMessageData(final Context context, final GTTransmitMessage message) {
        // The whole parse-and-show sequence runs on the main thread, and exceptions are caught
        // inside the posted runnable.
        mainHandler.post(new Runnable() {
            public void run() {
                try {
                    String payload = new String(message.getPayload());
                    Logger.info("GTIntentService", "onReceiveMessageData -> " + payload);
                    // The payload must be a JSON object holding a "data" object, for example
                    // {"type":1,"title":"A","content":"B","data":{"requestid":"r1"}}. Without
                    // "data", getJSONObject throws and nothing is shown.
                    JSONObject js = new JSONObject(payload);
                    final JSONObject jsonObject = js.getJSONObject("data");
                    // A missing or non-integer type falls back to -1, which matches no case below,
                    // so only the receive event is reported.
                    int type = JsonUtils.getIntOrDefault(js, "type", -1);
                    String title = js.optString("title");
                    String content = js.optString("content");
                    // Receipt is reported before the type switch, so it is counted even when
                    // nothing is displayed.
                    UmengEvents.reportPushReceive(jsonObject.optString("requestid"));


                    Intent intent = new Intent(GTService.this, PushActionActivity.class);
                    // The whole "data" object travels as a string extra for PushActionActivity to
                    // parse.
                    intent.putExtra("data", jsonObject.toString());
                    // Each push uses its message hash code as request code, so each notification
                    // normally keeps its own PendingIntent and delivers its own "data".
                    PendingIntent pendingIntent = PendingIntent.getActivity(GTService.this, message.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    // This is the shared builder itself, not a copy, so these setters change state
                    // seen by later messages.
                    NotificationCompat.Builder builder = notificationBuilder;
                    builder.setContentIntent(pendingIntent);
                    builder.setTicker(title);
                    builder.setContentTitle(title);
                    builder.setContentText(content);

                    switch (type) {
                        case 0:
                            // With tag "push" and the message hash code as id, a later notify with
                            // the same pair replaces this notification instead of adding one.
                            builder.setFullScreenIntent(pendingIntent, true);
                            notificationManager.notify("push", message.hashCode(), builder.build());
                            break;

                        case 1:
                            // This clears a full-screen intent that an earlier type-0 message may
                            // have left on the shared builder.
                            builder.setFullScreenIntent(null, false);
                            notificationManager.notify("push", message.hashCode(), builder.build());

                            //个推自定义弹框前台
                            PushToast.show(title, content, jsonObject.toString());
                            break;

                        case 2:
                            // Type 2 posts no system notification; the dialog is deferred until an
                            // activity is in the foreground.
                            ActivityLifecycleTracker.runWhenInForeground(new Runnable() {
                                @Override
                                public void run() {
                                    AdDialog.newInstance(jsonObject.toString()).showSelf();
                                }
                            });
                            break;
                    }

                } catch (Exception e) {
                    // Any parse or display failure is only printed, and the message is dropped.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Logger.info("GTIntentService", "onReceiveOnlineState -> " + online);
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Logger.info("GTIntentService", "onReceiveServicePid -> " + pid);
    }

}
