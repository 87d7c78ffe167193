package com.garrilin.streannott.domain.content;

import org.parceler.Parcel;

import java.io.Serializable;

/**
 * One language's name and info text for a radio station. Fields are copied by name in
 * RadioInfoDTO$$Parcelable, so renaming or retyping a field here must be matched there.
 */
@Parcel
public class RadioInfoDTO implements Serializable {
    private String name;
    private String languageCode;
    private String infoMessage;

    public RadioInfoDTO() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getInfoMessage() {
        return infoMessage;
    }
}
