/*
 * Reads Canon ImageRunner spool files, plain or gzip-compressed, as a stream of packets and
 * gathers page count, copies, duplex, paper size, user name and title. identify() stores the file
 * and checks its first two bytes against the packet identifier; process() must follow on the same
 * instance, because it reads the file stored there. CanonStreamReader supplies packets, which are
 * sent by type to header, information, state and page-description handlers that decode big-endian
 * fields with the byte readers at the bottom. Page-description payloads are buffered and
 * afterwards scanned for PJL directives, which can override paper size, duplex and copies before
 * the total page count is divided by the copies.
 */
package com.valvizo.pagecount.canon;

import com.valvizo.pagecount.CountedInputStream;
import com.valvizo.pagecount.common.PageCountData;
import com.valvizo.pagecount.common.PrintJobProcessor;
import com.valvizo.pagecount.pjl.PJLContext;
import com.valvizo.pagecount.pjl.PJLProcessor;
import com.valvizo.util.FileUtil;
import com.valvizo.util.HexDumper;
import com.valvizo.value.MetricPaperSize;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.log4j.BasicConfigurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Canon ImageRunner print job processor
 */
public class CanonIRProcessor implements PrintJobProcessor {
	private static final Logger log = LoggerFactory.getLogger(CanonIRProcessor.class);

	private static final int TITLE_HEADER_SUB_TAG = 0x0004;
	private static final int LONGERTITLE_HEADER_SUB_TAG = 0x0117;
	private static final int USER_HEADER_SUB_TAG = 0x0006;

	private static final int COPIES_INFO_TAG = 0x07D7;
	private static final int PAGES_INFO_TAG = 2004;
	private static final int TOTAL_PAGES_INFO_TAG = 275;

	private static final int DUPLEX_STATE_TAG = 0x07DF;
	private static final int SIMPLEX_SETTING = 0x01;
	private static final int DUPLEX_SETTING = 0x04;

	private static final int PAGE_SIZE_STATE_TAG = 0x07ED;
	private static final int A3_PAGE_SIZE = 0x0001;
	private static final int A4_PAGE_SIZE = 0x0002;
	private static final int A5_PAGE_SIZE = 0x0003;
	private static final int B4_PAGE_SIZE = 0x0006;
	private static final int B5_PAGE_SIZE = 0x0007;
	private static final int EXECUTIVE_PAGE_SIZE = 0x000A;
	private static final int LEDGER_PAGE_SIZE = 0x000B;
	private static final int LEGAL_PAGE_SIZE = 0x000C;
	private static final int LETTER_PAGE_SIZE = 0x000D;
	private static final int CUSTOM_PAGE_SIZE = 0x0013;
	private static final int EVELOPE_B5_PAGE_SIZE = 0x0015;
	private static final int EVELOPE_COM10_PAGE_SIZE = 0x0016;
	private static final int EVELOPE_MONARCH_PAGE_SIZE = 0x0017;
	private static final int EVELOPE_DL_PAGE_SIZE = 0x0018;
	private static final int EVELOPE_C5_PAGE_SIZE = 0x0019;
	private static final int STATEMENT_PAGE_SIZE = 0x003C;

	private static final int STRING_DATA_TAG = 0x0003;

	/**
	 * Read once, when the class initializes, from the canon.debug system property; setting the
	 * property afterwards has no effect.
	 */
	private static final boolean debug = Boolean.getBoolean("canon.debug");
	/**
	 * Set by identify() and read by process(); identify() stores it even when it rejects the file.
	 */
	private File spoolFile;

	/**
	 * @see com.valvizo.pagecount.common.PrintJobProcessor#getPrinterLanguageID()
	 */
	public String getPrinterLanguageID() {
		return "Canon ImageRunner";
	}

	/**
	 * Look at the file to see if it is of this type
	 * 
	 * @param file	the file in question
	 * @param title
	 * @return		returns true if processing can be attempted
	 * @throws IOException
	 * 
	 * @see com.valvizo.pagecount.common.PrintJobProcessor#identify(java.io.File,
	 * 		java.lang.String)
	 */
	public boolean identify(File file, String title) throws IOException {
		spoolFile = file;
		byte[] headerBytes = new byte[2];
		InputStream in = new FileInputStream(file);
		// A gzipped job is unpacked so the identifier is compared against the decompressed bytes.
		if (FileUtil.isGZip(file)) {
			// Treat these as gzipped files
			in = new GZIPInputStream(in);
		}
		try {
			// If fewer than two bytes are read, the unread array slots stay zero for the
			// comparison.
			in.read(headerBytes);
		} finally {
			if (in != null)
				in.close();
		}
		return getUnsignedWord(headerBytes, 0) == CanonConstants.PACKET_IDENTIFIER;
	}

