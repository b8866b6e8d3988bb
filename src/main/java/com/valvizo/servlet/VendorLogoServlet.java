/*
 * Returns the loaded vendor's logo as a PNG image, with the logo variant chosen by the logoType
 * request parameter. Vendor info comes from CacheManager. If none is loaded, or it has no logo for
 * that type, the request fails with a ServletException instead of an image.
 */
package com.valvizo.servlet;

import com.valvizo.cache.CacheManager;
import com.valvizo.types.VendorLogoType;
import com.valvizo.vendorlogo.BaseVendorInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

import javax.imageio.ImageIO;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.io.EofException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VendorLogoServlet extends HttpServlet implements Serializable {
    private static final long serialVersionUID = 5515996934320842955L;

	private static final Logger log = LoggerFactory.getLogger(VendorLogoServlet.class);

	@Override
	public void init(ServletConfig servletConfig) throws ServletException {
		super.init(servletConfig);
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String logoTypeKey = request.getParameter("logoType");
		// The lookup result goes straight to getLogo, so handling of an unknown or absent key
		// rests with VendorLogoType and the vendor info.
		VendorLogoType requestLogoType = VendorLogoType.findByKey(logoTypeKey);
		
		try {
			BaseVendorInfo vendorInfo = CacheManager.getVendor();
			if (vendorInfo == null) {
				throw new ServletException("No Vendor Info loaded.");
			}
			
			final BufferedImage vendorLogoImage = vendorInfo.getLogo(requestLogoType);
			if (vendorLogoImage == null) {
				final String errorMsg = "Unable to determine Vendor Logo.";
				log.warn(errorMsg);
				throw new ServletException(errorMsg);
			}
			

			response.setContentType("image/png");

			try {
				 // Encoding into memory first means an encoding failure surfaces before any bytes
				 // reach the client.
				 final ByteArrayOutputStream baos = new ByteArrayOutputStream();
				 ImageIO.write(vendorLogoImage, "png", baos);
				 
				 final ServletOutputStream outputStream = response.getOutputStream();
				 baos.writeTo(outputStream);
				 
				 outputStream.close();
			} catch (EofException e) {
				// The client can close the connection before the content is written, in which case the
				// underlying output stream is already closed; log this quietly instead of as an error.
				log.info("Client disconnected before vendor logo was produced: " + e.getMessage());
			}
			
		} catch (Exception ex) {
			// Catches every exception from the block above, including the ServletExceptions thrown
			// there, and rethrows a single ServletException whose message prefixes the original
			// message.
			final String errorMsg = "Failed to serve up Vendor Logo: " + ex.getMessage();
			log.warn(errorMsg, ex);
			throw new ServletException(errorMsg, ex);
		}

	}

}
