/*
 * Handles the NetLink device form: validate() checks the request parameters, and execute() either
 * deletes the device or copies the form fields onto a new or loaded NetLink and saves it.
 * execute() parses parameters without re-checking them, so it depends on the checks in validate().
 * The pay-point-changed and device-changed buttons resubmit the form for a refresh. Validation is
 * looser for them, and the save clears the pay method settings. The result goes to the edit page,
 * the admin home after a delete, or the pay point editor when that button was pressed.
 */
package com.valvizo.dispatch.action.netlink;

import com.valvizo.databean.NetLinkDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.AdminHomeAction;
import com.valvizo.dispatch.action.paypoint.PayPointEditAction;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.extended.DeleteResult;
import com.valvizo.netlink.NetLinkManager;
import com.valvizo.types.ACLCode;
import com.valvizo.types.NetLinkEncryptionType;
import com.valvizo.types.NetLinkTerminalType;
import com.valvizo.types.PayMethodType;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.NetLink;
import com.valvizo.webtags.ButtonTag;
import com.valvizo.webtags.DeleteButtonTag;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * The string constants name request parameters and buttons, which ButtonTag.isPressed looks up in
 * the request.
 */
public class NetLinkSaveAction extends NetLinkBaseAction {
    public static final String EDIT_PAYPOINT_ACTION = "editPayPoint";
    public static final String PAYMETHOD_TYPE_KEY = "payMethodKey";
    public static final String PREV_PAYPOINT_KEY = "prevPayPoint";
    public static final String PAYPOINT_KEY="payPointKey";
    /**
     * Button names for resubmits caused by picking another pay point or device model.
     */
    public static final String PAYPOINT_CHANGED = "paypointChanged";
    public static final String DEVICE_CHANGED = "deviceChanged";

    @Override
    protected ACLCode getACLCode() {
        return ACLCode.COPIER;
    }

    /**
     * && short-circuits, so the standard save authorization runs only when the COPIER ACL
     * permission holds.
     */
    public boolean authorize() {
        return hasACLPermission() &&
        performStandardSaveAuthorization();
    }

    public boolean validate() {
        WebRequestData webRequestData = getWebRequestData();
        Validator v = new Validator();
        // Checks accumulate in the Validator, and checkValidator reports the collected result at
        // the end.
        v.check(webRequestData.hasParameter(NetLinkEditAction.NETLINK_KEY),
            "Cannot proceed when no NetLink key is specified.");

        String keyParameter = webRequestData.getParameter(NetLinkEditAction.NETLINK_KEY);
        v.check(InputCheck.isNumeric(keyParameter),
            "Cannot proceed when invalid NetLink key is specified: " + keyParameter);

        // A delete needs only a numeric key, so the field checks below are skipped for it.
        if (DeleteButtonTag.isPressed(webRequestData)) {
            return checkValidator(v);
        }
        v.check(webRequestData.hasParameter("accountID"),
        "The name must be specified.");

        // On a refresh, terminal ID and IP address are optional. Missing ones are set to empty
        // strings so execute() can read them and call length() without failing.
        if ( ButtonTag.isPressed(webRequestData, PAYPOINT_CHANGED) ||
        		ButtonTag.isPressed(webRequestData, DEVICE_CHANGED)){
        	if (!webRequestData.hasParameter("terminalID")){
        		webRequestData.setParameter("terminalID", "");
        	}
        	if (!webRequestData.hasParameter("ipAddress")){
        		webRequestData.setParameter("ipAddress", "");
        	}
        }else{
        	v.check(webRequestData.hasParameter("terminalID"),
    		"The Terminal ID must be specified.");

	    	if (webRequestData.hasParameter("terminalID")){
	    		// The typed length picks the range: "12345" (5 chars) must be within 1..999999,
	    		// while "42" must be within 1..9999. execute() uses the same length test for zero
	    		// padding.
	    		if (webRequestData.getParameter("terminalID").length() > 4){
	    	        v.check(InputCheck.isIntWithinRange(webRequestData.getParameter("terminalID"),1,999999),"The Terminal ID must be a number between 1 and 999999");
	    		}else{
	    	        v.check(InputCheck.isIntWithinRange(webRequestData.getParameter("terminalID"),1,9999),"The Terminal ID must be a number between 1 and 9999");
	    		}

	    	}

	    	v.check(webRequestData.hasParameter("ipAddress"),
            "The IP address must be specified.");

	    	// Passthrough mode ("Y") is rejected for the 6666 terminal type and needs an integer
	    	// reader purse.
	    	if (webRequestData.hasParameter("userlessMode") && webRequestData.getParameter("userlessMode").equals("Y")) {
	    		if ( webRequestData.getParameter("terminalType").equals(NetLinkTerminalType.Series6666.getModelNo())) {
	    			v.check(false, "Passthrough mode is not valid with NetLink Loader 6666.");
	    		}
	    		if (!DeleteButtonTag.isPressed(webRequestData)) {
		    		v.check(InputCheck.isInt(webRequestData.getParameter("readerPurse")),
		    		"A Purse must be selected when passthrough mode is enabled.");
	    		}
	    	}
	    	v.check(InputCheck.isInt(webRequestData.getParameter(PAYMETHOD_TYPE_KEY)),"A Pay Method must be specified.");
        }

        // Terminal type and encryption are checked on every non-delete path, refreshes included.
        v.check(InputCheck.isNumeric(webRequestData.getParameter("terminalType")),
                "A valid model number must be specified.");

        v.check(webRequestData.hasParameter("encryption"),"The Encryption must be specified.");

        // If a pay point refresh fails validation, the pay point key is put back to the previous
        // one, so the redisplayed form matches what is still stored.
        if(ButtonTag.isPressed(webRequestData, PAYPOINT_CHANGED)) {
        	if(v.hasErrors()) {
        		webRequestData.setParameter(PAYPOINT_KEY, webRequestData.getParameter(PREV_PAYPOINT_KEY));
        	}
        }
        return checkValidator(v);
    }

