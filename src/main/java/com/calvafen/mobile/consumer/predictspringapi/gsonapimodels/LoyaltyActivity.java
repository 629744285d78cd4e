/*
 * Display settings for the loyalty activity section: a header, a sort order, fonts for each
 * transaction column, and a message for when there is no activity. Every getter replaces a missing
 * string with "" and a missing font with a new default LayoutTextModel, so callers never get null.
 * A default font has null size and alignment and a REGULAR type.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class LoyaltyActivity {
    @SerializedName("activityHeaderLabel")
    private String activityHeaderLabel;

    @SerializedName("activityHeaderFont")
    private LayoutTextModel activityHeaderFont;

    @SerializedName("sortOrder")
    private String sortOrder;

    @SerializedName("transactionTypeFont")
    private LayoutTextModel transactionTypeFont;

    @SerializedName("transactionDateFont")
    private LayoutTextModel transactionDateFont;

    @SerializedName("transactionPointsFont")
    private LayoutTextModel transactionPointsFont;

    /**
     * The JSON key "noActivityMessage" fills this field, so renaming the field is safe but
     * changing the annotation changes the wire key.
     */
    @SerializedName("noActivityMessage")
    private String noTransactionMsg;

    @SerializedName("noActivityMessageFont")
    private LayoutTextModel noTransactionMsgFont;

    public String getActivityHeaderLabel() { return activityHeaderLabel == null ? "" : activityHeaderLabel; }

    /**
     * The substitute font is created anew on each call and not stored, so changes made to it are
     * lost on the next call.
     */
    public LayoutTextModel getActivityHeaderFont() { return activityHeaderFont == null ? new LayoutTextModel() : activityHeaderFont; }

    /**
     * The sort order is returned as raw text and is not parsed or checked here.
     */
    public String getSortOrder() { return sortOrder == null ? "" : sortOrder; }

    public LayoutTextModel getTransactionTypeFont() { return transactionTypeFont == null ? new LayoutTextModel() : transactionTypeFont; }

    public LayoutTextModel getTransactionDateFont() { return transactionDateFont == null ? new LayoutTextModel() : transactionDateFont; }

    public LayoutTextModel getTransactionPointsFont() { return transactionPointsFont == null ? new LayoutTextModel() : transactionPointsFont; }

    public String getNoTransactionMsg() { return noTransactionMsg == null ? "" : noTransactionMsg; }

    public LayoutTextModel getNoTransactionMsgFont() { return noTransactionMsgFont == null ? new LayoutTextModel() : noTransactionMsgFont; }
}
