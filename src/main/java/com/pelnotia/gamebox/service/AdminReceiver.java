package com.pelnotia.gamebox.service;

import android.app.admin.DeviceAdminReceiver;

/**
 * 设备管理器接收者（启动页向 vivo 设备管理接口授权时使用）
 */
public class AdminReceiver extends DeviceAdminReceiver {
}
