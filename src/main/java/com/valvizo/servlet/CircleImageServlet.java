package com.valvizo.servlet;

import com.valvizo.ui.imaging.ImageUtils;

import java.awt.Color;
import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

public class CircleImageServlet extends GenericImageServlet implements Serializable {
	/**
	 * Class version for serialization.
	 */
	private static final long serialVersionUID = 952941369557870993L;
	/**
	 * Defines a parameter to set the circle's width.
	 */
	public static final String WIDTH_PARAMETER = "width";
	/**
	 * Defines a parameter to set the circle's height.
	 */
	public static final String HEIGHT_PARAMETER = "height";
	/**
	 * The value of the circle color parameter.
	 */
	public static final String COLOR_PARAMETER = "color";
	/**
	 * The value of the matte color parameter.
	 */
	public static final String MATTE_PARAMETER = "matte";
	/**
	 * Defines a parameter to set the color above the circle.
	 */
	public static final String UPPER_MATTE_PARAMETER = "upperMatte";
	/**
	 * Defines a parameter to set the color below the circle.
	 */
	public static final String LOWER_MATTE_PARAMETER = "lowerMatte";

	@Override
	protected ImageRenderer getImageRenderer(HttpServletRequest request) {
		CircleImage circleImage = new CircleImage();

		if (request.getParameter(WIDTH_PARAMETER) != null) {
			circleImage.setWidth(Integer.parseInt(
					request.getParameter(WIDTH_PARAMETER)));
		}
		if (request.getParameter(HEIGHT_PARAMETER) != null) {
			circleImage.setHeight(Integer.parseInt(
					request.getParameter(HEIGHT_PARAMETER)));
		}
		if (!isImageSizeAllowed(circleImage.getWidth(), circleImage.getHeight())) {
			return null;
		}
		if (request.getParameter(COLOR_PARAMETER) != null) {
			circleImage.setColor(ImageUtils.Hex2Color(
					request.getParameter(COLOR_PARAMETER)));
		}
		if (request.getParameter(MATTE_PARAMETER) != null) {
			Color color = ImageUtils.Hex2Color(request.getParameter(MATTE_PARAMETER));
			circleImage.setUpperMatteColor(color);
			circleImage.setLowerMatteColor(color);
		}
		if (request.getParameter(UPPER_MATTE_PARAMETER) != null) {
			circleImage.setUpperMatteColor(ImageUtils.Hex2Color(
					request.getParameter(UPPER_MATTE_PARAMETER)));
		}
		if (request.getParameter(LOWER_MATTE_PARAMETER) != null) {
			circleImage.setLowerMatteColor(ImageUtils.Hex2Color(
					request.getParameter(LOWER_MATTE_PARAMETER)));
		}
		return circleImage;
	}

} /* end of class CircleImageServlet */
