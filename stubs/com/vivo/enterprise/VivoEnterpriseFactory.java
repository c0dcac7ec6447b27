// Stand-in for the vivo enterprise API factory: hands out the device admin manager.
package com.vivo.enterprise;

import com.vivo.enterprise.admin.DeviceAdminManager;

public class VivoEnterpriseFactory {
    private static final DeviceAdminManager ADMIN_MANAGER = new DeviceAdminManager();

    public static DeviceAdminManager getAdminManager() {
        return ADMIN_MANAGER;
    }
}
