/*
 * Carries a price, a token and an email as a Gson-mapped object; @SerializedName fixes the JSON
 * key of each field.
 */
package com.weldarel.examenescazador.Managers.JSONModels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * ContribucionJSON
 */
public class ContribucionJSON implements Serializable {

    /**
     * The annotation pins the key to precio, so renaming the Java field leaves the JSON unchanged.
     * Since precio is a float, a value such as 9.99 is held as the nearest float, not exactly.
     */
    @SerializedName("precio")
    private float precio;
    @SerializedName("stripeToken")
    private String stripeToken;
    @SerializedName("stripeEmail")
    private String stripeEmail;

    public float getPrecio() {
        return precio;
    }

    public String getStripeEmail() {
        return stripeEmail;
    }

    public String getStripeToken() {
        return stripeToken;
    }

    public void setPrecio(float precio) {
        this.precio = precio;
    }

    public void setStripeEmail(String stripeEmail) {
        this.stripeEmail = stripeEmail;
    }

    public void setStripeToken(String stripeToken) {
        this.stripeToken = stripeToken;
    }

    /**
     * Prints all three fields, with strings in single quotes; a null token prints as 'null'.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ContribucionJSON{");
        sb.append("precio=").append(precio);
        sb.append(", stripeToken='").append(stripeToken).append('\'');
        sb.append(", stripeEmail='").append(stripeEmail).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
