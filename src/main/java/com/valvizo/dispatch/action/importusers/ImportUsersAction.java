package com.valvizo.dispatch.action.importusers;

import com.valvizo.csv.CSVFile;
import com.valvizo.databean.AccountImportDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.AccountImport;

/**
 * Action class for the page which will handle the building of the account import mapping to the
 * CSV upload.
 */
public class ImportUsersAction extends BaseImportUsersAction {

    // web pages fields to read in all the values from
    public static final String ACCOUNT_ID_FIELD_INDEX = "accountIdIndex";
    public static final String FIRST_NAME_FIELD_INDEX = "firstNameIndex";
    public static final String LAST_NAME_FIELD_INDEX = "lastNameIndex";
    public static final String EMAIL_FIELD_INDEX = "emailIndex";
    public static final String CARD_NO_FIELD_INDEX = "cardNoIndex";
    public static final String PASSWORD_FIELD_INDEX = "passwordIndex";
    public static final String REFERENCE_NUM_FIELD_INDEX = "refNumIndex";
    public static final String CLASS_NAME_INDEX = "classNameIndex";
    public static final String BALANCE_INDEX = "balanceIndex";
    public static final String PAYMETHOD_INDEX = "purseIndex";
    public static final String SITE_INDEX = "siteIndex";
    public static final String GROUP_INDEX = "groupIndex";
    public static final String REGION_INDEX = "regionIndex";
    public static final String CUSTOMER_INDEX = "customerIndex";
    public static final String RESELLER_INDEX = "resellerIndex";
    public static final String VENDOR_INDEX = "vendorIndex";
    public static final String ACCESS_INDEX = "accessIndex";

    // just used on the page for an empty row field
    public static final String NO_FIELD_INDEX = "noField";

    // whether this update will be an import or update to existing user details
    public static final String IMPORT_TYPE = "importType";
    public static final String IMPORT_TYPE_UPDATE = "importUpdate";
    public static final String IMPORT_TYPE_ADD = "importAdd";

    // whether to schedule a Import Quota Job or not
    public static final String SCHEDULE_QUOTAS = "scheduleQuotas";
    public static final String RUN_SCHEDULE_QUOTAS = "runScheduleQuotas";
    public static final String SUPPRESS_SCHEDULE_QUOTAS = "suppressScheduleQuotas";

    // default values
    public static final String DEFAULT_PASSWORD = "passwordDefault";
    public static final String DEFAULT_REF_NUM = "refNumDefault";
    public static final String DEFAULT_CLASS = "classDefault";

    /**
     * The account ID column and the default class are required, and the balance pay method when a
     * balance column is mapped. All other mapping fields may be left unset.
     */
    public boolean validate() {
        Validator validator = new Validator();

        // make sure the Account ID is set
        validator.check(!InputCheck.isEmpty(getWebRequestData().getParameter(ACCOUNT_ID_FIELD_INDEX)),
                "Account ID must be specified.");
        validator.check(InputCheck.isInt(getWebRequestData().getParameter(DEFAULT_CLASS)),
                "Default class must be specified.");
        String balanceField = getWebRequestData().getParameter(BALANCE_INDEX);
        if (!InputCheck.isEmpty(balanceField) && !NO_FIELD_INDEX.equals(balanceField))
            validator.check(InputCheck.isInt(getWebRequestData().getParameter(PAYMETHOD_INDEX)),
                    "Balance pay method must be specified.");

        return super.checkValidator(validator);
    }

