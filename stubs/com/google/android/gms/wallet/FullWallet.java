// Stand-in for Google Play services' FullWallet (com.google.android.gms.wallet): the wallet's
// answer to a FullWalletRequest. The billing stand-in never issues one (unpaid); the public
// constructor is for tests.
package com.google.android.gms.wallet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.identity.intents.model.UserAddress;

/**
 * Keeps only the billing address, card infos and token, whereas Play services' FullWallet also
 * carries transaction ids, email and shipping address.
 */
public final class FullWallet implements Parcelable {
    private final UserAddress buyerBillingAddress;
    private final InstrumentInfo[] instrumentInfos;
    private final PaymentMethodToken paymentMethodToken;

    public FullWallet(UserAddress buyerBillingAddress, InstrumentInfo[] instrumentInfos,
            PaymentMethodToken paymentMethodToken) {
        this.buyerBillingAddress = buyerBillingAddress;
        this.instrumentInfos = instrumentInfos;
        this.paymentMethodToken = paymentMethodToken;
    }

    public UserAddress getBuyerBillingAddress() {
        return buyerBillingAddress;
    }

    public InstrumentInfo[] getInstrumentInfos() {
        return instrumentInfos;
    }

    public PaymentMethodToken getPaymentMethodToken() {
        return paymentMethodToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This parcel layout is the stub's own (address, card count, type and details pairs, token);
     * createFromParcel must read it back in the same order.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(buyerBillingAddress, flags);
        out.writeInt(instrumentInfos.length);
        for (InstrumentInfo info : instrumentInfos) {
            out.writeString(info.getInstrumentType());
            out.writeString(info.getInstrumentDetails());
        }
        out.writeString(paymentMethodToken.getToken());
    }

    public static final Creator<FullWallet> CREATOR = new Creator<FullWallet>() {
        @Override
        public FullWallet createFromParcel(Parcel in) {
            UserAddress billing = in.readParcelable(UserAddress.class.getClassLoader());
            InstrumentInfo[] infos = new InstrumentInfo[in.readInt()];
            for (int i = 0; i < infos.length; i++) {
                infos[i] = new InstrumentInfo(in.readString(), in.readString());
            }
            return new FullWallet(billing, infos, new PaymentMethodToken(in.readString()));
        }

        @Override
        public FullWallet[] newArray(int size) {
            return new FullWallet[size];
        }
    };
}
