package com.valvizo.pagecount.text;

import com.valvizo.pagecount.common.PageCountData;
import com.valvizo.pagecount.common.PrintJobProcessor;
import com.valvizo.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * <p>
 * TextProcessor, the TEXT print job processor.
 */
public class TextProcessor implements PrintJobProcessor {

    /**
     * One instance is reused across calls, so calling process twice on the same processor adds the
     * second count on top of the first.
     */
    private PageCountData pageCountData = new PageCountData();

    /**
     * Default number of lines per page.
     */
    private int textLPP = 60;

    /**
     * Set by identify and read by process, so identify must run first or process fails on a null
     * file.
     */
    private File file;

    /**
     * Default constructor
     */
    public TextProcessor() {

    }

    /**
     * {@inheritDoc}
     */
    public String getPrinterLanguageID() {
        return "TEXT";
    }

    /**
     * {@inheritDoc}
     */
    public boolean identify(File file, String title) throws IOException {
        this.file = file;
        boolean returnVal = true;

        // Opened outside the try so it can be wrapped in GZIPInputStream; the finally closes it
        // even if the buffered wrapper was never made.
        InputStream fis = new FileInputStream(this.file);

        if (FileUtil.isGZip(this.file)) {
            fis = new GZIPInputStream(fis);
        }

        try (InputStream is = new BufferedInputStream(fis)) {

            byte[] data = new byte[1024];
            // A single read may return fewer than 1024 bytes, and returns -1 on an empty file, so
            // an empty file skips the loop and counts as text.
            int count = is.read(data);
            for (int i = 0; i < count; i++) {
                // any byte below 32 that is not whitespace marks the file as binary
                if ((data[i] & 0xFF) < 32 && !Character.isWhitespace((char) data[i])) {
                    returnVal = false;
                    break;
                }
            }
        } finally {
            if (fis != null) {
                fis.close();
            }
        }

        return returnVal;
    }

    /**
     * {@inheritDoc}
     */
    public PageCountData process() throws IOException {
        long lines = 0;
        boolean written = false;

        InputStream fis = new FileInputStream(this.file);

        if (FileUtil.isGZip(this.file)) {
            fis = new GZIPInputStream(fis);
        }

        try (InputStream is = new BufferedInputStream(fis)) {
            int read;
            while ((read = is.read()) != -1) {
                // Byte 12 is a form feed; it ends the page even when that page has no lines, so
                // two form feeds in a row count two pages.
                if (read == 12) {
                    // allows for page with form feed only, etc.
                    pageCountData.setPageCount(pageCountData.getPageCount() + 1);
                    lines = 0;
                    written = false;
                } else if (read == 10) {
                    lines++;
                    // With the default 60, the sixtieth newline closes a page; 130 newlines give
                    // two full pages and 10 leftover lines.
                    if (lines >= textLPP) {
                        pageCountData.setPageCount(pageCountData.getPageCount() + 1);
                        lines = 0;
                        written = false;
                    }
                } else {
                    written = true;
                }
            }
        } finally {
            if (fis != null) {
                fis.close();
            }
        }

        // Text after the last newline with no newline of its own still needs a page; a file ending
        // in form feed with nothing after adds none.
        if (lines == 0 && written) {
            lines++;
        }

        if (lines > 0) {
            pageCountData.setPageCount(pageCountData.getPageCount() + 1);
        }

        return pageCountData;
    }

    /**
     * Returns number of lines per page.
     *
     * @return Returns number of lines per page.
     */
    public int getTextLPP() {
        return textLPP;
    }

    /**
     * Sets number of lines per page.
     *
     * @param textLPP Number of lines per page.
     */
    public void setTextLPP(int textLPP) {
        this.textLPP = textLPP;
    }

}
