/*
 * Formats amounts with the default locale's currency format for a given Currency.
 */
package com.calvafen.mobile.consumer.util;

import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.PriceDecimalMode;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;

public class PriceFormatter {
    public static String formatCurrency(BigDecimal price, Currency currency) {
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(currency);
        return format.format(price);
    }

    public static String formatPrice(BigDecimal rawPrice, Currency currency, PriceDecimalMode decimalMode) {
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(currency);

        switch (decimalMode) {
            case HIDE_ZEROS:
                // Compares the value truncated to an int with the original, both as floats. 12.00
                // matches 12 and prints without decimals; 12.50 does not match and keeps the
                // currency's usual digits.
                if ((new BigDecimal(rawPrice.intValue())).floatValue() == rawPrice.floatValue()) {
                    format.setMaximumFractionDigits(0);
                }
                break;
            default:
                // Other modes cap decimals at two; a null mode throws NullPointerException at the
                // switch.
                format.setMaximumFractionDigits(2);
                break;
        }

        return format.format(rawPrice);
    }
}
