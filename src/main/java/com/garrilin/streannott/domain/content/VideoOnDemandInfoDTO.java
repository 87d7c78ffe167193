/*
 * Holds one language's text for a video-on-demand item: a title, a full description, four short
 * description slots, a language code, an origin country and an info message. All of them are
 * nullable strings set through setters.
 */
package com.garrilin.streannott.domain.content;

import java.io.Serializable;

public class VideoOnDemandInfoDTO implements Serializable {
    private String id;
    private String title;
    private String description;
    /**
     * Four separate fixed slots rather than a list, and each may be null on its own.
     */
    private String shortDescription1;
    private String shortDescription2;
    private String shortDescription3;
    private String shortDescription4;
    /**
     * VideoOnDemand upper-cases this code and compares it with the selected language when it
     * chooses among several infos. A null here throws NullPointerException during that choice.
     */
    private String languageCode;
    private String originCountry;
    private String infoMessage;

    /**
     * Leaves every field null. VideoOnDemand uses it to build an info object that holds only a
     * title.
     */
    public VideoOnDemandInfoDTO(){

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getShortDescription1() {
        return shortDescription1;
    }

    public void setShortDescription1(String shortDescription1) {
        this.shortDescription1 = shortDescription1;
    }

    public String getShortDescription2() {
        return shortDescription2;
    }

    public void setShortDescription2(String shortDescription2) {
        this.shortDescription2 = shortDescription2;
    }

    public String getShortDescription3() {
        return shortDescription3;
    }

    public void setShortDescription3(String shortDescription3) {
        this.shortDescription3 = shortDescription3;
    }

    public String getShortDescription4() {
        return shortDescription4;
    }

    public void setShortDescription4(String shortDescription4) {
        this.shortDescription4 = shortDescription4;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getOriginCountry() {
        return originCountry;
    }

    public void setOriginCountry(String originCountry) {
        this.originCountry = originCountry;
    }

    public String getInfoMessage() {
        return infoMessage;
    }

    public void setInfoMessage(String infoMessage) {
        this.infoMessage = infoMessage;
    }

}
