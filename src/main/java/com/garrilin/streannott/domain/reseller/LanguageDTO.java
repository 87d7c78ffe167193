package com.garrilin.streannott.domain.reseller;

import java.io.Serializable;

/**
 * A language the reseller offers. Two entries with the same language code are equal, so a set
 * of them lists each language once.
 */
public class LanguageDTO implements Serializable {
    private String languageCode;
    private String name;
    private String image;

    public String getLanguageCode() {
        return languageCode;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        LanguageDTO that = (LanguageDTO) o;
        return languageCode != null ? languageCode.equals(that.languageCode) : that.languageCode == null;
    }

    @Override
    public int hashCode() {
        return languageCode != null ? languageCode.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "LanguageDTO{" +
                "languageCode='" + languageCode + '\'' +
                ", name='" + name + '\'' +
                ", image='" + image + '\'' +
                '}';
    }
}
