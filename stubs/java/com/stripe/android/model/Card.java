// Stand-in for the Stripe Android SDK's com.stripe.android.model.Card (1.x API): the card data
// and the client-side checks of its number and security code.
package com.stripe.android.model;

public class Card {

    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        this.number = number == null ? null : number.trim().replaceAll("[\\s-]", "");
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc == null ? null : cvc.trim();
    }

    /**
     * True for 12 to 19 digits that pass the Luhn check, e.g. "4242424242424242".
     */
    public boolean validateNumber() {
        if (number == null || !number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        boolean doubleIt = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int digit = number.charAt(i) - '0';
            if (doubleIt) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubleIt = !doubleIt;
        }
        return sum % 10 == 0;
    }

    /**
     * True for 3 digits, or 4 for American Express numbers (starting 34 or 37).
     */
    public boolean validateCVC() {
        if (cvc == null || !cvc.matches("\\d+")) {
            return false;
        }
        boolean amex = number != null && (number.startsWith("34") || number.startsWith("37"));
        return amex ? cvc.length() == 4 : cvc.length() == 3;
    }
}
