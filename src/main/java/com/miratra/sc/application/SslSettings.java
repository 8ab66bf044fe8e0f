/*
 * Replaces the JVM-wide default SSL context and the HttpsURLConnection defaults with ones that
 * accept any server certificate chain and any host name; connections that take these defaults
 * after the call are affected.
 */
package com.miratra.sc.application;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * The setting http.ssl.noVerify: HTTPS connections then accept any certificate and host name.
 */
public final class SslSettings {
    private SslSettings() {
    }

    public static void disableVerification() {
        // Both check methods are empty and never throw, so every chain passes.
        final TrustManager trustAll = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                // An empty array means no issuers are offered for client certificates.
                return new X509Certificate[0];
            }
        };
        try {
            final SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{trustAll}, null);
            SSLContext.setDefault(context);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
            // The verifier returns true for every host, so name mismatches are accepted.
            HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> true);
        } catch (GeneralSecurityException e) {
            // Failures such as TLS being unavailable surface unchecked.
            throw new IllegalStateException(e);
        }
    }
}
