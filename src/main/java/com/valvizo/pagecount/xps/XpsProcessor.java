/*
 * Accepts a job as XPS when its first two bytes are 'P' and 'K'. It then runs Tika and an
 * XPSParser over the file during identify and stores the PageCountData the parser returns. process
 * only hands back that stored object, adding the document title when none is set. A job that fails
 * the signature check is rejected but still gets placeholder data with one page and a note that
 * XPS is unsupported.
 */
package com.valvizo.pagecount.xps;

import com.valvizo.pagecount.common.PageCountData;
import com.valvizo.pagecount.common.PrintJobProcessor;
import com.valvizo.util.FileUtil;
import com.valvizo.util.StrUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.zip.GZIPInputStream;

import org.apache.tika.Tika;
import org.apache.tika.io.IOUtils;
import org.apache.tika.metadata.Metadata;
import org.apache.tika.parser.ParseContext;
import org.apache.tika.sax.BodyContentHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.ContentHandler;

public class XpsProcessor implements PrintJobProcessor
{

	@Override
	public String getPrinterLanguageID()
	{
		return "XPS";
	}

	private static final Logger log = LoggerFactory.getLogger(XpsProcessor.class);
	/**
	 * Filled during identify and returned as-is by process, so identify must run first.
	 */
	private PageCountData pageCountData = new PageCountData();
	private File file;
	private String docTitle;

	@Override
	public boolean identify(File file, String docTitle) throws IOException
	{
		this.file = file;
		this.docTitle = docTitle;

		boolean result = false;
		InputStream xpsStream = new FileInputStream(file);

		if (FileUtil.isGZip(file))
		{
			xpsStream = new GZIPInputStream(xpsStream);
		}
		try
		{
			result = checkXPSSignature(xpsStream);
			if (result)
			{
				Tika tika = new Tika();
				File xpsFile = file;
				InputStream inputStream = new FileInputStream(xpsFile);

				String FileName = xpsFile.getName();
				Metadata metadata = new Metadata();
				if ((FileName != null) && (FileName.length() > 0))
				{
					metadata.add("resourceName", FileName);
				}

				// Determine the MIME type
				String MimeType = tika.detect(inputStream, metadata);
				// Both Tika steps open their own stream on the raw file, with the file name as a
				// detection hint; unlike the parser stream below, that file is not gunzipped.
				metadata.add(Metadata.CONTENT_TYPE, MimeType);
				inputStream.close();

				inputStream = new FileInputStream(xpsFile);
				Reader reader = tika.parse(inputStream, metadata); // Parse xps file
				// The extracted text is read to the end and discarded.
				IOUtils.toString(reader);
				inputStream.close();

				// The parser method
				InputStream input = new FileInputStream(xpsFile);
				try
				{
					if (FileUtil.isGZip(xpsFile))
					{
						input = new GZIPInputStream(input);
					}
					metadata = new Metadata();
					ContentHandler handler = new BodyContentHandler();
					XPSParser xpsParser = new XPSParser();
					// Only this call's result is kept. If it throws, the exception is logged and
					// pageCountData keeps its earlier value.
					pageCountData = xpsParser.parse(input, handler, metadata, new ParseContext(), "PCL");
				}
				catch (Exception ex)
				{
					log.info("Exception!");
				}
				finally
				{
					input.close();
				}
			}

			else
			{
				pageCountData.setPageCount(1);
				pageCountData.setTitle("XPS print jobs are not supported");
			}
		}
		catch (Exception ex)
		{
			if (log.isDebugEnabled())
			{
			}
			// Any failure while checking or parsing, including stream errors, rejects the file.
			result = false;
		}
		finally
		{
			if (xpsStream != null)
				xpsStream.close();
		}

		return result;
	}

	private boolean checkXPSSignature(InputStream inputStream)
	{
		// Reads at most three bytes. It returns true once byte one is 'P' and byte two is 'K',
		// whatever follows. 'PD', a lone 'P' or an empty stream give false.
		boolean result = false;
		try
		{
			int b;
			int numberOfChar = 0;

			while ((b = inputStream.read()) != -1)
			{
				if (numberOfChar < 2)
				{
					char c = (char) b;
					++numberOfChar;
					if (numberOfChar == 1)
					{
						if (c == 'P')
							continue;
						break;
					}
					else if (numberOfChar != 2 || c != 'K')
						break;

					result = true;
				}
				else
					break;
			}
		}
		catch (Exception ex)
		{
			// can't read the stream
			result = false;
		}

		return result;
	}

	@Override
	public PageCountData process() throws IOException
	{
		// A title the parser set is kept; docTitle fills it only when StrUtil.isEmpty reports
		// none.
		if (StrUtil.isEmpty(pageCountData.getTitle()))
			pageCountData.setTitle(docTitle);

		return pageCountData;
	}

}
