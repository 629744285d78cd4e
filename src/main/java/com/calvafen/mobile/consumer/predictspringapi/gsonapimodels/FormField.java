/*
 * Describes one form input read from JSON. It also holds two transient UI values, the bound
 * EditText and a password-visibility flag, which Gson never reads or writes. Its getters replace
 * missing strings with defaults: "" for most, "text" for tType and "main" for the screen.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import android.widget.EditText;

import com.google.gson.annotations.SerializedName;

public class FormField {

    @SerializedName("placeHolder")
    private String placeHolder;

    @SerializedName("fType")
    private String ftype;

    @SerializedName("tType")
    private String tType;

    @SerializedName("optional")
    private boolean optional;

    @SerializedName("aType")
    private String aType;

    @SerializedName("objectName")
    private String jsonObject;

    @SerializedName("screen")
    private String screenName;


    /**
     * This flag is transient, so it starts false on every freshly deserialized field and is
     * changed only through setShowPassword.
     */
    private transient boolean showPassword;
    /**
     * This link is set by setAssociatedEText, so it stays null on a freshly deserialized object
     * until a view is attached.
     */
    private transient EditText associatedEText;


    public String getFtype() {
        return ftype == null ? "" : ftype;
    }

    /**
     * Unlike the other string getters, this one falls back to "text" instead of "", so a field
     * with no "tType" key is handled as plain text.
     */
    public String gettType() {
        return tType == null ? "text" : tType;
    }

    public String getPlaceHolder() {
        return placeHolder == null ? "" : placeHolder;
    }

    public boolean getOptional() {
        return optional;
    }

    public void setAssociatedEText(EditText associatedEText) {
        this.associatedEText = associatedEText;
    }

    public EditText getAssociatedEText() {
        return associatedEText;
    }

    public boolean getShowPassword() {
        return this.showPassword;
    }

    public void setShowPassword(boolean show) {
        this.showPassword = show;
    }

    /**
     * Returns the "objectName" value, which is stored in the field named jsonObject.
     */
    public String getObjectName() {
        return jsonObject == null ? "" : jsonObject;
    }

    public String getAType() {
        return aType == null ? "" : aType;
    }

    public String getScreenName() {
        return screenName == null ? "main" : screenName;
    }
}
