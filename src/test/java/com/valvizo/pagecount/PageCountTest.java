package com.valvizo.pagecount;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valvizo.pagecount.common.PageCountData;
import com.valvizo.pagecount.microsoft.emfspool.EMFSPOOLRecordConstructor;
import com.valvizo.pagecount.microsoft.emfspool.PostScriptDataRecord;
import com.valvizo.pagecount.microsoft.emfspool.PostScriptJobDataRecord;
import com.valvizo.system.SystemProperties;
import com.valvizo.value.MetricPaperSize;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Page counting as the agent's JobProcessorThread runs it: PageCount.processFileData(spool file,
 * text lines per page, document title), on small jobs of each format made here.
 */
class PageCountTest {
	private static final String UEL = "\u001b%-12345X";

	@TempDir
	Path dir;

	private File write(String name, byte[] data) throws IOException {
		return Files.write(dir.resolve(name), data).toFile();
	}

	private File write(String name, String data) throws IOException {
		return write(name, data.getBytes(StandardCharsets.ISO_8859_1));
	}

	private static PageCountData count(File file) {
		return PageCount.processFileData(file, 60, "MS Edge");
	}

	private static String pjl(String header, String language, String body) {
		return UEL + "@PJL JOB NAME=\"Report\"\r\n" + header + "@PJL ENTER LANGUAGE=" + language + "\r\n" + body + UEL
				+ "@PJL EOJ\r\n" + UEL;
	}

	private static final String PCL_3_PAGES = "\u001bE" + "page one\f" + "page two\f" + "page three\f" + "\u001bE";

	private static final String POSTSCRIPT_2_PAGES = "%!PS-Adobe-3.0\n%%Title: Budget\n%%Pages: 2\n%%EndComments\n"
			+ "%%Page: 1 1\n0 0 moveto (a) show showpage\n%%Page: 2 2\n0 0 moveto (b) show showpage\n%%EOF\n";

	@Test
	void pjlWrappedPclGivesPagesCopiesTitleUserAndDuplex() throws IOException {
		PageCountData data = count(write("job.pcl", pjl("@PJL JOB NAME=\"Report\" DISPLAY=\"42 jsmith Report\"\r\n"
				+ "@PJL SET USERNAME=\"jsmith\"\r\n@PJL SET COPIES=2\r\n@PJL SET DUPLEX=ON\r\n", "PCL", PCL_3_PAGES)));
		assertEquals("", data.getExceptionMessage());
		assertEquals("PCL", data.getProtocol());
		assertEquals(3, data.getPageCount());
		assertEquals(2, data.getCopies());
		assertEquals("Report", data.getTitle());
		assertEquals("jsmith", data.getUserName());
		assertEquals(Boolean.TRUE, data.getDuplex());
		assertFalse(data.isColor());
	}

	@Test
	void pclColourCommandsAndPjlGreyscaleRenderMode() throws IOException {
		String colourPcl = "\u001bE\u001b*r3U" + "page one\f" + "\u001bE";
		assertTrue(count(write("colour.pcl", pjl("", "PCL", colourPcl))).isColor());
		assertFalse(count(write("grey.pcl", pjl("@PJL SET RENDERMODE=GRAYSCALE\r\n", "PCL", colourPcl))).isColor());
	}

	@Test
	void pclColourLookupTablePayloadIsSkipped() throws IOException {
		// ESC*l770W is followed by 770 binary bytes; their linear ramps hold form-feed and ESC bytes
		StringBuilder table = new StringBuilder("\u0002\u0000");
		for (int i = 0; i < 768; i++)
			table.append((char) (i % 256));
		PageCountData data = count(write("lut.pcl", pjl("", "PCL", "\u001bE\u001b*l770W" + table + "page one\fpage two\f\u001bE")));
		assertEquals(2, data.getPageCount());
		assertTrue(data.isColor());
	}

	@Test
	void hpgl2PlotEndingInReplotWithoutCopies() throws IOException {
		PageCountData data = count(write("plot.hpgl", pjl("", "HPGL2", "IN;PS36000,24000;SP1;PD0,0,1000,1000;RP;")));
		assertEquals("", data.getExceptionMessage());
		assertEquals(1, data.getPageCount());
		assertEquals(1, data.getCopies());
	}

