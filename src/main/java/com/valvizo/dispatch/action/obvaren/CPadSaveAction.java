/*
 * Handles the save and delete submissions from the cPad touchscreen edit form. `authorize` checks
 * the ACL permission and then the standard save authorization; `validate` checks the posted
 * fields; `execute` either deletes the device by key or copies the form values onto a new or
 * loaded `CPadTouchscreen`. In the save case it then hands that object, with the attached queue
 * keys, to `CPadTouchscreenManager`. The request goes back to `CPadEditAction` by default, to
 * `AdminHomeAction` after a delete, and to `PayPointEditAction` when the edit-pay-point button is
 * pressed and no exception was recorded. Pressing the pay-point-changed button relaxes validation
 * and clears the fields that depend on the pay method.
 */
package com.valvizo.dispatch.action.obvaren;

import com.valvizo.obvaren.CPadTouchscreenManager;
import com.valvizo.databean.CPadTouchscreenDataBean;
import com.valvizo.databean.PrintQueueDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.AdminHomeAction;
import com.valvizo.dispatch.action.paypoint.PayPointEditAction;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.extended.DeleteResult;
import com.valvizo.extended.Price;
import com.valvizo.types.ACLCode;
import com.valvizo.types.PayMethodType;
import com.valvizo.types.QueueType;
import com.valvizo.types.StationPrinterSettingType;
import com.valvizo.util.QueueKeyUtil;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.CPadTouchscreen;
import com.valvizo.value.PrintQueue;
import com.valvizo.webtags.ButtonTag;
import com.valvizo.webtags.DeleteButtonTag;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class CPadSaveAction extends CPadBaseAction {

    /**
     * Button name; when it is pressed, `execute` forwards to the pay point editor holding only the
     * pay point key.
     */
    public static final String EDIT_PAYPOINT_ACTION = "editPayPoint";
    public static final String PAYPOINT_KEY = "payPointKey";
    public static final String PAYMETHOD_TYPE_KEY = "payMethodKey";
    /**
     * Request parameter holding the pay point key from before the edit; it is restored into
     * `PAYPOINT_KEY` when a pay point change fails validation, and it is passed to the manager on
     * save.
     */
    public static final String PREV_PAYPOINT_KEY = "prevPayPoint";
    /**
     * Button name marking a submission that only changes the pay point; pay method fields are then
     * neither required nor kept.
     */
    public static final String PAYPOINT_CHANGED = "paypointChanged";

    @Override
    protected ACLCode getACLCode() {
        return ACLCode.COPIER;
    }

    /**
     * The `&&` short-circuits, so the standard save authorization is not run when the ACL
     * permission is missing.
     */
    public boolean authorize() {
        // check the ACL Permission before the standard save authorization.
        return hasACLPermission() && performStandardSaveAuthorization();
    }

    /**
     * Collects every failed check in one `Validator` and reports them together through
     * `checkValidator`.
     */
    public boolean validate() {
        WebRequestData webRequestData = getWebRequestData();
        Validator valid = new Validator();
        valid.check(webRequestData.hasParameter(CPadEditAction.CPAD_KEY), "Cannot proceed when no cPad touchscreen key is specified.");
        String cpadKey = webRequestData.getParameter(CPadEditAction.CPAD_KEY);
        // `execute` parses this value with `Integer.parseInt`, so it must be numeric.
        valid.check(InputCheck.isNumeric(cpadKey),
                "Cannot proceed when invalid cPad touchscreen key is specified: " + cpadKey);

        // A delete needs only the device key, so the remaining field checks are skipped.
        if (DeleteButtonTag.isPressed(webRequestData)) {
            return (checkValidator(valid));
        }

        valid.check(webRequestData.hasParameter("accountID"), "The account name must be specified.");
        valid.check(webRequestData.hasParameter("deviceID"), "The Device ID must be specified.");
        valid.check(webRequestData.hasParameter("ipAddress"), "The IP address must be specified.");
        // `execute` later parses `timeout` with `Integer.parseInt`, so this check also keeps that
        // call from failing.
        valid.check(InputCheck.isIntWithinRange(webRequestData.getParameter("timeout"), 15, 360), "The timeout value must be a number between 15 and 360");
        try {
            // Compiling only tests the pattern's syntax; the compiled result is discarded and
            // `execute` stores the raw string.
            Pattern.compile(webRequestData.getParameter("cardRegEx"));
        } catch (PatternSyntaxException ex) {
            valid.check(false, "Invalid regular expression pattern specified.");
        }

        if (webRequestData.hasParameter("passthrough")
                && webRequestData.getParameter("passthrough").equals("Y")) {
            if (!DeleteButtonTag.isPressed(webRequestData)) {
                // The purse must be an integer only when passthrough is posted with the exact
                // value "Y".
                valid.check(InputCheck.isInt(webRequestData.getParameter("readerPurse")),
                        "A Purse must be selected when pass through mode is enabled.");
            }
        }

        try {
            // `findByKey` throws `IllegalArgumentException` for an unknown key; the catch below
            // lets validation continue, and `execute` will meet the same exception later.
            StationPrinterSettingType stationSetting
                    = StationPrinterSettingType.findByKey(webRequestData.getParameter("printerSettings"));

            if (stationSetting.equals(StationPrinterSettingType.LoadBalanceSetting)) {
                String[] postedQueueKeyArray = webRequestData.getParameterArray("attachedQueueKey");
                List<Integer> printServerKeyList = QueueKeyUtil.getPrintServerKeys(postedQueueKeyArray);
                // The count is turned into a string because the `InputCheck` helpers take strings.
                // For example, queues posted from two print servers give a count of "2", which is
                // greater than 1, so an error is recorded.
                String printServerKeyCount = String.valueOf(printServerKeyList.size());
                valid.check(!InputCheck.isIntGreaterThan(printServerKeyCount, 1),
                        "Load balancing between multiple print servers is not supported. Select only queues from 1 print server if load balancing.");
            }

        } catch (IllegalArgumentException iex) {
            //an unknown printer setting is ignored here
        }

        // On a pay point change with other errors, the previous pay point key is put back so the
        // form shows the old pay point again.
        if (ButtonTag.isPressed(webRequestData, PAYPOINT_CHANGED)) {
            if (valid.hasErrors()) {
                webRequestData.setParameter(PAYPOINT_KEY, webRequestData.getParameter(PREV_PAYPOINT_KEY));
            }
        } else {
            // A pay method is required only on a normal save.
            valid.check(InputCheck.isInt(webRequestData.getParameter(PAYMETHOD_TYPE_KEY)),
                    "A Pay Method must be specified.");
        }

        return (checkValidator(valid));
    }

    /**
     * The result starts as the edit page. Any exception thrown below is caught and reported, and
     * the request then returns to that edit page.
     */
    public Dispatchable execute() {
        WebRequestData webRequestData = getWebRequestData();
        Dispatchable result = getDispatchable(CPadEditAction.class);

        try {
            int cpadKey = Integer.parseInt(webRequestData.getParameter(CPadEditAction.CPAD_KEY));
            CPadTouchscreen cpad;
            // A key of -1 means a new device that has not been saved yet.
            if (cpadKey == -1) {
                cpad = new CPadTouchscreen();
            } else {
                cpad = new CPadTouchscreenDataBean().getCPadTouchscreen(cpadKey);
            }

            if (DeleteButtonTag.isPressed(webRequestData)) {
                // The flag is set on the local object, but the deletion itself is done by the
                // manager from the key alone, and this object is never saved.
                cpad.setDeleted(true);
                CPadTouchscreenManager cpadManager = new CPadTouchscreenManager();
                DeleteResult deleteResult = cpadManager.deleteCPadTouchscreen(cpadKey);
                getActionMessage().addToProperContent(deleteResult);
                result = getDispatchable(AdminHomeAction.class);

            } else {
                //set the properties from the dispatcher request
                cpad.setAccountID(webRequestData.getParameter("accountID"));
                cpad.getPayPointKey();

                // A non-integer pay point key throws `NumberFormatException` here, which the outer
                // catch reports as a save error.
                int newPayPointKey = Integer.parseInt(webRequestData.getParameter("payPointKey"));

                cpad.setPayPointKey(newPayPointKey);
                cpad.setRefNo(webRequestData.getParameter("refNo"));
                cpad.setDeviceID(webRequestData.getParameter("deviceID"));
                cpad.setIP(webRequestData.getParameter("ipAddress"));
                cpad.setTimeout(Integer.parseInt(webRequestData.getParameter("timeout")));
                cpad.setLoginCard(webRequestData.getParameter("loginCard"));
                // Checkbox fields become booleans by their presence in the request alone; their
                // values are not read.
                cpad.setLoginUser(webRequestData.hasParameter("loginUser"));
                cpad.setCardRegEx(webRequestData.getParameter("cardRegEx"));
                cpad.setNumericUser(webRequestData.hasParameter("numericUser"));
                cpad.setNumericCode(webRequestData.hasParameter("numericCode"));
                cpad.setPeripheralType(webRequestData.getParameter("peripheralType"));
                cpad.setPeripheralAddress(webRequestData.getParameter("peripheralAddress"));
                cpad.setPeripheralInterface(webRequestData.getParameter("peripheralInterface"));
                //Copy settings
                cpad.setLetterAllowed(webRequestData.hasParameter("letterAllowed"));
                cpad.setLegalAllowed(webRequestData.hasParameter("legalAllowed"));
                cpad.setA4Allowed(webRequestData.hasParameter("a4Allowed"));
                cpad.setA3Allowed(webRequestData.hasParameter("a3Allowed"));
                //Scan/Fax
                cpad.setScanAllowed(webRequestData.hasParameter("scanAllowed"));
                cpad.setFaxAllowed(webRequestData.hasParameter("faxAllowed"));
                //Copy cost setting
                cpad.setMonochrome(!webRequestData.hasParameter("monochrome"));
                cpad.setDuplex(webRequestData.hasParameter("duplex"));
                cpad.setLetterMono(new Price(webRequestData.getParameter("letterMono")));
                cpad.setLetterMonoDuplex(new Price(webRequestData.getParameter("letterMonoDuplex")));
                cpad.setLegalMono(new Price(webRequestData.getParameter("legalMono")));
                cpad.setLegalMonoDuplex(new Price(webRequestData.getParameter("legalMonoDuplex")));
                cpad.setLetterColor(new Price(webRequestData.getParameter("letterColor")));
                cpad.setLetterColorDuplex(new Price(webRequestData.getParameter("letterColorDuplex")));
                cpad.setLegalColor(new Price(webRequestData.getParameter("legalColor")));
                cpad.setLegalColorDuplex(new Price(webRequestData.getParameter("legalColorDuplex")));
                cpad.setScanAny(new Price(webRequestData.getParameter("scanAny")));
                cpad.setFaxAny(new Price(webRequestData.getParameter("faxAny")));

                // On a pay point change, the pay method, passthrough, purse and credit settings
                // are all cleared instead of being read from the form.
                if (ButtonTag.isPressed(webRequestData, PAYPOINT_CHANGED)) {
                    cpad.setPayMethod(null);
                    cpad.setPassthroughMode(false);
                    cpad.setPurseKey(null);
                    cpad.setAllowCredit(false);
                } else {
                    // `validate` required this parameter to be an integer in this branch, so the
                    // parse here matches that check.
                    PayMethodType paymethod = PayMethodType.findById(Integer.parseInt(webRequestData.getParameter(PAYMETHOD_TYPE_KEY)));
                    cpad.setPayMethod(paymethod);
                    //external account type
                    if (paymethod.isBaseType(PayMethodType.EXTERNAL)) {
                        // Passthrough here depends only on whether the parameter is present, not
                        // on its being "Y".
                        cpad.setPassthroughMode(webRequestData.hasParameter("passthrough"));
                        try {
                            // A purse that cannot be parsed is stored as null. The warning is
                            // shown only when passthrough is on, and the save still goes ahead.
                            cpad.setPurseKey(new Integer(webRequestData.getParameter("readerPurse")));
                        } catch (NumberFormatException iex) {
                            cpad.setPurseKey(null);
                            if (cpad.getPassthroughMode()) {
                                getActionMessage().addToNegativeContent("A Purse must be selected when pass through mode is enabled.");
                            }
                        }
                    } else {
                        cpad.setPassthroughMode(false);
                        cpad.setPurseKey(null);
                    }

                    //quota
                    if (paymethod.isBaseType(PayMethodType.QUOTA)) {
                        // Credit can be allowed only for quota-based pay methods; for every other
                        // type it is forced off.
                        cpad.setAllowCredit(webRequestData.hasParameter("allowCredit"));
                    } else {
                        cpad.setAllowCredit(false);
                    }
                }

                String[] postedQueueKeyArray = webRequestData.getParameterArray("attachedQueueKey");
                // This stays null when no queues were posted, and the null is passed on to the
                // manager as is.
                List<String> attachedQueueKeys = null;

                if (postedQueueKeyArray != null) {
                    attachedQueueKeys = Arrays.asList(postedQueueKeyArray);
                }

                String primaryPrintQueueKey = webRequestData.getParameter("primaryPrintQueueKey");
                if (primaryPrintQueueKey != null && !primaryPrintQueueKey.isEmpty()) {
                    // The combined queue key is split into a print server key and a queue number;
                    // a missing or empty key clears both.
                    cpad.setPrimaryPrintServerKey(QueueKeyUtil.getPrintServerKeyFromQueueKey(primaryPrintQueueKey));
                    cpad.setPrimaryQueueNo(QueueKeyUtil.getQueueNoFromQueueKey(primaryPrintQueueKey));
                } else {
                    cpad.setPrimaryPrintServerKey(null);
                    cpad.setPrimaryQueueNo(null);
                }

                // An unknown printer setting throws here and reaches the outer catch; `validate`
                // let it through.
                cpad.setPrinterSettings(StationPrinterSettingType.findByKey(webRequestData.getParameter("printerSettings")));
                //check that there is at least one real printer attached if we have Load balancing setting
                int realPrinterCount = 0;
                if (attachedQueueKeys != null) {
                    for (String queueKey : attachedQueueKeys) {
                        PrintQueue queue = new PrintQueueDataBean().getPrintQueue(
                                QueueKeyUtil.getPrintServerKeyFromQueueKey(queueKey),
                                QueueKeyUtil.getQueueNoFromQueueKey(queueKey));
                        if (queue != null && QueueType.RealPrinter.equals(queue.getQueueType())) {
                            ++realPrinterCount;
                        }
                    }
                }
                if (realPrinterCount < 1 && StationPrinterSettingType.LoadBalanceSetting.equals(cpad.getPrinterSettings())) {
                    getActionMessage().addToNegativeContent("Cannot load balance when station has no Real Printer attached queues.");
                    // Returns before the save and before the edit-pay-point redirect, so nothing
                    // is persisted.
                    return getDispatchable(CPadEditAction.class);
                }

                cpad.setListAllJobs(webRequestData.hasParameter("allJobs"));
                // The version is incremented before the manager saves the object.
                cpad.setVersion(cpad.getVersion() + 1);

                int prevPayPointKey = Integer.parseInt(webRequestData.getParameter(PREV_PAYPOINT_KEY));

                // The manager returns the saved object, whose key may be newly assigned for a
                // device that started at -1.
                cpad = new CPadTouchscreenManager().saveCPadTouchscreen(cpad,
                        attachedQueueKeys, getWebContext().getLoggedInUserToken(), prevPayPointKey);

                if (!ButtonTag.isPressed(webRequestData, PAYPOINT_CHANGED)) {
                    // The success message is left out when the save came from a pay point change.
                    getActionMessage().addToPositiveContent("Successfully saved cPad Touchscreen device properties");
                }

                //Reset the request parameter to the saved key (which may be new)
                webRequestData.setParameter(CPadEditAction.CPAD_KEY, String.valueOf(cpad.getKey()));

                // Records the edit page URL for the saved key, labelled with the account ID.
                getWebContext().getSession().rememberView(getActionURI(CPadEditAction.class, CPadEditAction.CPAD_KEY + "=" + cpad.getKey()), "cpad: " + cpad.getAccountID());
            }
        } catch (Exception ex) {
            // Every failure in this block, including parse errors, ends up as one negative message
            // carrying the exception.
            getActionMessage().addToNegativeContent("Error saving cPad Touchscreen device properties", ex);
        }

        // This also runs after a delete or a failed save, but it forwards only when no exception
        // was recorded.
        if (ButtonTag.isPressed(webRequestData, EDIT_PAYPOINT_ACTION) && !getActionMessage().hasExceptions()) {
            String payPointKey = webRequestData.getParameter(PAYPOINT_KEY);
            // Every other parameter is cleared, so the pay point editor receives only the pay
            // point key.
            webRequestData.clearParameters();
            webRequestData.setParameter(PAYPOINT_KEY, payPointKey);
            result = getDispatchable(PayPointEditAction.class);
        }

        return result;
    }
}
