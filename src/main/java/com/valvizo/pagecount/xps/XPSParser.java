package com.valvizo.pagecount.xps;

import com.valvizo.pagecount.common.PageCountData;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import org.apache.tika.exception.TikaException;
import org.apache.tika.metadata.Metadata;
import org.apache.tika.parser.ParseContext;
import org.apache.tika.sax.XHTMLContentHandler;
import org.apache.tika.utils.XMLReaderUtils;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an XPS document, a ZIP package of XML parts, for page counting: the pages of its fixed
 * document sequence, the size of the first page, the pages that use colour and the title of its
 * core properties. The text of each page goes to the content handler as XHTML.
 */
public class XPSParser {
	/** A page is colour once it has a non-grey colour value, or this many non-grey image pixels. */
	private static final int COLOR_PIXEL_THRESHOLD = 10;

	/**
	 * Keys are lower case with no leading '/', the same form resolve returns, so lookups ignore
	 * the case a reference uses. Nothing here clears the map, so one instance serves one package.
	 */
	private final Map<String, byte[]> parts = new HashMap<String, byte[]>();

	public PageCountData parse(InputStream stream, ContentHandler handler, Metadata metadata, ParseContext context,
			String protocol) throws IOException, SAXException, TikaException {
		// Every part is read into memory first, because references can point to parts that come
		// later in the archive.
		readParts(stream);
		PageCountData pageCountData = new PageCountData();
		pageCountData.setProtocol(protocol);

		List<String> pages = new ArrayList<String>();
		// Pages keep sequence order: each document of the fixed representation, then each page of
		// that document. A package without that relationship gives no pages.
		for (String document : getReferences(getRelationshipTarget("/fixedrepresentation", context), "DocumentReference", "Source", context))
			pages.addAll(getReferences(document, "PageContent", "Source", context));

		XHTMLContentHandler xhtml = new XHTMLContentHandler(handler, metadata);
		xhtml.startDocument();
		int colorPages = 0;
		for (String page : pages) {
			FixedPageHandler fixedPage = new FixedPageHandler(page);
			// A listed page whose part is absent still counts as a page, with no text and no size.
			if (parts.containsKey(page))
				XMLReaderUtils.parseSAX(new ByteArrayInputStream(parts.get(page)), fixedPage, context);
			// Only the first listed page can set the paper size. If it has no positive size, no
			// size is set. For example, 816 by 1056 gives 850 by 1100.
			if (pageCountData.getPageCount() == 0 && fixedPage.width > 0 && fixedPage.height > 0) {
				// page sizes are in 1/96 inch, the page count data keeps hundredths of an inch
				pageCountData.setPaperWidth((int) (fixedPage.width * 100 / 96));
				pageCountData.setPaperLength((int) (fixedPage.height * 100 / 96));
			}
			pageCountData.setPageCount(pageCountData.getPageCount() + 1);
			if (fixedPage.color)
				colorPages++;
			xhtml.startElement("div", "class", "page");
			xhtml.characters(fixedPage.text.toString());
			xhtml.endElement("div");
		}
		xhtml.endDocument();

		pageCountData.setColor(colorPages > 0);
		pageCountData.setColorPages(colorPages);
		String coreProperties = getRelationshipTarget("/metadata/core-properties", context);
		if (parts.containsKey(coreProperties)) {
			final StringBuilder title = new StringBuilder();
			// Text of every element named title is kept, whatever its namespace. The end of any
			// element stops the capture.
			XMLReaderUtils.parseSAX(new ByteArrayInputStream(parts.get(coreProperties)), new DefaultHandler() {
				private boolean inTitle = false;

				public void startElement(String uri, String localName, String qName, Attributes attributes) {
					inTitle = localName.equals("title");
				}

				public void endElement(String uri, String localName, String qName) {
					inTitle = false;
				}

				public void characters(char[] ch, int start, int length) {
					if (inTitle)
						title.append(ch, start, length);
				}
			}, context);
			pageCountData.setTitle(title.toString().trim());
		}
		return pageCountData;
	}

	/**
	 * Keeps every part of the package by its lower-case name without the leading '/'; the pieces
	 * of an interleaved part ("name/[0].piece", "name/[1].last.piece") are joined in order.
	 */
	private void readParts(InputStream stream) throws IOException {
		ZipInputStream zip = new ZipInputStream(stream);
		// Pieces are appended in the order their entries come in the archive. The [n] index is not
		// used for ordering.
		for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
			if (entry.isDirectory())
				continue;
			String name = entry.getName().toLowerCase();
			// For example, "Documents/1/Pages/1.fpage/[0].piece" becomes
			// "documents/1/pages/1.fpage".
			if (name.matches(".*/\\[\\d+\\](\\.last)?\\.piece"))
				name = name.substring(0, name.lastIndexOf('/'));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// A repeated name, piece or not, has its bytes added after the ones already stored.
			if (parts.containsKey(name))
				out.write(parts.get(name));
			byte[] buffer = new byte[8192];
			for (int n; (n = zip.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			parts.put(name, out.toByteArray());
		}
	}

	/**
	 * @return the part named by the package relationship whose type ends with the given text, or
	 *         null
	 */
	private String getRelationshipTarget(final String typeEnding, ParseContext context)
			throws IOException, SAXException, TikaException {
		final List<String> targets = new ArrayList<String>();
		if (parts.containsKey("_rels/.rels")) {
			XMLReaderUtils.parseSAX(new ByteArrayInputStream(parts.get("_rels/.rels")), new DefaultHandler() {
				public void startElement(String uri, String localName, String qName, Attributes attributes) {
					String type = attributes.getValue("Type");
					// Targets are resolved from the package root, and only the first match is
					// returned.
					if (localName.equals("Relationship") && type != null && type.endsWith(typeEnding))
						targets.add(resolve("", attributes.getValue("Target")));
				}
			}, context);
		}
		return targets.isEmpty() ? null : targets.get(0);
	}

	/**
	 * @return the values of the given attribute on the given elements of a part, as part names
	 */
	private List<String> getReferences(final String part, final String element, final String attribute, ParseContext context)
			throws IOException, SAXException, TikaException {
		final List<String> values = new ArrayList<String>();
		if (part == null || !parts.containsKey(part))
			return values;
		XMLReaderUtils.parseSAX(new ByteArrayInputStream(parts.get(part)), new DefaultHandler() {
			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				if (localName.equals(element) && attributes.getValue(attribute) != null)
					values.add(resolve(part, attributes.getValue(attribute)));
			}
		}, context);
		return values;
	}

