/*
 * Finds where a CUPS or LPRng print spooler keeps its configuration files, directories and
 * commands, records the findings on a PrintServerInformation, validates them, and can then write
 * and run a shell script that hooks the spooler to the agent. populatePrintServerInformation sets
 * the GS4 home, fills in the fields for the chosen spooler type and then calls
 * validatePrintServerInfo, which clears and rebuilds the validity flags and message lists.
 * createConfigurationScript writes agent_config.sh under the GS4 home and marks it executable.
 * createAndRunConfigurationScript runs that script only when writing it succeeded, and stores the
 * script's output as the result message. The class keeps no instance state; all results live on
 * the objects that are passed in and returned.
 */
package com.valvizo.agent;

import com.valvizo.extended.PrintServerConfigureResult;
import com.valvizo.extended.PrintServerInformation;
import com.valvizo.service.AgentService;
import com.valvizo.system.StreamGobbler;
import com.valvizo.system.Version;
import com.valvizo.types.PrintSpoolerType;
import com.valvizo.types.RegExPattern;
import com.valvizo.util.StrUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages configuration of the Operating System to run with ValviZo.
 * Creates scripts to be run by the "root" or super-user that will modify the Operating System's
 * printing subsystem so that it will run under the control of the ValviZo Agent service.
 */
public class ConfigurationManager {
    private static final Logger log = LoggerFactory.getLogger(ConfigurationManager.class);

    private static final Pattern PATTERN_LISTEN = Pattern.compile("^Listen .*?(\\d{1,5})\\Z");

    /**
     * The script is created under the agent's GS4 home directory; when that home is null,
     * java.io.File resolves the name against the working directory.
     */
    private static final String CONFIG_SCRIPT_NAME   = "agent_config.sh";

    //////////////////////////////////////////////////////////////////////////////////
    //                                CUPS Defaults

    /** Default CUPS Configuration file location. */
    public static final String CUPS_DEFAULT_CONF_FILE_LOCATION           = "/etc/cups/cupsd.conf";
    /** Default CUPS Certificate Directory location. */
    public static final String CUPS_DEFAULT_CERT_DIR_LOCATION            = "/etc/cups/certs";
    /** Default CUPS Spool Directory location. */
    public static final String CUPS_DEFAULT_SPOOL_DIR_LOCATION           = "/var/spool/cups";
    /** Default CUPS Backend Directory location. */
    public static final String CUPS_DEFAULT_BACKEND_DIR_LOCATION           = "/usr/libexec/cups/backend";
    /** Default CUPS Notifier Directory location. */
    public static final String CUPS_DEFAULT_NOTIFIER_DIR_LOCATION           = "/usr/libexec/cups/notifier";
    /** Default CUPS Backend Directory. */
    public static final String CUPS_DEFAULT_BACKEND_DIR                  = "/usr/libexec/cups/backend";
    /** Default CUPS Notifier Directory. */
    public static final String CUPS_DEFAULT_NOTIFIER_DIR                 = "/usr/libexec/cups/notifier";
    /** Default CUPS IPP Port. */
    public static final Integer CUPS_DEFAULT_IPP_PORT                    = 631;

    /** This command will, if CUPS is installed and this program is in the path, return the CUPS Version. */
    private static final String CUPS_DEFAULT_VERSION_DETECTION_COMMAND   = "/usr/bin/cups-config --version";
    /** The required CUPS Major Version level. */
    private static final int    CUPS_REQUIRED_MAJOR_VERSION              = 1;
    /** The required CUPS Minor Version level. */
    private static final int    CUPS_REQUIRED_MINOR_VERSION              = 2;

    //////////////////////////////////////////////////////////////////////////////////
    //                                LPRng Defaults

    /**
     * LPRng default executable paths.
     */
    private static final String[]  LPRNG_DEFAULT_COMMAND_PATHS   =
            { "/usr/local/bin",
                    "/usr/local/sbin",
                    "/usr/bin",
                    "/usr/sbin" };

    /** LPC command base name. */
    private static final String    LPRNG_LPC_COMMAND             = "lpc";
    /** LPR command base name. */
    private static final String    LPRNG_LPR_COMMAND             = "lpr";
    /** LPRM command base name. */
    private static final String    LPRNG_LPRM_COMMAND            = "lprm";
    /** CHECKPC command base name. */
    private static final String    LPRNG_CHECKPC_COMMAND         = "checkpc";

    /**
     * LPRng configuration file locations.
     */
    private static final String[]  LPRNG_CONF_LOCATIONS   =
            { "/usr/local/etc/lpd",
                    "/etc/lpd" };

    /**
     * Base names that searchInLocations looks for in each LPRNG_CONF_LOCATIONS entry, in order.
     */
    private static final String    LPRNG_CONF_NAME                = "lpd.conf";
    private static final String    LPRNG_PERM_NAME                = "lpd.perms";

    /**
     * Fallbacks used only when the script is built and the detected value is empty; detection
     * itself never assigns them.
     */
    private static final String    DEFAULT_LPRNG_CONF_FILE_LOCATION = "/usr/local/etc/lpd/lpd.conf";
    private static final String    DEFAULT_LPRNG_PERM_FILE_LOCATION = "/usr/local/etc/lpd/lpd.perms";

