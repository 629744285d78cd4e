// Stand-in for Google Play services' wallet Payments (com.google.android.gms.wallet), reached as
// Wallet.Payments. A billing stand-in: isReadyToPay answers "not ready" (a successful call with the
// value false) unless a test's own call to setReadyToPay(true) says otherwise, and loadFullWallet
// never issues a full wallet.
package com.google.android.gms.wallet;

import com.google.android.gms.common.api.BooleanResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class Payments {
    private static volatile boolean readyToPay = false;

    Payments() {}

    public PendingResult<BooleanResult> isReadyToPay(GoogleApiClient client, IsReadyToPayRequest request) {
        return new PendingResult<>(new BooleanResult(Status.SUCCESS, readyToPay));
    }

    public void loadFullWallet(GoogleApiClient client, FullWalletRequest request, int requestCode) {
        // Unpaid: the stand-in never issues a full wallet, so no answer comes back.
    }

    /** For tests only: what isReadyToPay answers from now on (false at start). */
    public static void setReadyToPay(boolean ready) {
        readyToPay = ready;
    }
}
