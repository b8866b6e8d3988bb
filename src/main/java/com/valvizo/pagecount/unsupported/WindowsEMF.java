/*
 * Detects Windows EMF spool jobs and reports them as unsupported. identify skips a 144-byte block
 * and then checks fixed bytes of the EMF header that follows. process never reads the file; it
 * returns zero pages with an explanatory title. main is a standalone diagnostic that walks the
 * spool records of one file and prints the frame size from each EMF header record it finds.
 */
package com.valvizo.pagecount.unsupported;

import com.valvizo.pagecount.CountedInputStream;
import com.valvizo.pagecount.common.PageCountData;
import com.valvizo.pagecount.common.PrintJobProcessor;
import com.valvizo.pagecount.microsoft.DataRecord;
import com.valvizo.pagecount.microsoft.emf.EMFHeader;
import com.valvizo.pagecount.microsoft.emf.EMFHeaderRecord;
import com.valvizo.pagecount.microsoft.emf.EMFRecordConstructor;
import com.valvizo.pagecount.microsoft.emfspool.EMFSPOOLDataRecord;
import com.valvizo.pagecount.microsoft.emfspool.EMFSPOOLRecordConstructor;
import com.valvizo.pagecount.microsoft.emfspool.EMFSPOOLRecordType;
import com.valvizo.pagecount.microsoft.wmf.WMFRectL;
import com.valvizo.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.log4j.BasicConfigurator;

public class WindowsEMF implements PrintJobProcessor {

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) throws Exception {

        // Gives log4j a default console setup, so any log4j output during the run goes to the
        // console.
        BasicConfigurator.configure();

        // The spool file to inspect is fixed here; change this path to read another file.
        File f = new File("/Users/user/Desktop/spool/HP Officejet Pro K8600DN/00054.SPL");

        CountedInputStream is = new CountedInputStream(new BufferedInputStream(new FileInputStream(
                f)));

        EMFSPOOLRecordConstructor emfspoolRecordConstructor = new EMFSPOOLRecordConstructor();
        EMFRecordConstructor emfRecordConstructor = new EMFRecordConstructor();

        // The spool header is consumed first, so the loop below starts reading at the first data
        // record.
        emfspoolRecordConstructor.readHeaderRecord(is);

        EMFSPOOLDataRecord emfspoolRecord;
        do {
            emfspoolRecord = emfspoolRecordConstructor.readDataRecord(is);
            // A null record ends both this check and the loop.
            if (emfspoolRecord != null) {
                // Only metafile data records are parsed further; every other record type is read
                // and dropped.
                if (emfspoolRecord.getRecordType().equals(EMFSPOOLRecordType.EMRI_METAFILE_DATA)) {
                    // The record's payload gets its own stream, so EMF records are parsed from
                    // those bytes alone and the stream is closed after each record.
                    try (CountedInputStream emfInputStream = new CountedInputStream(new ByteArrayInputStream(
                            emfspoolRecord.getData()))) {
                        DataRecord emfRecord;
                        do {
                            emfRecord = emfRecordConstructor.readDataRecord(emfInputStream);
                            if (emfRecord != null) {
                                if (emfRecord instanceof EMFHeaderRecord) {
                                    EMFHeaderRecord emfHeaderRecord = (EMFHeaderRecord) emfRecord;
                                    EMFHeader emfHeader = emfHeaderRecord.getEmfHeader();
                                    WMFRectL pageFrame = emfHeader.getFrame();
                                    System.out.println("frame width = " + (pageFrame.getRight() - pageFrame.getLeft()) + " height = " + (pageFrame
                                            .getBottom() - pageFrame.getTop()));
                                    // The raw frame difference is divided by 10 and printed as
                                    // millimetres; for example, a difference of 2159 prints 215.9.
                                    double width = (pageFrame.getRight() - pageFrame.getLeft()) / 10d;
                                    double height = (pageFrame.getBottom() - pageFrame.getTop()) / 10d;
                                    System.out.println("frame width = " + width + " mm height = " + height + " mm"); 
                                    // Millimetres are divided by 25.4 for inches, so 215.9 prints
                                    // as 8.5.
                                    System.out.println("frame width = " + width/25.4D + " in  height = " + height/25.4D + " in");
                                }

                            }

                        } while (emfRecord != null);

                    }
                }
            }
        } while (emfspoolRecord != null);

        is.close();
    }

    @Override
    public boolean identify(File f, String title) throws IOException {
        // The result stays false unless the signature test below passes.
        boolean returnVal = false;

        // A spool file starts with a 144 byte header, followed by the EMF header;
        // the file is recognized by the EMF header signature after that header.
        InputStream fis = new FileInputStream(f);

        // Gzipped jobs are decompressed first, so compressed spool files are checked the same way.
        if (FileUtil.isGZip(f)) {
            fis = new GZIPInputStream(fis);
        }

        try (InputStream is = new BufferedInputStream(fis)) {

            // skip the PRINTER_START structure
            byte[] skipBuf = new byte[144];
            is.read(skipBuf, 0, skipBuf.length);

            byte[] data = new byte[80];
            // Eighty bytes cover every offset the test reads, up to index 43.
            is.read(data, 0, data.length);
            // Bytes 0–3 must read as little-endian 1, the EMF header record type, and bytes 40–43
            // must match the header's signature field.
            if (data[0] == 0x01 && data[1] == 0x00 && data[2] == 0x00 && data[3] == 0x00 && data[40] == 0x20 && data[41] == 0x45 && data[42] == 0x4D && data[43] == 0x46) {
                returnVal = true;
            }

        } finally {
            if (fis != null) {
                fis.close();
            }
        }
        // Unread bytes in the buffer stay zero, so a file too short to reach these offsets fails
        // the test and returns false.
        return returnVal;
    }

    @Override
    public String getPrinterLanguageID() {
        return "EMF";
    }

    @Override
    public PageCountData process() throws IOException {
        // A fresh result is built on every call, and nothing from identify is used.
        PageCountData pageCountData = new PageCountData();

        // unsupported: report no pages with an explanatory title
        pageCountData.setPageCount(0);
        // The page count stays 0; this title is the only sign that the job was not counted.
        pageCountData.setTitle("Windows Metafile print jobs are not supported");
        return pageCountData;
    }

}
