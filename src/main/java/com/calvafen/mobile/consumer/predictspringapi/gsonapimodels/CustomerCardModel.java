/*
 * Holds a stored payment card as JSON fields and runs the checks the card entry screens need.
 * Whether a field is required depends on isPLCC(), which compares the type with the PLCC label
 * from MobileConfigManager, together with config flags that can hide billing, CVV or expiry.
 * isValidNumber() can set the type to that label, so it changes the results of the later
 * optional-field checks. Calling it before isValid() or isValidCvc() therefore matters.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerCardModel extends ApiModel {

    @SerializedName("paymentId")
    private String paymentId;
    @SerializedName("cardOwner")
    private String owner;
    @SerializedName("cardType")
    private String type;
    @SerializedName("cardNumber")
    private String number;
    @SerializedName("cardCvc")
    private String cvc;
    @SerializedName("cardExpirationMonth")
    private Integer expirationMonth;
    @SerializedName("cardExpirationYear")
    private Integer expirationYear;
    @SerializedName("billingAddressId")
    private String billingAddressId;

    /**
     * Requires billing address, CVC and both expiry parts only when the config does not make them
     * optional for a PLCC card. Payment id, owner and number must always pass the inherited
     * notNull check.
     */
    @Override
    public boolean isValid() {
        return (isBillingOptional() || notNull(billingAddressId)) &&
                (isCvvOptional() || notNull(cvc)) &&
                (isExpirationOptional() || (notNull(expirationMonth) && notNull(expirationYear))) &&
                notNull(paymentId, owner, number);
    }

    /**
     * These three helpers are false for any non-PLCC card, whatever the config flags say.
     */
    public boolean isBillingOptional() {
        return isPLCC() && MobileConfigManager.getInstance().getConfig().hidesPlccBilling();
    }

    public boolean isCvvOptional() {
        return isPLCC() && MobileConfigManager.getInstance().getConfig().hidesPlccCvv();
    }

    public boolean isExpirationOptional() {
        return isPLCC() && MobileConfigManager.getInstance().getConfig().hidesPlccExpiry();
    }

    /**
     * A PLCC card passes outright when the config makes CVV optional; otherwise the CVC must be
     * non-empty and, for a 15- or 16-digit number, fit its length. Once a CVC is present, number
     * must be non-null, because its length is read.
     */
    public boolean isValidCvc() {
        if (isPLCC() && MobileConfigManager.getInstance().getConfig().hidesPlccCvv()) {
            return true;
        }

        // An empty string fails here the same as null, so the number's length is read only when a
        // CVC is present.
        if (cvc == null || cvc.length() <= 0) {
            return false;
        }
        // a 15-digit number starting with 3 takes a 4-digit CVC and a 16-digit number a 3-digit one
        if (number.length() == 15 && number.startsWith("3") ? cvc.length() != 4
                : number.length() == 16 && cvc.length() != 3) {
            return false;
        }

        // Any other number length passes with a non-empty CVC. For example, a 15-digit number
        // starting with 4 with CVC "12" passes, because the else branch checks only 16-digit
        // numbers.
        return true;

    }

    /**
     * Passes when billing is hidden for a PLCC card or when any address id is set. It does not
     * look the id up.
     */
    public boolean isValidBilling() {
        return (isPLCC() && MobileConfigManager.getInstance().getConfig().hidesPlccBilling()) || billingAddressId != null;
    }

    /**
     * Compares the expiry with the device's current year and month, and the card stays valid
     * through its whole expiry month.
     */
    public boolean isValidExpiration() {
        if (isPLCC() && MobileConfigManager.getInstance().getConfig().hidesPlccExpiry()) {
            return true;
        }

        Calendar now = Calendar.getInstance();
        int currentYear = now.get(Calendar.YEAR);

        SimpleDateFormat formatter = new SimpleDateFormat("MM");
        Date           date      = new Date();
        // Starts at January, so if the formatted month cannot be parsed, every month of the
        // current year counts as not yet expired.
        int            currentMonth = 1;
        try {
            currentMonth = Integer.parseInt(formatter.format(date));
        }
        catch (NumberFormatException e) {
        }

        // Both Integer fields are unboxed here, so they must be set before this runs. Worked
        // example: if the current month is 5, a card dated month 5 of this year passes, month 4 of
        // this year fails, and any month of next year passes.
        return ((expirationYear == currentYear) && (expirationMonth >= currentMonth)) || (expirationYear > currentYear);
    }

    /**
     * Matches the number against the configured PLCC card patterns (length and prefix),
     * otherwise falls back to a minimum length check.
     *
     * @return true, if the card number is valid
     */
    public boolean isValidNumber() {
        if (number == null || number.isEmpty()) {
            return false;
        }


        // Each config entry gives a "length" and a "beginsWith" array of prefixes. If getCards()
        // returns null, the loop is skipped and only the fallback check runs.
        JSONArray cardTypes = MobileConfigManager.getInstance().getConfig().getCards();
        if (cardTypes != null) {
            for (int i = 0; i < cardTypes.length(); i++) {
                try {
                    JSONObject cardTypeInfo = cardTypes.getJSONObject(i);
                    int length = cardTypeInfo.getInt("length");
                    // An entry with length 0 never matches and is skipped before its prefixes are
                    // read.
                    if (length == 0) {
                        continue;
                    }

                    JSONArray beginsWithArray = cardTypeInfo.getJSONArray("beginsWith");
                    if (beginsWithArray != null && beginsWithArray.length() != 0) {
                        for (int j = 0; j < beginsWithArray.length(); j++) {
                            String beginsWith = beginsWithArray.getString(j);
                            //a prefix only matches if the number has the configured length
                            if (number.length() != length) {
                                continue;
                            }

                            if (beginsWith == null) {
                                continue;
                            }

                            // The wildcard prefix matches any number of the configured length. For
                            // example, with length 16 and prefix "*", every 16-digit number
                            // becomes PLCC.
                            if (beginsWith.equals("*")) {
                                // This assignment is a side effect that makes isPLCC() true from
                                // now on, which can make billing, CVV and expiry optional in the
                                // other checks.
                                type = MobileConfigManager.getInstance().getConfig().getPlccLabel();
                                return true;
                            }

                            String cardNumberPrefix = beginsWith;
                            // Worked example: an entry with length 16 and prefix "60" matches
                            // "6011000000000000" but not the same number without its last digit.
                            if (number.startsWith(cardNumberPrefix)) {
                                type = MobileConfigManager.getInstance().getConfig().getPlccLabel();
                                return true;
                            }
                        }
                    }
                }
                catch (JSONException e) {
                    //malformed entries are skipped
                }

            }
        }

        // Without a configured match, a card already typed as PLCC passes at any length. Any other
        // card needs at least 13 characters, so a 12-digit number fails.
        return isPLCC() || number.length() >= 13;

    }

    public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCvc() {
        return cvc;
    }

    public void setCvc(String cvc) {
        this.cvc = cvc;
    }

    public Integer getExpirationMonth() {
        return expirationMonth;
    }

    public void setExpirationMonth(Integer expirationMonth) {
        this.expirationMonth = expirationMonth;
    }

    public Integer getExpirationYear() {
        return expirationYear;
    }

    public void setExpirationYear(Integer expirationYear) {
        this.expirationYear = expirationYear;
    }

    public String getBillingAddressId() {
        return billingAddressId;
    }

    public void setBillingAddressId(String billingAddressId) {
        this.billingAddressId = billingAddressId;
    }

    /**
     * Compares with the label currently in the config, so a change to the config can change the
     * result for the same stored type.
     */
    public boolean isPLCC() {
        return type != null && type.equals(MobileConfigManager.getInstance().getConfig().getPlccLabel());
    }
}
