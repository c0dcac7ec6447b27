/*
 * Holds shared constants: permission policy codes, telecom flag bits, restriction policy codes and
 * an intent action string.
 */
package com.vivo.enterprise.utils;

public class Utils {
    public static final int PERMISSION_POLICY_PROMPT = 0;
    public static final int PERMISSION_POLICY_AUTO_GRANT = 1;
    public static final int PERMISSION_POLICY_AUTO_DENY = 2;
	
	// TelecomPolicyInfo
    public static final int POLICY_TELECOM_FLAG_SIM1 = 0x01;
    public static final int POLICY_TELECOM_FLAG_SIM2 = 0x02;
    public static final int POLICY_TELECOM_FLAG_SIM_ALL = 0x03;
    public static final int POLICY_TELECOM_FLAG_IN = 0x20;
    public static final int POLICY_TELECOM_FLAG_OUT = 0x10;
    public static final int POLICY_TELECOM_FLAG_IN_OUT = 0x30;
	
    /**
     * Unlike the telecom flags, these codes overlap as bits (3 equals 1 | 2), so they only work as
     * whole values, not as masks.
     */
    public static final int RESTRICTION_POLICY_DEFAULT      = 0;
    public static final int RESTRICTION_POLICY_FORBIDDEN    = 1;
    public static final int RESTRICTION_POLICY_FORCE_TURN_ON    = 2;
    public static final int RESTRICTION_POLICY_BLACKLIST    = 3;
    public static final int RESTRICTION_POLICY_WHITELIST    = 4;
    public static final int RESTRICTION_POLICY_USB_TRANSFER_MTP = 10;
    public static final int RESTRICTION_POLICY_USB_TRANSFER_PTP = 11;
    
    public static final String ACTION_VIVO_EMM_VOLUMEUP_LONGPRESS
    = "vivo.app.action.VIVO_EMM_VOLUMEUP_LONGPRESS";

}
