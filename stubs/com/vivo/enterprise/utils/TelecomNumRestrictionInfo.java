// Stand-in for the vivo enterprise TelecomNumRestrictionInfo: the number-list entry type named by DeviceCallManager and DeviceSmsManager.
package com.vivo.enterprise.utils;

public class TelecomNumRestrictionInfo {
}
