/*
 * Loads all client brandings for the list page and records the page in the session; a load failure
 * is reported and an empty list is shown instead.
 */
package com.valvizo.dispatch.action.webbranding;

import com.valvizo.databean.ClientBrandingDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.value.minimal.BaseBranding;

import java.util.ArrayList;
import java.util.List;

public class ClientBrandingListAction extends ClientBrandingBaseAction {

    //The value is assumed Never to be null
    private List<BaseBranding> brandingList;

    public List<BaseBranding> getBrandingList() {
        return brandingList;
    }

    public ClientBrandingListAction() {
        super();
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
            ClientBrandingDataBean brandingData = new ClientBrandingDataBean();
            brandingList = brandingData.getAllBaseBrandings();
            getWebContext().getSession().rememberView(
                    getActionURI(ClientBrandingListAction.class), "Web Client Branding List");
        } catch (Exception ex) {
            getActionMessage().addToNegativeContent("Failed to retrieve web client brandings", ex);
            // An empty list replaces whatever was loaded, so the view gets an empty list rather
            // than null after a failure.
            brandingList = new ArrayList<BaseBranding>();
        }
        return WebView.clientBrandingListView;
    }
}