	/**
	 * Process the file for page count and other print job specic information
	 * 
	 * @return		be returned with the job information
	 * @throws IOException
	 * 
	 * @see com.valvizo.pagecount.common.PrintJobProcessor#process()
	 */
	public PageCountData process() throws IOException {
		return process(spoolFile);
	}

	/**
	 * Pages across all copies; reset at the start of each process() run and set by
	 * processInformationPacket, where the last page-count tag seen wins.
	 */
	private int totalPages = 0;

	private PageCountData process(File spoolFile) throws IOException {
		PageCountData data = new PageCountData();
		CountedInputStream cin = null;
		// Canon IR jobs are always reported as color.
		data.setColor(true);
		totalPages = 0;
		// Collects page-description payloads during packet reading; they are scanned for PJL only
		// after the whole file has been read.
		List<ByteArrayOutputStream> pdlByteStreams = new ArrayList<ByteArrayOutputStream>();
		try {
			log.info("Processing Canon IR format in file: " + spoolFile.getName());
			// Unzipped here as in identify(), so the packets of a gzipped job are read from the
			// decompressed bytes.
			cin = new CountedInputStream(new FileInputStream(spoolFile));
			if (FileUtil.isGZip(spoolFile)) {
				// The outer wrapper counts decompressed bytes, so offsets in error messages refer
				// to the decompressed stream.
				cin = new CountedInputStream(new GZIPInputStream(cin));
			}
			CanonStreamReader canonStreamReader = new CanonStreamReader(cin);
			CanonPacket packet = null;
			while ((packet = canonStreamReader.getNextPacket()) != null) {
				if (!packet.isValid()) {
					StringBuilder msg = new StringBuilder();
					// The first offset is the stream position after reading the packet; when there
					// is a payload, the second subtracts its length to point back at where the
					// payload began.
					msg.append("Invalid packet encountered at offset 0x")
							.append(Long.toHexString(cin.getBytesRead()));
					if (packet.getPayloadLength() > 0) {
						msg.append(" or offset 0x")
								.append(Long.toHexString(cin.getBytesRead() - packet.getPayloadLength()));
					}
					msg.append('.');
					// Caught below, which stops packet reading but keeps whatever data was
					// collected before the bad packet.
					throw new Exception(msg.toString());
				}
				if (debug) {
					log.debug(packet.getHeaderDump());
					HexDumper dumper = new HexDumper(20);
					dumper.add(packet.getHeaderBytes());
					log.debug(dumper.getDump());
				}
				CanonPacketType packetClassType = packet.getPacketType();
				byte[] content = packet.getPayload();
				if (debug) {
					if (content != null) {
						HexDumper dumper = new HexDumper(20);
						dumper.add(content);
						log.debug("<Payload> " + dumper.getDump());
					} else {
						log.debug("<Payload> null");
					}
				}
				// Job information packets are decoded the same way as information packets;
				// end-of-job packets are skipped and unknown types are only logged in debug mode.
				if (CanonPacketType.HeaderPacket.equals(packetClassType)) {
					processHeaderPacket(data, content);
				} else if (CanonPacketType.InformationPacketClass.equals(packetClassType)) {
					processInformationPacket(data, content);
				} else if (CanonPacketType.JobInformationPacketClass.equals(packetClassType)) {
					processInformationPacket(data, content);
				} else if (CanonPacketType.StatePacketClass.equals(packetClassType)) {
					processStatePacket(data, content);
				} else if (CanonPacketType.PageDescriptionLanguageClass.equals(packetClassType)) {
					// Payloads of one byte or less are dropped; longer ones each get their own
					// buffer so each can be checked for PJL separately.
					if (content.length > 1) {
						ByteArrayOutputStream bout = new ByteArrayOutputStream();
						processPDLPacket(bout, content);
						pdlByteStreams.add(bout);
					}
				} else if (CanonPacketType.EndOfJobClass.equals(packetClassType)) {
					// nothing to do at end of job
				} else {
					if (debug)
						log.debug(CanonPacketType.UnknownPacket.getDesc() + ' '
								+ packetClassType.getKey() + ' ' + packetClassType.getDesc());
				}
			}
		} catch (Exception e) {
			// Errors are logged rather than rethrown, so process() still returns the partial
			// results.
			log.error("Error attempting to process: " + spoolFile.getName(), e);
		} finally {
			if (cin != null)
				cin.close();
		}
		// A job that reported no page total is counted as one page.
		if (totalPages == 0)
			totalPages = 1;
		// Check embedded PJL data for other hints
		if (pdlByteStreams.size() > 0) {
			PJLProcessor pjl = new PJLProcessor();
			for (ByteArrayOutputStream bout : pdlByteStreams) {
				ByteArrayInputStream in = new ByteArrayInputStream(bout.toByteArray());
				// Only buffers starting with a PJL signature are parsed; the others are ignored.
				if (pjl.checkSignature(in)) {
					// A fresh context per buffer keeps directives of one buffer out of another,
					// though a later buffer can still overwrite values set from an earlier one.
					PJLContext pjlContext = new PJLContext();
					pjl.readPJL(in, pjlContext);
					// Get paper size
					String paper = pjlContext.getDirective("PAPER");
					if (paper != null && !paper.isEmpty()) {
						MetricPaperSize mps = MetricPaperSize.find(paper);
						if (mps != null)
							data.setPaperSize(mps);
						else if (debug)
							log.debug("PJL PAPER=" + paper + " (unsupported paper size code)");
					}
					// Get simplex/duplex
					String duplex = pjlContext.getDirective("DUPLEX");
					if (duplex != null && !duplex.isEmpty()) {
						// Only "ON" changes the setting; any other value leaves the duplex state
						// taken from the packets.
						if (duplex.equals("ON"))
							data.setDuplex(true);
					}
					// Get copies (just overwrites any existing copies value)
					String copies = pjlContext.getDirective("QTY");
					if (copies != null && !copies.isEmpty()) {
						try {
							data.setCopies(Integer.parseInt(copies));
						} catch (NumberFormatException e) {
							// ignore
						}
					}
				}
			}
		}
		// The total covers all copies, so dividing gives pages per copy: 12 total pages with 3
		// copies gives 4, and integer division drops any remainder.
		data.setPageCount(totalPages / data.getCopies());
		return data;
	}

