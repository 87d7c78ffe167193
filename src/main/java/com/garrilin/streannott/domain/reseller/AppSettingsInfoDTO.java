/*
 * Holds one name and language code for a menu or settings entry. The empty constructor leaves all
 * fields null, while the three-argument one lets code build an entry itself.
 */
package com.garrilin.streannott.domain.reseller;

import java.io.Serializable;

/**
 * One language's name for an app setting (a menu or settings entry).
 */
public class AppSettingsInfoDTO implements Serializable {
    /**
     * No getter reads the id back; it appears only in toString.
     */
    private String id;
    private String name;
    private String languageCode;

    public AppSettingsInfoDTO() {
    }

    public AppSettingsInfoDTO(String id, String name, String languageCode) {
        this.id = id;
        this.name = name;
        this.languageCode = languageCode;
    }

    public String getName() {
        return name;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    @Override
    public String toString() {
        return "AppSettingsInfoDTO{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", languageCode='" + languageCode + '\'' +
                '}';
    }
}
