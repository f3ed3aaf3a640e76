package com.melvitix.pe.common.util;

import com.melvitix.pe.core.ClientInfo;
import com.melvitix.pe.core.ClientInfoImpl;
import com.melvitix.pe.core.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.servlet.ServletRequest;

/**
 * Helpers of the host name, lists in text, digests and certificates. A certificate given as Object
 * is a java.security.cert.X509Certificate or a javax.security.cert.X509Certificate; names are
 * given as getName() of the certificate's principals ("CN=..., OU=..., O=...").
 */
public class CsiiUtils {

    /**
     * This machine's host name, or "localhost" when it cannot be found.
     */
    public static String getLocalHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return "localhost";
        }
    }

    /**
     * The comma-separated items of the text, trimmed; empty for null.
     */
    public static Set string2Set(String text) {
        Set set = new HashSet();
        if (text != null) {
            for (StringTokenizer t = new StringTokenizer(text, ","); t.hasMoreTokens();) {
                set.add(t.nextToken().trim());
            }
        }
        return set;
    }

    /**
     * The SHA-1 digest of the bytes.
     */
    public static byte[] digest(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    /**
     * The first of the request's client certificates (those the channel put on its ClientInfoImpl)
     * whose issuer is one of the issuers, any issuer for null; null when there is none.
     */
    public static Object getClientCertificate(Context context, List issuers) {
        ClientInfo info = context.getClientInfo();
        Object[] certificates = info instanceof ClientInfoImpl ? ((ClientInfoImpl) info).getCertificates() : null;
        for (int i = 0; certificates != null && i < certificates.length; i++) {
            if (issuers == null || issuers.contains(getIssuerDN(certificates[i]))) {
                return certificates[i];
            }
        }
        return null;
    }

    /**
     * The subject's name, "" for no certificate.
     */
    public static String getSubjectDN(Object certificate) {
        if (certificate == null) {
            return "";
        }
        return certificate instanceof X509Certificate ? ((X509Certificate) certificate).getSubjectDN().getName()
                : ((javax.security.cert.X509Certificate) certificate).getSubjectDN().getName();
    }

    public static String getIssuerDN(Object certificate) {
        return certificate instanceof X509Certificate ? ((X509Certificate) certificate).getIssuerDN().getName()
                : ((javax.security.cert.X509Certificate) certificate).getIssuerDN().getName();
    }

    /**
     * The serial number in lower-case hex.
     */
    public static String getSN(Object certificate) {
        return (certificate instanceof X509Certificate ? ((X509Certificate) certificate).getSerialNumber()
                : ((javax.security.cert.X509Certificate) certificate).getSerialNumber()).toString(16);
    }

    /**
     * The serial number of the request's first client certificate (as ClientCertFilter puts them on
     * the request), or null when it has none.
     */
    public static String getSNFromRequest(ServletRequest request) {
        Object[] certificates = (Object[]) request.getAttribute("javax.net.ssl.peer_certificates");
        return certificates == null || certificates.length == 0 ? null : getSN(certificates[0]);
    }

    /**
     * The common name (CN) of the subject, or null when it has none.
     */
    public static String getCN(X509Certificate certificate) {
        try {
            for (Iterator i = new LdapName(certificate.getSubjectX500Principal().getName()).getRdns().iterator(); i.hasNext();) {
                Rdn rdn = (Rdn) i.next();
                if ("CN".equalsIgnoreCase(rdn.getType())) {
                    return rdn.getValue().toString();
                }
            }
            return null;
        } catch (InvalidNameException e) {
            throw new IllegalArgumentException(e.toString());
        }
    }

    /**
     * At most maxSize bytes of the stream as text of the charset; null for a null stream or one
     * that cannot be read. The stream is closed.
     */
    public static String readStringFromStream(InputStream is, int maxSize, String charset) {
        if (is == null) {
            return null;
        }
        try {
            byte[] buffer = new byte[maxSize];
            int length = 0;
            int count;
            while (length < maxSize && (count = is.read(buffer, length, maxSize - length)) >= 0) {
                length += count;
            }
            return new String(buffer, 0, length, charset);
        } catch (IOException e) {
            return null;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                // closing a stream already read
            }
        }
    }
}