	private void processPDLPacket(ByteArrayOutputStream bout, byte[] content) throws IOException {
		// Skips the first payload byte and keeps only the bytes after it as page-description data.
		bout.write(content, 1, content.length - 1);
	}

	private void processStatePacket(PageCountData data, byte[] content) {
		// The tag is the big-endian word at offset 0; tags other than the duplex and page size
		// ones are ignored.
		int informationTag = getUnsignedWord(content, 0);
		switch (informationTag) {
		case DUPLEX_STATE_TAG:
			// The mode is the byte at offset 2; values other than the simplex and duplex settings
			// leave the current setting unchanged.
			int duplexMode = getUnsignedByte(content, 2);
			if (duplexMode == SIMPLEX_SETTING) {
				data.setDuplex(Boolean.FALSE);
			} else if (duplexMode == DUPLEX_SETTING) {
				data.setDuplex(Boolean.TRUE);
			}
			break;
		case PAGE_SIZE_STATE_TAG:
			// The size code is the big-endian word at offset 4.
			int pageSizeToken = getUnsignedWord(content, 4);
			switch (pageSizeToken) {
			case A3_PAGE_SIZE:
				data.setPaperLength(MetricPaperSize.MPS_A3.getHeightInInches());
				data.setPaperWidth(MetricPaperSize.MPS_A3.getWidthInInches());
				break;
			case A4_PAGE_SIZE:
				data.setPaperLength(MetricPaperSize.MPS_A4.getHeightInInches());
				data.setPaperWidth(MetricPaperSize.MPS_A4.getWidthInInches());
				break;
			case A5_PAGE_SIZE:
				data.setPaperLength(MetricPaperSize.MPS_A5.getHeightInInches());
				data.setPaperWidth(MetricPaperSize.MPS_A5.getWidthInInches());
				break;
			case B4_PAGE_SIZE:
				data.setPaperLength(MetricPaperSize.JIS_B4.getHeightInInches());
				data.setPaperWidth(MetricPaperSize.JIS_B4.getWidthInInches());
				break;
			case B5_PAGE_SIZE:
				data.setPaperLength(MetricPaperSize.JIS_B5.getHeightInInches());
				data.setPaperWidth(MetricPaperSize.JIS_B5.getWidthInInches());
				break;
			case EXECUTIVE_PAGE_SIZE:
				data.setPaperLength(MetricPaperSize.Executive.getHeightInInches());
				data.setPaperWidth(MetricPaperSize.Executive.getWidthInInches());
				break;
			case LEDGER_PAGE_SIZE:
				data.setPaperLength(MetricPaperSize.Ledger.getHeightInInches());
				data.setPaperWidth(MetricPaperSize.Ledger.getWidthInInches());
				break;
			case LEGAL_PAGE_SIZE:
				data.setPaperLength(MetricPaperSize.Legal.getHeightInInches());
				data.setPaperWidth(MetricPaperSize.Legal.getWidthInInches());
				break;
			case LETTER_PAGE_SIZE:
				data.setPaperLength(MetricPaperSize.Letter.getHeightInInches());
				data.setPaperWidth(MetricPaperSize.Letter.getWidthInInches());
				break;
			case EVELOPE_B5_PAGE_SIZE:
				data.setPaperLength(MetricPaperSize.MPS_B5.getHeightInInches());
				data.setPaperWidth(MetricPaperSize.MPS_B5.getWidthInInches());
				break;
			case EVELOPE_COM10_PAGE_SIZE:
				data.setPaperLength(MetricPaperSize.Com10.getHeightInInches());
				data.setPaperWidth(MetricPaperSize.Com10.getWidthInInches());
				break;
			case EVELOPE_MONARCH_PAGE_SIZE:
				data.setPaperLength(MetricPaperSize.Monarch.getHeightInInches());
				data.setPaperWidth(MetricPaperSize.Monarch.getWidthInInches());
				break;
			case EVELOPE_DL_PAGE_SIZE:
				data.setPaperLength(MetricPaperSize.MPS_DL.getHeightInInches());
				data.setPaperWidth(MetricPaperSize.MPS_DL.getWidthInInches());
				break;
			case EVELOPE_C5_PAGE_SIZE:
				data.setPaperLength(MetricPaperSize.MPS_C5.getHeightInInches());
				data.setPaperWidth(MetricPaperSize.MPS_C5.getWidthInInches());
				break;
			case STATEMENT_PAGE_SIZE:
				data.setPaperLength(MetricPaperSize.Statement.getHeightInInches());
				data.setPaperWidth(MetricPaperSize.Statement.getWidthInInches());
				break;
			// Unlisted codes, including CUSTOM_PAGE_SIZE, which has no case of its own, fall back
			// to Letter dimensions.
			default:
				data.setPaperLength(MetricPaperSize.Letter.getHeightInInches());
				data.setPaperWidth(MetricPaperSize.Letter.getWidthInInches());
				break;
			}
			break;
		}
	}

