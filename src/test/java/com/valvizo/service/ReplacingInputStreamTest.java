package com.valvizo.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.Test;

/** The PJL rewrite of spool files, chained and copied the way AgentPrintJobManager does it. */
class ReplacingInputStreamTest {

    /**
     * Each search/replace pair wraps the stream built so far, so pairs apply in argument order. An
     * odd number of strings throws ArrayIndexOutOfBoundsException.
     */
    private static String rewrite(String data, String... searchReplace) throws Exception {
        InputStream in = new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8));
        for (int i = 0; i < searchReplace.length; i += 2) {
            in = new ReplacingInputStream(in, searchReplace[i].getBytes(StandardCharsets.UTF_8),
                    searchReplace[i + 1].getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IOUtils.copy(in, out);
        return out.toString(StandardCharsets.UTF_8);
    }

    @Test
    void everyOccurrenceIsReplacedAndEmptyReplacementRemoves() throws Exception {
        assertEquals("@PJL SET HOLD = ON\n%!PS\n@PJL SET HOLD = ON\n",
                rewrite("@PJL SET HOLD = OFF\n%!PS\n@PJL SET HOLD = OFF\n", "@PJL SET HOLD = OFF", "@PJL SET HOLD = ON"));
        // a partial match just before a real one, and a match cut off by the end of the data
        assertEquals("aX@PJL SET", rewrite("aaab@PJL SET", "aab", "X"));
        // An empty replacement deletes the match: "/spool/42_a.pdf" becomes "/spool/a.pdf".
        assertEquals("/spool/a.pdf", rewrite("/spool/42_a.pdf", "42_", ""));
        // chained rewrites see the output of the one before
        assertEquals("C", rewrite("A", "A", "B", "B", "C"));
    }
}
