package com.garrilin.streannott.domain.reseller;

import java.io.Serializable;
import java.util.List;

/**
 * An app setting (menu or settings entry) with its names in every language.
 */
public class AppSettingDTO implements Serializable {
    private String id;
    private String image;
    /**
     * Feature tag, e.g. recordings, tvshows, tvnews, movies, sotial, channelCategories, VOD,
     * shop.
     */
    private String tag;
    /**
     * Null for a top-level menu entry.
     */
    private String parentSettingId;
    private String selectedImagePath;
    private List<AppSettingsInfoDTO> appSettingInfos;

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getTag() {
        return tag;
    }

    public String getParentSettingId() {
        return parentSettingId;
    }

    public String getSelectedImagePath() {
        return selectedImagePath;
    }

    public List<AppSettingsInfoDTO> getAppSettingInfos() {
        return appSettingInfos;
    }

    @Override
    public String toString() {
        return "AppSettingDTO{" +
                "id='" + id + '\'' +
                ", image='" + image + '\'' +
                ", tag='" + tag + '\'' +
                ", parentSettingId='" + parentSettingId + '\'' +
                ", selectedImagePath='" + selectedImagePath + '\'' +
                ", appSettingInfos=" + appSettingInfos +
                '}';
    }
}
