// Stand-in for Google Play services' UserAddress (com.google.android.gms.identity.intents.model): a
// buyer's address as a wallet answer carries it. The billing stand-in never issues one; the public
// constructor is for tests.
package com.google.android.gms.identity.intents.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcels its nine fields as one string array in constructor order, which createFromParcel reads
 * back as f[0] to f[8], so both must change together.
 */
public final class UserAddress implements Parcelable {
    private final String name;
    private final String address1;
    private final String address2;
    private final String locality;
    private final String administrativeArea;
    private final String postalCode;
    private final String countryCode;
    private final String phoneNumber;
    private final String companyName;

    public UserAddress(String name, String address1, String address2, String locality, String administrativeArea,
            String postalCode, String countryCode, String phoneNumber, String companyName) {
        this.name = name;
        this.address1 = address1;
        this.address2 = address2;
        this.locality = locality;
        this.administrativeArea = administrativeArea;
        this.postalCode = postalCode;
        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
        this.companyName = companyName;
    }

    public String getName() {
        return name;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getLocality() {
        return locality;
    }

    public String getAdministrativeArea() {
        return administrativeArea;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getCompanyName() {
        return companyName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeStringArray(new String[] {name, address1, address2, locality, administrativeArea, postalCode,
                countryCode, phoneNumber, companyName});
    }

    public static final Creator<UserAddress> CREATOR = new Creator<UserAddress>() {
        @Override
        public UserAddress createFromParcel(Parcel in) {
            String[] f = in.createStringArray();
            return new UserAddress(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8]);
        }

        @Override
        public UserAddress[] newArray(int size) {
            return new UserAddress[size];
        }
    };
}
