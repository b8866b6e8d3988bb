package com.valvizo.servlet;

import com.valvizo.cache.CacheManager;
import com.valvizo.paypoint.WebClientCookieAccessor;
import com.valvizo.ui.imaging.ImageUtils;
import com.valvizo.util.StrUtil;
import com.valvizo.value.ClientBranding;
import com.valvizo.value.ControlCenterBranding;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A servlet used to generate button images using {@link com.valvizo.servlet.ButtonImage}.
 */
public class ButtonImageServlet extends GenericImageServlet
		implements Serializable {

	/**
	 * Class version for serialization.
	 */
	private static final long serialVersionUID = -4246224980982538029L;
	/**
	 * The logging engine for the app
	 */
	private static final Logger log = LoggerFactory.getLogger(ButtonImageServlet.class);
	/**
	 * Defines a parameter to set the image's width.
	 */
	public static final String WIDTH_PARAMETER = "width";
	/**
	 * Defines a parameter to set the image's height.
	 */
	public static final String HEIGHT_PARAMETER = "height";
	/**
	 * Defines a parameter to set the image's border color.
	 */
	public static final String BORDER_COLOR_PARAMETER = "borderColor";
	/**
	 * Defines a parameter to set the image's face color.
	 */
	public static final String FACE_COLOR_PARAMETER = "faceColor";
	/**
	 * Defines a parameter to set the default font for the image.
	 */
	public static final String FONT_NAME_PARAMETER = "font";
	/**
	 * Defines a parameter to set the default font size for the image.
	 */
	public static final String FONT_SIZE_PARAMETER = "fontSize";
	/**
	 * Defines a parameter to set the color of the text on the image.
	 */
	public static final String TEXT_COLOR_PARAMETER = "textColor";
	/**
	 * The text shown on the button image.
	 */
	public static final String TEXT_PARAMETER = "text";
	/**
	 * Determines whether the text or image is drawn first.
	 */
	public static final String TEXT_FIRST_PARAMETER = "textFirst";
	/**
	 * Defines a parameter to set the image's bevel width.
	 */
	public static final String BEVEL_WIDTH_PARAMETER = "bevelWidth";
	/**
	 * The button image shown on the button image.
	 */
	public static final String IMAGE_PARAMETER = "image";
	/**
	 * The base path for button images in the resource bundle.
	 */
	public static final String BUTTON_RESOURCE_BASE_PATH = "com/valvizo/web/button/";

	@Override
	protected ImageRenderer getImageRenderer(HttpServletRequest request) {
		ButtonImage buttonImage = new ButtonImage();

		applyBrandingSettings(buttonImage, request);

		try {
			if (request.getParameter(WIDTH_PARAMETER) != null) {
				buttonImage.setWidth(Integer.parseInt(request.getParameter(WIDTH_PARAMETER)));
			}
			if (request.getParameter(HEIGHT_PARAMETER) != null) {
				buttonImage.setHeight(Integer.parseInt(request.getParameter(HEIGHT_PARAMETER)));
			}
			if (request.getParameter(BORDER_COLOR_PARAMETER) != null) {
				buttonImage.setBorderColor(ImageUtils.Hex2Color(request.getParameter(
						BORDER_COLOR_PARAMETER)));
			}
			if (request.getParameter(FACE_COLOR_PARAMETER) != null) {
				buttonImage.setFaceColor(ImageUtils.Hex2Color(request.getParameter(FACE_COLOR_PARAMETER)));
			}
			if (request.getParameter(FONT_SIZE_PARAMETER) != null) {
				buttonImage.setFontSize(Integer.parseInt(request.getParameter(FONT_SIZE_PARAMETER)));
			}
			if (request.getParameter(TEXT_COLOR_PARAMETER) != null) {
				buttonImage.setTextColor(ImageUtils.Hex2Color(request.getParameter(TEXT_COLOR_PARAMETER)));
			}
			if (request.getParameter(BEVEL_WIDTH_PARAMETER) != null) {
				buttonImage.setBevelWidth(Integer.parseInt(request.getParameter(BEVEL_WIDTH_PARAMETER)));
			}
		}
		catch (NumberFormatException nfex) {
			log.info("Exception parsing an integral parameter: " + nfex.getMessage() + " for URI: "
					+ request.getRequestURI() + '?' + request.getQueryString());
		}
		if (!isImageSizeAllowed(buttonImage.getWidth(), buttonImage.getHeight())) {
			return null;
		}

		if (request.getParameter(FONT_NAME_PARAMETER) != null) {
			buttonImage.setFontName(request.getParameter(FONT_NAME_PARAMETER));
		}
		if (request.getParameter(TEXT_PARAMETER) != null) {
			buttonImage.setText(request.getParameter(TEXT_PARAMETER));
		}
		if (request.getParameter(TEXT_FIRST_PARAMETER) != null) {
			buttonImage.setTextFirst(Boolean.valueOf(request.getParameter(TEXT_FIRST_PARAMETER)));
		}

		//Load the requested image resource, if it exists
		if (request.getParameter(IMAGE_PARAMETER) != null) {
			String imageResourceName = BUTTON_RESOURCE_BASE_PATH
									   + request.getParameter(IMAGE_PARAMETER);
			try {
				InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(
						imageResourceName);

				if (is != null) {
					try {
						buttonImage.setImage(imageResourceName, ImageIO.read(is));
					}
					finally {
						is.close();
					}
				}
			}
			catch (IOException ex) {
				log.warn("Failed to load button image: " + imageResourceName);
			}
		}

		return buttonImage;
	}

	private void applyBrandingSettings(ButtonImage buttonImage, HttpServletRequest request) {
		if ((request.getSession(false) != null) && (request.getSession().getAttribute(
				"_request_from_key") != null)
			&& request.getSession().getAttribute("_request_from_key").equals(
				"_request_from_client")) {
			applyClientBrandingSettings(buttonImage, request);
		}
		else {
			applyControlCenterBrandingSettings(buttonImage);
		}
	}

	private void applyControlCenterBrandingSettings(ButtonImage buttonImage) {
		ControlCenterBranding branding = CacheManager.getControlCenterBrandingCache().
			getControlCenterBranding();

		if (branding != null) {
			if (!StrUtil.isEmpty(branding.getButtonBorder())) {
				buttonImage.setBorderColor(ImageUtils.Hex2Color(branding.getButtonBorder()));
			}
			if (!StrUtil.isEmpty(branding.getButtonFace())) {
				buttonImage.setFaceColor(ImageUtils.Hex2Color(branding.getButtonFace()));
			}
			if (!StrUtil.isEmpty(branding.getButtonText())) {
				buttonImage.setTextColor(ImageUtils.Hex2Color(branding.getButtonText()));
			}
		}
	}

	private void applyClientBrandingSettings(ButtonImage buttonImage, HttpServletRequest request) {
		String locationId = WebClientCookieAccessor.findLocation(request);

		ClientBranding branding = CacheManager.getClientSettingsCache().getClientBrandingForLocationId(
				locationId);

		if (branding != null) {
			if (!StrUtil.isEmpty(branding.getButtonBorder())) {
				buttonImage.setBorderColor(ImageUtils.Hex2Color(branding.getButtonBorder()));
			}
			if (!StrUtil.isEmpty(branding.getButtonFace())) {
				buttonImage.setFaceColor(ImageUtils.Hex2Color(branding.getButtonFace()));
			}
			if (!StrUtil.isEmpty(branding.getButtonText())) {
				buttonImage.setTextColor(ImageUtils.Hex2Color(branding.getButtonText()));
			}
		}

	}

}
