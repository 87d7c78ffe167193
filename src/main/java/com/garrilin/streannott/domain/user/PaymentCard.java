/*
 * Builds a new-card request step by step. The empty constructor leaves every field at its default,
 * and each setter fills one field. Besides toString, getCardNumber is the only reader.
 */
package com.garrilin.streannott.domain.user;

/**
 * A new payment card, sent as a request body.
 */
public class PaymentCard {
    private String cardNumber;
    private String cardName;
    private int cvc;
    private int expMonth;
    private int expYear;
    private boolean defaultCard;

    /**
     * Strings start null, cvc, expMonth and expYear start 0, and defaultCard starts false until
     * the matching setter runs.
     */
    public PaymentCard() {
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public void setCvc(int cvc) {
        this.cvc = cvc;
    }

    public void setExpMonth(int expMonth) {
        this.expMonth = expMonth;
    }

    public void setExpYear(int expYear) {
        this.expYear = expYear;
    }

    public void setDefaultCard(boolean defaultCard) {
        this.defaultCard = defaultCard;
    }

    /**
     * Prints only the last four digits of the card number and hides the CVC, since the text is
     * logged.
     */
    @Override
    public String toString() {
        // For "4242424242424242" this gives "****4242". For a number shorter than four characters,
        // such as "12", Math.max keeps the start index at 0, so "****12" results and substring
        // never gets a negative index.
        String maskedNumber = cardNumber == null ? null
                : "****" + cardNumber.substring(Math.max(0, cardNumber.length() - 4));
        return "PaymentCard{" +
                "cardNumber='" + maskedNumber + '\'' +
                ", cardName='" + cardName + '\'' +
                ", cvc=***" +
                ", expMonth=" + expMonth +
                ", expYear=" + expYear +
                ", defaultCard=" + defaultCard +
                '}';
    }
}
