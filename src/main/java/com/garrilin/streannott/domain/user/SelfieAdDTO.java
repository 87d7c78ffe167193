/*
 * Holds one selfie ad as read-only data: the brand, creation time, location, name, image and video
 * addresses, and two separate states, one for the review and one for the video upload. No field
 * has a setter, and toString lists all of them, including the brand's own text.
 */
package com.garrilin.streannott.domain.user;

import com.garrilin.streannott.domain.reseller.BrandDTO;

/**
 * A selfie ad the user recorded for a brand.
 */
public class SelfieAdDTO {
    private String id;
    private BrandDTO brand;
    private long createdOn;
    private String imageUrl;
    private String location;
    private String name;
    /**
     * Review state; contains "review", "reject" or "approve".
     */
    private String status;
    private String url;
    /**
     * "uploading_done", "processing_error" or "uploading_error".
     */
    private String videoStatus;

    public String getId() {
        return id;
    }

    public BrandDTO getBrand() {
        return brand;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the review state as received. Callers compare it with the three strings noted on the
     * field.
     */
    public String getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Independent of getStatus: nothing in the class ties the upload state to the review state, so
     * any pair of values can occur.
     */
    public String getVideoStatus() {
        return videoStatus;
    }

    @Override
    public String toString() {
        return "SelfieAdDTO{" +
                "id='" + id + '\'' +
                ", brand=" + brand +
                ", createdOn=" + createdOn +
                ", imageUrl='" + imageUrl + '\'' +
                ", location='" + location + '\'' +
                ", name='" + name + '\'' +
                ", status='" + status + '\'' +
                ", url='" + url + '\'' +
                ", videoStatus='" + videoStatus + '\'' +
                '}';
    }
}
