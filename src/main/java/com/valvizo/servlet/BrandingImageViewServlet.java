/*
 * Serves branding images over GET for four kinds of branding, chosen by which key parameter comes
 * with the image parameter. doGet parses the key as an integer and loads the branding record: from
 * a cache first for client and control center brandings, and straight from the database for pay
 * station and site brandings. It then reads the property named by the image parameter and passes
 * its value to writeImage, which decodes the stored bytes and re-encodes them as PNG into the
 * response. Any failure in a branch is logged and rethrown as a ServletException that carries the
 * request URI.
 */
package com.valvizo.servlet;

import com.valvizo.cache.CacheManager;
import com.valvizo.databean.ClientBrandingDataBean;
import com.valvizo.databean.ControlCenterBrandingDataBean;
import com.valvizo.databean.PayStationBrandingDataBean;
import com.valvizo.databean.ZPaySiteDataBean;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.dispatch.data.WebResponseData;
import com.valvizo.util.BeanUtils;
import com.valvizo.value.ClientBranding;
import com.valvizo.value.ControlCenterBranding;
import com.valvizo.value.PayStationBranding;
import com.valvizo.value.ZPaySite;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

import javax.imageio.ImageIO;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BrandingImageViewServlet
        extends HttpServlet
        implements Serializable {

    private static final long serialVersionUID = 3874677028109571701L;

    private static final Logger log =
            LoggerFactory.getLogger(BrandingImageViewServlet.class);

    /**
     * Public constants for the image URL path and its query parameter names. A request must carry
     * IMG_VAR plus one of the branding key parameters.
     */
    public static final String IMG_VIEW_PATH = "/branding/image";

    public static final String IMG_VAR = "image";

    public static final String CLIENT_BRANDING_KEY = "clientBrandingKey";

    public static final String CONTROL_CENTER_BRANDING_KEY = "controlCenterBrandingKey";

    public static final String PAYSTATION_BRANDING_KEY = "payStationBrandingKey";

    public static final String SITE_BRANDING_KEY = "siteBrandingKey";

    protected void doGet(HttpServletRequest request,
                         HttpServletResponse response)
            throws ServletException, IOException {
        // The branches are tried in order, so a request that carries several key parameters is
        // served by the first match: client, then control center, then pay station, then site.
        WebRequestData webRequestData =
                WebRequestData.createFromRequest(request);
        if (webRequestData.hasParameter(CLIENT_BRANDING_KEY) &&
                webRequestData.hasParameter(IMG_VAR)) {
            String cbKey = webRequestData.getParameter(CLIENT_BRANDING_KEY);
            String imageName = webRequestData.getParameter(IMG_VAR);
            try {
                // A non-numeric key throws NumberFormatException, which the Throwable catch below
                // turns into a ServletException.
                int cbKeyInt = Integer.parseInt(cbKey);
                ClientBranding branding =
                        CacheManager.getClientSettingsCache()
                                    .getClientBrandingForKey(cbKeyInt);
                // A cache miss falls back to the database. If both miss, only warnings are logged,
                // nothing is written to the response and no exception is raised.
                if (branding == null) {
                    log.warn(
                            "Web Client Branding not found in CACHE for image display -- branding key: " +
                                    cbKeyInt);
                    branding = new ClientBrandingDataBean().getClientBranding(
                            cbKeyInt);
                    if (branding == null) {
                        log.warn(
                                "Web Client Branding not found in DB for image display -- branding key: " +
                                        cbKeyInt);
                    }
                }
                if (branding != null) {
                    // The image parameter is passed to BeanUtils.getProperty as the property name,
                    // so the caller's value picks which image is served. writeImage rejects any
                    // value that is not a byte array.
                    Object imageValue =
                            BeanUtils.getProperty(branding, imageName);
                    writeImage(request, response, imageValue, imageName,
                               "Web Client Branding", cbKeyInt);
                }
            } catch (Throwable ex) {
                String msg =
                        "Web Client Branding image failed to render for URI " +
                                request.getRequestURI();
                log.warn(msg, ex);
                throw new ServletException(msg, ex);
            }
        } else if (webRequestData.hasParameter(CONTROL_CENTER_BRANDING_KEY) &&
                webRequestData.hasParameter(IMG_VAR)) {
            String ccbKey =
                    webRequestData.getParameter(CONTROL_CENTER_BRANDING_KEY);
            String imageName = webRequestData.getParameter(IMG_VAR);
            try {
                int ccbKeyInt = Integer.parseInt(ccbKey);
                // This cache holds a single control center branding, which is used only when its
                // key equals the requested one. For example, with key 3 cached and key 5
                // requested, getFromDb becomes true and key 5 is read from the database.
                ControlCenterBranding branding =
                        CacheManager.getControlCenterBrandingCache()
                                    .getControlCenterBranding();
                boolean getFromDb = false;
                if (branding == null) {
                    getFromDb = true;
                    log.warn(CacheManager.getVendor().getControlCenterName() +
                                     " Branding not found in CACHE for image display");
                } else {
                    if (branding.getKey() != ccbKeyInt) {
                        getFromDb = true;
                        if (log.isDebugEnabled()) {
                            log.debug("Requested non-cached " +
                                              CacheManager.getVendor()
                                                          .getControlCenterName() +
                                              " Branding for image display -- branding key: " +
                                              ccbKeyInt);
                        }
                    }
                }
                if (getFromDb) {
                    branding = new ControlCenterBrandingDataBean().getControlCenterBranding(
                            ccbKeyInt);
                }
                // Reached after either the cache or the database read. A null here means the
                // database also had no record, and nothing is written.
                if (branding == null) {
                    log.warn(CacheManager.getVendor().getControlCenterName() +
                                     " Branding not found in DB for image display -- branding key: " +
                                     ccbKeyInt);
                }
                if (branding != null) {
                    Object imageValue =
                            BeanUtils.getProperty(branding, imageName);
                    writeImage(request, response, imageValue, imageName,
                               CacheManager.getVendor().getControlCenterName() +
                                       " Branding", ccbKeyInt);
                }
            } catch (Throwable ex) {
                String msg =
                        CacheManager.getVendor().getControlCenterName() +
                                " Branding image failed to render for URI " +
                                request.getRequestURI();
                log.warn(msg, ex);
                throw new ServletException(msg, ex);
            }
        } else if (webRequestData.hasParameter(PAYSTATION_BRANDING_KEY) &&
                webRequestData.hasParameter(IMG_VAR)) {
            String psbKey = webRequestData.getParameter(PAYSTATION_BRANDING_KEY);
            String imageName = webRequestData.getParameter(IMG_VAR);
            try {
                int psbKeyInt = Integer.parseInt(psbKey);
                // Not using cache for this
                PayStationBrandingDataBean brandingData = new PayStationBrandingDataBean();
                // A missing record is only logged, and the request ends with no image written.
                PayStationBranding branding = brandingData.getPayStationBranding(psbKeyInt);
                if (branding == null) {
                    log.warn(CacheManager.getVendor().getPayStationName() +
                                     " Branding not found in DB for image display -- branding key: " +
                                     psbKeyInt);
                }
                if (branding != null) {
                    Object imageValue =
                            BeanUtils.getProperty(branding, imageName);
                    writeImage(request, response, imageValue, imageName,
                               CacheManager.getVendor().getPayStationName() +
                                       " Branding", psbKeyInt);
                }
            } catch (Throwable ex) {
                String msg =
                        CacheManager.getVendor().getPayStationName() +
                                " Branding image failed to render for URI " +
                                request.getRequestURI();
                log.warn(msg, ex);
                throw new ServletException(msg, ex);
            }
        } else if (webRequestData.hasParameter(SITE_BRANDING_KEY) &&
                webRequestData.hasParameter(IMG_VAR)) {
            String siteKey = webRequestData.getParameter(SITE_BRANDING_KEY);
            String imageName = webRequestData.getParameter(IMG_VAR);
            try {
                int siteKeyInt = Integer.parseInt(siteKey);
                // Not using cache for this
                ZPaySiteDataBean brandingData = new ZPaySiteDataBean();
                // Site brandings come from the site record itself. Unlike the other branches, an
                // unset image here is not an error.
                ZPaySite branding = brandingData.getZPaySite(siteKeyInt);
                if (branding == null) {
                    log.warn(CacheManager.getVendor().getPayStationName() +
                                     " Branding not found in DB for image display -- branding key: " +
                                     siteKeyInt);
                }
                if (branding != null) {
                    Object imageValue =
                            BeanUtils.getProperty(branding, imageName);
                    if (imageValue == null) {
                        // no image set: serve a blank white placeholder
                        BufferedImage img = new BufferedImage(256, 100,
                                                              BufferedImage.TYPE_INT_RGB);
                        Graphics2D graphics = img.createGraphics();
                        graphics.setPaint(new Color(255, 255, 255));
                        graphics.fillRect(0, 0, img.getWidth(), img.getHeight());

                        // The 256 by 100 white image is encoded to PNG bytes, so it goes through
                        // the same byte-array path in writeImage as a stored image.
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        ImageIO.write(img, "png", baos);
                        baos.flush();
                        byte[] imageInByte = baos.toByteArray();
                        baos.close();
                        imageValue = imageInByte;
                    }
                    writeImage(request, response, imageValue, imageName,
                               " Site Branding", siteKeyInt);
                }
            } catch (Throwable ex) {
                String msg =
                        CacheManager.getVendor().getPayStationName() +
                                " Branding image failed to render for URI " +
                                request.getRequestURI();
                log.warn(msg, ex);
                throw new ServletException(msg, ex);
            }
        } else {
            // Requests that lack the image parameter, or lack every key parameter, end here with a
            // ServletException.
            String msg = "Invalid usage of " + this.getClass().getName() +
                    " for URI " + request.getRequestURI();
            log.warn(msg);
            throw new ServletException(msg);
        }
    }

    /**
     * imageValue must be a byte array in a format ImageIO can read; anything else, including null,
     * raises a ServletException. The image is always re-encoded as PNG, so the content type is
     * image/png whatever format was stored.
     */
    public void writeImage(HttpServletRequest request,
                           HttpServletResponse response, Object imageValue,
                           String imageName, String brandingType,
                           int brandingKey)
            throws Exception {
        if (imageValue instanceof byte[]) {
            BufferedImage image =
                    ImageIO.read(new ByteArrayInputStream((byte[]) imageValue));
            // ImageIO.read returns null rather than throwing when no installed reader recognises
            // the bytes.
            if (image == null) {
                String msg = "Image cannot be loaded for " + brandingType +
                        " key " + brandingKey + " and image " + imageName;
                log.warn(msg);
                throw new ServletException(msg);
            }

            // The IE caching headers are set before the content type and body, while the response
            // can still take headers.
            if (WebRequestData.isUserAgentMSIE(request)) {
                WebResponseData.forceImageCachingForIE(response);
            }

            response.setContentType("image/png");

            // Encoding into memory first means an encoding failure throws before any byte reaches
            // the client.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ImageIO.write(image, "png", baos);
            // An IOException while writing to or closing the client stream is dropped, so it does
            // not become a servlet error.
            try {
                ServletOutputStream outputStream = response.getOutputStream();
                baos.writeTo(outputStream);
                outputStream.close();
            } catch (IOException ioe) {
                // Do nothing
            }
        } else {
            String msg = "No " + brandingType + " image to view";
            log.warn(msg);
            throw new ServletException(msg);
        }
    }

}
