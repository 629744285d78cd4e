/*
 * Plain Gson model of an address: each field maps to the JSON key in its annotation, and Gson
 * reads and writes the fields directly, so the accessors serve app code only. No field is
 * validated or defaulted, and a key absent from the JSON leaves its field null. The model holds no
 * shared state and needs no call order.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

/**
 * Saved customer address. Store JSON is also read into this model, so the shared keys
 * (addressLine1, city, postalCode, countryCode, phone ...) match StoreModel's.
 */
public class CustomerAddressModel {

    /**
     * Identifies the saved address; nothing here checks that it is set or unique.
     */
    @SerializedName("addressId")
    private String addressId;

    @SerializedName("addressName")
    private String addressName;

    @SerializedName("salutation")
    private String salutation;

    @SerializedName("firstName")
    private String firstName;

    /**
     * Has a setter but no getter, so its value leaves the model only through Gson serialization.
     */
    @SerializedName("secondName")
    private String secondName;

    @SerializedName("lastName")
    private String lastName;

    /**
     * Like secondName, written by its setter and read only by Gson when the model is turned into
     * JSON.
     */
    @SerializedName("company")
    private String company;

    @SerializedName("addressLine1")
    private String addressLine1;

    @SerializedName("addressLine2")
    private String addressLine2;

    @SerializedName("city")
    private String city;

    @SerializedName("state")
    private String state;

    @SerializedName("postalCode")
    private String postalCode;

    /**
     * The only country value held; getCountry returns this same string, so both getters always
     * agree.
     */
    @SerializedName("countryCode")
    private String countryCode;

    /**
     * Stored as given with no format check, so any string the JSON carries passes through.
     */
    @SerializedName("phone")
    private String phone;

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getAddressName() {
        return addressName;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    public String getSalutation() {
        return salutation;
    }

    public void setSalutation(String salutation) {
        this.salutation = salutation;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setSecondName(String secondName) {
        this.secondName = secondName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * The address holds one country field, its code.
     */
    public String getCountry() {
        // A null code gives null here as well.
        return countryCode;
    }

}
