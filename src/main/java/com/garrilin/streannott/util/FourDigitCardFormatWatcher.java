package com.garrilin.streannott.util;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Groups the digits of a card number in fours while it is typed, so "4242424242424242" reads
 * "4242-4242-4242-4242". Anything that is not a digit is dropped. Readers strip the "-"
 * separators again before using the number.
 */
public class FourDigitCardFormatWatcher implements TextWatcher {

    private static final char SEPARATOR = '-';
    private static final int GROUP_SIZE = 4;

    /**
     * Set while this watcher rewrites the text, so its own change does not start another pass.
     */
    private boolean formatting = false;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Nothing to prepare: the whole text is regrouped in afterTextChanged.
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Nothing to do per change: the whole text is regrouped in afterTextChanged.
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }

        StringBuilder formatted = new StringBuilder();
        int digits = 0;

        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);

            if (Character.isDigit(c)) {
                // A separator goes before every digit that starts a new group of four.
                if (digits > 0 && digits % GROUP_SIZE == 0) {
                    formatted.append(SEPARATOR);
                }

                formatted.append(c);
                digits++;
            }
        }

        if (!formatted.toString().equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), formatted.toString());
            formatting = false;
        }
    }
}