    /**
     * The script calls these when the matching command path is empty; lpr and lprm have no
     * fallback because the script does not call them.
     */
    private static final String    DEFAULT_LPRNG_LPC_COMMAND      = "/usr/sbin/lpc";
    private static final String    DEFAULT_LPRNG_CHECKPC_COMMAND  = "/usr/sbin/checkpc";

    /**
     * Serves both as the guessed GS4 home and as the literal text that gs4HomeSedExpression
     * searches for in the copied backend and notifier scripts.
     */
    public static final String DEFAULT_LINUX_GS4_HOME = "/usr/local/gs4";

    /**
     * Makes one single-quoted shell word. Each embedded quote becomes '\'' (close the quote, add
     * an escaped quote, reopen), so "it's" becomes 'it'\''s' and the shell reads it back as it's.
     */
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /**
     * Escapes a value for the replacement side of a sed s command. The backslash is escaped first
     * so that the backslashes added by the later replacements are not doubled. "&" would otherwise
     * insert the matched text, "!" is the delimiter chosen by gs4HomeSedExpression, and a newline
     * needs a leading backslash. For example, /opt/a&b becomes /opt/a\&b.
     */
    private static String sedReplacementEscape(String value) {
        return value.replace("\\", "\\\\").replace("&", "\\&").replace("!", "\\!").replace("\n", "\\\n");
    }

    /**
     * Builds s!GS4Home = '/usr/local/gs4/'!GS4Home = '<absolute home>/'!. The search side uses the
     * constant unescaped, since none of its characters are special in a sed pattern. A relative
     * home such as "gs4" is first made absolute against the working directory, then escaped. The
     * caller wraps the whole expression in shellQuote.
     */
    private static String gs4HomeSedExpression(String agentGS4Home) {
        return "s!GS4Home = '" + DEFAULT_LINUX_GS4_HOME + "/'" + "!GS4Home = '" + sedReplacementEscape(new File(agentGS4Home).getAbsolutePath()) + "/'" + "!";
    }

    /**
     * Checks the locations in array order and returns the first absolute path that exists, or null
     * when none do. exists() is also true for a directory with that name.
     */
    private String searchInLocations(String[] locations, String file) {
        for(String location : locations) {
            File checkFile = new File(location, file);
            if (checkFile.exists()) {
                return checkFile.getAbsolutePath();
            }
        }

        return null;
    }

    /**
     * For each of the six LPRng items, an empty value is first filled from the default search, and
     * any path that does not exist is then reset to null. A caller-supplied path is kept only if
     * it exists. Only the two configuration files get an editable flag, taken from canWrite. The
     * command paths are checked for existence only, not for execute permission.
     */
    private PrintServerInformation populateLPRNGPrintServerInformation(PrintServerInformation printServerInfo) {
        if (StrUtil.isEmpty(printServerInfo.getLprngConfFile())) {
            printServerInfo.setLprngConfFile(searchInLocations(LPRNG_CONF_LOCATIONS, LPRNG_CONF_NAME));
        }
        {
            // The flag is computed after the search so that a path found by the search is also
            // checked; a missing file leaves editable false, which validation reports.
            File lprngConfFile = printServerInfo.getLprngConfFile() == null ? null : new File(printServerInfo.getLprngConfFile());
            if (lprngConfFile != null && lprngConfFile.exists()) {
                printServerInfo.setLprngConfFileEditable(lprngConfFile.canWrite());
            } else {
                printServerInfo.setLprngConfFile(null);
                printServerInfo.setLprngConfFileEditable(false);
            }
        }

        if (StrUtil.isEmpty(printServerInfo.getLprngPermFile())) {
            printServerInfo.setLprngPermFile(searchInLocations(LPRNG_CONF_LOCATIONS, LPRNG_PERM_NAME));
        }
        {
            File lprngPermFile = printServerInfo.getLprngPermFile() == null ? null : new File(printServerInfo.getLprngPermFile());
            if (lprngPermFile != null && lprngPermFile.exists()) {
                printServerInfo.setLprngPermFileEditable(lprngPermFile.canWrite());
            } else {
                printServerInfo.setLprngPermFile(null);
                printServerInfo.setLprngPermFileEditable(false);
            }
        }

        if (StrUtil.isEmpty(printServerInfo.getLprngCheckPCCommand())) {
            printServerInfo.setLprngCheckPCCommand(searchInLocations(LPRNG_DEFAULT_COMMAND_PATHS, LPRNG_CHECKPC_COMMAND));
        }
        {
            File checkPCFile = printServerInfo.getLprngCheckPCCommand() == null ? null : new File(printServerInfo.getLprngCheckPCCommand());
            if (checkPCFile == null || !checkPCFile.exists()) {
                printServerInfo.setLprngCheckPCCommand(null);
            }
        }

        if (StrUtil.isEmpty(printServerInfo.getLprngLPCCommand())) {
            printServerInfo.setLprngLPCCommand(searchInLocations(LPRNG_DEFAULT_COMMAND_PATHS, LPRNG_LPC_COMMAND));
        }
        {
            File lpcFile = printServerInfo.getLprngLPCCommand() == null ? null : new File(printServerInfo.getLprngLPCCommand());
            if (lpcFile == null || !lpcFile.exists()) {
                printServerInfo.setLprngLPCCommand(null);
            }
        }

        if (StrUtil.isEmpty(printServerInfo.getLprngLPRCommand())) {
            printServerInfo.setLprngLPRCommand(searchInLocations(LPRNG_DEFAULT_COMMAND_PATHS, LPRNG_LPR_COMMAND));
        }
        {
            File lprFile = printServerInfo.getLprngLPRCommand() == null ? null : new File(printServerInfo.getLprngLPRCommand());
            if (lprFile == null || !lprFile.exists()) {
                printServerInfo.setLprngLPRCommand(null);
            }
        }

        if (StrUtil.isEmpty(printServerInfo.getLprngLPRMCommand())) {
            printServerInfo.setLprngLPRMCommand(searchInLocations(LPRNG_DEFAULT_COMMAND_PATHS, LPRNG_LPRM_COMMAND));
        }
        {
            File lprmFile = printServerInfo.getLprngLPRMCommand() == null ? null : new File(printServerInfo.getLprngLPRMCommand());
            if (lprmFile == null || !lprmFile.exists()) {
                printServerInfo.setLprngLPRMCommand(null);
            }
        }

        return printServerInfo;
    }

