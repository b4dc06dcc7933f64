/*
 * Stand-in for Google Pay's WalletConstants (play-services-wallet, not served here): the one
 * constant GooglePayUtil uses, with the library's value.
 */
package com.google.android.gms.wallet;

public final class WalletConstants {

    public static final int ENVIRONMENT_TEST = 3;

    private WalletConstants() {
    }
}
