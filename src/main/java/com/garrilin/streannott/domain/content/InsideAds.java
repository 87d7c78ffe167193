/*
 * Describes one in-player advertisement: what to show (name, type, media url, preload image) and
 * when and for how long to show it (start delay, close-button delay, duration, all in seconds). It
 * also holds where a click leads, the client IP and ad-unit identifiers. It is a serializable bean
 * with no logic beyond accessors and a toString that lists every field. The three timing fields
 * are primitive ints, so an unset timing reads as 0 rather than null.
 */
package com.garrilin.streannott.domain.content;

import java.io.Serializable;

public class InsideAds implements Serializable {

    private String id;
    private String name;
    private String type;
    private String url;
    /**
     * Boxed, so it is null when never set; it is read and written through getForAll and setForAll.
     */
    private Boolean isForAll;
    private String preloadImage;
    private int startAfterSeconds;
    private int showCloseButtonAfterSeconds;
    private int durationInSeconds;
    private String clickActionURL;
    private String clientIp;
    private String bannerAdUnitId;
    private String admobAppID;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Boolean getForAll() {
        return isForAll;
    }

    public void setForAll(Boolean forAll) {
        isForAll = forAll;
    }

    public String getPreloadImage() {
        return preloadImage;
    }

    public void setPreloadImage(String preloadImage) {
        this.preloadImage = preloadImage;
    }

    public int getShowCloseButtonAfterSeconds() {
        return showCloseButtonAfterSeconds;
    }

    public void setShowCloseButtonAfterSeconds(int showCloseButtonAfterSeconds) {
        this.showCloseButtonAfterSeconds = showCloseButtonAfterSeconds;
    }

    public int getDurationInSeconds() {
        return durationInSeconds;
    }

    public void setDurationInSeconds(int durationInSeconds) {
        this.durationInSeconds = durationInSeconds;
    }

    public String getClickActionURL() {
        return clickActionURL;
    }

    public void setClickActionURL(String clickActionURL) {
        this.clickActionURL = clickActionURL;
    }

    public String getClientIp() {
        return clientIp;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public int getStartAfterSeconds() {
        return startAfterSeconds;
    }

    /**
     * This Integer overload unboxes into the int field, so passing null throws
     * NullPointerException. The int overload further down sets the same field.
     */
    public void setStartAfterSeconds(Integer startAfterSeconds) {
        this.startAfterSeconds = startAfterSeconds;
    }

    /**
     * Integer overload of the int setter above, with the same rule that a null argument throws on
     * unboxing.
     */
    public void setShowCloseButtonAfterSeconds(Integer showCloseButtonAfterSeconds) {
        this.showCloseButtonAfterSeconds = showCloseButtonAfterSeconds;
    }

    public void setStartAfterSeconds(int startAfterSeconds) {
        this.startAfterSeconds = startAfterSeconds;
    }

    public String getBannerAdUnitId() {
        return bannerAdUnitId;
    }

    public void setBannerAdUnitId(String bannerAdUnitId) {
        this.bannerAdUnitId = bannerAdUnitId;
    }

    public String getAdmobAppID() {
        return admobAppID;
    }

    public void setAdmobAppID(String admobAppID) {
        this.admobAppID = admobAppID;
    }

    @Override
    public String toString() {
        return "InsideAds{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", url='" + url + '\'' +
                ", isForAll=" + isForAll +
                ", preloadImage='" + preloadImage + '\'' +
                ", startAfterSeconds=" + startAfterSeconds +
                ", showCloseButtonAfterSeconds=" + showCloseButtonAfterSeconds +
                ", durationInSeconds=" + durationInSeconds +
                ", clickActionURL='" + clickActionURL + '\'' +
                ", clientIp='" + clientIp + '\'' +
                ", bannerAdUnitId='" + bannerAdUnitId + '\'' +
                ", admobAppID='" + admobAppID + '\'' +
                '}';
    }
}
