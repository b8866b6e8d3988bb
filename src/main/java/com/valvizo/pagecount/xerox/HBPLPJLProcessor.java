/*
 * Recognises HBPL print jobs and reports their page count, paper size, duplex, colour and copies.
 * identify opens the file, gunzipping it if needed, and reads PJL lines up to ENTER LANGUAGE. It
 * keeps the stream open only when the language is HBPL and a signature follows. process then
 * rewinds that shared stream, rereads every PJL block into a fresh context and derives each result
 * field from the stored directives. identify or the stream constructor must set the stream before
 * process is called.
 */
package com.valvizo.pagecount.xerox;

import com.valvizo.pagecount.CountedInputStream;
import com.valvizo.pagecount.common.PageCountData;
import com.valvizo.pagecount.common.PrintJobProcessor;
import com.valvizo.pagecount.pjl.PJLConstants;
import com.valvizo.pagecount.pjl.PJLContext;
import com.valvizo.util.FileUtil;
import com.valvizo.value.MetricPaperSize;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class HBPLPJLProcessor implements PrintJobProcessor
{

    private static final Pattern PATTERN_X = Pattern.compile("X");
    /**
     * Shared between identify and process. It is set by identify or by the stream constructor, and
     * process closes it.
     */
    private CountedInputStream inputStream = null;

    private HBPLPJLContext context;

    @Override
    public String getPrinterLanguageID()
    {
        return "HBPL";
    }

    /**
     * checkSignature resets this flag on each call and sets it when the match it completed was the
     * UEL signature rather than the PJL one.
     */
    private boolean foundUELAtTop = false;

    public HBPLPJLProcessor()
    {
    }

    public HBPLPJLProcessor(CountedInputStream stream)
    {
        inputStream = stream;
    }

    /**
     * Reads the PJL header up to ENTER LANGUAGE. It accepts the file only when that language is
     * HBPL and a signature follows. The file stream is closed before returning unless the file is
     * accepted, in which case it stays open for process.
     */
    @Override
    public boolean identify(File file, String docTitle) throws IOException
    {
        boolean result = false;
        InputStream in = new FileInputStream(file);
        if (FileUtil.isGZip(file))
            in = new GZIPInputStream(in);
        try
        {
            inputStream = new CountedInputStream(new BufferedInputStream(in));

            context = new HBPLPJLContext();
            // skip the UEL
            // populate context with descriptive data
            readPJL(inputStream, context);
            // see if we know what language we have
            String language = context.getDirective("ENTER LANGUAGE").trim();
            // The comparison is exact and case-sensitive after trimming. The checkSignature call
            // also advances the stream past the next signature, so a header with no signature
            // after it is rejected.
            result = (language.compareTo(getPrinterLanguageID()) == 0
                    && checkSignature(inputStream));
        }
        finally
        {
            if (in != null && !result)
                in.close();

        }
        return result;
    }

    @Override
    public PageCountData process() throws IOException
    {
        try
        {
            return processStream(inputStream);
        }
        finally
        {
            inputStream.close();
        }
    }

    public PageCountData processStream(CountedInputStream selectedStream) throws IOException
    {
        PageCountData result = new PageCountData();

        // A fresh context, so lines already read during identify are not listed twice.
        context = new HBPLPJLContext();

        // Rewinds to the stream's most recent mark. The loop below then reads one PJL block after
        // each signature it finds and stops when no further signature occurs before end of stream.
        selectedStream.reset();
        // skip the UEL
        // populate context with descriptive data
        while (checkSignature(selectedStream))
            readPJL(selectedStream, context);

        // copy data from the context
        result.setPaperWidth(MetricPaperSize.convertMMtoInches((int) getPageWidth()));
        // Width and length come from the same largest-area SIZE record. The int cast drops
        // fractional millimetres before conversion, so 209.9 becomes 209.
        result.setPaperLength(MetricPaperSize.convertMMtoInches((int) getPageHeight()));
        result.setPageCount(getPageCount());
        result.setDuplex(isDuplex());
        result.setColor(isColor());
        result.setCopies(getPageCopies());
        return result;
    }

    private int getPageCopies()
    {
        int copies = 1;
        try
        {
            // Integer.decode accepts decimal, 0x-prefixed hex and leading-zero octal. A missing
            // directive or an unparsable value leaves the default of 1.
            copies = Integer.decode(context.getDirective(HBPLConstants.HBPL_PAGECOPIES_DIRECTIVE));
        }
        catch (Exception examException)
        {
        }
        return copies;
    }

    private int getPageCount()
    {
        // Counts the page records minus those whose MODE is EMPTY; for example, three records with
        // one MODE[EMPTY] give 2. A record with no MODE field counts as a printed page.
        int emptyPages = 0;
        List<String> pageSizeInfo = this.context.getFXPageInfoDirectives();
        for (String s : pageSizeInfo)
        {
            Matcher m = HBPLConstants.PATTERN_HBPL_PAGE_MODE.matcher(s);
            if (m.find())
                if (m.group().equals("EMPTY"))
                    emptyPages++;
        }
        return pageSizeInfo.size() - emptyPages;
    }

    private boolean isColor()
    {
        List<String> pageSizeInfo = this.context.getFXPageInfoDirectives();
        // Becomes true at the first record with MODE[COLOR]. Other modes, or records without MODE,
        // leave it false.
        boolean isColor = false;
        for (String s : pageSizeInfo)
        {
            Matcher m = HBPLConstants.PATTERN_HBPL_PAGE_MODE.matcher(s);
            if (m.find())
                if (m.group().equals("COLOR"))
                {
                    isColor = true;
                    break;
                }
        }
        return isColor;
    }

    private boolean isDuplex()
    {
        String directive = this.context.getDirective(HBPLConstants.HBPL_DUPLEXTYPE_DIRECTIVE);
        // Only an exact, case-sensitive DUPLEX value counts. SIMPLEX, any other value or a missing
        // directive gives false.
        return directive != null && directive.equals(HBPLConstants.HBPL_CODE_DUPLEX);
    }

    private float getPageWidth()
    {
        // Returns the first number of the record with the largest SIZE area. For example, 210X297
        // (area 62370) beats 148X210 (area 31080), giving 210. Equal areas keep the earlier
        // record, and sizes that do not split into exactly two parts are ignored. With no usable
        // size the result is 0, and a value such as '1.2.3' throws NumberFormatException out of
        // process.
        float maxArea = 0;
        float width = 0;
        List<String> pageSizeInfo = this.context.getFXPageInfoDirectives();
        for (String s : pageSizeInfo)
        {
            Matcher m = HBPLConstants.PATTERN_HBPL_PAGE_SIZE.matcher(s);
            if (m.find())
            {
                String[] pageSize = PATTERN_X.split(m.group());
                if (pageSize.length == 2 && Float.valueOf(pageSize[0]) * Float.valueOf(pageSize[1]) > maxArea)
                {
                    maxArea = Float.valueOf(pageSize[0]) * Float.valueOf(pageSize[1]);
                    width = Float.valueOf(pageSize[0]);
                }
            }
        }
        return width;
    }

    private float getPageHeight()
    {
        // Uses the same strictly-greater area rule as getPageWidth, so both dimensions come from
        // one record; this method returns that record's second number.
        float maxArea = 0;
        float heigth = 0;
        List<String> pageSizeInfo = this.context.getFXPageInfoDirectives();
        for (String s : pageSizeInfo)
        {
            Matcher m = HBPLConstants.PATTERN_HBPL_PAGE_SIZE.matcher(s);
            if (m.find())
            {
                String[] pageSize = PATTERN_X.split(m.group());

                if (pageSize.length == 2 && Float.valueOf(pageSize[0]) * Float.valueOf(pageSize[1]) > maxArea)
                {
                    maxArea = Float.valueOf(pageSize[0]) * Float.valueOf(pageSize[1]);
                    heigth = Float.valueOf(pageSize[1]);
                }
            }
        }
        return heigth;
    }

    private int readPJL(InputStream is, PJLContext pjlctx) throws IOException
    {
        int b;

        // Builds one line at a time, leaving out '@' bytes and escape sequences. The returned
        // count also includes lines that were already in the context.
        StringBuilder sb = new StringBuilder();
        boolean bNeedAt = true;

        boolean inEscape = false;

        // remember the location of the next line
        if (is.markSupported())
            is.mark(256);

        // read a PJL instruction...it starts with an @
        // and ends at the line feed
        while ((b = is.read()) != -1)
        {
            char c = (char) b;
            // Inside an escape sequence every byte is skipped until an uppercase ASCII letter ends
            // it, so escape sequences never reach the line buffer.
            if (inEscape)
            {
                if (c >= 'A' && c <= 'Z')
                {
                    inEscape = false;
                }
                continue;
            }

            if (c == 0x1b)
            {
                inEscape = true;
                continue;
            }

            // skip the leading @
            if (c == 64)
            {
                // Every '@' byte is dropped, not only a leading one, so stored lines start at
                // 'PJL' and match the keys in HBPLConstants.
                bNeedAt = false;
                continue;
            }
            if (c == '\n')
            {
                // gobble a '\r' that might be there
                if (sb.length() > 0 && sb.charAt(sb.length() - 1) == '\r')
                {
                    // Strips the carriage return of a CRLF ending, so lines compare equal whatever
                    // line-ending style the job uses.
                    sb.deleteCharAt(sb.length() - 1);
                }
            } else
            {
                sb.append(c);
                continue;
            }
            String currentLine = sb.toString();
            pjlctx.addLine(currentLine);
            sb.setLength(0);
            bNeedAt = true;

            // Remember this spot as a possible reset spot.
            if (is.markSupported())
                is.mark(256);

            // Stops after a line ending the header or the job, leaving the stream at the bytes
            // that follow. Each stored line moves the 256-byte mark past itself first.
            if (currentLine.contains("PJL EOJ") || currentLine.contains("PJL ENTER LANGUAGE"))
                break;
        }
        return pjlctx.getLines().size();
    }

    private boolean checkSignature(InputStream is) throws IOException
    {
        int i;
        int uelChar = 0;
        int pjlChar = 0;
        // Tracks partial matches of both signatures independently and ignores zero bytes. It
        // returns true as soon as either match completes, leaving the stream just past that
        // signature, and false at end of stream. The byte read before the loop is never matched.
        byte[] rawPclOnlySignature = new byte[4];

        foundUELAtTop = false;

        // allow us to go back in the stream
        if (is.markSupported())
        {
            is.mark(4);
        }

        i = is.read();  // we should always 'get' something !!!


        while ((i = is.read()) != -1)
        {
            if (i == 0)
            {
                continue; // skip nulls
            }
            if (i == PJLConstants.UEL_SIGNATURE[uelChar])
            {
                uelChar++;
                if (uelChar == PJLConstants.UEL_SIGNATURE.length)
                {
                    foundUELAtTop = true;
                    return true;
                }
            } else
            {
                uelChar = 0; // no leading char possible
            }

            if (i == PJLConstants.PJL_SIGNATURE[pjlChar])
            {
                pjlChar++;
                if (pjlChar == PJLConstants.PJL_SIGNATURE.length)
                {
                    // found it. leave.
                    return true;
                }
            } else
            {
                pjlChar = 0; // no leading char possible
            }
        }
        return false;
    }
}
