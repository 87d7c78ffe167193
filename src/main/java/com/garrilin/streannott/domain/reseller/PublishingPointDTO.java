/*
 * Carries a publishing point's recording, DVR and time-shift settings plus two stream type strings
 * as a plain bean with a no-argument constructor, getters and setters. It implements Serializable,
 * and each field is a primitive, a String or a Long, so the whole object can go through Java
 * serialization.
 */
package com.garrilin.streannott.domain.reseller;

import java.io.Serializable;

public class PublishingPointDTO implements Serializable {

    /**
     * The boolean flags are primitives that default to false, so a flag that was never set cannot
     * be told apart from an explicit false.
     */
    private boolean recordingAvailability;
    /**
     * A boxed Long, so it is null when absent, unlike dvrDuration, which is a primitive and reads
     * 0 when never set; callers must null-check it before unboxing.
     */
    private Long recordingArchiveHours;
    private long dvrDuration;
    private boolean timeShiftAvailability;
    private boolean userCanRecord;
    private String externalStreamType;
    private String type;

    public PublishingPointDTO() {
    }

    public boolean isRecordingAvailability() {
        return recordingAvailability;
    }

    public void setRecordingAvailability(boolean recordingAvailability) {
        this.recordingAvailability = recordingAvailability;
    }

    public Long getRecordingArchiveHours() {
        return recordingArchiveHours;
    }

    public void setRecordingArchiveHours(Long recordingArchiveHours) {
        this.recordingArchiveHours = recordingArchiveHours;
    }

    public long getDvrDuration() {
        return dvrDuration;
    }

    public void setDvrDuration(long dvrDuration) {
        this.dvrDuration = dvrDuration;
    }

    public boolean isTimeShiftAvailability() {
        return timeShiftAvailability;
    }

    public void setTimeShiftAvailability(boolean timeShiftAvailability) {
        this.timeShiftAvailability = timeShiftAvailability;
    }

    public boolean isUserCanRecord() {
        return userCanRecord;
    }

    public void setUserCanRecord(boolean userCanRecord) {
        this.userCanRecord = userCanRecord;
    }

    public String getExternalStreamType() {
        return externalStreamType;
    }

    public void setExternalStreamType(String externalStreamType) {
        this.externalStreamType = externalStreamType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "PublishingPointDTO{" +
                "recordingAvailability=" + recordingAvailability +
                ", recordingArchiveHours=" + recordingArchiveHours +
                ", dvrDuration=" + dvrDuration +
                ", timeShiftAvailability=" + timeShiftAvailability +
                ", userCanRecord=" + userCanRecord +
                ", externalStreamType='" + externalStreamType + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
