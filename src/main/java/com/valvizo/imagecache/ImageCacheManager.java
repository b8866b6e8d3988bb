package com.valvizo.imagecache;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Adds or strips the "/ImageServer?" prefix on absolute http image sources in HTML.
 */
public class ImageCacheManager {
	
	private static final String IMAGE_SERVER_URL = "/ImageServer?";

	// Pattern to match the prefix to an img tag in HTML text
	private static final Pattern PATTERN_IMAGE_TAG = Pattern.compile("<[^>]*img[^>]*src[\\s]*=");
	// Pattern to match optional whitespace followed by the opening quote of the src value
	private static final Pattern PATTERN_QUOTE = Pattern.compile("[\\s]*\\\"");
	private static final Pattern PATTERN_HTTP = Pattern.compile("[\\s]*http://");
	// Pattern to match the string "/ImageServer?" in HTML text
	private static final Pattern PATTERN_SERVLET = Pattern.compile("\\Q/ImageServer?\\E");
	
	public static String addImageServletReference(final String HTML) {
		
		if (HTML == null) { return null; }
		
		Matcher startMatcher, quoteMatcher, httpMatcher;
		
		int start, end;

		startMatcher = PATTERN_IMAGE_TAG.matcher(HTML);
		StringBuilder modifiedHTML = new StringBuilder();

		// With no img tag the input comes back as it was.
		if(startMatcher.find()) {
			end = 0;
			// Each search starts where the last copy stopped, so each tag is handled once, in
			// order.
			while(startMatcher.find(end)) {  
				quoteMatcher = PATTERN_QUOTE.matcher(HTML);
				httpMatcher = PATTERN_HTTP.matcher(HTML);
				start = end;                 // start of the text not yet copied
				end = startMatcher.end();    // end is now the end of the search result
				// skip over an opening quote, if any
				quoteMatcher.reset(HTML.substring(end));
				
				if(quoteMatcher.lookingAt()) {
					end += quoteMatcher.end();
				}

				modifiedHTML.append(HTML.substring(start, end));
				// if the source is an "http://" address, add the servlet prefix
				httpMatcher.reset(HTML.substring(end));
				if(httpMatcher.lookingAt()) {

					modifiedHTML.append(IMAGE_SERVER_URL);
				}
			}

			// add the remaining part of the String
			modifiedHTML.append(HTML.substring(end));

		} else {//Not image on this page use the original message.
			modifiedHTML.append(HTML);
		}
		
		return modifiedHTML.toString();			
	}
	
	
	/**
	 * Removes every "/ImageServer?" anywhere in the text, not only the ones inside img tags.
	 */
	public static String removeImageServeletReference(final String HTML) {
		
		if (HTML == null) { return null; }

		Matcher m = PATTERN_SERVLET.matcher(HTML);
		return m.replaceAll("");
	}

}
