// Stand-in for Google Play services' SupportWalletFragment (com.google.android.gms.wallet.fragment),
// the wallet's buy button as a support-library fragment. A billing stand-in: nothing is drawn and
// no masked wallet is ever sent back; it only keeps the options, init params and request it gets.
package com.google.android.gms.wallet.fragment;

import android.support.v4.app.Fragment;

import com.google.android.gms.wallet.MaskedWalletRequest;

public class SupportWalletFragment extends Fragment {
    private WalletFragmentOptions options;
    private WalletFragmentInitParams initParams;
    private MaskedWalletRequest maskedWalletRequest;
    private boolean enabled;

    public static SupportWalletFragment newInstance(WalletFragmentOptions options) {
        SupportWalletFragment fragment = new SupportWalletFragment();
        fragment.options = options;
        return fragment;
    }

    public void initialize(WalletFragmentInitParams initParams) {
        this.initParams = initParams;
        this.maskedWalletRequest = initParams.getMaskedWalletRequest();
    }

    public void updateMaskedWalletRequest(MaskedWalletRequest request) {
        this.maskedWalletRequest = request;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
