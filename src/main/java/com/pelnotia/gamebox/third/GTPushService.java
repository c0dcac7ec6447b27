/*
 * Empty Service whose onBind returns null, so clients cannot bind to it.
 */
package com.pelnotia.gamebox.third;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 说明：个推推送服务，由 PushManager.initialize 交给个推
 */
public class GTPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