	@Test
	void pjlUserNameSourcesAndPrinterOnDirectives() throws IOException {
		// the job attribute wins over the "Username:" comment, which wins over SET USERNAME
		PageCountData data = count(write("attr.pcl", pjl("@PJL SET JOBATTR=\"JobAcct1=adam\"\r\n"
				+ "@PJL COMMENT Username: bert; App Filename: Thesis.docx\r\n@PJL SET USERNAME=\"carl\"\r\n", "PCL", PCL_3_PAGES)));
		assertEquals("adam", data.getUserName());
		assertEquals("Thesis.docx", data.getTitle());
		data = count(write("comment.pcl", pjl("@PJL COMMENT Username: bert; App Filename: Thesis.docx\r\n"
				+ "@PJL SET USERNAME=\"carl\"\r\n@PJL SET HOSTLOGINNAME=dave\r\n@PJL SET HOST=WS01\r\n", "PCL", PCL_3_PAGES)));
		assertEquals("bert", data.getUserName());
		assertEquals("WS01", data.getMachineName());
		// the name is cut at the first ';'
		assertEquals("carl", count(write("user.pcl", pjl("@PJL SET USERNAME=\"carl;WS02\"\r\n", "PCL", PCL_3_PAGES))).getUserName());
		assertEquals("dave", count(write("login.pcl", pjl("@PJL SET HOSTLOGINNAME=dave\r\n", "PCL", PCL_3_PAGES))).getUserName());

		data = count(write("pon.pcl", pjl("@PJL SET PON_JOB=1\r\n@PJL SET PON_JOBNAME=Flyer\r\n", "PCL", PCL_3_PAGES)));
		assertEquals("Flyer", data.getPonDirectives().getJobName());
		assertEquals("PrinterOn", data.getPonDirectives().getJobOwner());
		assertEquals("mobile-guest@printservice.example", data.getPonDirectives().getUserEmail());
	}

	@Test
	void pclXlCountsBeginAndEndPage() throws IOException {
		String xl = ") HP-PCL XL;2;0;Comment\n" + "\u0041" + "\u0043\u0044" + "\u0043\u0044" + "\u0043\u0044" + "\u0042";
		PageCountData data = count(write("job.pxl", pjl("", "PCLXL", xl)));
		assertEquals("PCLXL", data.getProtocol());
		assertEquals(3, data.getPageCount());
		assertEquals(1, data.getCopies());
	}

	@Test
	void postscriptPlainAndPjlWrapped() throws IOException {
		PageCountData data = count(write("job.ps", POSTSCRIPT_2_PAGES));
		assertEquals("POSTSCRIPT", data.getProtocol());
		assertEquals(2, data.getPageCount());
		assertEquals("Budget", data.getTitle());
		assertFalse(data.isColor());

		// a CMYK colour space marks every page as colour, a duplex feature sets duplex
		data = count(write("cmyk.ps", POSTSCRIPT_2_PAGES.replace("%%EndComments\n",
				"%%EndComments\n%%BeginFeature: *Duplex DuplexNoTumble\n%%EndFeature\n[/DeviceCMYK] /CSA add_res\n")));
		assertTrue(data.isColor());
		assertEquals(2, data.getColorPages());
		assertEquals(Boolean.TRUE, data.getDuplex());

		// PostScript behind PJL is colour unless the PJL asks for black only
		data = count(write("pjl.ps", pjl("", "POSTSCRIPT", POSTSCRIPT_2_PAGES)));
		assertEquals("POSTSCRIPT", data.getProtocol());
		assertEquals(2, data.getPageCount());
		assertTrue(data.isColor());
		assertFalse(count(write("pjlgrey.ps", pjl("@PJL SET GRAYSCALE=BLACKONLY\r\n", "POSTSCRIPT", POSTSCRIPT_2_PAGES))).isColor());
	}

