// Stand-in for Google Play services' MaskedWallet (com.google.android.gms.wallet): the wallet's
// answer to a MaskedWalletRequest. The billing stand-in never issues one; the public constructor
// is for tests.
package com.google.android.gms.wallet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.identity.intents.model.UserAddress;

/**
 * Keeps only the transaction id, email and the two addresses, whereas Play services' MaskedWallet
 * carries more, such as instrument infos.
 */
public final class MaskedWallet implements Parcelable {
    private final String googleTransactionId;
    private final String email;
    private final UserAddress buyerBillingAddress;
    private final UserAddress buyerShippingAddress;

    public MaskedWallet(String googleTransactionId, String email, UserAddress buyerBillingAddress,
            UserAddress buyerShippingAddress) {
        this.googleTransactionId = googleTransactionId;
        this.email = email;
        this.buyerBillingAddress = buyerBillingAddress;
        this.buyerShippingAddress = buyerShippingAddress;
    }

    public String getGoogleTransactionId() {
        return googleTransactionId;
    }

    public String getEmail() {
        return email;
    }

    public UserAddress getBuyerBillingAddress() {
        return buyerBillingAddress;
    }

    public UserAddress getBuyerShippingAddress() {
        return buyerShippingAddress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This parcel layout is the stub's own; createFromParcel reads the two strings and then the
     * two addresses in this same order.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(googleTransactionId);
        out.writeString(email);
        out.writeParcelable(buyerBillingAddress, flags);
        out.writeParcelable(buyerShippingAddress, flags);
    }

    public static final Creator<MaskedWallet> CREATOR = new Creator<MaskedWallet>() {
        @Override
        public MaskedWallet createFromParcel(Parcel in) {
            ClassLoader loader = UserAddress.class.getClassLoader();
            return new MaskedWallet(in.readString(), in.readString(), in.<UserAddress>readParcelable(loader),
                    in.<UserAddress>readParcelable(loader));
        }

        @Override
        public MaskedWallet[] newArray(int size) {
            return new MaskedWallet[size];
        }
    };
}