    /**
     * Saves the field-to-column mapping as the single "Default" import, then runs the import
     * against the CSV file held in the session.
     */
    public Dispatchable execute() {
        AccountImportDataBean accountImportBean = new AccountImportDataBean();

        // get/update the account import mapping with the new values
        AccountImport accountImport = null;

        // The mapping is looked up by the fixed name "Default", so each run overwrites the same
        // stored mapping instead of adding a new one.
        try {
            // will update rather than create a new mapping
            accountImport = accountImportBean.getAccountImportByName("Default");
        } catch (Exception ex) {
            // A lookup failure is only logged. Execution falls through to create a fresh mapping,
            // which then replaces the stored one on persist.
            log.error("Unable to retrieve Account Mapping.");
        }

        if (accountImport == null) {
            // there was no mapping, so create a new one
            accountImport = new AccountImport();
            // set the default mapping name
            accountImport.setImportName("Default");
        }

        accountImport.setAccountID(getWebRequestData().getParameter(ACCOUNT_ID_FIELD_INDEX));
        accountImport.setFirstName(getWebRequestData().getParameter(FIRST_NAME_FIELD_INDEX));
        accountImport.setLastName(getWebRequestData().getParameter(LAST_NAME_FIELD_INDEX));
        accountImport.setEmail(getWebRequestData().getParameter(EMAIL_FIELD_INDEX));
        accountImport.setCardNo(getWebRequestData().getParameter(CARD_NO_FIELD_INDEX));
        accountImport.setPassword(getWebRequestData().getParameter(PASSWORD_FIELD_INDEX));
        accountImport.setRefNo(getWebRequestData().getParameter(REFERENCE_NUM_FIELD_INDEX));
        accountImport.setClassName(getWebRequestData().getParameter(CLASS_NAME_INDEX));
        accountImport.setBalance(getWebRequestData().getParameter(BALANCE_INDEX));

        accountImport.setDefaultPassword(getWebRequestData().getParameter(DEFAULT_PASSWORD));
        accountImport.setDefaultRefNo(getWebRequestData().getParameter(DEFAULT_REF_NUM));
        // validate() has checked that this parameter is numeric.
        accountImport.setDefaultClassKey(Integer.parseInt(getWebRequestData().getParameter(DEFAULT_CLASS)));

        accountImport.setImportType(getWebRequestData().getParameter(IMPORT_TYPE));
        accountImport.setScheduledQuotas(getWebRequestData().getParameter(SCHEDULE_QUOTAS));

        // With no balance column the pay method may be left unset; the mapping keeps its own then.
        if (InputCheck.isInt(getWebRequestData().getParameter(PAYMETHOD_INDEX)))
            accountImport.setBalancePayMethod(Integer.parseInt(getWebRequestData().getParameter(PAYMETHOD_INDEX)));

        accountImport.setSite(getWebRequestData().getParameter(SITE_INDEX));
        accountImport.setGroup(getWebRequestData().getParameter(GROUP_INDEX));
        accountImport.setRegion(getWebRequestData().getParameter(REGION_INDEX));
        accountImport.setCustomer(getWebRequestData().getParameter(CUSTOMER_INDEX));
        accountImport.setReseller(getWebRequestData().getParameter(RESELLER_INDEX));
        accountImport.setVendor(getWebRequestData().getParameter(VENDOR_INDEX));
        accountImport.setAccess(getWebRequestData().getParameter(ACCESS_INDEX));

        // A failed save is only logged. The import still runs with the in-memory mapping, so
        // results can differ from what is stored.
        try {
            // save changes to mapping
            accountImportBean.persist(accountImport);
        } catch (Exception e) {
            log.error("Unable to save the CSV Account Mapping.");
        }

        // get the CSV file contents
        CSVFile csvFile = getCSVFile();

        // import the user information then forward onto import results
        ImportUsersResult importResult = ImportUsersHelper.importUsers(accountImport, csvFile,
                getWebContext().getLoggedInUserToken().getValviZoUser().getAccountID());

        // check the result
        if (importResult.isResultFlag()) {
            // positive import!
            getActionMessage().addToPositiveContent(importResult.getMsg());

            // set the User list to display
            getWebContext().setAttribute("newUserList", importResult.getNewUserList());
            // These two lists are set only on success, for the results view to read.
            getWebContext().setAttribute("updatedUserCheckList", importResult.getUpdatedUserCheckList());

            return WebView.importedUsersView;
        } else {
            // there was an exception on the import
            getActionMessage().addToNegativeContent(importResult.getMsg(), importResult.getImportException());

            // On failure the user is sent back to the start page of the import.
            return WebView.importUsersView;
        }
    }
}
