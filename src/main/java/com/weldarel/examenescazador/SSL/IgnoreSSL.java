/*
 * Sets up HTTPS defaults for HttpsURLConnection across the process. disableSSLCertificateChecking
 * installs a TLS context whose only trust manager checks server chains against a CA certificate
 * loaded from a class resource. It builds a fresh KeyStore and TrustManagerFactory on each server
 * check and rejects the chain on any failure. ignoreSSLAndroid4_4 instead installs the default TLS
 * context wrapped in NoSSLv3SocketFactory. Both replace the default socket factory for connections
 * created afterwards, so whichever runs last wins, and a failure is reported to Crashlytics and
 * leaves the previous default in place.
 */
package com.weldarel.examenescazador.SSL;

import com.github.kittinunf.fuel.core.Client;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class IgnoreSSL {
    public static void disableSSLCertificateChecking() {
        // Trust manager that verifies the server chain against the bundled CA certificate
        TrustManager[] trustManagers = new TrustManager[]{new X509TrustManager() {
            @Override
            public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                return null;
            }

            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                InputStream caInput = null;
                try {
                    // This is a relative name, so it resolves against this class's package. The
                    // resource is read as a stream, so it is found inside the packaged archive too.
                    // A missing resource gives a null stream, and the resulting exception is turned
                    // into a rejection below.
                    caInput = this.getClass().getResourceAsStream("tcp/cacert.pem");
                    java.security.cert.X509Certificate ca;
                    CertificateFactory cf = CertificateFactory.getInstance("X.509");
                    ca = (java.security.cert.X509Certificate) cf.generateCertificate(caInput);
                    caInput.close();

                    KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                    keyStore.load(null, null);
                    // The key store holds only this CA, so the factory's trust manager accepts
                    // only chains that lead to it, not the system CAs.
                    keyStore.setCertificateEntry("ca", ca);

                    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    tmf.init(keyStore);

                    X509TrustManager caTrustManager = null;
                    // The first X509TrustManager returned by the factory does the actual
                    // verification.
                    for (TrustManager tm : tmf.getTrustManagers()) {
                        if (tm instanceof X509TrustManager) {
                            caTrustManager = (X509TrustManager) tm;
                            break;
                        }
                    }
                    if (caTrustManager == null) {
                        throw new CertificateException("No X509TrustManager available");
                    }
                    caTrustManager.checkServerTrusted(chain, authType);

                } catch (Exception e) {
                    // Any failure, including a chain that does not verify, is logged and rethrown
                    // as CertificateException, which fails the handshake.
                    Logger.getLogger(Client.class.getName()).log(Level.SEVERE, null, e);
                    throw new CertificateException(e);
                } finally {
                    // This closes the stream when an exception skipped the close inside the try; a
                    // stream that is already closed is closed again.
                    if (caInput != null) {
                        try {
                            caInput.close();
                        } catch (IOException ex) {
                            Logger.getLogger(Client.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            }

        }};

        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

        // Install the trust manager
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered, and the array holds only
            // the custom trust manager.
            sc.init(null, trustManagers, new java.security.SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (KeyManagementException e) {
            crashlytics.recordException(e);
        } catch (NoSuchAlgorithmException e) {
            crashlytics.recordException(e);
        }
    }

    public static void ignoreSSLAndroid4_4() {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // All null arguments select the default key managers, trust managers and random
            // source, so this path relies on the system trust store.
            sslContext.init(null, null, null);

            HttpsURLConnection
                    .setDefaultSSLSocketFactory(new NoSSLv3SocketFactory(
                            sslContext.getSocketFactory()));
        } catch (Exception e) {
            crashlytics.recordException(e);
        }
    }
}
