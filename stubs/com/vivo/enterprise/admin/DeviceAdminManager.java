// Stand-in for the vivo enterprise device admin manager: the vivo system service is not on this device, so nothing is granted.
package com.vivo.enterprise.admin;

import android.content.ComponentName;
import android.util.Log;

public class DeviceAdminManager {

    /**
     * Granting vivo admin rights needs the vivo system service, which is absent: returns false.
     */
    public boolean setVivoAdmin(ComponentName who) {
        Log.w("DeviceAdminManager", "no vivo admin service, not granted: " + who.flattenToShortString());
        return false;
    }
}