    public Dispatchable execute() {
        WebRequestData webRequestData = getWebRequestData();
        // The edit page is the default destination. It is also used after a caught exception.
        Dispatchable result = getDispatchable(NetLinkEditAction.class);
        try {
            int netLinkKey = Integer.parseInt(webRequestData.getParameter(NetLinkEditAction.NETLINK_KEY));
            NetLink netLink;

            // Key -1 means a new device; any other key is loaded through the data bean.
            if(netLinkKey == -1) {
                netLink = new NetLink();
            } else {
                netLink = new NetLinkDataBean().getNetLink(netLinkKey);
            }

            // deleting NetLink
            if(DeleteButtonTag.isPressed(webRequestData)) {
                netLink.setDeleted(true);
                NetLinkManager netLinkManager = new NetLinkManager();
                // addToProperContent files the delete outcome as a positive or negative message,
                // and the flow then goes to the admin home.
                DeleteResult delResult = netLinkManager.deleteNetLink(netLinkKey);
                getActionMessage().addToProperContent(delResult);
                result =  getDispatchable(AdminHomeAction.class);
            } else {

                netLink.setAccountID(webRequestData.getParameter("accountID"));
                netLink.setRefNo(webRequestData.getParameter("refNo"));

                // The terminal ID is zero padded to a width set by its typed length: "42" becomes
                // "0042" and "12345" becomes "012345". An empty value, possible only after a
                // refresh, is stored as an empty string.
                if (webRequestData.getParameter("terminalID").length() > 0){
	            	int terminalID  = Integer.parseInt(webRequestData.getParameter("terminalID"));
	            	NumberFormat numberFormat = null;
	            	if (webRequestData.getParameter("terminalID").length() > 4){
	            		numberFormat = new DecimalFormat("000000");
	            	}else{
	            		numberFormat = new DecimalFormat("0000");
	            	}
	            	netLink.setTerminalID(numberFormat.format(terminalID));
                }else{
            		netLink.setTerminalID("");
            	}
                netLink.setIP(webRequestData.getParameter("ipAddress"));
                netLink.setEncryptionType(NetLinkEncryptionType.find(webRequestData.getParameter("encryption")));
                netLink.setUpdateByUserID(getWebContext().getLoggedInUserToken().getValviZoUser().getAccountID());

                netLink.getTerminalType();
                NetLinkTerminalType newNetLinkTerminalType = NetLinkTerminalType.find(Integer.parseInt(webRequestData.getParameter("terminalType")));
                netLink.setTerminalType(newNetLinkTerminalType);

                netLink.getPayPointKey();
                int newPayPointKey = Integer.parseInt(webRequestData.getParameter("payPointKey"));
                netLink.setPayPointKey(newPayPointKey);

                // A refresh clears pay method, passthrough, purse and credit, so they must be
                // chosen again for the new pay point or model.
                if (ButtonTag.isPressed(webRequestData, PAYPOINT_CHANGED) ||
                		ButtonTag.isPressed(webRequestData, DEVICE_CHANGED)){
                	netLink.setPayMethod(null);
                	netLink.setUserlessMode(false);
                	netLink.setReaderPurseKey(null);
                	netLink.setAllowCredit(false);
                } else {
	                PayMethodType paymethod = PayMethodType.findById(Integer.parseInt(webRequestData.getParameter(PAYMETHOD_TYPE_KEY)));
	                netLink.setPayMethod(paymethod);

	                // Passthrough and reader purse are kept only for external pay methods. An
	                // unparseable purse is stored as null. If passthrough is on, an error message
	                // is added, but the save still goes ahead.
	                if ( paymethod.isBaseType(PayMethodType.EXTERNAL)) {
	                	netLink.setUserlessMode(webRequestData.hasParameter("userlessMode"));
	                	try { netLink.setReaderPurseKey(new Integer(webRequestData.getParameter("readerPurse"))); }
	                	catch (NumberFormatException e) {
	                		netLink.setReaderPurseKey(null);
	                		if ( netLink.isUserlessMode()) {
	                    		getActionMessage().addToNegativeContent(
	                    		"A Purse must be selected when passthrough mode is enabled.");
	                		}
	                	}
	            	} else {
	                	netLink.setUserlessMode(false);
	                	netLink.setReaderPurseKey(null);
	            	}

	            	// Credit is allowed only for quota-based pay methods.
	            	if ( paymethod.isBaseType(PayMethodType.QUOTA)) {
	            		netLink.setAllowCredit(webRequestData.hasParameter("allowCredit"));
	            	} else {
	            		netLink.setAllowCredit(false);
	            	}
	                // The card pattern is updated only when sent; otherwise the stored value
	                // stays.
	                if(webRequestData.hasParameter("cardRegEx")){
	                	netLink.setCardRegEx(webRequestData.getParameter("cardRegEx"));
	                }
                }

                // The previous pay point key goes to saveNetLink with the user token. The returned
                // NetLink replaces the local one, so a new device gets its assigned key.
                int prevPayPointKey = Integer.parseInt(webRequestData.getParameter(PREV_PAYPOINT_KEY));
                netLink = new NetLinkManager().saveNetLink(netLink, getWebContext().getLoggedInUserToken(), prevPayPointKey);
                // The success message is left out only for a pay point refresh without a device
                // change.
                if ( !ButtonTag.isPressed(webRequestData, PAYPOINT_CHANGED) ||
                		ButtonTag.isPressed(webRequestData, DEVICE_CHANGED)){
                	getActionMessage().addToPositiveContent("Successfully saved NetLink device properties");
                }
                // The saved key is written back so the edit page shows this device, new ones
                // included. The view is remembered in the session under the account ID.
                webRequestData.setParameter(NetLinkEditAction.NETLINK_KEY,String.valueOf(netLink.getKey()));

                getWebContext().getSession().rememberView(
                        getActionURI(NetLinkEditAction.class,NetLinkEditAction.NETLINK_KEY + "=" + netLink.getKey()),
                    "NetLink: " + netLink.getAccountID());
            }
        }catch(Exception ex) {
            // Any failure, including a number parse error, becomes a negative message, and the
            // flow stays on the edit page.
            getActionMessage().addToNegativeContent("Error updating NetLink device properties",ex);
        }
        // The pay point editor button wins over the earlier destination when no exception was
        // recorded. All parameters except the pay point key are cleared before dispatching to that
        // editor.
        if (ButtonTag.isPressed(webRequestData, EDIT_PAYPOINT_ACTION) && !getActionMessage().hasExceptions()){
        	String payPointKey = webRequestData.getParameter(PAYPOINT_KEY);
        	webRequestData.clearParameters();
        	webRequestData.setParameter(PAYPOINT_KEY,payPointKey);
        	result =  getDispatchable(PayPointEditAction.class);
        }
        return result;
    }
}
