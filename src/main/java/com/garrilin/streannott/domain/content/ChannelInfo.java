/*
 * Pairs a language code with a channel's info message in that language, read through getters.
 */
package com.garrilin.streannott.domain.content;

import java.io.Serializable;

/**
 * One language's info text for a channel.
 */
public class ChannelInfo implements Serializable {
    private String languageCode;
    private String infoMessage;

    public String getLanguageCode() {
        return languageCode;
    }

    public String getInfoMessage() {
        return infoMessage;
    }

    @Override
    public String toString() {
        // A null message prints as 'null' between quotes, the same as an info message that is
        // literally the text null.
        return "ChannelInfo{" +
                "languageCode='" + languageCode + '\'' +
                ", infoMessage='" + infoMessage + '\'' +
                '}';
    }
}
