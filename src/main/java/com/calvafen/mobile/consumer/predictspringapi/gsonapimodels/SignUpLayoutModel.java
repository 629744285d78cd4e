/*
 * Sign-up form layout sent by the server: form fields, checkboxes, a two-step flag, button labels,
 * and consent text with an optional link and an HTML flag. Getters replace missing values with
 * defaults: empty lists, empty strings, a fixed CONTINUE label, or a string resource for the
 * sign-up button.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.google.gson.annotations.SerializedName;
import com.woodcraft.android.R;

import java.util.ArrayList;
import java.util.List;

public class SignUpLayoutModel {

    @SerializedName("fields")
    private List<FormField> fields;

    /**
     * The JSON key cBoxes fills this list; the keys sButtonText, partialSButtonText and html below
     * also differ from their field names.
     */
    @SerializedName("cBoxes")
    private List<FormCheckBox> cBoxes;

    @SerializedName("twoStepSignUp")
    private boolean twoStepSignUp;

    @SerializedName("partialSignUpCheckField")
    private String partialSignUpCheckField;

    @SerializedName("sButtonText")
    private String signUpButtonText;

    @SerializedName("partialSButtonText")
    private String partialSignUpButtonText;

    @SerializedName("consentText")
    private String consentText;

    @SerializedName("consentLink")
    private String consentLink;

    @SerializedName("html")
    private boolean isConsentHTML;

    public List<FormField> getFields() {
        // When fields is absent, each call returns a new empty list, and changes to that list are
        // lost.
        return fields == null ? new ArrayList<FormField>() : fields;
    }

    public List<FormCheckBox> getcBoxes() {
        return cBoxes == null ? new ArrayList<FormCheckBox>() : cBoxes;
    }

    public String getSignUpButtonText(){
        // With no server text, each call looks up the fallback label through
        // CalvaFenApplication.getInstance().
        return signUpButtonText == null ? CalvaFenApplication.getInstance().getString(R.string.ui_login_merchant_sign_up_continue_button) : signUpButtonText;
    }

    public String getContinueButtonText() {
        // The fallback here is a hard-coded label, not a string resource like the sign-up button.
        return partialSignUpButtonText == null ? "CONTINUE" : partialSignUpButtonText;
    }

    public String getConsentText(){
        return consentText == null ? "" : consentText;

    }

    public String getConsentLink () {
        return consentLink == null ? "" : consentLink;
    }

    public boolean isConsentHTML() {
        return isConsentHTML;
    }

    public boolean isTwoStepSignUp() {
        return twoStepSignUp;
    }

    public String getPartialSignUpCheckField() {
        // Returns an empty string instead of null when no check field is configured.
        return partialSignUpCheckField == null ? "" : partialSignUpCheckField;
    }
}
