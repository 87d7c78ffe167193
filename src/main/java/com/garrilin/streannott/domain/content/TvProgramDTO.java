/*
 * Holds one TV programme entry as a serializable bean. It covers identity and title, start and end
 * times kept as boxed Long values, descriptive metadata such as genre, cast, language and rating,
 * and the channel with two logo references. Several constructors fill different subsets, from an
 * id alone or a start time alone up to the basic fields of a TvListTvProgramDTO. Every field a
 * constructor skips stays null. The time getters and setters use primitive long, so values are
 * boxed on the way in and unboxed on the way out.
 */
package com.garrilin.streannott.domain.content;

import java.io.Serializable;

public class TvProgramDTO implements Serializable {

    private String id;
    private String title;
    private String description;
    /**
     * Boxed so it can be absent. getStartDateTime unboxes it, so reading it before any value is
     * set throws NullPointerException. The same holds for endDateTime.
     */
    private Long startDateTime;
    private Long endDateTime;
    private String longDescription;
    private String episodeTitle;
    private String genre;
    private String productionYear;
    private String episodeNumber;
    private String countryOrigin;
    private String originalTitle;
    private String originalLanguage;
    private String raiting;
    private Integer duration;
    private String language;
    private String image;
    private String castDirector;
    private String castActors;
    private String channelId;
    private String channelLogoLightBg;
    private String channelLogoDarkBg;

    public TvProgramDTO() {
    }

    /**
     * Fills only the start time and leaves id, title and end time null, so getEndDateTime throws
     * on such an object until setEndDateTime is called.
     */
    public TvProgramDTO(long startDateTime) {
        this.startDateTime = startDateTime;
    }

    /**
     * Both times come before the description, and the director comes before the actors. Swapping
     * castDirector and castActors at the call site stores them swapped without any error.
     */
    public TvProgramDTO(String id, String title, long startDateTime, long endDateTime, String description, String castDirector, String castActors, String image) {
        this.id = id;
        this.title = title;
        this.startDateTime = startDateTime;
        this.endDateTime = endDateTime;
        this.description = description;
        this.castActors = castActors;
        this.castDirector = castDirector;
        this.image = image;
    }

    /**
     * Sets only the id, so both time getters throw until their setters have been called.
     */
    public TvProgramDTO(String id) {
        this.id = id;
    }

    /**
     * Copies the id, the title and the two times only. Description, image, cast and channel data
     * stay null.
     */
    public TvProgramDTO(TvListTvProgramDTO program){
        this.id = program.getId();
        this.title = program.getTitle();
        this.startDateTime = program.getStartDateTime();
        this.endDateTime = program.getEndDateTime();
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

    /**
     * Auto-unboxes the Long field, so it throws NullPointerException unless a start time was set
     * by a constructor or the setter.
     */
    public long getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(long startDateTime) {
        this.startDateTime = startDateTime;
    }

    public long getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(long endDateTime) {
        this.endDateTime = endDateTime;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

    public String getEpisodeTitle() {
        return episodeTitle;
    }

    public void setEpisodeTitle(String episodeTitle) {
        this.episodeTitle = episodeTitle;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getProductionYear() {
        return productionYear;
    }

    public void setProductionYear(String productionYear) {
        this.productionYear = productionYear;
    }

    public String getEpisodeNumber() {
        return episodeNumber;
    }

    public void setEpisodeNumber(String episodeNumber) {
        this.episodeNumber = episodeNumber;
    }

    public String getCountryOrigin() {
        return countryOrigin;
    }

    public void setCountryOrigin(String countryOrigin) {
        this.countryOrigin = countryOrigin;
    }

    public String getOriginalTitle() {
        return originalTitle;
    }

    public void setOriginalTitle(String originalTitle) {
        this.originalTitle = originalTitle;
    }

    public String getOriginalLanguage() {
        return originalLanguage;
    }

    public void setOriginalLanguage(String originalLanguage) {
        this.originalLanguage = originalLanguage;
    }

    public String getRaiting() {
        return raiting;
    }

    public void setRaiting(String raiting) {
        this.raiting = raiting;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCastDirector() {
        return castDirector;
    }

    public void setCastDirector(String castDirector) {
        this.castDirector = castDirector;
    }

    public String getCastActors() {
        return castActors;
    }

    public void setCastActors(String castActors) {
        this.castActors = castActors;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelLogoLightBg() {
        return channelLogoLightBg;
    }

    public void setChannelLogoLightBg(String channelLogoLightBg) {
        this.channelLogoLightBg = channelLogoLightBg;
    }

    public String getChannelLogoDarkBg() {
        return channelLogoDarkBg;
    }

    public void setChannelLogoDarkBg(String channelLogoDarkBg) {
        this.channelLogoDarkBg = channelLogoDarkBg;
    }

    @Override
    public String toString() {
        // Renders every field. Strings are wrapped in single quotes and numbers are not, and null
        // fields appear as the text null.
        return "TvProgramDTO{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", startDateTime=" + startDateTime +
                ", endDateTime=" + endDateTime +
                ", longDescription='" + longDescription + '\'' +
                ", episodeTitle='" + episodeTitle + '\'' +
                ", genre='" + genre + '\'' +
                ", productionYear='" + productionYear + '\'' +
                ", episodeNumber='" + episodeNumber + '\'' +
                ", countryOrigin='" + countryOrigin + '\'' +
                ", originalTitle='" + originalTitle + '\'' +
                ", originalLanguage='" + originalLanguage + '\'' +
                ", raiting='" + raiting + '\'' +
                ", duration=" + duration +
                ", language='" + language + '\'' +
                ", image='" + image + '\'' +
                ", castDirector='" + castDirector + '\'' +
                ", castActors='" + castActors + '\'' +
                ", channelId='" + channelId + '\'' +
                ", channelLogoLightBg='" + channelLogoLightBg + '\'' +
                ", channelLogoDarkBg='" + channelLogoDarkBg + '\'' +
                '}';
    }
}
