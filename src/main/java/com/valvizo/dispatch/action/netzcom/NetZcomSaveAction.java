/*
 * Handles the save form for a netZtouch device, reading every value from the shared
 * WebRequestData. validate checks the posted fields and adds messages to a Validator. When a pay
 * point or price line change fails validation, it also puts the previous values back into the
 * request. execute either deletes the device by key or creates or loads a NetZcom and copies the
 * form onto it. It then saves the device through NetZcomManager together with its B&W and colour
 * queue key lists. It returns the edit action, the admin home after a delete, or the pay point
 * editor when that button was pressed and nothing raised an exception.
 */
package com.valvizo.dispatch.action.netzcom;

import com.valvizo.databean.NetZcomDataBean;
import com.valvizo.databean.PrintQueueDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.AdminHomeAction;
import com.valvizo.dispatch.action.paypoint.PayPointEditAction;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.extended.DeleteResult;
import com.valvizo.extended.Price;
import com.valvizo.netzcom.NetZcomManager;
import com.valvizo.types.ACLCode;
import com.valvizo.types.NetZtouchDeviceType;
import com.valvizo.types.PayMethodType;
import com.valvizo.types.QueueType;
import com.valvizo.types.StationPrinterSettingType;
import com.valvizo.util.QueueKeyUtil;
import com.valvizo.util.StrUtil;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.NetZcom;
import com.valvizo.value.PrintQueue;
import com.valvizo.webtags.ButtonTag;
import com.valvizo.webtags.DeleteButtonTag;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * The NetZcomSaveAction saves a netZtouch device's configuration.
 */
public class NetZcomSaveAction extends NetZcomBaseAction
{
    /** The constant EDIT_PAYPOINT_ACTION. */
    public static final String EDIT_PAYPOINT_ACTION = "editPayPoint";
    /** The constant PAYPOINT_KEY. */
    public static final String PAYPOINT_KEY = "payPointKey";
    /** The constant PAYMETHOD_TYPE_KEY. */
    public static final String PAYMETHOD_TYPE_KEY = "payMethodKey";
    /** The constant PREV_PAYPOINT_KEY. */
    public static final String PREV_PAYPOINT_KEY = "prevPayPoint";
    /** The constant PAYPOINT_CHANGED. */
    public static final String PAYPOINT_CHANGED = "paypointChanged";
    /** the Field of PriceLineSheetID */
    public static final String COPIER_PRICELINE_ID = "copierPriceLineSheetID";
    /** the Field of PriceLine list */
    public static final String COPIER_PRICELINE = "copierPricelineSheet";
    /** the Field of pricelinesheets changed */
    public static final String COPIER_PRICELINE_CHANGED = "copierPricelineSheetChanged";
    /** the hidden field of previous PriceLineSheetID */
    public static final String PREV_COPIER_PRICELINE_ID = "prevCopierPriceLineSheet";

    /**
     * Returns the copier ACL code.
     *
     * @return The copier ACL code.
     */
    @Override
    protected ACLCode getACLCode()
    {
        return ACLCode.COPIER;
    }

    /**
     * Authorizes the user for this action.
     *
     * @return true If the user is authorized, otherwise false.
     */
    public boolean authorize()
    {
        // Both the copier ACL permission and the standard save check must pass; the ACL check runs
        // first and short-circuits the other.
        return hasACLPermission() && performStandardSaveAuthorization();
    }

