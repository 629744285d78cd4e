/*
 * Layout settings for the loyalty customer info card: label texts, label and value fonts, and
 * display flags. String getters return "" for missing values. Font getters return a new, unstored
 * LayoutTextModel for missing values. The boolean flags are primitives, so any flag missing from
 * the JSON reads as false.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class LoyaltyCustomerInfo {

    @SerializedName("nameFont")
    private LayoutTextModel nameFont;

    @SerializedName("accountFont")
    private LayoutTextModel accountFont;

    /**
     * When the key is absent this is false. It and the other flags hidePoints and hasRedeem cannot
     * tell "absent" apart from an explicit false.
     */
    @SerializedName("showIdBarCode")
    private boolean showIdBarCode;

    @SerializedName("hidePoints")
    private boolean hidePoints;

    /**
     * The points and status rows each use a label string with its own label font and value font.
     * Only the label text comes from here; the values themselves are not part of this model.
     */
    @SerializedName("currentPointsLabel")
    private String currentPointsLabel;

    @SerializedName("currentPointsLabelFont")
    private LayoutTextModel currentPointsLabelFont;

    @SerializedName("currentPointsValFont")
    private LayoutTextModel currentPointsValFont;

    @SerializedName("totalPointsLabel")
    private String totalPointsLabel;

    @SerializedName("totalPointsLabelFont")
    private LayoutTextModel totalPointsLabelFont;

    @SerializedName("totalPointsValFont")
    private LayoutTextModel totalPointsValFont;

    @SerializedName("statusLabel")
    private String statusLabel;

    @SerializedName("statusLabelFont")
    private LayoutTextModel statusLabelFont;

    @SerializedName("statusValFont")
    private LayoutTextModel statusValFont;

    @SerializedName("hasRedeem")
    private boolean hasRedeem;

    /**
     * Returned as "" when missing, so callers should test isEmpty rather than null before using
     * it.
     */
    @SerializedName("infoUrl")
    private String infoUrl;

    /**
     * Each call on a missing font builds a new default instance, so two calls return different
     * objects.
     */
    public LayoutTextModel getNameFont() { return nameFont == null? new LayoutTextModel() : nameFont; }

    public LayoutTextModel getAccountFont() { return accountFont == null? new LayoutTextModel() : accountFont; }

    public boolean getShowIdBarCode() { return showIdBarCode; }

    public boolean getHidePoints() { return hidePoints; }

    public String getCurrentPointsLabel() { return currentPointsLabel == null ? "" : currentPointsLabel; }

    public LayoutTextModel getCurrentPointsLabelFont() { return currentPointsLabelFont == null ? new LayoutTextModel() : currentPointsLabelFont; }

    public LayoutTextModel getCurrentPointsValFont() { return currentPointsValFont == null ? new LayoutTextModel() : currentPointsValFont; }

    public String getTotalPointsLabel() { return totalPointsLabel == null ? "" : totalPointsLabel; }

    public LayoutTextModel getTotalPointsLabelFont() { return totalPointsLabelFont == null ? new LayoutTextModel() : totalPointsLabelFont; }

    public LayoutTextModel getTotalPointsValFont() { return totalPointsValFont == null ? new LayoutTextModel() : totalPointsValFont; }

    public String getStatusLabel() { return statusLabel == null ? "" : statusLabel; }

    public LayoutTextModel getStatusLabelFont() { return statusLabelFont == null ? new LayoutTextModel() : statusLabelFont; }

    public LayoutTextModel getStatusValFont() { return statusValFont == null ? new LayoutTextModel() : statusValFont; }

    public boolean getHasRedeem() { return hasRedeem; }

    public String getInfoUrl() { return infoUrl == null ? "" : infoUrl; }
}
