/*
 * Runs SetDBPassword.main on a temporary properties file and checks that it fills the empty
 * password line with an encrypted password in hex, while the other line comes back unchanged.
 */
package com.melvitix.uibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class SetDBPasswordTest {

    @Test
    public void thePasswordLineGetsTheEncryptedPassword() throws Exception {
        File file = File.createTempFile("dbpassword", ".properties");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        // The first line ends in CRLF and the second in LF, and readAllLines splits on both.
        out.write("ibsdbDataSource.url=jdbc:hsqldb:mem:ibs\r\nibsdbDataSource.password=\n".getBytes("UTF-8"));
        out.close();
        SetDBPassword.main(new String[]{file.getPath(), "secret"});
        List lines = Files.readAllLines(file.toPath());
        assertEquals("ibsdbDataSource.url=jdbc:hsqldb:mem:ibs", lines.get(0));
        // RSA of the 1024-bit built-in key: 128 bytes in hex.
        assertTrue((String) lines.get(1), ((String) lines.get(1)).matches("ibsdbDataSource\\.password=[0-9a-f]{256}"));
    }
}
