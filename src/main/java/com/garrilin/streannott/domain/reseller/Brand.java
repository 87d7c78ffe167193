/*
 * Models a brand with one localized info entry, chosen from a BrandDTO's per-language infos, plus
 * its id, logo and a list of integer durations. The BrandDTO constructor copies the scalar fields
 * and hands the language choice to the private getInfo. getInfo writes progress through Logger.log
 * while it scans.
 */
package com.garrilin.streannott.domain.reseller;

import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.List;

public class Brand {

    private String id;
    private DataInfo info;
    private String logo;
    private List<Integer> durations;

    public Brand() {

    }

    public Brand(String id, DataInfo info, String logo, List<Integer> durations) {
        this.id = id;
        this.info = info;
        this.logo = logo;
        this.durations = durations;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public DataInfo getInfo() {
        return info;
    }

    public void setInfo(DataInfo info) {
        this.info = info;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public List<Integer> getDurations() {
        return durations;
    }

    public void setDurations(List<Integer> durations) {
        this.durations = durations;
    }

    public Brand(BrandDTO brandDTO) {
        id = brandDTO.getId();
        // Calls the private getInfo(List) overload, not the public no-argument getter, and the
        // selected language is read only once, here.
        info = getInfo(brandDTO.getInfos());
        logo = brandDTO.getLogo();
        // Stores the DTO's own list reference, so the durations stay shared with that BrandDTO.
        durations = brandDTO.getDurations();
    }


    // Picks the info matching the selected language, falling back to the first one
    private DataInfo getInfo(List<DataInfo> setting) {
        Logger.log("DataInfo getInfo");
        if (setting != null && setting.size() > 0) {
            for (DataInfo info : setting) {
                // Logs each entry's name before testing it, so a match in third position produces
                // three of these lines.
                Logger.log("AppSettingsInfoDTO getInfo " + info.getName());
                // The code is upper-cased before the exact comparison, and a null language code
                // throws NullPointerException.
                if (info.getLanguageCode().toUpperCase().equals(SharedPreferencesHelper.getSelectedLanguage())) {
                    return info;
                }
            }
            return setting.get(0);
        }
        return null;

    }
}
