/*
 * Models one app setting with a single localized info entry. It is built either from a tag and
 * name, or from an AppSettingDTO whose list of per-language infos getInfo narrows to one entry.
 * The DTO constructor copies the scalar fields first and then calls getInfo. getInfo reads the
 * selected language from SharedPreferencesHelper once, at construction, so a later language change
 * does not re-pick the entry.
 */
package com.garrilin.streannott.domain.reseller;

import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.List;

public class AppSetting {

    private String id;
    private String image;
    private String tag;
    private String parentSettingId;
    private String selectedImagePath;


    private AppSettingsInfoDTO appSettingInfo;

    public AppSetting() {

    }

    public AppSetting(String tag, String name) {
        this.tag = tag;
        // id has not been assigned when this runs, so the info entry is created with a null id,
        // and a later setId does not reach it.
        this.appSettingInfo = new AppSettingsInfoDTO(id, name, "");
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getParentSettingId() {
        return parentSettingId;
    }

    public void setParentSettingId(String parentSettingId) {
        this.parentSettingId = parentSettingId;
    }

    public String getSelectedImagePath() {
        return selectedImagePath;
    }

    public void setSelectedImagePath(String selectedImagePath) {
        this.selectedImagePath = selectedImagePath;
    }

    public AppSettingsInfoDTO getAppSettingInfo() {
        return appSettingInfo;
    }

    public void setAppSettingInfo(AppSettingsInfoDTO appSettingInfo) {
        this.appSettingInfo = appSettingInfo;
    }


    public AppSetting(AppSettingDTO appSettingDTO) {
        this.id = appSettingDTO.getId();
        this.image = appSettingDTO.getImage();
        this.tag = appSettingDTO.getTag();
        this.parentSettingId = appSettingDTO.getParentSettingId();
        this.selectedImagePath = appSettingDTO.getSelectedImagePath();
        this.appSettingInfo = getInfo(appSettingDTO.getAppSettingInfos());
    }


    // Picks the info matching the selected language, falling back to the first one
    private AppSettingsInfoDTO getInfo(List<AppSettingsInfoDTO> setting) {
        // A null or empty list gives a null appSettingInfo rather than an exception.
        if (setting != null && setting.size() > 0) {
            for (AppSettingsInfoDTO info : setting) {
                // Each code is upper-cased before an exact equals, so code "de" matches a selected
                // value of "DE" but not "de". A null language code throws NullPointerException. If
                // several entries match, the earliest in list order wins.
                if (info.getLanguageCode().toUpperCase().equals(SharedPreferencesHelper.getSelectedLanguage())) {
                    return info;
                }
            }
            return setting.get(0);
        }
        return null;

    }


}
