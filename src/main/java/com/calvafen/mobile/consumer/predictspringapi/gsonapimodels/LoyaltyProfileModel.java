/*
 * The customer's loyalty profile: names, account number, point counts, rewards, tier,
 * transactions, loyalty id, barcode type and redemption type. String getters return "" for missing
 * values. Point counts are ints that read as 0 when missing. The rewards list is created on demand
 * and kept, while a missing transactions object is replaced on every call.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LoyaltyProfileModel {

    @SerializedName("firstName")
    private String firstName;

    @SerializedName("lastName")
    private String lastName;

    @SerializedName("accountNumber")
    private String accountNumber;

    @SerializedName("currentPoints")
    private int currentPoints;

    @SerializedName("lifetimePoints")
    private int lifetimePoints;

    @SerializedName("nextRewardPoints")
    private int nextRewardPoints;

    @SerializedName("rewards")
    private List<LoyaltyRewardsModel> rewardsList;

    @SerializedName("tierLevelLabel")
    private String tierLevelLabel;

    @SerializedName("tierLevelValue")
    private String tierLevelValue;

    @SerializedName("transactions")
    private TransactionModel transactions;

    @SerializedName("loyaltyId")
    private String loyaltyId;

    /**
     * The JSON key starts with a capital L and must match exactly, because Gson compares key names
     * with case.
     */
    @SerializedName("LoyaltyIdBarCodeType")
    private String loyaltyIdBardCodeType;

    @SerializedName("redemptionType")
    private String rewardRedemptionType;

    public String getFirstName() { return firstName == null ? "" : firstName; }

    public String getLastName() { return lastName == null ? "" : lastName; }

    public String getAccountNumber() { return accountNumber == null ? "" : accountNumber; }

    public int getCurrentPoints() { return currentPoints; }

    public int getLifetimePoints() { return lifetimePoints; }

    public int getNextRewardPoints() { return nextRewardPoints; }

    /**
     * The empty list is stored, so additions persist. If setRewardsList is passed null, the next
     * call here replaces it with a new empty list.
     */
    public List<LoyaltyRewardsModel> getRewardsList() {
        if(rewardsList == null) {
            rewardsList = Lists.newArrayList();
        }
        return rewardsList;
    }

    public void setRewardsList(List<LoyaltyRewardsModel> rewardsList) {
        this.rewardsList = rewardsList;
    }

    /**
     * The substitute is not stored, so each call with missing data returns a different new
     * TransactionModel.
     */
    public TransactionModel getTransactions() {
        return transactions == null ? new TransactionModel() : transactions;
    }

    public String getTierLevelLabel() { return tierLevelLabel == null ? "" : tierLevelLabel; }

    public String getTierLevelValue() { return tierLevelValue == null ? "" : tierLevelValue; }

    public String getLoyaltyId() { return loyaltyId == null ? "" : loyaltyId; }

    public String getLoyaltyIdBardCodeType() { return loyaltyIdBardCodeType == null ? "" : loyaltyIdBardCodeType; }

    public String getRewardRedemptionType() { return rewardRedemptionType == null ? "" : rewardRedemptionType; }
}
