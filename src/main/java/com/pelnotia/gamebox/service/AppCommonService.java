/*
 * Holds the Application from init until release, which clears the field to null.
 */
package com.pelnotia.gamebox.service;

import android.app.Application;

/**
 * 主进程公共服务：GameBoxApp 在主进程创建时 init，结束时 release。
 */
public class AppCommonService {
    private Application application;

    public void init(Application application) {
        this.application = application;
    }

    public void release() {
        application = null;
    }
}
