/*
 * Sets up a preview of a saved client branding. It loads the branding by key, gets the client
 * settings for the location that WebClientCookieAccessor finds in the request, and looks up their
 * pay point. It puts both on the request and stores the branding in the session under
 * _preview_client_branding. Without a saved key it only reports that the branding must be saved
 * first; in every case it returns the preview view, with any error shown as a message.
 */
package com.valvizo.dispatch.action.webbranding;

import com.valvizo.cache.CacheManager;
import com.valvizo.databean.ClientBrandingDataBean;
import com.valvizo.databean.PayPointDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.exception.DataAccessException;
import com.valvizo.paypoint.WebClientCookieAccessor;
import com.valvizo.util.StrUtil;
import com.valvizo.value.ClientBranding;
import com.valvizo.value.ClientSettings;
import com.valvizo.value.PayPoint;

public class ClientBrandingPreviewAction extends ClientBrandingBaseAction {

    private ClientBranding previewBranding = null;

    public ClientBranding getPreviewBranding() {
        return previewBranding;
    }

    @Override
    public boolean authorize() {
        return performStandardEditAuthorization();
    }

    @Override
    public boolean validate() {
        return true;
    }

    @Override
    public Dispatchable execute() {
        try {
            // A null, empty or "-1" key means an unsaved branding, which has nothing stored to
            // preview.
            if (!StrUtil.isEmpty(brandingKey) && !brandingKey.equals(Integer.toString(-1))) {
                int key = Integer.parseInt(brandingKey);
                previewBranding = new ClientBrandingDataBean().getClientBranding(key);
                // A missing branding is turned into an exception so the catch reports it.
                if (previewBranding == null) {
                    throw new DataAccessException("Web Client Branding " + key + " does not exist");
                }

                //set the client settings and pay point for the request and the preview branding for the session
                String locationId = WebClientCookieAccessor.findLocation(getWebRequestData().getRequest());
                final ClientSettings clientSettings = CacheManager.getClientSettingsCache()
                        .getClientSettingsForLocationId(locationId);

                // The pay point is found through the settings' pay point key; if no settings exist
                // for the location, the call on clientSettings throws and the catch reports it.
                final PayPoint payPoint = new PayPointDataBean().getPayPointByKey(clientSettings.getPayPointKey());
                getWebRequestData().setAttribute("payPoint", payPoint);
                getWebRequestData().setAttribute("clientSettings", clientSettings);
                // The branding goes into the session, while payPoint and clientSettings are set
                // only on this request.
                getWebContext().getSession().setSessionAttribute("_preview_client_branding", previewBranding);
                String name = previewBranding.getName() == null ? "Unnamed" : previewBranding.getName();
                getActionMessage().addToPositiveContent("Now previewing the " + name + " branding.");
            } else {
                getActionMessage().addToNegativeContent("The branding needs to be saved before previewing it.");
            }
            // The preview shows the stored copy, so for an editable, non-stock branding the user
            // is told that pending edits are not included.
            if (previewBranding != null && !previewBranding.isStock()) {
                getActionMessage().addToPositiveContent("(Unsaved changes do not show up in the preview)");
            }
        } catch (Exception ex) {
            getActionMessage().addToNegativeContent("Error while previewing branding: " + brandingKey, ex);
        }

        return WebView.clientBrandingPreview;
    }
}
