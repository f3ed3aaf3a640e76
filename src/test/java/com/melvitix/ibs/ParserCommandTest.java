/*
 * Runs the UploadParse and StreamParse transactions through IbsTest.run and checks two things: the
 * fields parsed into the context data, and the message key of the PeException each refusal leaves
 * under "_Exception". The upload is an in-memory MultipartFile built over a byte array, so no
 * servlet request is needed; the stream is passed as raw bytes under the "application/stream" data
 * key.
 */
package com.melvitix.ibs;

import static com.melvitix.IbsTest.run;
import static org.junit.Assert.assertEquals;

import com.melvitix.IbsTest;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Map;

import org.junit.Test;
import org.springframework.web.multipart.MultipartFile;

/**
 * An uploaded file and a request stream read into the data by the commands of the chain.
 */
public class ParserCommandTest {
    /**
     * Both tests expect the Channel attribute of the root and its two child elements back as data
     * named Channel, PayAcNo and Amount.
     */
    private static final byte[] XML = "<request Channel=\"XML\"><PayAcNo>H1</PayAcNo><Amount>12.50</Amount></request>".getBytes();

    /**
     * isEmpty is true only for a zero-length array, and transferTo writes nothing. Each
     * getInputStream call returns a fresh stream over the same bytes, so the bytes can be read
     * more than once.
     */
    private static MultipartFile file(final byte[] bytes) {
        return new MultipartFile() {
            public String getName() {
                return "UploadFile";
            }

            public boolean isEmpty() {
                return bytes.length == 0;
            }

            public String getOriginalFilename() {
                return "request.xml";
            }

            public String getContentType() {
                return "text/xml";
            }

            public long getSize() {
                return bytes.length;
            }

            public byte[] getBytes() {
                return bytes;
            }

            public InputStream getInputStream() {
                return new ByteArrayInputStream(bytes);
            }

            public void transferTo(File dest) {
            }
        };
    }

    /** The key of the exception the command ended the run with, before the template. */
    private static String refusal(Context ctx) {
        // The run must have failed with a PeException. With no "_Exception" the cast yields null
        // and getMessageKey throws NullPointerException.
        return ((PeException) ctx.getData("_Exception")).getMessageKey();
    }

    @Test
    public void anUploadedFileBecomesData() {
        Map data = IbsTest.data();
        data.put("UploadFile", file(XML));
        // A null user: parsing needs no login.
        Context ctx = run("UploadParse", null, data);
        assertEquals("H1", ctx.getData("PayAcNo"));
        assertEquals("XML", ctx.getData("Channel"));
        // With no key-value pairs, run passes an empty data map, so there is no UploadFile at all.
        assertEquals("validation.upload_file_is_null", refusal(run("UploadParse")));
        // Bytes that do not parse as XML get a different key from a missing file.
        data.put("UploadFile", file("not xml".getBytes()));
        assertEquals("validation.invalid_upload_file", refusal(run("UploadParse", null, data)));
    }

    @Test
    public void aRequestStreamBecomesData() {
        Map data = IbsTest.data();
        data.put("application/stream", XML);
        assertEquals("12.50", run("StreamParse", null, data).getData("Amount"));
        // The elements are left unclosed, so the stream cannot be parsed.
        data.put("application/stream", "<request><a>".getBytes());
        assertEquals("validation.invalid_stream_format", refusal(run("StreamParse", null, data)));
        // With no stream at all, the run is expected to end with journal status "0" rather than a
        // refusal, unlike a missing upload.
        assertEquals("0", run("StreamParse").getData("_JnlStatus"));
    }
}
