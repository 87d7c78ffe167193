/*
 * Read-only record of one ticket: its event, barcode image address, seat, and when and by whom it
 * was marked used. No code here assigns the fields, so each keeps its Java default unless filled
 * from outside.
 */
package com.garrilin.streannott.domain.content;

import com.garrilin.streannott.domain.reseller.EventDTO;

/**
 * One reserved or bought ticket for an event.
 */
public class TicketReservation {
    private String id;
    private EventDTO event;
    private String ticketBarcodeUrl;
    private String seatNumber;
    /**
     * Epoch ms when the ticket was marked used at the door.
     */
    private long usedDate;
    /**
     * Username and the two name parts of whoever marked the ticket; each string can be null on its
     * own.
     */
    private String markedByUsername;
    private String markedByFirstName;
    private String markedByLastName;

    public String getId() {
        return id;
    }

    public EventDTO getEvent() {
        return event;
    }

    public String getTicketBarcodeUrl() {
        return ticketBarcodeUrl;
    }

    public String getSeatNumber() {
        return seatNumber;
    }

    /**
     * A primitive long, so an unset value reads as 0 rather than null, and a caller cannot tell it
     * apart from epoch 0.
     */
    public long getUsedDate() {
        return usedDate;
    }

    public String getMarkedByUsername() {
        return markedByUsername;
    }

    public String getMarkedByFirstName() {
        return markedByFirstName;
    }

    public String getMarkedByLastName() {
        return markedByLastName;
    }

    @Override
    public String toString() {
        // Nests the event's own toString, so the text grows with that event's ticket types and
        // infos.
        return "TicketReservation{" +
                "id='" + id + '\'' +
                ", event=" + event +
                ", ticketBarcodeUrl='" + ticketBarcodeUrl + '\'' +
                ", seatNumber='" + seatNumber + '\'' +
                ", usedDate=" + usedDate +
                ", markedByUsername='" + markedByUsername + '\'' +
                ", markedByFirstName='" + markedByFirstName + '\'' +
                ", markedByLastName='" + markedByLastName + '\'' +
                '}';
    }
}
