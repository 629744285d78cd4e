// Stand-in for Google Play services' Wallet (com.google.android.gms.wallet), a billing service:
// the wallet API of a GoogleApiClient (with its WalletOptions) and Wallet.Payments, whose
// isReadyToPay answers "not ready" unless a test's own call to Payments.setReadyToPay says otherwise.
package com.google.android.gms.wallet;

import com.google.android.gms.common.api.Api;

public final class Wallet {
    public static final Api<WalletOptions> API = new Api<>("Wallet.API");
    public static final Payments Payments = new Payments();

    private Wallet() {}

    public static final class WalletOptions {
        public final int environment;
        public final int theme;

        private WalletOptions(Builder builder) {
            environment = builder.environment;
            theme = builder.theme;
        }

        public static final class Builder {
            private int environment;
            private int theme;

            public Builder setEnvironment(int environment) {
                this.environment = environment;
                return this;
            }

            public Builder setTheme(int theme) {
                this.theme = theme;
                return this;
            }

            public WalletOptions build() {
                return new WalletOptions(this);
            }
        }
    }
}
