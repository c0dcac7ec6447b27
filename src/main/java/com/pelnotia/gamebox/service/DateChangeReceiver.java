/*
 * Refetches user info through UserManager on each broadcast, without reading the intent or its
 * action.
 */
package com.pelnotia.gamebox.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelnotia.gamebox.user.UserManager;

/**
 * 日期变化广播：新的一天刷新用户信息（每日数据随之更新）。
 */
public class DateChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        UserManager.fetchUserInfo();
    }
}
