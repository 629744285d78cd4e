// Stand-in for Google Play services' InstrumentInfo (com.google.android.gms.wallet): the type and
// the shown details (e.g. last digits) of a FullWallet's payment card.
package com.google.android.gms.wallet;

public final class InstrumentInfo {
    private final String instrumentType;
    private final String instrumentDetails;

    public InstrumentInfo(String instrumentType, String instrumentDetails) {
        this.instrumentType = instrumentType;
        this.instrumentDetails = instrumentDetails;
    }

    public String getInstrumentType() {
        return instrumentType;
    }

    public String getInstrumentDetails() {
        return instrumentDetails;
    }
}
