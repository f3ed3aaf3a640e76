package com.melvitix.uibs;

import com.melvitix.pe.common.util.Base64;
import com.melvitix.pe.core.ClientInfoImpl;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * The test certificates (src/test/resources/certs, made with keytool for this project) and
 * signatures by their users' keys.
 */
public class Certs {
    public static X509Certificate certificate(String name) {
        try {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                    Certs.class.getResourceAsStream("/certs/" + name + ".cer"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A web client that presents the certificate (none for null).
     */
    public static ClientInfoImpl client(String name) {
        ClientInfoImpl client = new ClientInfoImpl("HTTP", "127.0.0.1", "test");
        client.setCertificates(name == null ? null : new Object[]{certificate(name)});
        return client;
    }

    /**
     * The signature (Base64, SHA256withRSA) of the text by the key of certs/NAME.p12.
     */
    public static String sign(String name, String text) {
        try {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(Certs.class.getResourceAsStream("/certs/" + name + ".p12"), "changeit".toCharArray());
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign((PrivateKey) store.getKey(name, "changeit".toCharArray()));
            signature.update(text.getBytes("UTF-8"));
            return Base64.byteArrayToBase64(signature.sign());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