	@Test
	void postscriptEmptyTitleAndTwoJobsInOneFile() throws IOException {
		PageCountData data = count(write("notitle.ps", POSTSCRIPT_2_PAGES.replace("%%Title: Budget", "%%Title:")));
		assertEquals("", data.getExceptionMessage());
		assertEquals(2, data.getPageCount());
		// a job of 2 pages and one of 3 pages, neither naming copies
		String threePages = "%!PS-Adobe-3.0\n%%Pages: 3\n%%EndComments\n%%Page: 1 1\nshowpage\n%%Page: 2 2\nshowpage\n"
				+ "%%Page: 3 3\nshowpage\n%%EOF\n";
		assertEquals(5, count(write("twojobs.ps", POSTSCRIPT_2_PAGES + threePages)).getPageCount());
	}

	private byte[] pdf(PDRectangle size, int pages, int redPage) throws IOException {
		try (PDDocument document = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			for (int i = 1; i <= pages; i++) {
				PDPage page = new PDPage(size);
				document.addPage(page);
				try (PDPageContentStream content = new PDPageContentStream(document, page)) {
					content.setNonStrokingColor(i == redPage ? Color.RED : Color.GRAY);
					content.addRect(10, 10, 40, 40);
					content.fill();
				}
			}
			document.save(out);
			return out.toByteArray();
		}
	}

	@Test
	void pdfPagesAndPaperSize() throws IOException {
		PageCountData data = count(write("job.pdf", pdf(PDRectangle.LETTER, 3, 0)));
		assertEquals("", data.getExceptionMessage());
		assertEquals("PDF", data.getProtocol());
		assertEquals(3, data.getPageCount());
		assertEquals(850, data.getPaperWidth());
		assertEquals(1100, data.getPaperLength());
		assertEquals(0, data.getColorPages());
	}

	@Test
	void pdfJobTicketSimplexIsKept() throws IOException {
		try (PDDocument document = Loader.loadPDF(pdf(PDRectangle.A4, 2, 0)); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			PDStream ticket = new PDStream(document, new ByteArrayInputStream(
					"<JobTicket><PageAttribRange PaperSize=\"Letter\" Duplex=\"Simplex\"/></JobTicket>".getBytes(StandardCharsets.UTF_8)));
			document.getDocumentCatalog().getCOSObject().setItem(COSName.getPDFName("LexmarkJobTicket"), ticket);
			document.save(out);
			assertEquals(Boolean.FALSE, count(write("simplex.pdf", out.toByteArray())).getDuplex());
		}
	}

	@Test
	void pageLevelColourDetectionOfPdfAndPostScriptPages() throws IOException {
		String home = System.getProperty("application.home");
		Files.writeString(dir.resolve("valvizo.cfg"), "page.level.color.detection.active=true\n");
		System.setProperty("application.home", dir.toString());
		try {
			SystemProperties.getInstance().open();
			PageCountData data = count(write("colour.pdf", pdf(new PDRectangle(72, 72), 3, 2)));
			assertEquals(3, data.getPageCount());
			assertEquals(1, data.getColorPages());
			assertTrue(data.isColor());
			assertEquals(0, count(write("grey.pdf", pdf(new PDRectangle(72, 72), 2, 0))).getColorPages());
			// each PostScript page of a Windows driver job (ending in "(%%[Page: n]%%) =") is rendered
			// through Ghostscript; where that cannot run the pages are still counted
			data = count(write("colour.ps", pjl("", "POSTSCRIPT", "%!PS-Adobe-3.0\n%%Pages: 2\n%%EndComments\n"
					+ "%%Page: 1 1\n1 0 0 setrgbcolor 0 0 moveto 600 0 rlineto 0 800 rlineto closepath fill showpage\n"
					+ "(%%[Page: 1]%%) =\n%%Page: 2 2\n0 setgray showpage\n(%%[Page: 2]%%) =\n%%EOF\n")));
			assertEquals("", data.getExceptionMessage());
			assertEquals(2, data.getPageCount());
			// a driver prologue line "30000 VM?" before the first page, and a PDF behind PJL
			data = count(write("prologue.ps", POSTSCRIPT_2_PAGES.replace("%%EndComments\n", "%%EndComments\n30000 VM?\n")));
			assertEquals("", data.getExceptionMessage());
			assertEquals(2, data.getPageCount());
			data = count(write("pjl.pdf", pjl("", "PDF", new String(pdf(new PDRectangle(72, 72), 2, 0), StandardCharsets.ISO_8859_1))));
			assertEquals("", data.getExceptionMessage());
			assertEquals(2, data.getPageCount());
		} finally {
			Files.writeString(dir.resolve("valvizo.cfg"), "");
			SystemProperties.getInstance().open();
			if (home == null)
				System.clearProperty("application.home");
			else
				System.setProperty("application.home", home);
		}
	}

