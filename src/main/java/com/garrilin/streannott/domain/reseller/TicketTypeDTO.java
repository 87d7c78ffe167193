/*
 * Read-only holder for one ticket kind: per-language texts, total and reserved counts, price and
 * image. No code here assigns the fields, so each keeps its Java default unless filled from
 * outside.
 */
package com.garrilin.streannott.domain.reseller;

import java.util.List;

/**
 * A kind of ticket sold for an event, with its texts in every language.
 */
public class TicketTypeDTO {
    private String id;
    private List<DataInfo> infos;
    private long totalTickets;
    /**
     * Stored apart from totalTickets; this class neither relates nor checks the two counts.
     */
    private long reservedTickets;
    /**
     * A long whose unit this class does not fix.
     */
    private long price;
    private String image;

    public String getId() {
        return id;
    }

    public List<DataInfo> getInfos() {
        return infos;
    }

    public long getTotalTickets() {
        return totalTickets;
    }

    public long getReservedTickets() {
        return reservedTickets;
    }

    public long getPrice() {
        return price;
    }

    public String getImage() {
        return image;
    }

    @Override
    public String toString() {
        return "TicketTypeDTO{" +
                "id='" + id + '\'' +
                ", infos=" + infos +
                ", totalTickets=" + totalTickets +
                ", reservedTickets=" + reservedTickets +
                ", price=" + price +
                ", image='" + image + '\'' +
                '}';
    }
}
