/*
 * Command-line tool that encrypts a database password with a fixed RSA public key and writes it,
 * hex-encoded, into a properties-style file. main checks the arguments, encrypts the password,
 * then calls setPassword, which rewrites the file in place.
 */
package com.melvitix.uibs;

import com.melvitix.pe.common.util.Hex2Byte;
import com.melvitix.pe.security.EnDecryptFactory;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.interfaces.RSAPublicKey;

/**
 * 更新配置文件中配置的数据库密码
 * 
 */
public class SetDBPassword {
    public static void main(String[] args) throws Exception {
        // Without both a filename and a password, it prints usage and exits without touching the
        // file.
        if (args.length < 2) {
            System.err.println("com.melvitix.uibs.SetDBPassword filename password");
            return;
        }
        String filename = args[0];
        String m = "a6f2ffddccec32638547ad0889669c165c64deebd900be0e7d015655be0ca7e341efd2fe5b76303c51852ffb028667b07137506ab07d8000629e0d5408e6bf164a6c5acc06af941ce762648ce56db6e93958cbb70a8801aeef34025d0f807b062aafff1347fd30502b3cc538f7d3bdb771494cbfbe37aa03607e71b5f5184c3b";
        String e = "10001";
        RSAPublicKey publicKey = EnDecryptFactory.getRSAPublicKey(m, e);

        // The password bytes use the platform default charset. The cipher output is hex-encoded so
        // it fits on one text line.
        String password = Hex2Byte.byte2Hex(EnDecryptFactory.getInstance().enCrypt("RSA", args[1].getBytes(), publicKey, "NONE/PKCS1PADDING", null));
        new SetDBPassword().setPassword(filename, password);
        System.err.println("OK!");
    }

    public void setPassword(String filename, String npassword) throws IOException {
        StringBuffer content = new StringBuffer();
        
        InputStreamReader ir = new InputStreamReader(new FileInputStream(filename), "UTF-8");
        BufferedReader in = new BufferedReader(ir);
        String line;
        while ((line = in.readLine()) != null) {
            // Every line beginning with this prefix is replaced whole by the new key=value line,
            // and other lines are kept as read.
            if (line.startsWith("ibsdbDataSource.password")) {
                line = new StringBuffer("ibsdbDataSource.password=").append(npassword).toString();
            }
            content.append(line).append("\n");

        }
        in.close();

        // The whole file is buffered before this point because opening the output stream truncates
        // it. Every line is written back ending in a newline.
        FileOutputStream fos = new FileOutputStream(filename);
        fos.write(content.toString().getBytes("UTF-8"));
        fos.close();
    }
}