    /**
     * Validates the user's input.
     *
     * @return True if the input is valid, otherwise false.
     */
    public boolean validate()
    {
        WebRequestData webRequestData = getWebRequestData();
        Validator valid = new Validator();
        // The key is required even for a delete, because execute deletes by this key.
        valid.check(webRequestData.hasParameter("netzcomKey"), "Cannot proceed when no NetZcom key is specified.");
        String netzcomKey = webRequestData.getParameter("netzcomKey");
        valid.check(InputCheck.isNumeric(netzcomKey), "Cannot proceed when invalid NetZcom key is specified: " + netzcomKey);
        // A delete submit is judged only on the key checks above, so a half-filled form can still
        // be deleted.
        if (DeleteButtonTag.isPressed(webRequestData)) {
            return checkValidator(valid);
        }
        valid.check(webRequestData.hasParameter("accountID"), "The account name must be specified.");

        // The timeout is given in the same units the form uses, and the bounds are 15 and 360 as
        // the message states.
        valid.check(InputCheck.isIntWithinRange(webRequestData.getParameter("timeout"), 15, 360),
                "The timeout value must be a number between 15 and 360");

        try
        {
            // The compiled pattern is discarded; compiling only proves the posted card expression
            // is valid syntax before execute stores it as text.
            Pattern.compile(webRequestData.getParameter("cardRegEx"));
        }
        catch (PatternSyntaxException ex)
        {
            valid.check(false, "Invalid regular expression pattern specified.");
        }

        // A pay point change submit needs no pay method, because execute clears the pay method in
        // that case instead of reading it.
        if (!ButtonTag.isPressed(webRequestData, PAYPOINT_CHANGED))
        {
            valid.check(InputCheck.isInt(webRequestData.getParameter(NetZcomSaveAction.PAYMETHOD_TYPE_KEY)), "A Pay Method must be specified.");
        }

        if (webRequestData.hasParameter("passthrough"))
        {
            // then the checkbox was true..so
            // check the purse key
            if (webRequestData.getParameter("passthrough").equals("Y") && !DeleteButtonTag.isPressed(webRequestData))
            {
                // Here the purse is required only when the posted passthrough value is exactly
                // "Y". Execute, by contrast, treats any posted passthrough parameter as enabled.
                valid.check(InputCheck.isInt(webRequestData.getParameter("readerPurse")),
                        "A Purse must be selected when pass through mode is enabled.");
            }
        }

        // Check the print queues if selected option is LB - then no. of
        // print servers should be one...
        try {
            // Any IllegalArgumentException raised while resolving the setting or the queue keys
            // leaves this check out silently, with no validation error.
            StationPrinterSettingType stationSetting = StationPrinterSettingType.findByKey(webRequestData.getParameter("printerSettings"));
            // If load balancing is the selected setting then only check the number of print servers
            if (stationSetting.equals(StationPrinterSettingType.LoadBalanceSetting)) {

                String[] postedQueueKeyArray = webRequestData.getParameterArray("attachedQueueKey");

                // The check fails when the returned list has more than one entry. For example, a
                // list of two server keys becomes "2", which is greater than 1. The count goes
                // through a String because isIntGreaterThan takes text.
                List<Integer> printServerKeyList = QueueKeyUtil.getPrintServerKeys(postedQueueKeyArray);
                String printServerKeyCount = String.valueOf(printServerKeyList.size());
                valid.check(!InputCheck.isIntGreaterThan(printServerKeyCount, 1),
                        "Load balancing between multiple print servers is not supported. Select only queues from 1 print server if load balancing.");
            }
        }catch(IllegalArgumentException iae){

        }
        if (ButtonTag.isPressed(webRequestData, PAYPOINT_CHANGED))
        {
            if (valid.hasErrors())
            {
                // On failure, the pay point parameter is reset to the previously stored one, so
                // the redisplayed form does not show a pay point that was never saved.
                webRequestData.setParameter(PAYPOINT_KEY, webRequestData.getParameter(PREV_PAYPOINT_KEY));
            }
        }
        if (ButtonTag.isPressed(webRequestData, COPIER_PRICELINE_CHANGED))
        {
            if (valid.hasErrors())
            {
                // The price line sheet is rolled back the same way as the pay point above, and
                // only when the price line change button caused this submit.
                webRequestData.setParameter(COPIER_PRICELINE_ID, webRequestData.getParameter(PREV_COPIER_PRICELINE_ID));
            }
        }

        //Check if a queue is attached to B&W as well as Colour
        //For a B&W and Colour device, the list of Colour queues needs to be different from the
        //list of B&W queues
        try {
            //Load the existing device when editing, otherwise start from a new one
            NetZcom netzcom;
            // An empty key or -1 marks a device that has not been saved yet.
            if (StrUtil.isEmpty(netzcomKey) || netzcomKey.equals(Integer.toString(-1))){
                netzcom = new NetZcom();
            }else {
                netzcom = netZcomManager.getNetZcom(Integer.parseInt(netzcomKey));
            }

            String[] postedBWQueueKeyArray = webRequestData.getParameterArray("attachedQueueKey");
            List<String> attachedBWQueueKeys = null;
            if (postedBWQueueKeyArray != null) {
                attachedBWQueueKeys = Arrays.asList(postedBWQueueKeyArray);
            }
            String[] postedColourQueueKeyArray = webRequestData.getParameterArray("attachedColourQueueKey");
            List<String> attachedColourQueueKeys = null;
            if (postedColourQueueKeyArray != null) {
                attachedColourQueueKeys = Arrays.asList(postedColourQueueKeyArray);
            }

            // The overlap test runs only when both lists were posted. Each B&W key that also
            // appears in the colour list adds its own error, naming the queue it loads.
            if(attachedBWQueueKeys != null && attachedColourQueueKeys != null) {
                for (String queueKey : attachedBWQueueKeys) {
                    if (attachedColourQueueKeys.contains(queueKey)) {
                        PrintQueue printQ = new PrintQueueDataBean().getPrintQueue(QueueKeyUtil.getPrintServerKeyFromQueueKey(queueKey),
                                QueueKeyUtil.getQueueNoFromQueueKey(queueKey));
                        valid.check(false, "Please check the queue " + printQ.getQueueName() +
                                ". A queue can only be in either Print Queues or Colour Print Queues");
                    }
                }
            }
        }catch (Exception exQueue){
            // Any failure in this block, such as a queue lookup error, becomes one generic
            // validation error instead of escaping validate.
            valid.check(false, "Exception while checking the Queues in both B&W and Colours");
        }

        // checkValidator decides the outcome from every check recorded above.
        return checkValidator(valid);
    }

