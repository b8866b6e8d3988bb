package com.valvizo.servlet;

import com.valvizo.cache.CacheManager;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.dispatch.data.WebResponseData;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;

import javax.imageio.ImageIO;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class GenericImageServlet extends HttpServlet implements Serializable {

	private static final long serialVersionUID = 4115931544767313086L;

	/**
	 * The largest width or height, in pixels, an image is drawn at. The pages ask for far smaller
	 * ones (a button is at most a few hundred pixels wide).
	 */
	public static final int MAX_IMAGE_SIZE = 1000;


	/**
	 * @see javax.servlet.http.HttpServlet#doGet(HttpServletRequest req, HttpServletResponse resp)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		ImageRenderer imageRenderer = getImageRenderer(request);
		if (imageRenderer == null) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		String cacheKey = imageRenderer.getCacheKey();

    	// Check for the image in the cache
		imageRenderer = CacheManager.getImageRendererCache().getOrUpdateImageRenderer(cacheKey, imageRenderer);
		BufferedImage renderedImage = getRenderedImage(request, imageRenderer);
				
		// Expire the image a day from now
		response.setDateHeader("Expires", System.currentTimeMillis() + 24 * 60 * 60 * 1000);
		if (WebRequestData.isUserAgentMSIE(request)) {
			WebResponseData.forceImageCachingForIE(response);
		}

		response.setContentType("image/png");
		
		// Send the data to the client as a PNG format
		try (OutputStream os = response.getOutputStream()) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			if (ImageIO.write(renderedImage, "png", baos)) {
				baos.writeTo(os);
			} else {
				throw new IOException("Image format 'png' is not supported.");
			}
		}

	}
	


	/**
	 * Allow for instances of this class to override the resulting rendered image.
	 * 
	 * @param request
	 * @param imageRenderer
	 * @return
	 */
	protected BufferedImage getRenderedImage(HttpServletRequest request, ImageRenderer imageRenderer) {
		return imageRenderer.getRenderedImage();
	}
	
	
	/**
	 * Whether an image of this size may be drawn: each side from 1 to {@link #MAX_IMAGE_SIZE}.
	 */
	protected static boolean isImageSizeAllowed(int width, int height) {
		return width > 0 && height > 0 && width <= MAX_IMAGE_SIZE && height <= MAX_IMAGE_SIZE;
	}

	/**
	 * Subclasses of GenericImageServlet must override this method to return a concrete
	 * implementation of an ImageRenderer for their use, or null to refuse the request as a bad
	 * one (such as a size that {@link #isImageSizeAllowed} refuses).
	 * 
	 * @param request
	 * @return
	 */
	protected abstract ImageRenderer getImageRenderer(HttpServletRequest request);

}