	private void processInformationPacket(PageCountData data, byte[] content) {
		// Each value follows the tag at offset 2; the user and title header sub-tag numbers are
		// accepted here as information tags too.
		int informationTag = getUnsignedWord(content, 0);
		switch (informationTag) {
		case COPIES_INFO_TAG:
			data.setCopies(getUnsignedWord(content, 2));
			break;
		case TOTAL_PAGES_INFO_TAG:
			// The total pages tag carries a four-byte value and the pages tag a two-byte one;
			// whichever comes last in the job sets totalPages.
			totalPages = (int) getUnsignedDWord(content, 2);
			break;
		case PAGES_INFO_TAG:
			totalPages = getUnsignedWord(content, 2);
			break;
		case USER_HEADER_SUB_TAG:
			data.setUserName(readVariableData(content, 2).toString());
			break;
		case TITLE_HEADER_SUB_TAG:
			data.setTitle(readVariableData(content, 2).toString());
			break;
		default:
			if (debug)
				log.debug("Unknown information packet 0x0"
						+ Integer.toHexString(informationTag).toUpperCase());
		}
	}

	private void processHeaderPacket(PageCountData data, byte[] content) {
		// Sub-tags start at offset 14, each a two-byte type, a two-byte length and then the value;
		// a type at 14 with length 10 has its value at 18 and the next sub-tag at 28.
		for (int i = 14; i < content.length;) {
			int subTagType = getUnsignedWord(content, i);
			i += 2;
			int subTagLen = getUnsignedWord(content, i);
			i += 2;
			switch (subTagType) {
			case USER_HEADER_SUB_TAG:
				data.setUserName(readVariableData(content, i).toString());
				break;
			case TITLE_HEADER_SUB_TAG:
				data.setTitle(readVariableData(content, i).toString());
				break;
			case LONGERTITLE_HEADER_SUB_TAG:
				data.setTitle(readVariableData(content, i).toString());
				break;
			}
			// The cursor advances by the stated length whether or not the type was handled, so
			// unknown sub-tags are stepped over.
			i += subTagLen;
		}
	}

