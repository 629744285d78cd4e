/*
 * Describes a consent checkbox read from JSON, and keeps a link to the on-screen checkbox for it.
 * Its string getters replace null with "" or with the screen name "main".
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import android.support.v7.widget.AppCompatCheckBox;

import com.google.gson.annotations.SerializedName;

public class FormCheckBox {

    @SerializedName("text")
    private String consentText;

    @SerializedName("cType")
    private String cType;

    @SerializedName("optional")
    private boolean optional;

    /**
     * The JSON key is "objectName", but the field is named jsonObject; getObjectName reads this
     * field.
     */
    @SerializedName("objectName")
    private String jsonObject;

    @SerializedName("screen")
    private String screenName;

    /**
     * The transient modifier keeps the Android view out of Gson serialization and deserialization.
     * It stays null until setAssociatedCheckBox is called.
     */
    private transient AppCompatCheckBox associatedCheckBox;


    public String getConsentText() {
        return consentText == null ? "" : consentText;
    }

    public String getcType() {
        return cType == null ? "" : cType;
    }

    public boolean getOptional() {
        return optional;
    }

    public void setAssociatedCheckBox(AppCompatCheckBox associatedCheckBox) {
        this.associatedCheckBox = associatedCheckBox;
    }

    public AppCompatCheckBox getAssociatedCheckBox() {
        return associatedCheckBox;
    }

    public String getObjectName() {
        return jsonObject == null ? "" : jsonObject;
    }

    /**
     * Entries without a "screen" key are treated as belonging to the "main" screen.
     */
    public String getScreenName() {
        return screenName == null ? "main" : screenName;
    }
}
