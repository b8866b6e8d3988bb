package com.valvizo.servlet;

import com.valvizo.ui.imaging.ImageUtils;

import java.awt.image.BufferedImage;
import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CornerImageServlet extends GenericImageServlet
		implements Serializable {	

	/**
	 * Class version for serialization.
	 */
	private static final long serialVersionUID = 3878210068415927160L;
    /**
     * The logging engine for the app
     */
    private static final Logger log = LoggerFactory.getLogger(CornerImageServlet.class);
	/**
	 * Defines a parameter to set the corner's width.
	 */
	public static final String WIDTH_PARAMETER = "width";
	/**
	 * Defines a parameter to set the corner's height.
	 */
	public static final String HEIGHT_PARAMETER = "height";
	/**
	 * The value of the corner color parameter.
	 */
	public static final String COLOR_PARAMETER = "color";
	/**
	 * The value of the matte color parameter.
	 */
	public static final String MATTE_PARAMETER = "matte";
	/**
	 * The corner parameter.
	 */
	public static final String CORNER_PARAMETER = "corner";
	/**
	 * The top left corner value.
	 */
	public static final String CORNER_TOP_LEFT = "top-left";
	/**
	 * The top right corner value.
	 */
	public static final String CORNER_TOP_RIGHT = "top-right";
	/**
	 * The bottom left corner value.
	 */
	public static final String CORNER_BOTTOM_LEFT = "bottom-left";
	/**
	 * The bottom right corner value.
	 */
	public static final String CORNER_BOTTOM_RIGHT = "bottom-right";

	@Override
	protected ImageRenderer getImageRenderer(HttpServletRequest request) {
		CornerImage cornerImage = new CornerImage();
		try {
			if (request.getParameter(WIDTH_PARAMETER) != null) {
				cornerImage.setWidth(Integer.parseInt(
						request.getParameter(WIDTH_PARAMETER)));
			}
			if (request.getParameter(HEIGHT_PARAMETER) != null) {
				cornerImage.setHeight(Integer.parseInt(
						request.getParameter(HEIGHT_PARAMETER)));
			}
			if (request.getParameter(COLOR_PARAMETER) != null) {
				cornerImage.setCornerColor(ImageUtils.Hex2Color(
						request.getParameter(COLOR_PARAMETER)));
			}
			if (request.getParameter(MATTE_PARAMETER) != null) {
				cornerImage.setMatteColor(ImageUtils.Hex2Color(
						request.getParameter(MATTE_PARAMETER)));
			}
		}
		catch (NumberFormatException nfex) {
			log.info("Exception parsing an integral parameter: " + nfex.getMessage() + " for URI: "
					+ request.getRequestURI() + '?' + request.getQueryString());
		}
		if (!isImageSizeAllowed(cornerImage.getWidth(), cornerImage.getHeight())) {
			return null;
		}
		return cornerImage;
	}

	@Override
	protected BufferedImage getRenderedImage(HttpServletRequest request,
			ImageRenderer imageRenderer) {
		String corner = CORNER_TOP_LEFT;

		if (request.getParameter(CORNER_PARAMETER) != null) {
			corner = request.getParameter(CORNER_PARAMETER);
			if (!(corner.equals(CORNER_TOP_LEFT)
					|| corner.equals(CORNER_TOP_RIGHT)
					|| corner.equals(CORNER_BOTTOM_LEFT)
					|| corner.equals(CORNER_BOTTOM_RIGHT))) {
				corner = CORNER_TOP_LEFT;
			}
		}

		CornerImage cornerImage = (CornerImage) imageRenderer;
		BufferedImage theCorner = null;

		switch (corner) {
			case CORNER_TOP_LEFT:
				theCorner = cornerImage.getTopLeftImage();
				break;
			case CORNER_TOP_RIGHT:
				theCorner = cornerImage.getTopRightImage();
				break;
			case CORNER_BOTTOM_LEFT:
				theCorner = cornerImage.getBottomLeftImage();
				break;
			case CORNER_BOTTOM_RIGHT:
				theCorner = cornerImage.getBottomRightImage();
				break;
		}

		return theCorner;
	} /* end of getRenderedImage() */

} /* end of class CornerImageServlet */
