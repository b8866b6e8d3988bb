/*
 * Prepares the system policy edit page, which includes an OAuth 2.0 sign-in tab. Authorization
 * uses the base class's standard edit check with the SYSTEM_POLICY ACL code. execute loads the
 * active brandings, the policy's current branding and the quota license flag, and records the page
 * in the session. It then builds a redirect URI. When the request carries an authorization code,
 * it exchanges the code for a token. Otherwise it parses the token saved in the cached policy. The
 * token, its server, any error and the tab to show are passed to the view as request attributes.
 */
package com.valvizo.dispatch.action;

import com.google.gson.Gson;
import com.valvizo.cache.CacheManager;
import com.valvizo.databean.ControlCenterBrandingDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.exception.DataAccessException;
import com.valvizo.key.ValviZoKey;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.ACLCode;
import com.valvizo.value.ControlCenterBranding;
import com.valvizo.value.SystemPolicy;
import com.valvizo.value.minimal.BaseBranding;
import com.valvizo.value.oAuth2.IdToken;
import com.valvizo.value.oAuth2.OAuthUtils;
import com.valvizo.value.oAuth2.Token;

import java.util.ArrayList;
import java.util.List;

public class SystemPolicyEditAction extends BaseEditSaveAction
{
    /**
     * Starts as an empty list, so the view still gets a list when the branding query fails.
     */
    private List<BaseBranding> allBrandings = new ArrayList<>();
    private ControlCenterBranding currentBranding = null;
    private boolean licensedForQuota = false;
    private boolean licensedForWebClient = false;
    private boolean allowBrandingRead = false;

    public SystemPolicyEditAction()
    {

    }

    /* public getters */

    public SystemPolicy getSystemPolicy()
    {
        return CacheManager.getSystemPolicyCache().getSystemPolicy();
    }

    public List<BaseBranding> getAllBrandings()
    {
        return allBrandings;
    }

    public ControlCenterBranding getCurrentBranding()
    {
        return currentBranding;
    }

    public boolean isLicensedForQuota()
    {
        return licensedForQuota;
    }

    public boolean isLicensedForWebClient()
    {
        return licensedForWebClient;
    }

    @Override
    protected ACLCode getACLCode()
    {
        return ACLCode.SYSTEM_POLICY;
    }

    public boolean isAllowBrandingRead()
    {
        return allowBrandingRead;
    }

    @Override
    public boolean authorize()
    {
        // Set before the base check runs, so it is true whether or not authorization succeeds.
        allowBrandingRead = true;

        return performStandardEditAuthorization();
    }

    @Override
    public boolean validate()
    {
        return true;
    }

