// Stand-in for the vivo enterprise TelecomPolicyInfo: the call/SMS policy type named by DeviceCallManager and DeviceSmsManager.
package com.vivo.enterprise.utils;

public class TelecomPolicyInfo {
}
