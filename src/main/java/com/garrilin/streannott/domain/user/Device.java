/*
 * Keeps this device's identity and screen details. The public constructor sets all seven fields at
 * once and there are no setters, so a profile is fixed once built. The private no-argument
 * constructor leaves every field null for a reader that fills them itself. Getters expose six
 * fields; serial is only stored and printed.
 */
package com.garrilin.streannott.domain.user;

/**
 * This device's hardware profile, stored once and read for layout and player headers.
 */
public class Device {
    /**
     * Used as the device id in requests.
     */
    private String macAddress;
    /**
     * "phone", "tablet" or "stb".
     */
    private String kind;
    /**
     * Kept as a string alongside resolutionType; this class parses neither.
     */
    private String resolution;
    private String resolutionType;
    private String model;
    private String serial;
    private String osVersion;

    /**
     * For Gson, which reads the stored profile back.
     */
    private Device() {
    }

    /**
     * No argument is checked; any may be null.
     */
    public Device(String macAddress, String kind, String resolution, String resolutionType, String model,
                  String serial, String osVersion) {
        this.macAddress = macAddress;
        this.kind = kind;
        this.resolution = resolution;
        this.resolutionType = resolutionType;
        this.model = model;
        this.serial = serial;
        this.osVersion = osVersion;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getKind() {
        return kind;
    }

    public String getResolution() {
        return resolution;
    }

    public String getResolutionType() {
        return resolutionType;
    }

    public String getModel() {
        return model;
    }

    public String getOsVersion() {
        return osVersion;
    }

    @Override
    public String toString() {
        // Includes the mac address and serial in full.
        return "Device{" +
                "macAddress='" + macAddress + '\'' +
                ", kind='" + kind + '\'' +
                ", resolution='" + resolution + '\'' +
                ", resolutionType='" + resolutionType + '\'' +
                ", model='" + model + '\'' +
                ", serial='" + serial + '\'' +
                ", osVersion='" + osVersion + '\'' +
                '}';
    }
}