    @Override
    public Dispatchable execute()
    {
        // Grab information for this page

        try
        {
            allBrandings = new ControlCenterBrandingDataBean().getAllActiveBaseBrandings();
        }
        catch (DataAccessException ex)
        {
            getActionMessage().addToNegativeContent("Failed to retrieve the list of Brandings", ex);
        }

        try
        {
            // The current branding comes from the key stored in the cached system policy, not from
            // request input.
            int brandingKey = CacheManager.getSystemPolicyCache().getSystemPolicy().getControlCenterBrandingKey();
            currentBranding = new ControlCenterBrandingDataBean().getControlCenterBranding(brandingKey);
        }
        catch (DataAccessException ex)
        {
            getActionMessage().addToNegativeContent(
                    "Failed to retrieve the current " + CacheManager.getVendor().getControlCenterName() + " Branding",
                    ex);
        }

        ValviZoKey licenseKey = CacheManager.getLicenseDataCache().getLicenseData().getValviZoKey();
        // Quota availability is read from the cached license key.
        licensedForQuota = licenseKey.isAvailable(3);

        // Records this action's URI under the label "System Policy" in the session's view memory.
        getWebContext().getSession().rememberView(getActionURI(this.getClass()), "System Policy");

        // logic to determine admin choice (tab selected)
        String accessCode = getWebRequestData().getParameter("code");
        boolean authError = false;
        // The "state" parameter carries the authorization server on the return trip. If it is
        // absent or empty, the server saved in the policy is used.
        String authServer = getWebRequestData().getParameter("state");
        if (authServer == null || authServer.isEmpty())
        {
            authServer = getSystemPolicy().getoAuthServer();
        }

        Token authToken = null;
        boolean isNewOAuthToken = false;
        int tabSelected = 0;
        
        // logic to generate a redirectURI
        String serverName;
        // Only a hostname containing a dot is used in the URI; a bare name such as "ccserver"
        // becomes "localhost".
        if (SystemProperties.getInstance().getGTXHostname().contains("."))
        {
            serverName = SystemProperties.getInstance().getGTXHostname();
        }
        else
        {
            serverName = "localhost";
        }
        
        String port = "";
        if (getWebRequestData().getRequest().getRequestURL().toString().contains(":"))
        {
            port = ":" + getWebRequestData().getRequest().getServerPort();
        }
        
        String redirectURI = getWebRequestData().getRequest().getScheme() + "://" + serverName + port
                            + "/action/SystemPolicyEditAction";
        
        getWebRequestData().setAttribute("redirectURI", redirectURI);
        
        // A non-empty "code" parameter means the user is returning from the authorization server.
        // The OAuth tab (3) is then selected and the token is marked as new.
        if (accessCode != null && !accessCode.isEmpty())
        {
           tabSelected = 3;
           isNewOAuthToken = true;
           
           try
           {
               // Exchange the authorization code for a token
               authToken = OAuthUtils.getAuthorizationToken(authServer, redirectURI, accessCode);

               // Logging has its own catch, so a failure while decoding or logging the ID token
               // never sets authError.
               if (SystemProperties.getInstance().isExtremeLoggingEnabled())
               {
                   try
                   {
                       log.info("New OAuth2 Token received");
                       
                       IdToken idToken = null;
                       if (authToken != null && authToken.getIdToken() != null)
                       {
                           idToken = IdToken.decodeIdToken(authToken.getIdToken());
                           
                           log.info("OAuth2 User Name: " + (idToken != null ? idToken.getName() : ""));
                           // Logs the preferred username when present, otherwise the email, and an
                           // empty string when the ID token decodes to null.
                           log.info("OAuth2 Email: " + (idToken != null ? (idToken.getPreferred_username() != null ? idToken.getPreferred_username() : idToken.getEmail()) : ""));
                       }
                   }
                   catch(Exception e)
                   {
                       log.error("New OAuth2 Error: " + e.getMessage());
                   }
               }
           }
           catch(Exception e)
           {
               // Any exception from the exchange is reported to the view only as authError, and
               // the message is logged only when extreme logging is on.
               authError = true;
               
               if (SystemProperties.getInstance().isExtremeLoggingEnabled())
               {
                   log.error("OAuth2 error: " + e.getMessage());
               }
           }
           
           // A null result is treated as an error even when the exchange threw nothing.
           if (authToken == null)
           {
               authError = true;
           }
        }
        else
        {
           Gson gson = new Gson();
           try
           {
               // With no code in the request, the token saved as JSON in the policy is shown
               // instead, and any parse failure leaves it null.
               authToken = gson.fromJson(getSystemPolicy().getoAuthToken(), Token.class);
           }
           catch(Exception e)
           {
                authToken = null;
           }
        }

        // pass necessary variables to the jsp using attributes
        getWebRequestData().setAttribute("tabSelected", tabSelected);
        getWebRequestData().setAttribute("authServer", authServer);
        getWebRequestData().setAttribute("authToken", authToken);
        getWebRequestData().setAttribute("authError", authError);
        getWebRequestData().setAttribute("isNewOAuthToken", isNewOAuthToken);
        
        return WebView.systemPolicySetupView;
    }
}
