package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import android.os.Bundle;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.google.gson.Gson;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiModel;

import java.util.List;

public class StoreModel extends ApiModel {


    @SerializedName("storeId")
    private String id;

    @SerializedName("name")
    private String name;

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

    @SerializedName("countryCode")
    private String countryCode;

    @SerializedName("phone")
    private String phone;

    @SerializedName("homePage")
    private String website;

    @SerializedName("latitude")
    private Double latitude;

    @SerializedName("longitude")
    private Double longitude;

    @SerializedName("distance")
    private Double distance;

    @SerializedName("hours")
    private List<StoreHoursModel> hours;

    public StoreModel() {
    }


    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public Optional<String> getAddressLine2() {
        return Optional.fromNullable(Strings.emptyToNull(addressLine2));
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        // Null becomes "", so the result can be concatenated or displayed without a null check,
        // even though isValid does not require a state.
        return state == null ? "" : state;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public Optional<String> getPhone() {
        return Optional.fromNullable(Strings.emptyToNull(phone));

    }

    public Optional<String> getNumericPhoneNumber() {
        // Removes every character that is not an ASCII digit, so "(555) 010-2000 ext 7" becomes
        // "55501020007". A phone that holds no digits gives a present empty string, not absent.
        return getPhone().isPresent() ? Optional.of(getPhone().get().replaceAll("[^0123456789]", "")) : Optional.absent();
    }

    public Optional<String> getWebsite() {
        return Optional.fromNullable(Strings.emptyToNull(website));

    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }


    /**
     * Both Doubles are unboxed here, so a null latitude or longitude throws NullPointerException;
     * isValid requires both to be non-null.
     */
    public LatLng getLatLng() {
        return new LatLng(getLatitude(), getLongitude());
    }

    public Double getDistance() {
        return distance;
    }

    public List<StoreHoursModel> getHours() {
        return hours;
    }


    /**
     * Check if the object successfully mapped from JSON. Requires every field except the optional
     * address line 2, state, phone, website and hours to be non-null.
     */
    @Override
    public boolean isValid() {

        return notNull(
                id,
                name,
                addressLine1,
                city,
                postalCode,
                countryCode,
                latitude,
                longitude,
                distance
        );
    }


    /**
     * Serialize this object as JSON into a Bundle under the key "storeModel".
     *
     * @return the bundle
     */
    public Bundle toBundle() {
        Gson gson=new Gson();
        Bundle b=new Bundle();
        // Gson writes each field under its @SerializedName key, so id appears as "storeId" and
        // website as "homePage" in the stored string.
        b.putString("storeModel",gson.toJson(this));
        return b;
    }
}