	/**
	 * Resolves a reference found in a part (relative to the folder of that part, or absolute) to a
	 * part name.
	 */
	private static String resolve(String part, String reference) {
		// For example, "../Pages/1.fpage" found in "documents/1/fixeddoc.fdoc" resolves to
		// "documents/pages/1.fpage". An empty part name makes a relative reference start at the
		// root.
		String path = reference.startsWith("/") ? reference : part.substring(0, part.lastIndexOf('/') + 1) + reference;
		List<String> segments = new ArrayList<String>();
		for (String segment : path.toLowerCase().split("/")) {
			// A ".." with no segment left to drop makes remove throw.
			if (segment.equals(".."))
				segments.remove(segments.size() - 1);
			else if (!segment.isEmpty() && !segment.equals("."))
				segments.add(segment);
		}
		return String.join("/", segments);
	}

	/**
	 * Reads one FixedPage: its size, its text, and whether a brush colour or an image is colour.
	 */
	private class FixedPageHandler extends DefaultHandler {
		private final String page;
		private double width;
		private double height;
		private boolean color = false;
		private final StringBuilder text = new StringBuilder();

		FixedPageHandler(String page) {
			this.page = page;
		}

		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			if (localName.equals("FixedPage")) {
				// A FixedPage without Width or Height makes parseDouble throw, which ends the
				// whole parse.
				width = Double.parseDouble(attributes.getValue("Width"));
				height = Double.parseDouble(attributes.getValue("Height"));
			}
			if (localName.equals("Glyphs") && attributes.getValue("UnicodeString") != null)
				text.append(attributes.getValue("UnicodeString")).append('\n');
			// Every element is checked, not only brushes. Checking stops once the page is found to
			// be colour.
			for (String name : new String[] { "Fill", "Stroke", "Color" }) {
				if (!color && attributes.getValue(name) != null)
					color = isColorValue(attributes.getValue(name).trim());
			}
			String image = attributes.getValue("ImageSource");
			// A value starting with '{' is taken as a markup extension rather than a part name and
			// is skipped.
			if (!color && image != null && !image.startsWith("{"))
				color = isColorImage(parts.get(resolve(page, image)));
		}
	}

	/**
	 * "#RRGGBB" or "#AARRGGBB" (hex) and "sc#R,G,B" or "sc#A,R,G,B" (scRGB) are colour unless red,
	 * green and blue are equal; resource references and other forms are not taken as colour.
	 */
	private static boolean isColorValue(String value) {
		double[] rgb = new double[3];
		// Channels are taken from the end, so an alpha pair is skipped. For example, "#FF804020"
		// gives 128, 64, 32, which is colour.
		if (value.startsWith("#") && (value.length() == 7 || value.length() == 9)) {
			for (int i = 0; i < 3; i++)
				rgb[i] = Integer.parseInt(value.substring(value.length() - 6 + 2 * i, value.length() - 4 + 2 * i), 16);
		} else if (value.startsWith("sc#") && value.split(",").length >= 3) {
			// Likewise, the last three values are the channels, so a leading alpha is ignored.
			String[] channels = value.substring(3).split(",");
			for (int i = 0; i < 3; i++)
				rgb[i] = Double.parseDouble(channels[channels.length - 3 + i].trim());
		}
		// A value of any other form leaves all three at 0, which counts as grey.
		return rgb[0] != rgb[1] || rgb[1] != rgb[2];
	}

	private static boolean isColorImage(byte[] imageData) {
		try {
			// ImageIO.read gives null for a format it has no reader for, and that image counts as
			// not colour.
			BufferedImage image = imageData == null ? null : ImageIO.read(new ByteArrayInputStream(imageData));
			if (image == null)
				return false;
			int colorPixels = 0;
			for (int y = 0; y < image.getHeight(); y++) {
				for (int x = 0; x < image.getWidth(); x++) {
					int pixel = image.getRGB(x, y);
					int red = (pixel >> 16) & 0xff, green = (pixel >> 8) & 0xff, blue = pixel & 0xff;
					// The scan ends at the tenth non-grey pixel.
					if ((red != green || green != blue) && ++colorPixels >= COLOR_PIXEL_THRESHOLD)
						return true;
				}
			}
		} catch (IOException e) {
			// an image that cannot be read counts as not colour
		}
		return false;
	}
}
