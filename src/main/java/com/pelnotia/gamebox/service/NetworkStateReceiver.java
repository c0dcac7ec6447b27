/*
 * All receiver instances share one static listener list. Each broadcast reads
 * CommonUtils.isNetworkAvailable once and passes that value to every listener.
 */
package com.pelnotia.gamebox.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelnotia.gamebox.base.util.CommonUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 网络切换广播：把连接状态告诉所有注册的监听者。
 */
public class NetworkStateReceiver extends BroadcastReceiver {
    /**
     * CopyOnWriteArrayList lets a listener unregister during onReceive, since the loop walks a
     * snapshot.
     */
    private static final List<NetworkStateListener> listeners = new CopyOnWriteArrayList<>();

    public static void registerListener(NetworkStateListener listener) {
        // The contains check keeps a listener from being added twice, so it is called once per
        // broadcast.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unregisterListener(NetworkStateListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean connected = CommonUtils.isNetworkAvailable();
        for (NetworkStateListener listener : listeners) {
            listener.onNetworkChanged(connected);
        }
    }

    public interface NetworkStateListener {
        void onNetworkChanged(boolean connected);
    }
}
