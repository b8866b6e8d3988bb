/*
 * Loads one client branding, or a new blank one when no key is given, and works out what the edit
 * page may offer. It checks whether any client settings use the branding and narrows the inherited
 * delete and save permissions for stock or in-use brandings. It then records the view in the
 * session and returns the edit view. Any failure sends the user back to the branding list with an
 * error message.
 */
package com.valvizo.dispatch.action.webbranding;

import com.valvizo.databean.ClientBrandingDataBean;
import com.valvizo.databean.ClientSettingsDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.exception.DataAccessException;
import com.valvizo.util.StrUtil;
import com.valvizo.value.ClientBranding;
import com.valvizo.value.ClientSettings;

import java.util.List;

public class ClientBrandingEditAction extends ClientBrandingBaseAction {

    private ClientBranding branding = null;

    public ClientBranding getBranding() {
        return this.branding;
    }

    private boolean allowCopy = false;

    public boolean isAllowCopy() {
        return allowCopy;
    }

    public void setAllowCopy(boolean allowCopy) {
        this.allowCopy = allowCopy;
    }

    private boolean used = false;

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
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
            ClientBrandingDataBean brandingDataBean = new ClientBrandingDataBean();
            ClientSettingsDataBean clientDataBean = new ClientSettingsDataBean();
            // A null, empty or "-1" key means a branding not yet saved, so a fresh ClientBranding
            // is edited instead of looking one up. A non-numeric key makes parseInt throw, which
            // lands in the catch.
            if (!StrUtil.isEmpty(brandingKey) && !brandingKey.equals(Integer.toString(-1))) {
                branding = brandingDataBean.getClientBranding(Integer.parseInt(brandingKey));
            } else {
                branding = new ClientBranding();
            }

            // A key with no stored branding comes back null and is turned into an exception, which
            // the catch reports.
            if (branding == null) {
                throw new DataAccessException("Web Client Branding " + brandingKey + " does not exist");
            }
            //which clients use this branding?
            List<ClientSettings> clientsUsingKeyList = clientDataBean.getClientSettingsUsingBranding(branding.getKey());
            // Sets used from whether any client settings reference this branding's key; used then
            // blocks deletion below.
            if (clientsUsingKeyList.size() > 0) {
                used = true;
            } else {
                used = false;
            }
            setAllowDelete(isAllowDelete() && !branding.isStock() && !used); //dont allow delete for stock or if in used
            // allowCopy is taken from the save permission before the stock check narrows it, so a
            // user allowed to save can still copy a read-only stock branding.
            allowCopy = isAllowSave();
            setAllowSave(isAllowSave() && !branding.isStock()); //dont allow save for stock (read only)

            getWebContext().getSession().rememberView(
                    getActionURI(ClientBrandingEditAction.class, BRANDING_KEY + '=' + brandingKey), "Client Branding: " + branding.getName());
        } catch (Exception ex) {
            getActionMessage().addToNegativeContent("Failed to find Web Client Branding " + brandingKey, ex);
            return getDispatchable(ClientBrandingListAction.class);
        }
        return WebView.clientBrandingEditView;
    }
}
