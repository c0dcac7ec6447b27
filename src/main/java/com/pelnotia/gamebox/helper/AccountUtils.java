/*
 * Input checks for login and registration forms, plus the device identity that goes with account
 * requests. Each validator shows one toast for the first rule that fails and then returns false,
 * so callers only need to test the result. isValidAccount and isValidCredentials choose email or
 * phone rules by whether the account contains "@". getDeviceIdentity prefers the SDK serial number
 * once Core is initialised and otherwise falls back to the telephony IMEI/MEID map. applySn stores
 * a serial number returned by the server back into Core.
 */
package com.pelnotia.gamebox.helper;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.AppContext;
import com.pelnotia.gamebox.base.util.StringUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.opensdk.Core;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AccountUtils {
    /**
     * Callers must pass a non-null code, because length() is called directly. An empty code gets
     * the "enter code" toast, and any other length except 6 gets the length toast. For example,
     * "12345" fails the length check.
     */
    public static boolean isValidCode(String code) {
        if (code.length() == 0) {
            ToastUtils.showResText(R.string.tip_input_checkcode);
            return false;
        }
        if (code.length() != 6) {
            ToastUtils.showResText(R.string.tip_check_len_err);
            return false;
        }
        return true;
    }

    /**
     * An empty string gets the same "enter phone or email" prompt as isValidPhone, because both
     * are reached from a single account field.
     */
    public static boolean isValidEmail(String email) {
        if (email.length() == 0) {
            ToastUtils.showResText(R.string.tip_input_phone_email);
            return false;
        }
        if (!StringUtils.isValidEmail(email)) {
            ToastUtils.showResText(R.string.tip_email_fromat_err);
            return false;
        }
        return true;
    }

    /**
     * Format rules live in StringUtils.isValidPassword; this method only picks which toast to
     * show.
     */
    public static boolean isValidPassword(String password) {
        if (password.length() == 0) {
            ToastUtils.showResText(R.string.tip_input_password);
            return false;
        }
        if (!StringUtils.isValidPassword(password)) {
            ToastUtils.showResText(R.string.tip_password_format_err);
            return false;
        }
        return true;
    }

    public static boolean isValidPhone(String phone) {
        if (phone.length() == 0) {
            ToastUtils.showResText(R.string.tip_input_phone_email);
            return false;
        }
        if (!StringUtils.isValidPhone(phone)) {
            ToastUtils.showResText(R.string.tip_phone_fromat_err);
            return false;
        }
        return true;
    }

    /**
     * Any account containing "@" is validated only as an email, and anything else only as a phone.
     * So "a@b" never reaches the phone rules, and "abc" gets the phone-format toast.
     */
    public static boolean isValidAccount(String account) {
        // 验证账号
        boolean isEmail = account.contains("@");
        if (isEmail) {
            if (!AccountUtils.isValidEmail(account)) {
                return false;
            }
        } else {
            if (!AccountUtils.isValidPhone(account)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The || short-circuits: if the account fails, the code is never checked, so the user sees one
     * toast at a time.
     */
    public static boolean isValidCredentials(String account, String code) {
        // 验证账号
        boolean isEmail = account.contains("@");
        if (isEmail) {
            if (!AccountUtils.isValidEmail(account) || !AccountUtils.isValidCode(code)) {
                return false;
            }
        } else {
            if (!AccountUtils.isValidPhone(account) || !AccountUtils.isValidCode(code)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null when Core is not valid or when anything throws. It returns {"sn": ...} once
     * Core is initialised, and otherwise the result of getImeiInfo, which can itself be null.
     */
    public static Map<String, Object> getDeviceIdentity() {
        try {
            if (!Core.isValid()) return null;

            Map<String, Object> map = new HashMap<>();
            if (Core.isInited()) {
                map.put("sn", Core.getSn());
                return map;
            } else {
                // 未初始化时改用IMEI信息
                return getImeiInfo();
            }
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Reads up to two device IDs by slot, using the API available on the running platform.
     * Exceptions are printed and leave whatever values were already read.
     */
    public static Map<String, Object> getImeiInfo() {
        String imei1 = "", imei2 = "";
        Map<String, Object> map = new HashMap();
        TelephonyManager tm = ((TelephonyManager) AppContext.getApplication().getSystemService(Context.TELEPHONY_SERVICE));
        try {
            // From API 26, IMEI is read for slots 0 and 1. MEID is tried only when both IMEIs are
            // empty.
            if (Build.VERSION.SDK_INT >= 26) {
                imei1 = tm.getImei(0);
                //获取SIM卡2的 IMEI码
                imei2 = tm.getImei(1);
                if (TextUtils.isEmpty(imei1) && TextUtils.isEmpty(imei2)) {
                    //判断imei为空则用下面的方法获取MEID信息
                    imei1 = tm.getMeid(0);
                    imei2 = tm.getMeid(1);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                imei1 = tm.getDeviceId(0);
                imei2 = tm.getDeviceId(1);
            } else {
                // Below API 23 there is a single ID, so imei2 stays "".
                imei1 = tm.getDeviceId();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The map is returned if either slot has a value, and the empty slot is still put in as an
        // empty string or null.
        if (TextUtils.isEmpty(imei1) && TextUtils.isEmpty(imei2)) {
            return null;
        }
        map.put("imei1", imei1);
        map.put("imei2", imei2);
        return map;
    }

    /**
     * Only a non-empty "sn" string is written to Core. A missing key or an invalid Core leaves the
     * stored serial unchanged.
     */
    public static void applySn(JSONObject json) {
        try {
            if (!Core.isValid()) return;

            if (!json.has("sn")) return;

            String sn = json.getString("sn");
            if (!TextUtils.isEmpty(sn)) Core.setSn(sn);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
