// Stand-in for Google Play services' WalletFragmentOptions (com.google.android.gms.wallet.fragment).
package com.google.android.gms.wallet.fragment;

public final class WalletFragmentOptions {
    private int environment;
    private WalletFragmentStyle fragmentStyle;
    private int theme;
    private int mode;

    private WalletFragmentOptions() {}

    public static Builder newBuilder() {
        return new WalletFragmentOptions().new Builder();
    }

    public int getEnvironment() {
        return environment;
    }

    public WalletFragmentStyle getFragmentStyle() {
        return fragmentStyle;
    }

    public int getTheme() {
        return theme;
    }

    public int getMode() {
        return mode;
    }

    public final class Builder {
        public Builder setEnvironment(int environment) {
            WalletFragmentOptions.this.environment = environment;
            return this;
        }

        public Builder setFragmentStyle(WalletFragmentStyle fragmentStyle) {
            WalletFragmentOptions.this.fragmentStyle = fragmentStyle;
            return this;
        }

        public Builder setTheme(int theme) {
            WalletFragmentOptions.this.theme = theme;
            return this;
        }

        public Builder setMode(int mode) {
            WalletFragmentOptions.this.mode = mode;
            return this;
        }

        public WalletFragmentOptions build() {
            return WalletFragmentOptions.this;
        }
    }
}
