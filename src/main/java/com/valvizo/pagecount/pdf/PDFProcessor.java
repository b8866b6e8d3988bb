/*
 * Counts the pages of a PDF print job and gathers paper size, duplex, copies and color data into a
 * PageCountData. identify must run first, because it stores the file and title that process and
 * internalProcess read. It accepts a file only if a %PDF line appears within its first 200 lines
 * and the PDF parser can open the file. process and processStream each build a PdfReader and pass
 * it to internalProcess. internalProcess layers the results of a PostScript check, an embedded XML
 * job ticket, the first page's size and the page count, then may render pages to count the color
 * ones.
 */
package com.valvizo.pagecount.pdf;

import com.valvizo.pagecount.common.PageCountData;
import com.valvizo.pagecount.common.PrintJobProcessor;
import com.valvizo.pagecount.postscript.PostScriptProcessor;
import com.valvizo.system.SystemProperties;
import com.valvizo.util.FileUtil;
import com.valvizo.util.XmlUtils;
import com.valvizo.value.MetricPaperSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PRIndirectReference;
import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PDFProcessor
    implements PrintJobProcessor
{

    private static final Logger log = LoggerFactory.getLogger(PDFProcessor.class);

    /**
     * Result object that internalProcess fills in, and replaces with the PostScript processor's
     * result when that processor recognises the file.
     */
    private PageCountData pageCountData;
    /**
     * Set only by identify; while it is null, internalProcess skips the PostScript check and
     * color-page detection.
     */
    private File file;
    private String docTitle;

    public PDFProcessor()
    {
        this.pageCountData = new PageCountData();
    }

    public String getPrinterLanguageID()
    {
        return "PDF";
    }

    public boolean identify(File file, String docTitle)
        throws IOException
    {
        this.file = file;
        this.docTitle = docTitle;

        InputStream in = new FileInputStream(file);

        // GZip input is unwrapped so that the line scan sees the PDF header rather than compressed
        // bytes.
        if (FileUtil.isGZip(file)) {
            in = new GZIPInputStream(in);
        }

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
            String line = "";
            // At most 200 lines are read; a file that ends sooner, or has no line starting with
            // %PDF in that range, is rejected.
            for (int i = 0, maxLines = 200; i < maxLines; i++) {
                line = reader.readLine();
                if (line == null) {
                    return false;
                }
                if (line.startsWith("%PDF")) {

                    PdfReader pdfReader = null;
                    try {
                        // The header alone is not enough: the whole file must also parse, and any
                        // exception from the parser gives false.
                        pdfReader = new PdfReader(file.getCanonicalPath());
                    } catch (Exception e) {
                        return false;
                    } finally {
                        if (pdfReader != null) {
                            pdfReader.close();
                        }
                    }

                    return true;
                }
            }
        } finally {
            if (in != null) {
                in.close();
            }
        }

        return false;
    }

    public PageCountData process()
        throws IOException
    {
        // Uses the file stored by identify, so identify has to be called before this method.
        InputStream in = new FileInputStream(file);

        if (FileUtil.isGZip(file)) {
            in = new GZIPInputStream(in);
        }

        try {
            PdfReader reader = null;
            try {
                reader = new PdfReader(in);
                return internalProcess(reader);
            } finally {
                if (reader != null) {
                    reader.close();
                }
            }
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * Reads the stream up to the first %%EOF marker and processes the bytes
     * read as a PDF document; anything after the marker is ignored.
     *
     * @param inputStream the PDF data
     * @return PageCountData
     * @throws IOException
     */
    public PageCountData processStream(InputStream inputStream)
        throws IOException
    {
        PageCountData pageCountData = null;
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            int ch;
            // Bytes are copied until the five-byte %%EOF marker completes; pos counts the marker
            // bytes matched in a row and drops to zero on a mismatch.
            int signature[] = {'%', '%', 'E', 'O', 'F'};
            int pos = 0;
            while ((ch = inputStream.read()) != -1) {
                baos.write(ch);
                if (ch == signature[pos]) {
                    pos++;
                    if (pos == signature.length)
                        break;
                } else {
                    pos = 0;
                }
            }
            // Only the buffered bytes are parsed, with the marker included; if no marker appears,
            // the whole stream is used.
            PdfReader reader = new PdfReader(baos.toByteArray());
            pageCountData = internalProcess(reader);
        }
        return pageCountData;
    }

    /**
     * Builds the result in stages, each able to override earlier values: PostScript data, then the
     * first PageAttribRange of the job ticket, then the first page's size when the ticket gave no
     * known paper size, then the page count, color pages and a duplex default.
     */
    private PageCountData internalProcess(PdfReader reader) throws IOException
    {
        if (file != null) {
            PostScriptProcessor postScriptProcessor = new PostScriptProcessor();
            if (postScriptProcessor.identify(file, docTitle)) {
                this.pageCountData = postScriptProcessor.process();
            }
        }

        boolean pageSizeSetFromJobTicket = false;
        PdfName lexmarkJobTicket = new PdfName("LexmarkJobTicket");
        // The job ticket is an XML stream referenced from the document catalog; any failure to
        // read or parse it is logged, and the remaining steps still run.
        if (reader.getCatalog().getKeys().contains(lexmarkJobTicket)) {
            try {
                PRIndirectReference objectReference = (PRIndirectReference) reader.getCatalog().get(lexmarkJobTicket);
                PRStream stream = (PRStream) PdfReader.getPdfObject(objectReference);
                byte[] streamBytes = PdfReader.getStreamBytes(stream);

                Document doc = XmlUtils.loadXMLStream(new ByteArrayInputStream(streamBytes));
                Node rootNode = doc.getDocumentElement();
                NodeList list = rootNode.getChildNodes();
                for (int i = 0; i < list.getLength(); i++) {
                    Node node = list.item(i);
                    // Only the first PageAttribRange child of the root element is used, because
                    // the loop breaks after handling it.
                    if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("PageAttribRange")) {

                        String paperSizeName = XmlUtils.getAttr(node, "PaperSize");
                        // An unrecognised paper size name leaves the flag false, so the first
                        // page's size is used later instead.
                        MetricPaperSize paperSize = MetricPaperSize.find(paperSizeName);
                        if (paperSize != null) {
                            pageCountData.setPaperSize(paperSize);
                            pageSizeSetFromJobTicket = true;
                        }

                        String duplexOption = XmlUtils.getAttr(node, "Duplex");
                        if (duplexOption != null) {
                            // Only "Simplex" changes duplex here.
                            if (duplexOption.equals("Simplex")) {
                                pageCountData.setDuplex(Boolean.FALSE);
                            }
                        }

                        // A Copies value that does not parse as an integer leaves copies
                        // unchanged.
                        try {
                            pageCountData.setCopies(Integer.parseInt(XmlUtils.getAttr(node, "Copies")));
                        } catch (NumberFormatException e) {
                            // ignore exception
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                log.info("Failed to process PDF for LexmarkJobTicket", e);
            }
        }

        if (!pageSizeSetFromJobTicket) {
            try {
                Rectangle pageSize = reader.getPageSize(1);
                // PDF sizes are in points of 1/72 inch and are stored here as truncated hundredths
                // of an inch: a 612 x 792 point page gives 850 x 1100.
                pageCountData.setPaperWidth((int) ((pageSize.getWidth() / 72.0) * 100));
                pageCountData.setPaperLength((int) ((pageSize.getHeight() / 72.0) * 100));
            } catch (Exception e) {
                // ignoring any error here, when reading attributes from PDF page
            }
        }

        // The page count always comes from the PDF and replaces any value the PostScript step set.
        pageCountData.setPageCount(reader.getNumberOfPages());

        // count the color pages only when page-level color detection is enabled
        if (SystemProperties.getInstance().isPageLevelColorDetectionActive() && file != null) {
            int numColorPages = getColorPages(file);
            // When no page counts as color, the color fields are left alone, so values from
            // earlier steps survive.
            if (numColorPages > 0) {
                pageCountData.setColor(true);
                pageCountData.setColorPages(numColorPages);
            }
        }

        // Duplex defaults to true only when no earlier step set it.
        if (pageCountData.getDuplex() == null) {
            pageCountData.setDuplex(true);
        }

        return pageCountData;
    }

    /**
     * Renders each page at 300 DPI in RGB and adds parseColor's 0 or 1 for that page; an
     * IOException is logged at debug level, and the count reached so far is returned.
     */
    private int getColorPages(File pdf)
    {
        int colorPage = 0;

        try {
            PDDocument doc = Loader.loadPDF(pdf);
            PDFRenderer pdfRenderer = new PDFRenderer(doc);

            for (int page = 0; page < doc.getNumberOfPages(); page++) {
                BufferedImage image = pdfRenderer.renderImageWithDPI(page, 300, ImageType.RGB);
                colorPage += parseColor(image);
            }
            doc.close();
        } catch (IOException ex) {
            if (log.isDebugEnabled()) {
                log.debug("Exception when checking PDF for color pages: " + ex.toString());
            }
        }
        return colorPage;
    }

    /**
     * Returns 1 once ten non-gray pixels have been seen while scanning row by row, and 0
     * otherwise; the pixels need not be adjacent, so ten scattered colored pixels mark a page as
     * color.
     */
    private int parseColor(BufferedImage bufimg)
    {
        int pageCounter = 0;
        int thresholdColor = 10;
        try {
            for (int h = 0; h < bufimg.getHeight(); h++) {
                if (pageCounter != 0)
                    break;
                for (int w = 0; w < bufimg.getWidth(); w++) {
                    int pixel = bufimg.getRGB(w, h);
                    boolean isGray = (isGrayPixel(pixel));
                    if (!isGray) {
                        thresholdColor--;
                        if (thresholdColor == 0) {
                            pageCounter = 1;
                            break;
                        }
                    }
                }
            }
        } catch (Exception exColor) {
            if (log.isDebugEnabled()) {
                log.debug("Exception PDF for color pages: " +  exColor.toString());
            }
        }
        return pageCounter;
    }

    /**
     * A pixel counts as gray only when its red, green and blue bytes are equal, for example
     * 0x808080; the alpha byte does not affect the result.
     */
    private boolean isGrayPixel(int pixel)
    {
        int alpha = (pixel >> 24) & 0xff;
        int red = (pixel >> 16) & 0xff;
        int green = (pixel >> 8) & 0xff;
        int blue = (pixel) & 0xff;
        boolean isGray = false;
        if ((red == green) && (green==blue)) {
            isGray = true;
        }
        return isGray;
    }
}
