/*
 * Checks that PrintFile, when an uploaded image cannot be turned into a PDF, leaves the source
 * file in place and the request's names unchanged.
 */
package com.zalberia.netzcoreprint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branevia.cloudprinting.NetPrintRequest;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * PrintFile turning an uploaded image into a PDF before it is printed.
 */
class PrintFileTest {

    @TempDir
    Path dir;

    @Test
    void anImageThatCannotBeConvertedIsKeptAndStillNamedByTheRequest() throws Exception {
        // Text bytes behind a .png name make the conversion fail.
        Path image = Files.writeString(dir.resolve("scan.png"), "not a picture");
        NetPrintRequest request = new NetPrintRequest();
        request.setFileName("scan.png");
        request.setFullFileName(image.toString());

        PrintFile.getInstance().getPDFFileNameForImage(request);
        assertTrue(Files.exists(image));
        // Both request names still point at the original image after the failed conversion.
        assertEquals(image.toString(), request.getFullFileName());
        assertEquals("scan.png", request.getFileName());
    }
}
