// Stand-in for Google Play services' WalletFragmentInitParams (com.google.android.gms.wallet.fragment):
// the masked-wallet request a wallet button starts with and the request code of its answer.
package com.google.android.gms.wallet.fragment;

import com.google.android.gms.wallet.MaskedWalletRequest;

public final class WalletFragmentInitParams {
    private MaskedWalletRequest maskedWalletRequest;
    private int maskedWalletRequestCode = -1;

    private WalletFragmentInitParams() {}

    public static Builder newBuilder() {
        return new WalletFragmentInitParams().new Builder();
    }

    public MaskedWalletRequest getMaskedWalletRequest() {
        return maskedWalletRequest;
    }

    public int getMaskedWalletRequestCode() {
        return maskedWalletRequestCode;
    }

    public final class Builder {
        public Builder setMaskedWalletRequest(MaskedWalletRequest request) {
            maskedWalletRequest = request;
            return this;
        }

        public Builder setMaskedWalletRequestCode(int requestCode) {
            maskedWalletRequestCode = requestCode;
            return this;
        }

        /**
         * Here build() returns the params without checks, whereas the Play services builder
         * rejects a missing masked-wallet request or a negative request code.
         */
        public WalletFragmentInitParams build() {
            return WalletFragmentInitParams.this;
        }
    }
}
