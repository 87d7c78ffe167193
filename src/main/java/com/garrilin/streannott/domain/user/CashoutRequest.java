package com.garrilin.streannott.domain.user;

/**
 * A request to pay out selfie-ad earnings. Sent as a request body and listed back.
 */
public class CashoutRequest {
    private double amount;
    private String note;
    /**
     * Epoch ms when the request was made; set by the server.
     */
    private long date;
    private boolean paid;

    public CashoutRequest() {
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public long getDate() {
        return date;
    }

    public boolean isPaid() {
        return paid;
    }

    @Override
    public String toString() {
        return "CashoutRequest{" +
                "amount=" + amount +
                ", note='" + note + '\'' +
                ", date=" + date +
                ", paid=" + paid +
                '}';
    }
}
