/*
 * Holds an event for display, built from an EventDTO whose list of per-language info entries is
 * reduced to a single DataInfo when the object is constructed. The constructor copies each DTO
 * field across and calls getInfo. getInfo picks the entry that matches the language selected in
 * SharedPreferencesHelper, or the first entry when none matches. Because that choice is made only
 * once, an Event built before a language change keeps the old info until it is rebuilt. The
 * remaining members are plain accessors plus a toString used for logging.
 */
package com.garrilin.streannott.domain.reseller;

import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.Arrays;
import java.util.List;

public class Event {
    private String id;
    /**
     * Holds the one localized info chosen by getInfo rather than the whole list the DTO carries;
     * it is null when the DTO had no infos.
     */
    private DataInfo info;
    private List<String> landscapeImages;
    private String portraitImage;
    private String facebookUrl;
    private String twitterUrl;
    private List<TicketTypeDTO> ticketTypes;
    /**
     * Both times are copied as raw long values from the DTO with no conversion here, so their unit
     * is whatever the DTO supplies.
     */
    private long ticketSaleStart;
    private long eventStart;
    private String location;
    private double[] mapLocation;
    private long maxTicketsPerUser;
    private String logo;
    private String background;
    private String labelColor;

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

    public List<String> getLandscapeImages() {
        return landscapeImages;
    }

    public void setLandscapeImages(List<String> landscapeImages) {
        this.landscapeImages = landscapeImages;
    }

    public String getPortraitImage() {
        return portraitImage;
    }

    public void setPortraitImage(String portraitImage) {
        this.portraitImage = portraitImage;
    }

    public long getTicketSaleStart() {
        return ticketSaleStart;
    }

    public void setTicketSaleStart(long ticketSaleStart) {
        this.ticketSaleStart = ticketSaleStart;
    }

    public long getEventStart() {
        return eventStart;
    }

    public void setEventStart(long eventStart) {
        this.eventStart = eventStart;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public double[] getMapLocation() {
        return mapLocation;
    }

    public void setMapLocation(double[] mapLocation) {
        this.mapLocation = mapLocation;
    }

    public String getFacebookUrl() {
        return facebookUrl;
    }

    public void setFacebookUrl(String facebookUrl) {
        this.facebookUrl = facebookUrl;
    }

    public String getTwitterUrl() {
        return twitterUrl;
    }

    public void setTwitterUrl(String twitterUrl) {
        this.twitterUrl = twitterUrl;
    }

    public long getMaxTicketsPerUser() {
        return maxTicketsPerUser;
    }

    public void setMaxTicketsPerUser(long maxTicketsPerUser) {
        this.maxTicketsPerUser = maxTicketsPerUser;
    }

    public List<TicketTypeDTO> getTicketTypes() {
        return ticketTypes;
    }

    public void setTicketTypes(List<TicketTypeDTO> ticketTypes) {
        this.ticketTypes = ticketTypes;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getLabelColor() {
        return labelColor;
    }

    public void setLabelColor(String labelColor) {
        this.labelColor = labelColor;
    }

    /**
     * Requires a non-null eventDTO, since the first getter call would otherwise throw
     * NullPointerException.
     */
    public Event(EventDTO eventDTO) {
        this.id = eventDTO.getId();
        // The info is resolved here and nowhere else, so it reflects the language selected at
        // construction time.
        this.info = getInfo(eventDTO.getInfos());
        this.landscapeImages = eventDTO.getLandscapeImages();
        this.portraitImage = eventDTO.getPortraitImage();
        this.facebookUrl = eventDTO.getFacebookUrl();
        this.twitterUrl = eventDTO.getTwitterUrl();
        this.ticketTypes = eventDTO.getTicketTypes();
        this.ticketSaleStart = eventDTO.getTicketSaleStart();
        this.eventStart = eventDTO.getEventStart();
        this.location = eventDTO.getLocation();
        this.mapLocation = eventDTO.getMapLocation();
        this.maxTicketsPerUser = eventDTO.getMaxTicketsPerUser();
        this.logo = eventDTO.getLogo();
        this.background = eventDTO.getBackground();
        this.labelColor = eventDTO.getLabelColor();
    }

    /**
     * Walks the list in order and returns the first entry whose upper-cased language code equals
     * the selected language. For example, with entries en and fr and selection FR it returns the
     * fr entry, and with selection DE it falls back to en. A null or empty list gives null, and
     * each entry needs a non-null language code, otherwise toUpperCase throws
     * NullPointerException.
     */
    private DataInfo getInfo(List<DataInfo> eventInfos) {
        Logger.log("DataInfo getInfo");
        if (eventInfos != null && eventInfos.size() > 0) {
            for (DataInfo info : eventInfos) {
                Logger.log("AppSettingsInfoDTO getInfo " + info.getName());
                // The selected language is fetched again for each entry, and only the entry's code
                // is upper-cased. A match therefore needs the stored selection to be upper case
                // already; a null selection never matches.
                if (info.getLanguageCode().toUpperCase().equals(SharedPreferencesHelper.getSelectedLanguage())) {
                    return info;
                }
            }
            // Used when no language matches, so the order of the list decides which entry serves
            // as the default.
            return eventInfos.get(0);
        }
        return null;
    }

    @Override
    public String toString() {
        // mapLocation goes through Arrays.toString, because concatenating a raw array would print
        // only its type and hash code instead of the coordinates.
        return "Event{" +
                "id='" + id + '\'' +
                ", info=" + info +
                ", landscapeImages=" + landscapeImages +
                ", portraitImage='" + portraitImage + '\'' +
                ", ticketSaleStart=" + ticketSaleStart +
                ", eventStart=" + eventStart +
                ", location='" + location + '\'' +
                ", mapLocation=" + Arrays.toString(mapLocation) +
                ", facebookUrl='" + facebookUrl + '\'' +
                ", twitterUrl='" + twitterUrl + '\'' +
                ", maxTicketsPerUser=" + maxTicketsPerUser +
                ", ticketTypes=" + ticketTypes +
                ", logo='" + logo + '\'' +
                ", background='" + background + '\'' +
                ", labelColor='" + labelColor + '\'' +
                '}';
    }
}
