/*
 * Pairs a TicketReservation with a boolean outcome flag, so one value can carry both.
 */
package com.garrilin.streannott.domain.content;

public class TicketReservationWrapper {
    private TicketReservation reservation;
    private boolean ok;

    public TicketReservation getReservation() {
        return reservation;
    }

    public void setReservation(TicketReservation reservation) {
        this.reservation = reservation;
    }

    public boolean isOk() {
        return ok;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    /**
     * The only constructor. The reservation may be null whatever the flag says.
     */
    public TicketReservationWrapper(TicketReservation reservation, boolean ok) {
        this.reservation = reservation;
        this.ok = ok;
    }
}
