package com.valvizo.servlet;

import com.valvizo.ui.imaging.ImageUtils;

import java.awt.Color;
import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

public class ClockImageServlet extends GenericImageServlet implements Serializable {

	/**
	 * Class version for serialization.
	 */
	private static final long serialVersionUID = -746206816705829551L;
	/**
	 * Defines a parameter to set the clock's width.
	 */
	public static final String WIDTH_PARAMETER = "width";
	/**
	 * Defines a parameter to set the clock's height.
	 */
	public static final String HEIGHT_PARAMETER = "height";
	/**
	 * The value of the border color parameter.
	 */
	public static final String BORDER_COLOR_PARAMETER = "border-color";
	/**
	 * The value of the face color parameter.
	 */
	public static final String FACE_COLOR_PARAMETER = "face-color";
	/**
	 * The value of the hour hand color parameter.
	 */
	public static final String HOUR_HAND_COLOR_PARAMETER = "hour-hand-color";
	/**
	 * The value of the minute hand color parameter.
	 */
	public static final String MINUTE_HAND_COLOR_PARAMETER = "minute-hand-color";
	/**
	 * The value of the matte color parameter.
	 */
	public static final String MATTE_PARAMETER = "matte";

	@Override
	protected ImageRenderer getImageRenderer(HttpServletRequest request) {
		ClockImage clockImage = new ClockImage();

		if (request.getParameter(WIDTH_PARAMETER) != null) {
			clockImage.setWidth(Integer.parseInt(
					request.getParameter(WIDTH_PARAMETER)));
		}
		if (request.getParameter(HEIGHT_PARAMETER) != null) {
			clockImage.setHeight(Integer.parseInt(
					request.getParameter(HEIGHT_PARAMETER)));
		}
		if (!isImageSizeAllowed(clockImage.getWidth(), clockImage.getHeight())) {
			return null;
		}
		if (request.getParameter(BORDER_COLOR_PARAMETER) != null) {
			clockImage.setBorderColor(ImageUtils.Hex2Color(
					request.getParameter(BORDER_COLOR_PARAMETER)));
		}
		if (request.getParameter(FACE_COLOR_PARAMETER) != null) {
			clockImage.setFaceColor(ImageUtils.Hex2Color(
					request.getParameter(FACE_COLOR_PARAMETER)));
		}
		if (request.getParameter(HOUR_HAND_COLOR_PARAMETER) != null) {
			clockImage.setHourHandColor(ImageUtils.Hex2Color(
					request.getParameter(HOUR_HAND_COLOR_PARAMETER)));
		}
		if (request.getParameter(MINUTE_HAND_COLOR_PARAMETER) != null) {
			clockImage.setMinuteHandColor(ImageUtils.Hex2Color(
					request.getParameter(MINUTE_HAND_COLOR_PARAMETER)));
		}
		if (request.getParameter(MATTE_PARAMETER) != null) {
			Color color = ImageUtils.Hex2Color(request.getParameter(MATTE_PARAMETER));
			clockImage.setMatteColor(color);
		}

		return clockImage;
	} /* end of getImageRenderer() */

} /* end of class ClockImageServlet */
