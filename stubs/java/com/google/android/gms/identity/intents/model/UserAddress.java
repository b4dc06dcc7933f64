/*
 * Stand-in for UserAddress (play-services-identity, which play-services-wallet brings; not served
 * here): the type of PaymentData.getShippingAddress(). The app reads none of its members, and the
 * Google Pay stand-in never returns one, so it has none.
 */
package com.google.android.gms.identity.intents.model;

public final class UserAddress {

    private UserAddress() {
    }
}
