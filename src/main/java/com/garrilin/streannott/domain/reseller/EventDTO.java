/*
 * Read-only holder for one event: per-language texts, images, social links, ticket types, sale and
 * start times, place, map location, ticket limit and styling strings. No code here assigns the
 * fields, so each keeps its Java default unless filled from outside. The nested DataInfo and
 * TicketTypeDTO objects are reached through the list getters.
 */
package com.garrilin.streannott.domain.reseller;

import java.util.Arrays;
import java.util.List;

/**
 * An event with its ticket types, as the server sends it.
 */
public class EventDTO {
    private String id;
    private List<DataInfo> infos;
    private List<String> landscapeImages;
    private String portraitImage;
    private String facebookUrl;
    private String twitterUrl;
    private List<TicketTypeDTO> ticketTypes;
    /**
     * Epoch milliseconds, like eventStart.
     */
    private long ticketSaleStart;
    /**
     * Like ticketSaleStart, a primitive long whose unset value reads as 0.
     */
    private long eventStart;
    private String location;
    private double[] mapLocation;
    /**
     * A long, so an unset limit reads as 0, not null.
     */
    private long maxTicketsPerUser;
    private String logo;
    private String background;
    private String labelColor;

    public String getId() {
        return id;
    }

    public List<DataInfo> getInfos() {
        return infos;
    }

    public List<String> getLandscapeImages() {
        return landscapeImages;
    }

    public String getPortraitImage() {
        return portraitImage;
    }

    public String getFacebookUrl() {
        return facebookUrl;
    }

    public String getTwitterUrl() {
        return twitterUrl;
    }

    public List<TicketTypeDTO> getTicketTypes() {
        return ticketTypes;
    }

    public long getTicketSaleStart() {
        return ticketSaleStart;
    }

    public long getEventStart() {
        return eventStart;
    }

    public String getLocation() {
        return location;
    }

    /**
     * Returns the array itself, so writing to it changes this event; this class fixes neither the
     * array's length nor the order of its values.
     */
    public double[] getMapLocation() {
        return mapLocation;
    }

    public long getMaxTicketsPerUser() {
        return maxTicketsPerUser;
    }

    public String getLogo() {
        return logo;
    }

    public String getBackground() {
        return background;
    }

    public String getLabelColor() {
        return labelColor;
    }

    @Override
    public String toString() {
        // mapLocation goes through Arrays.toString, which prints values such as [1.5, 2.5] and
        // null for a null array; plain concatenation would print only the array's type and hash.
        return "EventDTO{" +
                "id='" + id + '\'' +
                ", infos=" + infos +
                ", landscapeImages=" + landscapeImages +
                ", portraitImage='" + portraitImage + '\'' +
                ", facebookUrl='" + facebookUrl + '\'' +
                ", twitterUrl='" + twitterUrl + '\'' +
                ", ticketTypes=" + ticketTypes +
                ", ticketSaleStart=" + ticketSaleStart +
                ", eventStart=" + eventStart +
                ", location='" + location + '\'' +
                ", mapLocation=" + Arrays.toString(mapLocation) +
                ", maxTicketsPerUser=" + maxTicketsPerUser +
                ", logo='" + logo + '\'' +
                ", background='" + background + '\'' +
                ", labelColor='" + labelColor + '\'' +
                '}';
    }
}
