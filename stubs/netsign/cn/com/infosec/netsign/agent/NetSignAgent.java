/*
 * NetSignAgent: a stand-in for the client agent of the vendor's signing server
 * (cn.com.infosec.netsign.agent), which cannot be had here. It is no part of the program: it has
 * only the members the program calls, and verifies in this JVM with the JDK instead of asking a
 * server. The system property netsign.down=true plays a server that cannot be reached: then
 * initialize and rawVerify fail with NetSignAgentException.
 */
package cn.com.infosec.netsign.agent;

import cn.com.infosec.netsign.agent.exception.NetSignAgentException;
import cn.com.infosec.netsign.agent.exception.ServerProcessException;

import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

public class NetSignAgent {
    /** The server's error code of a signature that does not match. */
    private static final int VERIFY_FAILED = -100104;

    public static void initialize() throws NetSignAgentException {
        checkServer();
    }

    /**
     * Returns when sign is the signature of data under the key, by the digest algorithm ("SHA256"
     * for null) with the key's algorithm; else throws ServerProcessException -100104.
     */
    public static void rawVerify(byte[] data, byte[] sign, String digestAlg, PublicKey key) throws NetSignAgentException {
        checkServer();
        boolean valid;
        try {
            Signature signature = Signature.getInstance((digestAlg == null ? "SHA256" : digestAlg) + "with" + key.getAlgorithm());
            signature.initVerify(key);
            signature.update(data);
            valid = signature.verify(sign);
        } catch (SignatureException e) {
            valid = false;
        } catch (GeneralSecurityException e) {
            throw new NetSignAgentException(e.toString());
        }
        if (!valid) {
            throw new ServerProcessException(VERIFY_FAILED, "signature does not match");
        }
    }

    private static void checkServer() throws NetSignAgentException {
        if (Boolean.getBoolean("netsign.down")) {
            throw new NetSignAgentException("the signing server cannot be reached");
        }
    }
}
