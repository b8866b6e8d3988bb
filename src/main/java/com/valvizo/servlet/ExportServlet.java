/*
 * Streams a stored branding package back to a logged-in user. doGet maps the exportType parameter
 * to an ExportType and checks the ACL that kind needs. It then loads the branding named by the
 * numeric exportKey and writes what BaseBrandingManager exports into the response body. Web client
 * and control center branding need SYSTEM_POLICY read access. When the type is unknown, there is
 * no user, access is denied, no branding matches or the key is bad, nothing is written and no
 * error status is set, so the caller gets an empty response.
 */
package com.valvizo.servlet;

import com.valvizo.cache.CacheManager;
import com.valvizo.databean.ClientBrandingDataBean;
import com.valvizo.databean.ControlCenterBrandingDataBean;
import com.valvizo.databean.PayStationBrandingDataBean;
import com.valvizo.dispatch.action.webbranding.BaseBrandingManager;
import com.valvizo.dispatch.data.WebActionContext;
import com.valvizo.types.ACLCode;
import com.valvizo.types.ExportType;
import com.valvizo.value.ClientBranding;
import com.valvizo.value.ControlCenterBranding;
import com.valvizo.value.PayStationBranding;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Servlet exporting branding data.
 *
 */
public class ExportServlet extends HttpServlet implements Serializable {
  private static final long serialVersionUID = -2798866064845855949L;
  private static final Logger log = LoggerFactory.getLogger(ExportServlet.class);

  /**
   * Request parameter names: exportType selects the branding kind and exportKey carries its
   * integer key.
   */
  public final static String EXPORT_TYPE = "exportType";
  public final static String EXPORT_KEY = "exportKey";
  public final static String EXPORT_TO_PATH = "/export/";

  
  
  /**
   * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse
   * response)
   */
  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    WebActionContext actionContext = WebActionContext.createFromRequest(request);
    ExportType exportType = ExportType.findByKey(request.getParameter(EXPORT_TYPE));
    // Both a known export type and a logged-in user are needed; without either, doGet returns
    // without touching the response.
    if (exportType != null && actionContext.getLoggedInUserToken() != null) {

      // Export Web Branding
      if (exportType.equals(ExportType.ClientBrandingExport)) {
        if (actionContext.getLoggedInUserToken().getMembership().hasReadAccess(ACLCode.SYSTEM_POLICY)) {
          try {
            // A missing or non-numeric exportKey throws NumberFormatException here. The catch
            // below only logs it, as it does any failure in loading or exporting.
            int brandingKey = Integer.parseInt(request.getParameter(EXPORT_KEY));
            ClientBranding branding = new ClientBrandingDataBean().getClientBranding(brandingKey);
            if (branding != null) {
              ByteArrayOutputStream byteOutput = new BaseBrandingManager().exportBranding(branding);
              // The whole export is built in memory before any byte reaches the client, so an
              // error during export writes nothing.
              byteOutput.writeTo(response.getOutputStream());
              byteOutput.close();
            }
          } catch (Exception ex) {
            log.error("Error exporting Web Client Branding: " + ex.getMessage(), ex);
          }
        }

        // Export Control Center Branding
      } else if (exportType.equals(ExportType.ControlCenterBrandingExport)) {
        if (actionContext.getLoggedInUserToken().getMembership().hasReadAccess(ACLCode.SYSTEM_POLICY)) {
          try {
            int brandingKey = Integer.parseInt(request.getParameter(EXPORT_KEY));
            ControlCenterBranding branding = new ControlCenterBrandingDataBean().getControlCenterBranding(brandingKey);
            if (branding != null) {
              ByteArrayOutputStream byteOutput = new BaseBrandingManager().exportBranding(branding);
              byteOutput.writeTo(response.getOutputStream());
              byteOutput.close();
            }
          } catch (Exception ex) {
            log.error("Error exporting " + CacheManager.getVendor().getControlCenterName() + " Branding: " + ex.getMessage(), ex);
          }
        }

        // Export PayStation Branding
      } else if (exportType.equals(ExportType.PayStationBrandingExport)) {
        // Pay station exports check PAY_STATION rather than SYSTEM_POLICY read access.
        if (actionContext.getLoggedInUserToken().getMembership().hasReadAccess(ACLCode.PAY_STATION)) {
          try {
            int brandingKey = Integer.parseInt(request.getParameter(EXPORT_KEY));
            PayStationBranding branding = new PayStationBrandingDataBean().getPayStationBranding(brandingKey);
            if (branding != null) {
              ByteArrayOutputStream byteOutput = new BaseBrandingManager().exportBranding(branding);
              byteOutput.writeTo(response.getOutputStream());
              byteOutput.close();
            }
          } catch (Exception ex) {
            log.error("Error exporting ReleaseStation Branding: " + ex.getMessage(), ex);
          }
        }
      }
    }

  }
  
}
