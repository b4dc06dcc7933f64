/*
 * Stand-in for Google Pay's CardInfo (play-services-wallet, not served here). The app only asks
 * PaymentData for it and reads none of its members, so it has none.
 */
package com.google.android.gms.wallet;

public final class CardInfo {

    CardInfo() {
    }
}
