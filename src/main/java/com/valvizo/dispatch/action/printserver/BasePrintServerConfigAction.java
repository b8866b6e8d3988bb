/*
 * Provides the request-key names and the AGENTS ACL code shared by the print-server configuration
 * actions, and builds the PrintServerInformation they work on. getPrintServerInfo first looks for
 * an object already stored under printServerInfo as a request attribute, and otherwise assembles
 * one from the submitted form fields. Because of this, an action that stores the attribute and
 * then forwards can hand its prepared values to the next action. Without that attribute, the next
 * action reads the raw form instead.
 */
package com.valvizo.dispatch.action.printserver;

import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.extended.PrintServerInformation;
import com.valvizo.types.ACLCode;
import com.valvizo.types.PrintSpoolerType;
import com.valvizo.validator.InputCheck;

public abstract class BasePrintServerConfigAction extends BaseEditSaveAction {

    /**
     * Request parameter names for the form fields. Subclasses read them through
     * getPrintServerInfo.
     */
    public static final String PRINT_SPOOLER_KEY = "printSpoolerKey";
    /**
     * Here "printServer" is the request attribute name that subclasses use for the PrintServer
     * value. PrintServerConfigAction hides this constant with its own "printServerKey".
     */
    public static final String PRINT_SERVER_KEY = "printServer";
    public static final String AGENT_GS4_HOME_KEY = "agentGS4Home";
    public static final String CUPS_IPP_PORT_KEY = "cupsIPPPort";
    public static final String CUPS_SPOOL_DIRECTORY_KEY = "cupsSpoolDir";
    public static final String CUPS_CERT_DIRECTORY_KEY = "cupsCertDir";
    public static final String CUPS_CONF_FILE_KEY = "cupsConfFile";
    public static final String CUPS_BACKEND_DIRECTORY_KEY = "cupsBackendDir";
    public static final String CUPS_NOTIFIER_DIRECTORY_KEY = "cupsNotifierDir";
    public static final String LPRNG_LPC_KEY = "lprngLPC";
    public static final String LPRNG_LPR_KEY = "lprngLPR";
    public static final String LPRNG_LPRM_KEY = "lprngLPRM";
    public static final String LPRNG_CONF_FILE_KEY = "lprngConfFile";
    public static final String LPRNG_PERM_FILE_KEY = "lprngPermFile";
    public static final String LPRNG_CHECK_PC_KEY = "lprngCheckPC";
    /**
     * Request attribute that holds a ready PrintServerInformation. getPrintServerInfo prefers it
     * over the form parameters.
     */
    public static final String PRINT_SERVER_INFO_KEY = "printServerInfo";
    /**
     * Request attribute name under which the generate-and-run action stores the configure result
     * for the view.
     */
    public static final String CONFIGURE_RESULT = "configureResult";

    protected ACLCode getACLCode() {
        return ACLCode.AGENTS;
    }

    protected PrintServerInformation getPrintServerInfo() {
        PrintServerInformation printServerInfo;
        // An attribute set by an earlier action takes precedence. For example,
        // PrintServerConfigAction stores the object it loaded from the database and forwards here,
        // so none of the form fields below are read.
        if (!getWebRequestData().hasAttribute(PRINT_SERVER_INFO_KEY)) {
            printServerInfo = new PrintServerInformation();
            // Non-integer or missing spooler and port values are skipped, not parsed. The object
            // then keeps whatever values it was constructed with for those fields.
            if (InputCheck.isInt(getWebRequestData().getParameter(PRINT_SPOOLER_KEY))) {
                printServerInfo.setSpoolerType(PrintSpoolerType.findByKey(Integer.valueOf(getWebRequestData().getParameter(PRINT_SPOOLER_KEY))));
            }
            // The text fields are copied exactly as getParameter returns them, with no checks.
            printServerInfo.setAgentGS4Home(getWebRequestData().getParameter(AGENT_GS4_HOME_KEY));
            if (InputCheck.isInt(getWebRequestData().getParameter(CUPS_IPP_PORT_KEY))) {
                printServerInfo.setCupsIPPPort(Integer.valueOf(getWebRequestData().getParameter(CUPS_IPP_PORT_KEY)));
            }
            printServerInfo.setCupsSpoolDirectory(getWebRequestData().getParameter(CUPS_SPOOL_DIRECTORY_KEY));
            printServerInfo.setCupsCertificateDirectory(getWebRequestData().getParameter(CUPS_CERT_DIRECTORY_KEY));
            printServerInfo.setCupsConfFile(getWebRequestData().getParameter(CUPS_CONF_FILE_KEY));
            printServerInfo.setCupsBackendDirectory(getWebRequestData().getParameter(CUPS_BACKEND_DIRECTORY_KEY));
            printServerInfo.setCupsNotifierDirectory(getWebRequestData().getParameter(CUPS_NOTIFIER_DIRECTORY_KEY));
            printServerInfo.setLprngCheckPCCommand(getWebRequestData().getParameter(LPRNG_CHECK_PC_KEY));
            printServerInfo.setLprngConfFile(getWebRequestData().getParameter(LPRNG_CONF_FILE_KEY));
            printServerInfo.setLprngLPCCommand(getWebRequestData().getParameter(LPRNG_LPC_KEY));
            printServerInfo.setLprngLPRCommand(getWebRequestData().getParameter(LPRNG_LPR_KEY));
            printServerInfo.setLprngLPRMCommand(getWebRequestData().getParameter(LPRNG_LPRM_KEY));
            printServerInfo.setLprngPermFile(getWebRequestData().getParameter(LPRNG_PERM_FILE_KEY));
        } else {
            // The attribute is expected to hold a PrintServerInformation. Any other type makes
            // this cast throw ClassCastException.
            printServerInfo = (PrintServerInformation) getWebRequestData().getAttribute(PRINT_SERVER_INFO_KEY);
        }
        return printServerInfo;
    }
}
