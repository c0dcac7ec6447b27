// Stand-in for Getui PushManager: starts the app's push service; there is no push server, so no client id, no messages, no alias binding.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<? extends Service> pushService) {
        context.startService(new Intent(context, pushService));
    }

    /**
     * Messages from the push server would be delivered to this service (see GTIntentService).
     * No server here, so none come.
     */
    public void registerPushIntentService(Context context, Class<? extends GTIntentService> intentService) {
    }

    /**
     * An alias is bound to the client id the push server hands out. No server, no client id:
     * nothing is bound.
     */
    public boolean bindAlias(Context context, String alias) {
        return false;
    }

    public boolean unBindAlias(Context context, String alias, boolean isSelf) {
        return false;
    }
}