	/**
	 * Reads a two-byte data type, then for the three string types a one-byte length and that many
	 * bytes, one char per byte. A length of 0 means the rest of the array, and zero bytes become
	 * spaces: type 0x0003 with length 3 and bytes 'a', 'b', 0 gives "ab ". Other types give the
	 * text "Unknown data".
	 */
	private static Object readVariableData(byte[] content, int i) {
		int dataType = getUnsignedWord(content, i);
		i += 2;
		Object data = null;
		switch (dataType) {
		case STRING_DATA_TAG:
		case 0x0004:
		case 0x03F2:
			int len = getUnsignedByte(content, i++);
			if (len == 0)
				len = content.length - i;
			StringBuilder sb = new StringBuilder();
			while (len > 0) {
				char c = (char) getUnsignedByte(content, i++);
				sb.append(c == 0 ? ' ' : c);
				--len;
			}
			data = sb.toString();
			break;
		default:
			data = "Unknown data";
			break;
		}
		return data;
	}

	protected static int getUnsignedByte(byte[] bytes, int byteIndex) {
		// Masking removes sign extension, so each byte yields 0 to 255.
		return bytes[byteIndex] & 0xff;
	}

	/**
	 * Big-endian: bytes 0x01 then 0x02 give 258.
	 */
	protected static int getUnsignedWord(final byte[] bytes, int byteIndex) {
		int b = 0;
		b |= getUnsignedByte(bytes, byteIndex) << 8;
		b |= getUnsignedByte(bytes, byteIndex + 1);
		return b;
	}

	/**
	 * Big-endian four-byte value, with the most significant byte at byteIndex.
	 */
	protected static long getUnsignedDWord(final byte[] bytes, int byteIndex) {
		long b = 0;
		b |= (getUnsignedByte(bytes, byteIndex)) << (4 * 6);
		b |= (getUnsignedByte(bytes, byteIndex + 1)) << (4 * 4);
		b |= (getUnsignedByte(bytes, byteIndex + 2)) << (4 * 2);
		b |= getUnsignedByte(bytes, byteIndex + 3);
		return b;
	}

	/**
	 * Standalone run of only this processor: takes the first argument as a file or a directory of
	 * non-hidden files, calls process(File) directly without identify(), and discards both results
	 * and exceptions, so output comes only from the log.
	 */
	public static void main(String[] args) {
		CanonIRProcessor processor = new CanonIRProcessor();
		BasicConfigurator.configure();
		if (args == null || args.length == 0) {
			log.info("Specify a file or directory path to attempt canon processing.");
			return;
		}
		File file = new File(args[0]);
		if (!file.exists()) {
			log.info(args[0] + " does not exist.");
		} else if (file.isDirectory()) {
			File[] files = file.listFiles(new FileFilter() {
				public boolean accept(File pathname) {
					return pathname.isFile() && !pathname.getName().startsWith(".");
				}
			});
			for (File f : files) {
				if (f.isFile()) {
					try {
						processor.process(f);
					} catch (Exception e) {
					}
				}
			}
		} else if (file.isFile()) {
			try {
				processor.process(file);
			} catch (Exception e) {
			}
		}
	}
}
