package com.calvafen.mobile.consumer.util;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Formats a card number while it is typed: spaces are dropped and put back after every group of
 * four characters, so "4111111111111111" reads "4111 1111 1111 1111".
 */
public class CardNumberTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String digits = s.toString().replace(" ", "");
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && i % 4 == 0) {
                formatted.append(' ');
            }
            formatted.append(digits.charAt(i));
        }
        // Replacing calls this method again; the text is then already formatted and left alone.
        if (!formatted.toString().equals(s.toString())) {
            s.replace(0, s.length(), formatted);
        }
    }
}