	@Test
	void textPagesFollowLinesPerPageAndFormFeeds() throws IOException {
		StringBuilder text = new StringBuilder();
		for (int i = 1; i <= 130; i++)
			text.append("line ").append(i).append('\n');
		File file = write("job.txt", text.toString());
		PageCountData data = count(file);
		assertEquals("TEXT", data.getProtocol());
		assertEquals(3, data.getPageCount());
		assertEquals(2, PageCount.processFileData(file, 100, "MS Edge").getPageCount());
		assertEquals(4, count(write("ff.txt", "one\ftwo\f\fthree")).getPageCount());
	}

	@Test
	void textWithAccentedCharactersIsText() throws IOException {
		PageCountData data = count(write("menu.txt", "Café crème\nPiñata\n".getBytes(StandardCharsets.UTF_8)));
		assertEquals("TEXT", data.getProtocol());
		assertEquals(1, data.getPageCount());
	}

	private static void zipEntry(ZipOutputStream zip, String name, String content) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(content.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
	}

	private static String fixedPage(String fill, String text) {
		return "<FixedPage xmlns=\"http://schemas.microsoft.com/xps/2005/06\" Width=\"816\" Height=\"1056\">"
				+ "<Path Data=\"M 10,10 L 50,10 50,50 Z\" Fill=\"" + fill + "\"/>"
				+ "<Glyphs FontUri=\"/font.ttf\" FontRenderingEmSize=\"12\" OriginX=\"10\" OriginY=\"20\" UnicodeString=\"" + text + "\"/>"
				+ "</FixedPage>";
	}

