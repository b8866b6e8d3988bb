/*
 * Shared string constants for the dispatch layer: two URI prefixes plus key names for request,
 * session and view attributes. Action.getActionURI builds links by appending '/' and a
 * slash-separated action name to ACTION_URI, for example "/action/user/Edit".
 */
package com.valvizo.dispatch;

public class DispatchConstants 
{
   public static final String ACTION_URI   = "/action";
   public static final String DISPATCH_URI = "/dispatch";

   public static final String REQUEST_DATA_PREVIOUS_KEY = "_view_previous_request_data";
   public static final String VIEW_PREVIOUS_KEY         = "_view_previous_key";
   public static final String DISPATCH_SESSION_KEY      = "_dispatch_session";

   public static final String NON_AUTH_JSP_URI_KEY = "_bad_jsp_uri";

   public static final String PREVIEW_CONTROL_CENTER_BRANDING = "_preview_control_center_branding";

   public static final String PREVIEW_CLIENT_BRANDING = "_preview_client_branding";

   public static final String SESSION_IS_BRAND_NEW = "_new_session";

   public static final String REQUEST_FROM_KEY         = "_request_from_key";
   public static final String REQUEST_FROM_CLIENT      = "_request_from_client";
   public static final String REQUEST_FROM_CTRL_CTR    = "_request_from_ctrl_ctr";

   public static final String SSO_PRINCIPAL_KEY = "_sso_principal_key";
   public static final String SSO_UNKNOWN_USER = "_sso_user_unknown_key";

}
