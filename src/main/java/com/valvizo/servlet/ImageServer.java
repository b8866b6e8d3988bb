package com.valvizo.servlet;

import com.valvizo.cache.CacheManager;
import com.valvizo.imagecache.CachedImage;
import com.valvizo.imagecache.ProxyVerifier;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.GregorianCalendar;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Retrieves an image from a specified URL given by query string.
 * This Image Server will cache the images that are passed
 * in for a specified period of time.
 */
public class ImageServer extends HttpServlet implements Serializable {
	private static final long serialVersionUID = -3129170072686163091L;
	private static final Logger log = LoggerFactory.getLogger(ImageServer.class);
	private int bufferReadSize = 1024;
	private boolean cacheImagesLocally = true;
	/**
	 * This default is pushed to the image cache when the servlet is constructed.
	 */
	private int cacheImageLifetime = 300;

	/**
	 * Default Constructor
	 */	
	public ImageServer() {
		// Initialize the cache image lifetime to the default
		CacheManager.getImageCache().setCacheImageLifetime(cacheImageLifetime);
	} 
	
	
	/**
	 * Sets the number of bytes to buffer when reading in data from the external
	 * resource URL to be stored in memory (and possibly a cached) and written out
	 * to the client.
	 *   
	 * @param bufferReadSize
	 */
	public void setBufferReadSize(int bufferReadSize) {
		this.bufferReadSize = bufferReadSize;
	}

	
	/**
	 * @param cacheImagesLocally
	 */
	public void setCacheImagesLocally(boolean cacheImagesLocally) {
		this.cacheImagesLocally = cacheImagesLocally;
		
		// If we're no longer caching the images, clear out the cache
		if (!cacheImagesLocally) {
			CacheManager.getImageCache().clearCache();
		}
	}


	/**
	 * @param cacheImageLifetime
	 */
	public void setCacheImageLifetime(int cacheImageLifetime) {
		// Only the field changes here. The image cache keeps the lifetime it was given in the
		// constructor.
		this.cacheImageLifetime = cacheImageLifetime;
	}

	
	/**
	 * Used to check the locally cached copy of the image associated with the key before
	 * spending resources going to the external image source.
	 * 
	 * @param cachedImageKey
	 * @return
	 */
	private boolean useCachedImage(String cachedImageKey) {
		if (cacheImagesLocally) {
			return CacheManager.getImageCache().isCachedImageValid(cachedImageKey);
		}
		
		return false;
	}
	
	
	/**
	 * Services the request.  Note that no error handling is done here at this time
	 * and that any problems simply fall through.
	 * 
	 * @see javax.servlet.http.HttpServlet#service(HttpServletRequest req, HttpServletResponse resp)
	 */
	public void service(HttpServletRequest req, HttpServletResponse res) {
		URL requestURL = null;
		HttpURLConnection httpConnection = null;
		InputStream connectionResult = null;
		ServletOutputStream responseStream = null;
		
		// The whole query string is the target URL: the text after '?' is the image address
		// itself, not a name=value pair.
		final String query = req.getQueryString();
		
		try {
			// Check the validity of the URL
			requestURL = new URL(query);
			// URLs that ProxyVerifier rejects are only logged, and the response is left empty.
			if (!ProxyVerifier.isValidURL(query)) {
				log.warn("Invalid request through ImageServer: " + query + " by " + req.getRemoteAddr());
			} else {
				// Check the local cache
				if (useCachedImage(query)) {
					CachedImage cachedImage = CacheManager.getImageCache().getCachedImage(query);
					res.setContentType(cachedImage.getContentType());
					responseStream = res.getOutputStream();
					responseStream.write(cachedImage.getImage());
				} else { 
					// Open HTTP connection to the image requested
					httpConnection = (HttpURLConnection) requestURL.openConnection();
					httpConnection.setRequestMethod("GET");
					httpConnection.connect();

					// Make sure we can serve up the file.. if not, fall through silently...
					if (httpConnection.getResponseMessage().compareTo("OK") != 0) {
						log.warn("Unable to get requested image: " + query + " reason " + httpConnection.getResponseMessage());
					} else {
						// Check if this is an image request
						if (httpConnection.getContentType().substring(0, 5).compareTo("image") == 0) {
							res.setContentType(httpConnection.getContentType());
							responseStream = res.getOutputStream();
							connectionResult = httpConnection.getInputStream();

							// Write out the image
							byte[] imageReadBuffer = new byte[bufferReadSize];
							ByteArrayOutputStream imageBuffer = new ByteArrayOutputStream();

							int bytesRead = 0;
							while ((bytesRead = connectionResult.read(imageReadBuffer)) != -1) {
								imageBuffer.write(imageReadBuffer, 0, bytesRead);
							}

							if (cacheImagesLocally) {
								// Cache a copy of the image in the local server
								CachedImage cachedImage = new CachedImage();
								cachedImage.setContentType(httpConnection.getContentType());
								cachedImage.setImage(imageBuffer.toByteArray());
								cachedImage.setDate(new GregorianCalendar());
								CacheManager.getImageCache().storeCachedImage(query, cachedImage);
							}

							// Write to the client
							responseStream.write(imageBuffer.toByteArray());
						} else {
							log.warn("Request made to a potentially unsecure resource: " + query);
						}
					}
				}
			}
		} catch (IOException e) {
			// Eventually, handle this exception much better...
		} finally {
			// Only the upstream input stream is closed here. The response stream is left to the
			// container.
			if (connectionResult != null) {
				try {
					connectionResult.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}

}