	@Test
	void xpsPagesColourAndTitle() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zipEntry(zip, "_rels/.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
					+ "<Relationship Id=\"R1\" Type=\"http://schemas.microsoft.com/xps/2005/06/fixedrepresentation\" Target=\"/FixedDocSeq.fdseq\"/>"
					+ "<Relationship Id=\"R2\" Type=\"http://schemas.openxmlformats.org/package/2006/relationships/metadata/core-properties\" Target=\"/docProps/core.xml\"/>"
					+ "</Relationships>");
			zipEntry(zip, "FixedDocSeq.fdseq", "<FixedDocumentSequence xmlns=\"http://schemas.microsoft.com/xps/2005/06\">"
					+ "<DocumentReference Source=\"Documents/1/FixedDoc.fdoc\"/></FixedDocumentSequence>");
			zipEntry(zip, "Documents/1/FixedDoc.fdoc", "<FixedDocument xmlns=\"http://schemas.microsoft.com/xps/2005/06\">"
					+ "<PageContent Source=\"Pages/1.fpage\"/><PageContent Source=\"Pages/2.fpage\"/><PageContent Source=\"Pages/3.fpage\"/>"
					+ "</FixedDocument>");
			zipEntry(zip, "Documents/1/Pages/1.fpage", fixedPage("#FF808080", "first"));
			zipEntry(zip, "Documents/1/Pages/2.fpage", fixedPage("#FF0000FF", "second"));
			zipEntry(zip, "Documents/1/Pages/3.fpage", fixedPage("sc#1,0.5,0.5,0.5", "third"));
			zipEntry(zip, "docProps/core.xml", "<cp:coreProperties xmlns:cp=\"http://schemas.openxmlformats.org/package/2006/metadata/core-properties\""
					+ " xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Quarterly Plan</dc:title></cp:coreProperties>");
		}
		PageCountData data = count(write("job.xps", out.toByteArray()));
		assertEquals("XPS", data.getProtocol());
		assertEquals(3, data.getPageCount());
		assertEquals(1, data.getColorPages());
		assertTrue(data.isColor());
		assertEquals("Quarterly Plan", data.getTitle());
		assertEquals(850, data.getPaperWidth());
		assertEquals(1100, data.getPaperLength());
	}

	@Test
	void gzippedJobsAreUnpacked() throws IOException {
		for (String job : new String[] { pjl("@PJL SET COPIES=2\r\n", "PCL", PCL_3_PAGES), POSTSCRIPT_2_PAGES }) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
				gzip.write(job.getBytes(StandardCharsets.ISO_8859_1));
			}
			PageCountData plain = count(write("plain.prn", job));
			PageCountData unpacked = count(write("job.gz", out.toByteArray()));
			assertEquals(plain.getSummary(), unpacked.getSummary());
			assertTrue(unpacked.getPageCount() > 1);
		}
	}

	@Test
	void gzippedCanonJobIsUnpacked() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
			gzip.write(canonPacket(0x15, new byte[] { 0x07, (byte) 0xD4, 0x00, 0x06 }));
			gzip.write(canonPacket(0x19, new byte[0]));
		}
		PageCountData data = count(write("canon.gz", out.toByteArray()));
		assertEquals("Canon ImageRunner", data.getProtocol());
		assertEquals(6, data.getPageCount());
	}

	@Test
	void escp2CanonHbplAndWindowsSpoolFiles() throws IOException {
		PageCountData data = count(write("job.escp2", "\u001b@" + "page one\r\n\f" + "page two\r\n\f"));
		assertEquals("ESC/P2", data.getProtocol());
		assertEquals(2, data.getPageCount());

		// Canon packets: 6 pages in all at 2 copies, with duplex and A4 from embedded PJL
		ByteArrayOutputStream canon = new ByteArrayOutputStream();
		canon.write(canonPacket(0x15, new byte[] { 0x07, (byte) 0xD4, 0x00, 0x06 }));
		canon.write(canonPacket(0x15, new byte[] { 0x07, (byte) 0xD7, 0x00, 0x02 }));
		canon.write(canonPacket(0x1A, ("\0" + UEL + "@PJL SET PAPER=A4\r\n@PJL SET DUPLEX=ON\r\n@PJL ENTER LANGUAGE=LIPS\r\n")
				.getBytes(StandardCharsets.ISO_8859_1)));
		canon.write(canonPacket(0x19, new byte[0]));
		data = count(write("job.canon", canon.toByteArray()));
		assertEquals("Canon ImageRunner", data.getProtocol());
		assertEquals(3, data.getPageCount());
		assertEquals(2, data.getCopies());
		assertEquals(Boolean.TRUE, data.getDuplex());
		assertEquals(MetricPaperSize.MPS_A4.getWidthInInches(), data.getPaperWidth());

		// HBPL: the pages are in the FXJOBINFO comments of the trailing PJL; EMPTY pages do not count
		data = count(write("job.hbpl", pjl("", "HBPL", "\u0001\u0002binary\u0003") .replace("@PJL EOJ\r\n",
				"@PJL COMMENT FXJOBINFO DUPLEXTYPE=DUPLEX\r\n@PJL COMMENT FXJOBINFO PAGEINFOBEGIN\r\n"
						+ "@PJL COMMENT FXJOBINFO PAGEINFO SIZE[210X297] MODE[COLOR]\r\n"
						+ "@PJL COMMENT FXJOBINFO PAGEINFO SIZE[210X297] MODE[MONO]\r\n"
						+ "@PJL COMMENT FXJOBINFO PAGEINFO SIZE[210X297] MODE[EMPTY]\r\n"
						+ "@PJL COMMENT FXJOBINFO PAGEINFOEND\r\n@PJL EOJ\r\n")));
		assertEquals("HBPL", data.getProtocol());
		assertEquals(2, data.getPageCount());
		assertTrue(data.isColor());
		assertEquals(Boolean.TRUE, data.getDuplex());

		// an EMF spool file is recognised but not counted
		byte[] spool = new byte[144 + 88];
		spool[144] = 1;
		System.arraycopy(" EMF".getBytes(StandardCharsets.ISO_8859_1), 0, spool, 144 + 40, 4);
		data = count(write("job.spl", spool));
		assertEquals("EMF", data.getProtocol());
		assertEquals(0, data.getPageCount());
		assertEquals("Windows Metafile print jobs are not supported", data.getTitle());
	}

	@Test
	void escp2JobEndingInsideRemoteModeBlock() {
		// the job ends after its last remote command, without the ESC NUL that closes the block
		PageCountData data = assertTimeoutPreemptively(Duration.ofSeconds(20), () -> count(write("cut.escp2",
				"\u001b@page one\r\n\fpage two\r\n\f\u001b(R\u0008\u0000\u0000REMOTE1LD\u0000\u0000JE\u0001\u0000\u0000")));
		assertEquals("ESC/P2", data.getProtocol());
		assertEquals(2, data.getPageCount());
	}

	private static byte[] canonPacket(int type, byte[] payload) {
		byte[] packet = new byte[20 + payload.length];
		packet[0] = (byte) 0xCD;
		packet[1] = (byte) 0xCA;
		packet[5] = (byte) type;
		packet[8] = (byte) (payload.length >> 8);
		packet[9] = (byte) payload.length;
		System.arraycopy(payload, 0, packet, 20, payload.length);
		return packet;
	}

	@Test
	void unknownFormatAndMissingFile() throws IOException {
		byte[] noise = new byte[4096];
		new Random(16).nextBytes(noise);
		noise[0] = 0x07;
		PageCountData data = count(write("noise.bin", noise));
		assertEquals("Unsupported print job format!", data.getExceptionMessage());
		assertEquals(0, data.getPageCount());
		assertTrue(count(dir.resolve("missing.prn").toFile()).getExceptionMessage().startsWith("java.io.FileNotFoundException"));
	}

	@Test
	void pageCountCheckerReportsEveryFileOfADirectory() throws Exception {
		Path jobs = Files.createDirectory(dir.resolve("jobs"));
		Files.writeString(jobs.resolve("a.pcl"), pjl("", "PCL", PCL_3_PAGES), StandardCharsets.ISO_8859_1);
		Files.writeString(jobs.resolve("b.ps"), POSTSCRIPT_2_PAGES);
		Files.write(jobs.resolve("c.pdf"), pdf(PDRectangle.A4, 4, 0));
		Files.writeString(jobs.resolve("d.txt"), "hello\n");
		Files.writeString(jobs.resolve("PageCountChecker.txt"), "earlier results\n");
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), PageCountChecker.class.getName(), jobs.toString())
				.redirectErrorStream(true).start();
		String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue(), output);
		assertTrue(output.contains(": 4 files found"), output);
		assertTrue(output.contains("a.pcl: [Language: PCL][Pages: 3]"), output);
		assertTrue(output.contains("b.ps: [Language: POSTSCRIPT][Pages: 2]"), output);
		assertTrue(output.contains("c.pdf: [Language: PDF][Pages: 4]"), output);
		assertTrue(output.contains("d.txt: [Language: TEXT][Pages: 1]"), output);
	}

	/** An EMFSPOOL PostScript Job Data record, read as a spool file's records are, gives back each PostScript data record it holds. */
	@Test
	void emfspoolPostScriptJobDataGivesItsPostScriptDataRecords() throws Exception {
		ByteBuffer spool = ByteBuffer.allocate(8 + 2 * 16).order(ByteOrder.LITTLE_ENDIAN);
		spool.putInt(0x14).putInt(2 * 16);
		for (String ps : new String[] {"%!PS", "show"})
			spool.putInt(16).putShort((short) 0x1013).putShort((short) 0).putInt(4).put(ps.getBytes(StandardCharsets.ISO_8859_1));
		PostScriptDataRecord[] records = ((PostScriptJobDataRecord) new EMFSPOOLRecordConstructor()
				.readDataRecord(new ByteArrayInputStream(spool.array()))).getPostScriptDataRecords();
		assertEquals(2, records.length);
		assertEquals("show", new String(records[1].getPostScriptData(), StandardCharsets.ISO_8859_1));
	}
}
