/*
 * Represents one ticket type with its localized info, total and reserved counts, price and image,
 * and implements Serializable so instances can be serialized whole. It is built either from
 * explicit values or from a TicketTypeDTO; the DTO path narrows the DTO's list of DataInfo entries
 * to the single entry matching the language stored by SharedPreferencesHelper.
 */
package com.garrilin.streannott.domain.reseller;

import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.io.Serializable;
import java.util.List;

public class TicketType implements Serializable {
    private String id;
    /**
     * Serializing an instance also requires DataInfo to be serializable, because this field is not
     * transient.
     */
    private DataInfo info;
    private long totalTickets;
    /**
     * Nothing here checks that reserved does not exceed total, or that either is non-negative.
     */
    private long reservedTickets;
    private long price;
    private String image;

    public TicketType(String id, DataInfo info, long totalTickets, long reservedTickets, long price, String image) {
        this.id = id;
        this.info = info;
        this.totalTickets = totalTickets;
        this.reservedTickets = reservedTickets;
        this.price = price;
        this.image = image;
    }

    public TicketType(TicketTypeDTO ticketTypeDTO){
        this.id = ticketTypeDTO.getId();
        // Becomes null when the DTO has no info entries, so getInfo() callers must handle null.
        this.info = getInfo(ticketTypeDTO.getInfos());
        this.totalTickets = ticketTypeDTO.getTotalTickets();
        this.reservedTickets = ticketTypeDTO.getReservedTickets();
        this.price = ticketTypeDTO.getPrice();
        this.image = ticketTypeDTO.getImage();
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

    public long getTotalTickets() {
        return totalTickets;
    }

    public void setTotalTickets(long totalTickets) {
        this.totalTickets = totalTickets;
    }

    public long getReservedTickets() {
        return reservedTickets;
    }

    public void setReservedTickets(long reservedTickets) {
        this.reservedTickets = reservedTickets;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    // Picks the info matching the selected language, falling back to the first one
    private DataInfo getInfo(List<DataInfo> infos){
        Logger.log("TicketType DataInfo getInfo");

        // A null or empty list gives null instead of reaching infos.get(0), which would throw on
        // an empty list.
        if(infos == null || infos.size() <= 0){
            return null;
        }
        for(DataInfo info : infos){
            Logger.log("TicketType DataInfo getInfo " + info.getName());

            // Only the entry's code is upper-cased, so a match needs the stored selected language
            // in upper case; code "en" matches a stored "EN" but not a stored "en". Each entry
            // needs a non-null language code, or toUpperCase throws NullPointerException.
            if(info.getLanguageCode().toUpperCase().equals(SharedPreferencesHelper.getSelectedLanguage())){
                return info;
            }
        }
        // Reached only when no entry matched, so the list's order decides the fallback.
        return infos.get(0);
    }
}
