// Stand-in for Google Play services' WalletFragmentStyle (com.google.android.gms.wallet.fragment):
// how the wallet button would look; it keeps what it is given.
package com.google.android.gms.wallet.fragment;

public final class WalletFragmentStyle {
    int buyButtonText;
    int buyButtonAppearance;
    int maskedWalletDetailsBackgroundColor;
    int buyButtonHeightUnit;
    float buyButtonHeight;

    public WalletFragmentStyle setBuyButtonText(int buyButtonText) {
        this.buyButtonText = buyButtonText;
        return this;
    }

    public WalletFragmentStyle setBuyButtonAppearance(int buyButtonAppearance) {
        this.buyButtonAppearance = buyButtonAppearance;
        return this;
    }

    public WalletFragmentStyle setMaskedWalletDetailsBackgroundColor(int color) {
        maskedWalletDetailsBackgroundColor = color;
        return this;
    }

    public WalletFragmentStyle setBuyButtonHeight(int unit, float height) {
        buyButtonHeightUnit = unit;
        buyButtonHeight = height;
        return this;
    }
}
