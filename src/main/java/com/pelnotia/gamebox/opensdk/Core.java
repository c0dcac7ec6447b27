/*
 * Keeps the device sn in one static field shared across the process: setSn stores it, isInited
 * reports whether it is set, and sign joins msg and sig and passes the text to StringUtils.md5.
 */
package com.pelnotia.gamebox.opensdk;

import com.pelnotia.gamebox.base.util.StringUtils;

/**
 * 设备安全核心
 */
public class Core {
    private static String sn;

    public static void pause(boolean b) {}

    /**
     * 核心可用（无原生部分需加载）
     */
    public static boolean isValid() {
        return true;
    }

    /**
     * 已从服务端取得设备 sn
     */
    public static boolean isInited() {
        return sn != null;
    }

    public static String getSn() {
        return sn;
    }

    public static void setSn(String value) {
        sn = value;
    }

    /**
     * 用服务端下发的签名 sig 对消息 msg 签名
     */
    public static String sign(String msg, String sig) {
        // msg comes first and sig second, so msg "a" with sig "b" hashes "ab".
        return StringUtils.md5(msg + sig);
    }
}
