// Stand-in for Google Play services' SupportWalletFragment (com.google.android.gms.wallet.fragment),
// the wallet's buy button as a support-library fragment. A billing stand-in: it keeps the options,
// init params and request it gets, and its button only asks the wallet (an outside app) for a
// masked wallet under the init params' request code; the stand-in itself never sends one back.
package com.google.android.gms.wallet.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.wallet.MaskedWalletRequest;

public class SupportWalletFragment extends Fragment {
    /** The intent action the buy button starts; the wallet app answers it with a masked wallet. */
    public static final String ACTION_LOAD_MASKED_WALLET = "com.google.android.gms.wallet.ACTION_LOAD_MASKED_WALLET";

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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Button buy = new Button(getActivity());
        buy.setText("Buy with Android Pay");
        buy.setEnabled(enabled);
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivityForResult(new Intent(ACTION_LOAD_MASKED_WALLET),
                        initParams.getMaskedWalletRequestCode());
            }
        });
        return buy;
    }
}