    /**
     * Execute the action.
     */
    public Dispatchable execute()
    {
        WebRequestData webRequestData = getWebRequestData();
        // The edit action is the default result, so both a normal save and most errors return to
        // the device's edit page.
        Dispatchable result = getDispatchable(NetZcomEditAction.class);
        try
        {
            // -1 means a new device. A missing or non-numeric key throws here and is reported by
            // the outer catch.
            int netzcomKey = Integer.parseInt(webRequestData.getParameter("netzcomKey"));
            NetZcom netzcom;
            if (netzcomKey == -1)
            {
                netzcom = new NetZcom();
            }
            else
            {
                netzcom = new NetZcomDataBean().getNetZcom(netzcomKey);
            }
            if (DeleteButtonTag.isPressed(webRequestData))
            {
                 netzcom.setDeleted(true);
                 NetZcomManager netzcomManager = new NetZcomManager();
                 // Deletion goes through the manager by key. The DeleteResult is handed to the
                 // action message to report, and control then moves to the admin home.
                 DeleteResult deleteResult = netzcomManager.deleteNetZcom(netzcomKey);
                 getActionMessage().addToProperContent(deleteResult);
                 result = getDispatchable(AdminHomeAction.class);
            }
            else
            {
                netzcom.setAccountID(webRequestData.getParameter("accountID"));
                NetZtouchDeviceType oldDeviceType = netzcom.getDeviceType();
                NetZtouchDeviceType newNetZtouchDeviceType = NetZtouchDeviceType.find(Integer.parseInt(webRequestData.getParameter("deviceType")));
                netzcom.setDeviceType(newNetZtouchDeviceType);

                Integer oldPayPointKey = netzcom.getPayPointKey();
                // Parse failures for the pay point, the price line, the device type or the timeout
                // all end in the outer catch before anything is saved.
                int newPayPointKey = Integer.parseInt(webRequestData.getParameter(PAYPOINT_KEY));
                netzcom.setPayPointKey(newPayPointKey);

                int newPriceLineSheetID = Integer.parseInt(webRequestData.getParameter(COPIER_PRICELINE_ID));
                netzcom.setPriceLineSheetID(newPriceLineSheetID);

                netzcom.setRefNo(webRequestData.getParameter("refNo"));
                netzcom.setDeviceID(webRequestData.getParameter("deviceID"));
                netzcom.setIP(webRequestData.getParameter("ipAddress"));
                netzcom.setTimeout(Integer.parseInt(webRequestData.getParameter("timeout")));
                netzcom.setCardRegEx(webRequestData.getParameter("cardRegEx"));
                netzcom.setMacAddress(webRequestData.getParameter("netzcomMacAddress"));
                netzcom.setSerialNumber(webRequestData.getParameter("netzcomSerialNumber"));
                // The balance text is parsed by Price, and any exception it raises is also caught
                // below.
                netzcom.setBalance(new Price(webRequestData.getParameter("netzcomBalance")));
                netzcom.setInvalidCardSwipeMessage(webRequestData.getParameter("invalidCardSwipeMessage"));
                // Checkbox semantics apply: the device is active only if the parameter was posted
                // at all, whatever its value.
                netzcom.setActive(webRequestData.hasParameter("netZcomDeviceActive"));

                if (ButtonTag.isPressed(webRequestData, PAYPOINT_CHANGED))
                {
                    // After a pay point change, the pay method, passthrough, purse and credit are
                    // all reset, matching validate, which requires no pay method for this submit.
                    netzcom.setPayMethod(null);
                    netzcom.setPassthroughMode(false);
                    netzcom.setPurseKey(null);
                    netzcom.setAllowCredit(false);
                }
                else
                {
                    PayMethodType paymethod = PayMethodType.findById(Integer.parseInt(webRequestData.getParameter(PAYMETHOD_TYPE_KEY)));
                    netzcom.setPayMethod(paymethod);

                    // Passthrough and purse apply only to pay methods whose base type is EXTERNAL.
                    // Every other base type has them cleared below.
                    if (paymethod.isBaseType(PayMethodType.EXTERNAL))
                    {
                        netzcom.setPassthroughMode(webRequestData.hasParameter("passthrough"));

                        try
                        {
                            // Integer's String constructor throws NumberFormatException for null
                            // or non-numeric text, so a missing purse also lands in the catch.
                            netzcom.setPurseKey(new Integer(webRequestData.getParameter("readerPurse")));
                        }
                        catch (NumberFormatException e)
                        {
                            netzcom.setPurseKey(null);      // Reset Purse to null

                            if (netzcom.getPassthroughMode())
                            {
                                // This warning does not stop the save: the device is still saved
                                // with no purse and with passthrough left on.
                                getActionMessage().addToNegativeContent("A Purse must be selected when pass through mode is enabled.");
                            }
                        }
                    }
                    else
                    {
                        netzcom.setPassthroughMode(false);
                        netzcom.setPurseKey(null);
                    }

                    if (paymethod.isBaseType(PayMethodType.QUOTA))
                    {
                        // Allow credit is kept only for QUOTA base types and forced off for every
                        // other pay method.
                        netzcom.setAllowCredit(webRequestData.hasParameter("allowCredit"));
                    }
                    else
                    {
                        netzcom.setAllowCredit(false);
                    }
                }
                String[] postedBWQueueKeyArray = webRequestData.getParameterArray("attachedQueueKey");
                List<String> attachedBWQueueKeys = null;
                if (postedBWQueueKeyArray != null) {
                    attachedBWQueueKeys = Arrays.asList(postedBWQueueKeyArray);
                }

                String primaryPrintQueueKey = webRequestData.getParameter("primaryPrintQueueKey"); // primary print queue - default
                // A posted primary queue key is split into its print server key and queue number.
                // When it is absent or empty, both are cleared, so the device has no primary B&W
                // queue.
                if(primaryPrintQueueKey !=null && !primaryPrintQueueKey.isEmpty()){
                    netzcom.setPrimaryPrintServerKey(QueueKeyUtil.getPrintServerKeyFromQueueKey(primaryPrintQueueKey));
                    netzcom.setPrimaryQueueNo(QueueKeyUtil.getQueueNoFromQueueKey(primaryPrintQueueKey));
                }else {
                    netzcom.setPrimaryPrintServerKey(null);
                    netzcom.setPrimaryQueueNo(null);
                }

                //Colour Queue - primary
                String primaryColourPrintQueueKey =
                        webRequestData.getParameter("primaryColourPrintQueueKey"); // primary print Colour Queue - default
                // The colour primary queue follows the same split-or-clear rule as the B&W primary
                // above.
                if(!StrUtil.isEmpty(primaryColourPrintQueueKey)){
                    netzcom.setColorPrimaryPrintServerKey(QueueKeyUtil.getPrintServerKeyFromQueueKey(primaryColourPrintQueueKey));
                    netzcom.setColorPrimaryQueueNo(QueueKeyUtil.getQueueNoFromQueueKey(primaryColourPrintQueueKey));
                }else {
                    netzcom.setColorPrimaryPrintServerKey(null);
                    netzcom.setColorPrimaryQueueNo(null);
                }

                netzcom.setPrinterSettings(StationPrinterSettingType.findByKey(webRequestData.getParameter("printerSettings")));
                /*
                 Colour settings
                */
                netzcom.setColourPrinterSettings(StationPrinterSettingType.findByKey(webRequestData.getParameter("colourPrinterSettings")));

                int realPrinterBWCount = 0;
                if(attachedBWQueueKeys != null) {
                    for (String queueKey : attachedBWQueueKeys) {
                        // Each attached B&W queue is looked up by server key and queue number.
                        // Keys that return no queue are skipped, and only RealPrinter queues are
                        // counted.
                        PrintQueue queue = new PrintQueueDataBean().getPrintQueue(QueueKeyUtil.getPrintServerKeyFromQueueKey(queueKey),
                                QueueKeyUtil.getQueueNoFromQueueKey(queueKey));
                        if (queue != null) {
                            if (QueueType.RealPrinter.equals(queue.getQueueType())) {
                                realPrinterBWCount++;
                            }
                        }
                    }
                }
                //Colour Queue attach codes
                String[] postedColourQueueKeyArray = webRequestData.getParameterArray("attachedColourQueueKey");
                List<String> attachedColourQueueKeys = null;
                if (postedColourQueueKeyArray != null) {
                    attachedColourQueueKeys = Arrays.asList(postedColourQueueKeyArray);
                }
                /*
                If selected queue is a real printer, then it is needed to determine colour devices
                 */
                int realColourPrinterCount = 0;

                if(attachedColourQueueKeys != null) {
                    for (String queueKey : attachedColourQueueKeys) {
                        // Colour queues are looked up and counted the same way as the B&W queues.
                        PrintQueue printQ = new PrintQueueDataBean().getPrintQueue(QueueKeyUtil.getPrintServerKeyFromQueueKey(queueKey),
                                QueueKeyUtil.getQueueNoFromQueueKey(queueKey));
                        if(printQ != null){
                            if (printQ.getQueueType().equals(QueueType.RealPrinter)) {
                                realColourPrinterCount++;
                            }
                        }
                    }
                }

                /*
                 * If the Printer Settings is set to load balance, then at least one real printer queue must be attached
                 */
                if(realPrinterBWCount < 1) {
                    // Load balancing needs at least one real printer among the B&W queues. If
                    // there is none, the method returns to the edit page without saving and
                    // without the pay point redirect.
                    if (StationPrinterSettingType.LoadBalanceSetting.equals(netzcom.getPrinterSettings())) {
                        getActionMessage().addToNegativeContent("Cannot load balance when station has no Real Printer attached queues.");

                        return getDispatchable(NetZcomEditAction.class);
                    }
                }

                netzcom.setListAllJobs(webRequestData.hasParameter("allJobs"));

                // The previously stored pay point is passed to saveNetZcom alongside the new one
                // on the device.
                int prevPayPointKey = Integer.parseInt(webRequestData.getParameter(PREV_PAYPOINT_KEY));
                // The saved device replaces the local one, so a newly created device now carries
                // its assigned key for the lines below.
                netzcom = new NetZcomManager().saveNetZcom(netzcom, attachedBWQueueKeys, getWebContext().getLoggedInUserToken(),prevPayPointKey, attachedColourQueueKeys);

                // A pay point change submit only reloads the form, so the success message is left
                // out.
                if (!ButtonTag.isPressed(webRequestData, PAYPOINT_CHANGED))
                {
                    getActionMessage().addToPositiveContent("Successfully saved netZtouch device properties");
                }

                // Always put netzcomKey into the request object just in case
                // anyone but the EditAction calls the save method
                webRequestData.setParameter("netzcomKey", String.valueOf(netzcom.getKey()));
                // The edit page for this key is recorded in the session's view history, labelled
                // with the account ID.
                getWebContext().getSession().rememberView(getActionURI(NetZcomEditAction.class, 
                		"netzcomKey=" + netzcom.getKey()), "NetZcom: " + netzcom.getAccountID());
            }
        }
        catch (Exception ex)
        {
            // The exception is attached to the message, and the result set before the failure is
            // returned.
            getActionMessage().addToNegativeContent("Error saving netzcom device properties", ex);
        }

        // The pay point editor opens only when this button was pressed and no exception was
        // recorded.
        if (ButtonTag.isPressed(webRequestData, EDIT_PAYPOINT_ACTION) && !getActionMessage().hasExceptions())
        {
            String payPointKey = webRequestData.getParameter(PAYPOINT_KEY);
            String priceLineSheetID = webRequestData.getParameter(COPIER_PRICELINE_ID);
            // All other parameters are cleared so the pay point editor sees only the pay point key
            // and price line ID.
            webRequestData.clearParameters();
            webRequestData.setParameter(PAYPOINT_KEY, payPointKey);
            webRequestData.setParameter(COPIER_PRICELINE_ID, priceLineSheetID);
            result = getDispatchable(PayPointEditAction.class);
        }
        return result;
    }

}
