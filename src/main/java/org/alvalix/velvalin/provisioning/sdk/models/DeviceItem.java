/*
 * Holds one device's alias, id, type and migrated flag, set only in the constructor and exposed
 * through read-only getters.
 */
package org.alvalix.velvalin.provisioning.sdk.models;

public class DeviceItem {
    private String mAlias;
    private String mDeviceId;
    private String mDeviceType;
    private boolean mDeviceMigrated;

    public DeviceItem(String alias, String deviceId, String deviceType,
            boolean deviceMigrated) {
        super();
        this.mAlias = alias;
        this.mDeviceId = deviceId;
        this.mDeviceType = deviceType;
        this.mDeviceMigrated = deviceMigrated;
    }

    public String getAlias() {
        return this.mAlias;
    }

    public String getDeviceId() {
        return this.mDeviceId;
    }

    public String getDeviceType() {
        return this.mDeviceType;
    }

    public boolean isDeviceMigrated() {
        return this.mDeviceMigrated;
    }

    @Override
    public String toString() {
        // Joins id, type and alias with colons: id "d1", type "lamp" and alias "hall" give
        // "d1:lamp:hall", and a null field prints as "null".
        return mDeviceId + ":" + mDeviceType + ":" + mAlias;
    }

}
