package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import android.os.Bundle;

import com.google.a.a.h;
import com.google.a.a.n;
import com.google.android.gms.maps.model.LatLng;
import com.google.b.a.b;
import com.google.b.e;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiModel;

import java.util.List;

/**
 * Store record from a store search. The JSON key "storeId" maps to id and "homePage" maps to
 * website.
 */
public class StoreModel extends ApiModel {


    @b(a = "storeId")
    private String id;

    @b(a = "name")
    private String name;

    @b(a = "addressLine1")
    private String addressLine1;

    @b(a = "addressLine2")
    private String addressLine2;

    @b(a = "city")
    private String city;

    @b(a = "state")
    private String state;

    @b(a = "postalCode")
    private String postalCode;

    @b(a = "countryCode")
    private String countryCode;

    @b(a = "phone")
    private String phone;

    @b(a = "homePage")
    private String website;

    @b(a = "latitude")
    private Double latitude;

    @b(a = "longitude")
    private Double longitude;

    @b(a = "distance")
    private Double distance;

    @b(a = "hours")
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

    public h<String> getAddressLine2() {
        return h.c(n.b(addressLine2));
    }

    public String getCity() {
        return city;
    }

    /**
     * Never returns null. A missing state becomes an empty string, so address formatting needs no
     * null check.
     */
    public String getState() {
        return state == null ? "" : state;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public h<String> getPhone() {
        return h.c(n.b(phone));

    }

    /**
     * Keeps only the characters 0 to 9. For example, "(555) 123-4567" becomes "5551234567".
     */
    public h<String> getNumericPhoneNumber() {
        return getPhone().b() ? h.b(getPhone().c().replaceAll("[^0123456789]", "")) : h.e();
    }

    public h<String> getWebsite() {
        return h.c(n.b(website));

    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }


    /**
     * Both coordinates are unboxed, so a null latitude or longitude throws NullPointerException.
     * Call this only on a model that passed isValid, which requires both.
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
        e gson=new e();
        Bundle b=new Bundle();
        // The bundle holds one string entry under "storeModel". Anything reading it back must use
        // the same key.
        b.putString("storeModel",gson.a(this));
        return b;
    }
}
