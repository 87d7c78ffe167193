package com.garrilin.streannott.domain.content;

import java.io.Serializable;

/**
 * A reseller banner and what tapping it does.
 */
public class BannerDTO implements Serializable {
    private String id;
    /**
     * "web" opens clickUrl in the in-app browser.
     */
    private String clickAction;
    private String clickUrl;

    public String getId() {
        return id;
    }

    public String getClickAction() {
        return clickAction;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    @Override
    public String toString() {
        return "BannerDTO{" +
                "id='" + id + '\'' +
                ", clickAction='" + clickAction + '\'' +
                ", clickUrl='" + clickUrl + '\'' +
                '}';
    }
}