    /**
     * Unlike the LPRng path, the certificate, spool, backend and notifier directories keep their
     * default path even when it does not exist; a missing directory is only logged. As a result,
     * the emptiness checks for these directories in validatePrintServerInfo do not fire after this
     * method runs. Only the configuration file is reset to null when missing.
     */
    private PrintServerInformation populateCUPSPrintServerInformation(PrintServerInformation printServerInfo) {
        if (StrUtil.isEmpty(printServerInfo.getCupsConfFile())) {
            printServerInfo.setCupsConfFile(CUPS_DEFAULT_CONF_FILE_LOCATION);
        }
        {
            // Never null here, because an empty value was just replaced by the default location.
            File cupsConfFile = new File(printServerInfo.getCupsConfFile());
            if (cupsConfFile.exists()) {
                printServerInfo.setCupsConfFileReadable(cupsConfFile.canRead());
                printServerInfo.setCupsConfFileEditable(cupsConfFile.canWrite());

                // An IPP port already on the object is kept; the configuration file is read only
                // when the port is unset.
                if (printServerInfo.getCupsIPPPort() == null) {
                    Integer ippPort = null;

                    try {
                        BufferedReader fileReader = null;
                        fileReader = new BufferedReader(new FileReader(cupsConfFile));
                        String readLine;

                        // The first matching Listen line wins, and the loop stops there. If there
                        // is no match or a read error occurs, ippPort stays null; validation then
                        // reports this as an operation error, and script creation falls back to
                        // 631.
                        while( (readLine = fileReader.readLine()) != null ) {
                            Matcher match = PATTERN_LISTEN.matcher(readLine);
                            if (match.matches()) {
                                String port = match.group(1);
                                System.out.println(readLine);

                                // The group holds at most five digits, so the parse cannot
                                // overflow, though values above 65535 still pass.
                                ippPort = Integer.valueOf(port);
                                break;
                            }
                        }
                    } catch (Exception ex) {
                        log.error("Error determining IPP Port.", ex);
                    }

                    printServerInfo.setCupsIPPPort(ippPort);
                }
            } else {
                // Clearing the path makes validation report "could not be found" instead of a
                // permission problem.
                printServerInfo.setCupsConfFile(null);
                printServerInfo.setCupsConfFileReadable(false);
                printServerInfo.setCupsConfFileEditable(false);
            }
        }

        // The default is applied whether or not it exists, so later steps always have a path to
        // use.
        if (StrUtil.isEmpty(printServerInfo.getCupsCertificateDirectory())) {
            printServerInfo.setCupsCertificateDirectory(CUPS_DEFAULT_CERT_DIR_LOCATION);
        }

        {   // only checked for existence; nothing else is done with it.
            File cupsCertFile = new File(printServerInfo.getCupsCertificateDirectory());
            if (!cupsCertFile.exists()) {
                log.info("CUPS certificate directory not found - check configuration and permissions");
            }
        }


        if (StrUtil.isEmpty(printServerInfo.getCupsSpoolDirectory())) {
            printServerInfo.setCupsSpoolDirectory(CUPS_DEFAULT_SPOOL_DIR_LOCATION);
        }

        {   // only checked for existence; nothing else is done with it.
            File cupsSpoolFile = new File(printServerInfo.getCupsSpoolDirectory());
            if (!cupsSpoolFile.exists()) {
                log.info("CUPS spool directory not found - check configuration and permissions");
            }
        }


        if (StrUtil.isEmpty(printServerInfo.getCupsBackendDirectory())) {
            printServerInfo.setCupsBackendDirectory(CUPS_DEFAULT_BACKEND_DIR_LOCATION);
        }

        {   // only checked for existence; nothing else is done with it.
            File cupsBackendFile = new File(printServerInfo.getCupsBackendDirectory());
            if (!cupsBackendFile.exists()) {
                log.info("CUPS backend directory not found - check configuration and permissions");
            }
        }

        if (StrUtil.isEmpty(printServerInfo.getCupsNotifierDirectory())) {
            printServerInfo.setCupsNotifierDirectory(CUPS_DEFAULT_NOTIFIER_DIR_LOCATION);
        }

        {   // only checked for existence; nothing else is done with it.
            File cupsNotifierFile = new File(printServerInfo.getCupsNotifierDirectory());
            if (!cupsNotifierFile.exists()) {
                log.info("CUPS notifier directory not found - check configuration and permissions");
            }
        }

        {
            // Runs cups-config --version and stores the first line of its output as the version.
            // If the program is absent, exec throws, only an error is logged, and the version
            // keeps its previous value. Empty output stores null. The process is not waited for.
            String cupsVersionDetectionCommand = CUPS_DEFAULT_VERSION_DETECTION_COMMAND;

            try {
                Runtime rt = Runtime.getRuntime();
                Process proc = rt.exec(cupsVersionDetectionCommand);
                BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));

                printServerInfo.setCupsVersion(reader.readLine());
            } catch (Exception ex) {
                log.error("Unable to determine CUPS version.");
            }
        }

        return printServerInfo;
    }

    /**
     * Called only from populatePrintServerInformation. Findings are split into auto-configure
     * errors, which block script generation, and operation errors, which block normal running;
     * informational text is advisory. A null spooler type falls through to the unknown branch,
     * because equals is called on the enum constant.
     */
    private PrintServerInformation validatePrintServerInfo(PrintServerInformation printServerInfo) {
        // Clears earlier results first so that repeated population does not pile up duplicate
        // messages.
        printServerInfo.resetValidation();
        if (StrUtil.isEmpty(printServerInfo.getAgentGS4Home())) {
            printServerInfo.setValidForAutoConfigure(false);
            printServerInfo.addAutoConfigureError("Unable to determine GS4 Directory.");
        }

        // The CUPS configuration file must be both readable and writable for auto-configuration;
        // each missing permission adds its own error.
        if (PrintSpoolerType.CUPS.equals(printServerInfo.getSpoolerType())) {
            if (StrUtil.isEmpty(printServerInfo.getCupsConfFile())) {
                printServerInfo.setValidForAutoConfigure(false);
                printServerInfo.addAutoConfigureError("The cupsd.conf file could not be found.");
            } else {
                if (!printServerInfo.isCupsConfFileReadable()) {
                    printServerInfo.setValidForAutoConfigure(false);
                    printServerInfo.addAutoConfigureError("Permissions are insufficient to read the cupd.conf.");
                }

                if (!printServerInfo.isCupsConfFileEditable()) {
                    printServerInfo.setValidForAutoConfigure(false);
                    printServerInfo.addAutoConfigureError("Permissions are insufficient to write to the cupd.conf.  Configuration will need to be run manually as 'root'.");
                }
            }

            if (StrUtil.isEmpty(printServerInfo.getCupsBackendDirectory())) {
                printServerInfo.setValidForAutoConfigure(false);
                printServerInfo.addAutoConfigureError("Backend directory could not be found.");
            }

            if (StrUtil.isEmpty(printServerInfo.getCupsNotifierDirectory())) {
                printServerInfo.setValidForAutoConfigure(false);
                printServerInfo.addAutoConfigureError("Notifier directory could not be found.");
            }

            // A missing IPP port affects operation only; the script still uses 631 when it is
            // null.
            if (printServerInfo.getCupsIPPPort() == null) {
                printServerInfo.setValidForOperation(false);
                printServerInfo.addOperationError("Unable to determine IPP Port.");
            }

            if (StrUtil.isEmpty(printServerInfo.getCupsCertificateDirectory())) {
                printServerInfo.setValidForOperation(false);
                printServerInfo.addOperationError("Certificate Directory could not be found.");
            }

            if (StrUtil.isEmpty(printServerInfo.getCupsSpoolDirectory())) {
                printServerInfo.setValidForOperation(false);
                printServerInfo.addOperationError("Spool Directory could not be found.");
            }

            boolean versionChecked = false;

            if (!StrUtil.isEmpty(printServerInfo.getCupsVersion())) {
                // For example, "1.4.2" splits into 1, 4 and 2: the major equals 1 and 4 is at
                // least 2, so the version passes. "1.1.23" fails and adds an operation error. A
                // non-numeric part throws into the catch block, and the closing note about an
                // undetermined version is then added.
                String[] splitVersion = RegExPattern.PATTERN_DOT.split(printServerInfo.getCupsVersion());

                try {
                    boolean validVersion = true;

                    // The minor number is compared only when the major equals 1, so "2.0" passes
                    // without its minor being checked against 2. With major 1, a missing minor
                    // part throws and leaves versionChecked false.
                    if (Integer.parseInt(splitVersion[0]) < CUPS_REQUIRED_MAJOR_VERSION) {
                        validVersion = false;
                    } else if (Integer.parseInt(splitVersion[0]) == CUPS_REQUIRED_MAJOR_VERSION) {
                        if (Integer.parseInt(splitVersion[1]) < CUPS_REQUIRED_MINOR_VERSION) {
                            validVersion = false;
                        }
                    }

                    if (!validVersion) {
                        printServerInfo.setValidForOperation(false);
                        printServerInfo.addOperationError("CUPS " + CUPS_REQUIRED_MAJOR_VERSION + '.' + CUPS_REQUIRED_MINOR_VERSION + " or higher required.  Currently using CUPS " + printServerInfo.getCupsVersion());
                    } else {
                        printServerInfo.addInformationalText("CUPS version "+printServerInfo.getCupsVersion()+" detected.");
                    }

                    versionChecked = true;
                } catch(Exception ex) {
                    // ignore, unable to determine current CUPS version.
                }
            }

            // Only an informational hint; a missing /usr/bin/ruby does not change either validity
            // flag.
            if (!new File("/usr/bin/ruby").exists()) {
                printServerInfo.addInformationalText("Make sure /usr/bin/ruby exists.");
            }

            if (!versionChecked) {
                printServerInfo.addInformationalText("Unable to determine CUPS Version.  CUPS "+CUPS_REQUIRED_MAJOR_VERSION + '.' + CUPS_REQUIRED_MINOR_VERSION+" or higher is required.");
            }

            if (printServerInfo.getCupsIPPPort() != null) {
                String cupsUrl     = "http://" + AgentService.getInstance().getPrintServer().getPrintServerName() + ':' + printServerInfo.getCupsIPPPort();

                printServerInfo.addInformationalText("Access the CUPS administration page at <a href='"+cupsUrl+"' target='_blank'>"+cupsUrl+"</a> to manage printers.");
            }

            printServerInfo.addInformationalText("SELinux being enabled is not yet supported.");
            printServerInfo.addInformationalText("The Agent service must run as root, or a user that is a member of the lp group.");
        } else if (PrintSpoolerType.LPRng.equals(printServerInfo.getSpoolerType())) {
            if (StrUtil.isEmpty(printServerInfo.getLprngConfFile())) {
                printServerInfo.setValidForAutoConfigure(false);
                printServerInfo.addAutoConfigureError("The lpd.conf file could not be found.");
            } else {
                if (!printServerInfo.isLprngConfFileEditable()) {
                    printServerInfo.setValidForAutoConfigure(false);
                    printServerInfo.addAutoConfigureError("Permissions are insufficient to write to the lpd.conf.  Configuration will need to be run manually as 'root'.");
                }
            }

            if (StrUtil.isEmpty(printServerInfo.getLprngPermFile())) {
                printServerInfo.setValidForAutoConfigure(false);
                printServerInfo.addAutoConfigureError("The lpd.perm file could not be found.");
            } else {
                if (!printServerInfo.isLprngPermFileEditable()) {
                    printServerInfo.setValidForAutoConfigure(false);
                    printServerInfo.addAutoConfigureError("Permissions are insufficient to write to the lpd.perm.  Configuration will need to be run manually as 'root'.");
                }
            }

            if (StrUtil.isEmpty(printServerInfo.getLprngCheckPCCommand())) {
                printServerInfo.setValidForAutoConfigure(false);
                printServerInfo.addAutoConfigureError("Unable to locate the 'checkpc' command.");
            }

            if (StrUtil.isEmpty(printServerInfo.getLprngLPRCommand())) {
                printServerInfo.setValidForOperation(false);
                printServerInfo.addOperationError("Unable to locate the 'lpr' command.");
            }

            if (StrUtil.isEmpty(printServerInfo.getLprngLPCCommand())) {
                printServerInfo.setValidForOperation(false);
                printServerInfo.addOperationError("Unable to locate the 'lpc' command.");
            }

            if (StrUtil.isEmpty(printServerInfo.getLprngLPRMCommand())) {
                printServerInfo.setValidForOperation(false);
                printServerInfo.addOperationError("Unable to locate the 'lprm' command.");
            }

            printServerInfo.addInformationalText("LPRng 3.8.35 is the recommended version to use.");
            printServerInfo.addInformationalText("The Agent service must run as root, or a user that is a member of the lp group.");
            printServerInfo.addInformationalText("The LPRng printcap file that defines your queues must be maintained by hand.  Queues in the printcap file that are to be managed by the Agent must have the :ah setting present to auto-hold the jobs.  Reference http://www.lprng.org for printcap editing instructions.");
        } else if (PrintSpoolerType.Windows.equals(printServerInfo.getSpoolerType())) {
                // For Windows, auto-configure is marked invalid with an explanatory message, and
                // operation is explicitly marked valid.
                printServerInfo.setValidForAutoConfigure(false);
                printServerInfo.addAutoConfigureError("Windows PrintServers need no extra configuration.");
                printServerInfo.setValidForOperation(true);
        } else {
            // Reached for any other type, including null; both flags are cleared and each list
            // gets an error.
            printServerInfo.setValidForAutoConfigure(false);
            printServerInfo.setValidForOperation(false);
            printServerInfo.addAutoConfigureError("Unable to auto-configure PrintServer of unknown type.");
            printServerInfo.addOperationError("PrintServer is of an unknown type. ");
        }

        return printServerInfo;
    }

    /**
     * This method will go out and examine the installation to determine the various spooler type's
     * configuration file locations, user editable status, etc.
     *
     * @param printServerInfo the information to populate, carrying the spooler type.
     * @return the populated and validated information.
     */
    public PrintServerInformation populatePrintServerInformation(PrintServerInformation printServerInfo) {
        // The type is read once up front, and only CUPS and LPRng get filesystem detection;
        // Windows and unknown types go straight to validation.
        PrintSpoolerType spoolerType = printServerInfo.getSpoolerType();

        // Always overwrites any GS4 home the caller set. If the application.home system property
        // is unset this stores null, and validation then reports that the GS4 directory is
        // unknown.
        printServerInfo.setAgentGS4Home(System.getProperty("application.home"));

        if (PrintSpoolerType.CUPS.equals(spoolerType)) {
            printServerInfo = populateCUPSPrintServerInformation(printServerInfo);
        } else if (PrintSpoolerType.LPRng.equals(spoolerType)) {
            printServerInfo = populateLPRNGPrintServerInformation(printServerInfo);
        } else if (PrintSpoolerType.Windows.equals(spoolerType)) {
            // don't do anything
        }

        return validatePrintServerInfo(printServerInfo);
    }

    /**
     * This method will create a configuration script using the provided "PrintServerInformation"
     * settings and write the script to file in a standard location specific to this running agent.
     * @param printServerInfo the details that describe the current running environment.
     * @return PrintServerConfigureResult describing the results of the operation.
     */
    public PrintServerConfigureResult createConfigurationScript(PrintServerInformation printServerInfo) {
        // Only the CUPS and LPRng branches append script text. For Windows or unknown types the
        // builder stays empty, so the write step is skipped and the result carries false with a
        // message.
        PrintServerConfigureResult configureResult  = new PrintServerConfigureResult();

        StringBuilder scriptData = new StringBuilder();

        if (PrintSpoolerType.CUPS.equals(printServerInfo.getSpoolerType())) {
            // The guessed default is used only for the paths inside the script; the script file
            // itself is written under the unmodified GS4 home value from the information object.
            String agentGS4Home        = printServerInfo.getAgentGS4Home();
            if (StrUtil.isEmpty(agentGS4Home)) {
                agentGS4Home = DEFAULT_LINUX_GS4_HOME;      // make a guess.
            }

            String cupsBackend         = printServerInfo.getCupsBackendDirectory();
            if (StrUtil.isEmpty(cupsBackend))       { cupsBackend       = CUPS_DEFAULT_BACKEND_DIR; }

            String cupsNotifier        = printServerInfo.getCupsNotifierDirectory();
            if (StrUtil.isEmpty(cupsNotifier))      { cupsNotifier      = CUPS_DEFAULT_NOTIFIER_DIR; }

            // Detection can leave the port null, so 631 is used when building the Listen
            // replacement below.
            Integer ippPort = printServerInfo.getCupsIPPPort();
            if (ippPort == null)                    { ippPort           = CUPS_DEFAULT_IPP_PORT; }

            String confFile            = printServerInfo.getCupsConfFile();
            if (StrUtil.isEmpty(confFile))          { confFile = CUPS_DEFAULT_CONF_FILE_LOCATION; }


            // The script copies the agent's backend and notifier into the CUPS directories,
            // rewrites their GS4Home line, makes root the owner with mode 755, opens the Listen
            // directive beyond localhost, and restarts CUPS. Each sed -i must follow its cp,
            // because it edits the copied file.
            scriptData.append("#!/bin/sh\n");
            scriptData.append("# ValviZo version ").append(Version.getFullVersion()).append(" - CUPS configuring script\n");
            scriptData.append('\n');
            scriptData.append("echo Install CUPS symlinks\n");

            {
                // File with a child starting with "/" still resolves under the parent, so the
                // result is <backend>/valvizo.
                String valvizoBackendPath = new File(cupsBackend, "/valvizo").getAbsolutePath();
                // java.io.File with a child that starts with "/" still resolves under the parent,
                // so the source is <GS4 home>/bin/valvizo-backend.
                scriptData.append("cp ").append(shellQuote(new File(agentGS4Home, "/bin/valvizo-backend").getAbsolutePath())).append(' ').append(shellQuote(valvizoBackendPath)).append('\n');
                // Rewrites the GS4Home line that the copied script carries for the default home,
                // so that it points at this agent's home instead.
                scriptData.append("sed -i -e ").append(shellQuote(gs4HomeSedExpression(agentGS4Home))).append(' ').append(shellQuote(valvizoBackendPath)).append('\n');
            }

            {
                String valvizoNotifierPath = new File(cupsNotifier, "/valvizo-notify").getAbsolutePath();
                scriptData.append("cp ").append(shellQuote(new File(agentGS4Home, "/bin/valvizo-notify").getAbsolutePath())).append(' ').append(shellQuote(valvizoNotifierPath)).append('\n');
                scriptData.append("sed -i -e ").append(shellQuote(gs4HomeSedExpression(agentGS4Home))).append(' ').append(shellQuote(valvizoNotifierPath)).append('\n');
            }

            {
                // These are the same two destination paths computed above, recomputed because the
                // earlier block-scoped variables are out of reach here.
                String valvizoBackendPath = new File(cupsBackend, "/valvizo").getAbsolutePath();
                String valvizoNotifierPath = new File(cupsNotifier, "/valvizo-notify").getAbsolutePath();
                scriptData.append("chown root ").append(shellQuote(valvizoBackendPath)).append(' ').append(shellQuote(valvizoNotifierPath)).append('\n');
                scriptData.append("chmod 755 ").append(shellQuote(valvizoBackendPath)).append(' ').append(shellQuote(valvizoNotifierPath)).append('\n');
            }

            // With port 631 this emits s/Listen localhost:631/Listen 631/ against the quoted
            // cupsd.conf path, so a Listen line bound to localhost on that port is changed to
            // listen on that port alone. A line in any other form is left unchanged.
            scriptData.append("sed -i -e 's/Listen localhost:").append(ippPort).append("/Listen ").append(ippPort).append("/' ").append(shellQuote(confFile)).append('\n');
            scriptData.append('\n');
            scriptData.append("echo Restarting CUPS service\n");
            // Tries the cups init script and then cupsys; if neither is executable, the script
            // ends without restarting anything.
            scriptData.append("if [ -x /etc/init.d/cups ] ; then /etc/init.d/cups restart\n");
            scriptData.append("elif [ -x /etc/init.d/cupsys ] ; then /etc/init.d/cupsys restart\n");
            scriptData.append("fi\n");
        } else if (PrintSpoolerType.LPRng.equals(printServerInfo.getSpoolerType())) {
            // Each empty detected value falls back to its default, so the script always has
            // concrete paths even when validation reported them missing.
            String confFile = printServerInfo.getLprngConfFile();
            if (StrUtil.isEmpty(confFile))          { confFile = DEFAULT_LPRNG_CONF_FILE_LOCATION; }

            String permFile = printServerInfo.getLprngPermFile();
            if (StrUtil.isEmpty(permFile))          { permFile = DEFAULT_LPRNG_PERM_FILE_LOCATION; }

            String lpcCommand = printServerInfo.getLprngLPCCommand();
            if (StrUtil.isEmpty(lpcCommand))        { lpcCommand = DEFAULT_LPRNG_LPC_COMMAND; }

            String checkpcCommand = printServerInfo.getLprngCheckPCCommand();
            if (StrUtil.isEmpty(checkpcCommand))    { checkpcCommand = DEFAULT_LPRNG_CHECKPC_COMMAND; }

            scriptData.append("#!/bin/sh\n");
            scriptData.append("# ValviZo version ").append(Version.getFullVersion()).append(" - LPRng configuring script\n");
            scriptData.append('\n');
            // The paths are quoted once into shell variables, and the later lines reference them
            // in double quotes so that spaces survive.
            scriptData.append("CONFFILE=").append(shellQuote(confFile)).append("\n");
            scriptData.append("PERMSFILE=").append(shellQuote(permFile)).append("\n");
            // grep's exit status decides whether the block is appended: a non-zero status means
            // the logger line is absent. This keeps a second run from appending the settings
            // twice.
            scriptData.append("grep '^logger_destination=localhost%7771' \"$CONFFILE\"\n");
            scriptData.append("if [ $? != 0 ] ; then\n");
            scriptData.append("cat <<END >> \"$CONFFILE\"\n");
            scriptData.append("# enable remote logger support, this is how the Agent hooks into LPRng\n");
            scriptData.append("logger_destination=localhost%7771\n");
            scriptData.append("# use 6-digit job numbers\n");
            scriptData.append("longnumber\n");
            scriptData.append("# disable first-in first-out enforcement of print order\n");
            scriptData.append("fifo@\n");
            scriptData.append("# override spool dir/file permissions to allow group access so Agent can be run as a non-root user\n");
            scriptData.append("spool_dir_perms=000770\n");
            scriptData.append("spool_file_perms=000660\n");
            scriptData.append("# and, fix a broken default in the LPRng distribution that will cause problems. this setting is\n");
            scriptData.append("# specified in the printcap file and works properly from there, but it is buggy when used in lpd.conf.\n");
            scriptData.append("sd=\n");
            scriptData.append("END\n");
            scriptData.append("fi\n");
            // Adds valvizo to the REMOTEUSER list of the ACCEPT SERVICE=C and SERVICE=M rules only
            // if it is not already present, so the script can be run more than once.
            scriptData.append("grep '^ACCEPT SERVICE=C.* REMOTEUSER=.*valvizo.*$' \"$PERMSFILE\"\n");
            scriptData.append("if [ $? != 0 ] ; then\n");
            scriptData.append("perl -npi -e 's/(ACCEPT SERVICE=C.* REMOTEUSER=.*)/$1,valvizo/' \"$PERMSFILE\"\n");
            scriptData.append("fi\n");
            scriptData.append("grep '^ACCEPT SERVICE=M.* REMOTEUSER=.*valvizo.*$' \"$PERMSFILE\"\n");
            scriptData.append("if [ $? != 0 ] ; then\n");
            scriptData.append("perl -npi -e 's/(ACCEPT SERVICE=M.* REMOTEUSER=.*)/$1,valvizo/' \"$PERMSFILE\"\n");
            scriptData.append("fi\n");
            // checkpc -f runs after the file edits, followed by lpc reread, so LPRng picks up the
            // changed configuration.
            scriptData.append(shellQuote(checkpcCommand)).append(" -f\n");
            scriptData.append(shellQuote(lpcCommand)).append(" reread\n");
        } else if (PrintSpoolerType.Windows.equals(printServerInfo.getSpoolerType())) {
                configureResult.setConfigSuccessful(false);
                configureResult.setResultMessage("No configuration script needed for Windows Print Server.");
        } else {
            configureResult.setConfigSuccessful(false);
            configureResult.setResultMessage("Unable to generate a configuration script for unknown Server type: "+printServerInfo.getSpoolerType());
        }

        // The length is non-zero only after the CUPS or LPRng branch, so the Windows and unknown
        // messages set above are not overwritten.
        if (scriptData.length() != 0) {
            try {
                File scriptFile = new File(printServerInfo.getAgentGS4Home(), CONFIG_SCRIPT_NAME);

                // createNewFile leaves an existing file in place, and the FileOutputStream below
                // then truncates it, so each call replaces any previous script.
                scriptFile.createNewFile();

                FileOutputStream fileOutput = new FileOutputStream(scriptFile);

                // getBytes uses the platform default charset; the script text built above is plain
                // ASCII apart from the inserted paths and version.
                fileOutput.write(scriptData.toString().getBytes());
                fileOutput.close();
                // Success is set before chmod runs; if chmod throws, the catch block resets
                // success to false and records the exception message.
                configureResult.setConfigSuccessful(true);
                configureResult.setConfigScriptLocation(scriptFile.getAbsolutePath());

                Runtime rt = Runtime.getRuntime();
                // The path is not quoted, so a location with spaces splits into separate
                // arguments. The chmod is waited for, so the script can be run right after.
                rt.exec("chmod +x " + configureResult.getConfigScriptLocation()).waitFor();
            } catch (Exception ex) {
                log.error("Error writing configuration script.", ex);
                configureResult.setConfigSuccessful(false);
                configureResult.setResultMessage("Error writing configuration script: " + ex.getMessage());
            }
        }

        return configureResult;
    }

    /**
     * Runs the script only when creation explicitly reported true; a null or false result is
     * returned unchanged, with its message. The result message is replaced by the script's stdout
     * followed by its stderr, or by an error text. The exit status is not inspected.
     */
    public PrintServerConfigureResult createAndRunConfigurationScript(PrintServerInformation printServerInfo) {
        PrintServerConfigureResult configureResult = createConfigurationScript(printServerInfo);

        // The explicit null check avoids unboxing a Boolean that was never set, which would throw.
        if ((configureResult.getConfigSuccessful() != null) && (configureResult.getConfigSuccessful())) {
            StringBuilder result = new StringBuilder();

            try {
                Runtime rt = Runtime.getRuntime();
                // Executing the path directly relies on the executable bit set during creation and
                // on the script's #!/bin/sh line.
                Process proc = rt.exec(configureResult.getConfigScriptLocation());
                new BufferedReader(new InputStreamReader(proc.getInputStream()));

                ByteArrayOutputStream baosErr = new ByteArrayOutputStream();
                // One gobbler per stream; both are started before waitFor, so neither pipe is left
                // unread while the process is still running.
                StreamGobbler errorGobbler = new StreamGobbler(proc.getErrorStream(), "ERR", baosErr);

                ByteArrayOutputStream baosOut = new ByteArrayOutputStream();
                StreamGobbler outputGobbler = new StreamGobbler(proc.getInputStream(), "OUT", baosOut);

                errorGobbler.start();
                outputGobbler.start();

                proc.waitFor();

                // Joining after waitFor ensures both buffers hold the complete output before they
                // are read.
                errorGobbler.join();
                outputGobbler.join();

                // Stdout comes first and stderr after it, with no separator between them; the
                // bytes are decoded with the platform default charset.
                result.append(baosOut.toString());
                result.append(baosErr.toString());
            } catch (Exception ex) {
                log.error("Error executing configuration script.", ex);
                result.append("Error executing configuration script: ").append(ex.getMessage());
            }

            configureResult.setResultMessage(result.toString());
        }

        return configureResult;
    }
}
