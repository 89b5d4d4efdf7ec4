/*
 * Checks that HttpRequest.trustAllServerCertificates sets HttpRequest's own flag, while the
 * process-wide default socket factory of HttpsURLConnection stays the same object as before.
 */
package com.sap.xscript.http;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import org.junit.jupiter.api.Test;

/** Trusting all server certificates is kept to the connections that HttpRequest opens. */
class HttpRequestTest {

    @Test
    void trustAllLeavesOtherConnectionsChecked() {
        SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpRequest.trustAllServerCertificates();
        assertTrue(HttpRequest.getCanTrustAllServerCertificates());
        assertSame(before, HttpsURLConnection.getDefaultSSLSocketFactory());
    }
}
