/*
 * Builds a fixed set of views, one WebView per public static field, of JSP, JS, HTML and servlet
 * types. Each object is recorded in static collections as it is constructed. Every constructor
 * appends the new object to a list that asList() returns. Only objects whose flag is set to true
 * also go into a map keyed by getPathName(), and isDirectlyRequestable(String) looks up that map
 * by exact path name. The two collections are declared above every view field because Java runs
 * static initializers in textual order, and the first use of any static member runs that whole
 * initialization, so lookups and the list already cover every declared view; the fields are typed
 * View, so the flag accessors on WebView need a cast.
 */
package com.valvizo.dispatch.view;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adds to View a per-object flag and the static bookkeeping that tracks every instance; subclasses
 * get the same registration because each constructor here performs it.
 */
public class WebView extends View {
  /**
   * A map of all views that are directly requestable (can be a URI). The key is the path name. The
   * value is the WebView object.
   */
  private static final Map<String, WebView> directlyRequestableViews =
      new HashMap<String, WebView>();

  /**
   * Shared by all instances and only ever appended to in this class, in construction order, so the
   * static views appear in the order they are declared below. It and the map above must stay above
   * the first view field: moved below, they would still be null when the first constructor runs
   * during class initialization, and the class would fail to initialize.
   */
  private static final List<WebView> allViews = new ArrayList<WebView>();

  /**
   * Lets the declarations below pass a readable true as the flag argument; there is no false
   * counterpart, and views meant to stay out of the map use the constructors that take no flag.
   */
  public static final boolean DIRECTLY_REQUESTABLE = true;
  /**
   * Starts false, which the flagless constructors leave untouched; it is only written by
   * setDirectlyRequestable, so it changes together with the map entry for this object's path name.
   */
  private boolean directlyRequestable = false;

  /**
   * Skips the setter entirely, so no map entry is added or removed under this object's path name
   * and isDirectlyRequestable() returns false. The object is listed in allViews only after
   * super(...) has finished.
   */
  public WebView(final ViewType aViewType, final ViewPath aViewPath, final String aFileName) {
    super(aViewType, aViewPath, aFileName);
    allViews.add(this);
  }

  /**
   * Applies the flag only after super(...) returns, because setDirectlyRequestable reads
   * getPathName(), which relies on whatever the View constructor has set. Passing false is not the
   * same as using the flagless constructor: the setter then removes whatever view is currently
   * mapped under the same path name.
   */
  public WebView(final ViewType aViewType, final ViewPath aViewPath, final String aFileName,
      final boolean isDirectlyRequestable) {
    super(aViewType, aViewPath, aFileName);
    this.setDirectlyRequestable(isDirectlyRequestable);
    // Appended after the map update; the two steps are independent, and the list gets this object
    // whichever flag value was passed.
    allViews.add(this);
  }

  /**
   * Forwards a help view to the View constructor and otherwise behaves like the three-argument
   * form, listing the object without touching the map. No field declared in this class passes a
   * help view.
   */
  public WebView(final ViewType aViewType, final ViewPath aViewPath, final String aFileName,
      final View aHelpView) {
    super(aViewType, aViewPath, aFileName, aHelpView);
    allViews.add(this);
  }

  /**
   * Help view plus flag; the setter again runs after super(...) for the same getPathName() reason
   * as in the flag constructor without a help view, and false removes any entry under that path
   * name.
   */
  public WebView(final ViewType aViewType, final ViewPath aViewPath, final String aFileName,
      final View aHelpView, final boolean isDirectlyRequestable) {
    super(aViewType, aViewPath, aFileName, aHelpView);
    this.setDirectlyRequestable(isDirectlyRequestable);
    allViews.add(this);
  }

  /**
   * Hands back the registry list object itself, not a copy, so callers see views constructed
   * later, and any add or remove a caller makes changes the list for everyone. Because calling a
   * static method first initializes the class, the first call already finds every static view in
   * it, in declaration order.
   */
  public static final List<WebView> asList() {
    return allViews;
  }

  /**
   * Reads only this object's field; the static overload taking a String answers for a path name
   * through the map instead. The two can disagree when another view shares this path name, for
   * example after a second view with the same path name is constructed with false.
   */
  public boolean isDirectlyRequestable() {
    return this.directlyRequestable;
  }

  /**
   * Keeps the field and the map in step, keyed by getPathName(). Trace with two views sharing path
   * name p: A set true puts p→A; B set true replaces it with p→B; A then set false removes key p,
   * so isDirectlyRequestable(p) turns false even though B's own flag is still true. Setting true
   * twice on one view simply puts the same pair again.
   */
  public void setDirectlyRequestable(final boolean isDirectlyRequestable) {
    this.directlyRequestable = isDirectlyRequestable;
    if (isDirectlyRequestable) {
      // HashMap.put overwrites, so the map keeps at most one view per path name: the one most
      // recently set true.
      directlyRequestableViews.put(this.getPathName(), this);
    } else {
      // Removal is by key alone, so it drops whichever view is mapped under this path name, not
      // necessarily this one; removing a key that is absent changes nothing.
      directlyRequestableViews.remove(this.getPathName());
    }
  }

  /**
   * Exact key lookup: the string must equal a registered path name, so any difference in case, a
   * leading or trailing slash, or an appended query string makes the answer false. An unmapped
   * path gives null from HashMap.get and so false; a null argument is legal for HashMap and also
   * gives false unless some view was put under a null path name.
   */
  public static final boolean isDirectlyRequestable(final String uriPath) {
    final WebView foundView = directlyRequestableViews.get(uriPath);
    // Requires both a mapped view and that view's own flag to be true; since the setter removes
    // the key whenever it clears the flag, the second test only matters if a mapped view's flag
    // and key have drifted apart.
    return (foundView != null && foundView.directlyRequestable);
  }

  // -------------------------------------serve common
  // file------------------------------------
  public static final View valvizoCommonCss =
      new WebView(ViewType.JSP, ViewPath.common, "common.css.jsp", DIRECTLY_REQUESTABLE);
  /**
   * The stylesheet entries use ViewType.JSP with ViewPath.common and pass DIRECTLY_REQUESTABLE, so
   * each is placed in the map during class initialization and the path-name lookup accepts it from
   * the first call onward.
   */
  public static final View valvizoControlCenterCss =
      new WebView(ViewType.JSP, ViewPath.common, "control-center.css.jsp", DIRECTLY_REQUESTABLE);
  public static final View valvizoClientCss =
      new WebView(ViewType.JSP, ViewPath.common, "client.css.jsp", DIRECTLY_REQUESTABLE);
  public static final View valvizoCalendarCss =
      new WebView(ViewType.JSP, ViewPath.common, "calendar-valvizo.css.jsp", DIRECTLY_REQUESTABLE);
  /**
   * The script entries switch to ViewType.JS while keeping ViewPath.common and the flag; only the
   * type and file name separate them from the stylesheets above.
   */
  public static final View calendarLangEnglishScript =
      new WebView(ViewType.JS, ViewPath.common, "calendar-en.js", DIRECTLY_REQUESTABLE);
  public static final View calendarSetupScript =
      new WebView(ViewType.JS, ViewPath.common, "calendar-setup.js", DIRECTLY_REQUESTABLE);
  public static final View calendarMainClassScript =
      new WebView(ViewType.JS, ViewPath.common, "calendar.js", DIRECTLY_REQUESTABLE);
  public static final View panelMenuAssistScript =
      new WebView(ViewType.JS, ViewPath.common, "panelMenuAssist.js", DIRECTLY_REQUESTABLE);
  /**
   * These common entries are built before every other group, so they lead the list returned by
   * asList().
   */
  public static final View popupWindowScript =
      new WebView(ViewType.JS, ViewPath.common, "popupWindow.js", DIRECTLY_REQUESTABLE);
  // ----------------------------------------------------------------------------------------------------

  // limited capability views open to non-administrators
  public static final View initialView =
      new WebView(ViewType.JSP, ViewPath.base, "index.jsp", DIRECTLY_REQUESTABLE);
  /**
   * Built with the three-argument constructor, unlike the flagged views around it, so it is listed
   * by asList() but isDirectlyRequestable(String) returns false for its path name.
   */
  public static final View jumpView = new WebView(ViewType.JSP, ViewPath.base, "jump.jsp");
  /**
   * Flagged so the path-name lookup accepts it; it shares ViewPath.base with initialView above,
   * and the two are told apart by file name only.
   */
  public static final View adminLoginView =
      new WebView(ViewType.JSP, ViewPath.base, "login.jsp", DIRECTLY_REQUESTABLE);
  /**
   * Sits under ViewPath.common with the stylesheets and scripts and is flagged like them, but it
   * is declared in this later group, so it comes after initialView and adminLoginView in asList().
   */
  public static final View colorPickerView =
      new WebView(ViewType.JSP, ViewPath.common, "colorPicker.jsp", DIRECTLY_REQUESTABLE);
  /**
   * Flagged with the other base entries, so its path name gets a map entry as soon as the class
   * initializes.
   */
  public static final View netZPrint =
      new WebView(ViewType.JSP, ViewPath.base, "netZPrint.jsp", DIRECTLY_REQUESTABLE);
  public static final View netZPrintResult =
      new WebView(ViewType.JSP, ViewPath.base, "netZcorePrintResult.jsp", DIRECTLY_REQUESTABLE);
  /**
   * The last flagged entry under ViewPath.base; the only later ViewPath.base entry in this class,
   * redirectServlet, is built without the flag.
   */
  public static final View defaultSite =
      new WebView(ViewType.JSP, ViewPath.base, "defaultSite.jsp", DIRECTLY_REQUESTABLE);

  /**
   * The five entries under ViewPath.netZcoreCloudPrintingApp all pass the flag, so each gets its
   * own map entry; if two of them produced the same getPathName(), the later declaration would
   * replace the earlier one in the map.
   */
  public static final View netZcoreCloudPrintingLogin = new WebView(ViewType.JSP,
      ViewPath.netZcoreCloudPrintingApp, "netZcoreCloudPrintingLogin.jsp", DIRECTLY_REQUESTABLE);
  public static final View netZcoreCloudPrintingHome = new WebView(ViewType.JSP,
      ViewPath.netZcoreCloudPrintingApp, "netZcoreCloudPrintingHome.jsp", DIRECTLY_REQUESTABLE);
  public static final View netZcoreCloudPrintingUpload = new WebView(ViewType.JSP,
      ViewPath.netZcoreCloudPrintingApp, "netZcoreCloudPrintingUpload.jsp", DIRECTLY_REQUESTABLE);
  /**
   * The constructor call wraps, with DIRECTLY_REQUESTABLE on its own line; dropping that argument
   * would select the three-argument constructor, which compiles just as well but leaves the view
   * out of the map.
   */
  public static final View netZcoreCloudPrintingUserUpload = new WebView(ViewType.JSP,
      ViewPath.netZcoreCloudPrintingApp, "netZcoreCloudPrintingUserUpload.jsp",
      DIRECTLY_REQUESTABLE);
  public static final View netZcoreCloudPrintingFindPrinter =
      new WebView(ViewType.JSP, ViewPath.netZcoreCloudPrintingApp,
          "netZcoreCloudPrintingFindPrinter.jsp", DIRECTLY_REQUESTABLE);

  // ----------------------------------------------------------------------------------------------------
  public static final View adminHelpIndexView =
      new WebView(ViewType.JSP, ViewPath.adminHelp, "index.jsp");
  /**
   * The only entry in this class with ViewType.HTML; no other view here uses its path,
   * ViewPath.valviZoSupportLink, and it is not flagged.
   */
  public static final View supportLinkIndexView =
      new WebView(ViewType.HTML, ViewPath.valviZoSupportLink, "support.html");
  /**
   * From here through the development views every declaration omits the flag, so none of these
   * help pages passes the path-name lookup unless a flagged view shares its path name; they are
   * still listed by asList().
   */
  public static final View adminHelpVocabularyView =
      new WebView(ViewType.JSP, ViewPath.adminHelp, "vocabulary.jsp");
  public static final View adminHelpSystemRequirementsView =
      new WebView(ViewType.JSP, ViewPath.adminHelp, "systemrequirements-help.jsp");
  public static final View adminHelpTechnicalSupportView =
      new WebView(ViewType.JSP, ViewPath.adminHelp, "technicalsupport-help.jsp");
  public static final View adminHelpAcknowledgmentsView =
      new WebView(ViewType.JSP, ViewPath.adminHelp, "acknowledgments-help.jsp");
  public static final View adminHelpFirstTimeSetupView =
      new WebView(ViewType.JSP, ViewPath.adminHelp, "firsttimesetup-help.jsp");
  public static final View adminHelpControlCenterView =
      new WebView(ViewType.JSP, ViewPath.adminHelp, "controlcenter-help.jsp");
  public static final View adminHelpSystemPolicyView =
      new WebView(ViewType.JSP, ViewPath.adminHelp, "systempolicy-help.jsp");
  public static final View adminHelpAboutView =
      new WebView(ViewType.JSP, ViewPath.adminHelp, "about-help.jsp");
  public static final View adminHelpServerLogView =
      new WebView(ViewType.JSP, ViewPath.adminHelp, "serverlogview-help.jsp");
  public static final View adminHelpSoftwareUpdateView =
      new WebView(ViewType.JSP, ViewPath.adminHelp, "softwareupdate-help.jsp");
  /**
   * Closes the ViewPath.adminHelp group; the groups that follow switch path while keeping
   * ViewType.JSP and the flagless constructor.
   */
  public static final View adminHelpRunningDemoView =
      new WebView(ViewType.JSP, ViewPath.adminHelp, "runningdemo-howto.jsp");

  // ----------------------------------------------------------------------------------------------------
  public static final View adminHelpPrintServerInstallView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPrinting, "printserverinstall-help.jsp");
  /**
   * Help pages for the printing area share ViewPath.adminHelpPrinting; adding another needs only
   * one more declaration, since the constructor itself puts it in the list.
   */
  public static final View adminHelpPrintServerSetupView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPrinting, "printserverconfig-help.jsp");
  public static final View adminHelpPrintServerConfigurationView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPrinting, "printserverconfiguration-help.jsp");
  public static final View adminHelpPrintQueueHidingView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPrinting, "printqueuehiding-help.jsp");
  public static final View adminHelpPrintServerRenameView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPrinting, "printserverrename-help.jsp");
  public static final View adminHelpPrintServerIntegrationWINView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPrinting, "printserverintegrationWIN-help.jsp");
  /**
   * The three integration help pages differ only in the suffix of their file names; each is a
   * separate object, so asList() holds all of them.
   */
  public static final View adminHelpPrintServerIntegrationLPRView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPrinting, "printserverintegrationLPR-help.jsp");
  public static final View adminHelpPrintServerIntegrationCUPSView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPrinting, "printserverintegrationCUPS-help.jsp");
  public static final View adminHelpRuleListView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPrinting, "rulelist-help.jsp");
  public static final View adminHelpRuleSetupView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPrinting, "ruleconfig-help.jsp");
  public static final View adminHelpPriceSheetListView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPrinting, "pricesheetlist-help.jsp");
  public static final View adminHelpPriceSheetSetupView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPrinting, "pricesheetconfig-help.jsp");
  public static final View adminHelpPriceSheetEntryView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPrinting, "pricesheetentrysetup-help.jsp");
  public static final View adminHelpRuleIntegrationLdapView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPrinting, "ruleintegrationLDAP-help.jsp");
  public static final View adminHelpPrintQueueEditView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPrinting, "printqueueconfig-help.jsp");
  public static final View adminHelpPrinterLoadBalancingView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPrinting, "printerloadbalancing-help.jsp");
  public static final View adminHelpPrintJobListView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPrinting, "printjoblist-help.jsp");
  public static final View adminHelpPrintJobReprintView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPrinting, "printjobreprint-help.jsp");
  public static final View adminHelpPrintHammerUsageView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPrinting, "printhammerusage-help.jsp");
  public static final View adminHelpReverseDNSView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPrinting, "reverseDNSusage-help.jsp");
  public static final View adminHelpPriceLineSheetListView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPrinting, "pricelinesheetlist-help.jsp");
  public static final View adminHelpPriceLineSheetSetupView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPrinting, "pricelinesheetconfig-help.jsp");
  public static final View adminHelpPriceLineSheetEntryView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPrinting, "pricelinesheetentrysetup-help.jsp");
  public static final View adminHelpCatalogListView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPrinting, "cataloglist-help.jsp");
  public static final View adminHelpCatalogSetupView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPrinting, "catalogsetup-help.jsp");
  public static final View adminHelpPrinterCatalogEntryView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPrinting, "catalogentry-help.jsp");
  public static final View adminHelpLocationEntryView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPrinting, "locationentry-help.jsp");
  public static final View adminHelpDriverInstallInstructionsView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPrinting, "driverinstall-help.jsp");
  /**
   * Last of this printing help block; the help pages that follow use ViewPath.adminHelpUsers.
   */
  public static final View adminHelpDriverDownloadLinkView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPrinting, "driverdownloadlink-help.jsp");

  // ----------------------------------------------------------------------------------------------------
  public static final View adminHelpTransactionInquiryView =
      new WebView(ViewType.JSP, ViewPath.adminHelpUsers, "transactioninquiry-help.jsp");
  /**
   * The user and account help pages use ViewPath.adminHelpUsers; like the printing help, none is
   * flagged.
   */
  public static final View adminHelpPaymentJournalView =
      new WebView(ViewType.JSP, ViewPath.adminHelpUsers, "paymentjournal-help.jsp");
  public static final View adminHelpClassDefinitionView =
      new WebView(ViewType.JSP, ViewPath.adminHelpUsers, "classdefinition-help.jsp");
  public static final View adminHelpAdminClassSetupView =
      new WebView(ViewType.JSP, ViewPath.adminHelpUsers, "adminclass-help.jsp");
  public static final View adminHelpUserClassSetupView =
      new WebView(ViewType.JSP, ViewPath.adminHelpUsers, "userclass-help.jsp");
  public static final View adminHelpAccountSearchView =
      new WebView(ViewType.JSP, ViewPath.adminHelpUsers, "accountsearch-help.jsp");
  public static final View adminHelpSiteSearchView =
      new WebView(ViewType.JSP, ViewPath.adminHelpUsers, "sitesearch-help.jsp");
  public static final View adminHelpSiteEditView =
      new WebView(ViewType.JSP, ViewPath.adminHelpUsers, "site-help.jsp");
  public static final View adminHelpPrinterSearchView =
      new WebView(ViewType.JSP, ViewPath.adminHelpUsers, "printersearch-help.jsp");
  public static final View adminHelpPrinterEditView =
      new WebView(ViewType.JSP, ViewPath.adminHelpUsers, "printer-help.jsp");
  public static final View adminHelpAccountCreateView =
      new WebView(ViewType.JSP, ViewPath.adminHelpUsers, "accountcreate-help.jsp");
  public static final View adminHelpAccountEditView =
      new WebView(ViewType.JSP, ViewPath.adminHelpUsers, "accountedit-help.jsp");
  public static final View adminHelpAccountBulkEditView =
      new WebView(ViewType.JSP, ViewPath.adminHelpUsers, "accountbulkedit-help.jsp");
  public static final View adminHelpCashierOversightView =
      new WebView(ViewType.JSP, ViewPath.adminHelpUsers, "cashieroversight-help.jsp");
  public static final View adminHelpAccountImportView =
      new WebView(ViewType.JSP, ViewPath.adminHelpUsers, "accountimport-help.jsp");
  public static final View adminHelpScheduleAccountImportView =
      new WebView(ViewType.JSP, ViewPath.adminHelpUsers, "schedule-accountimport-help.jsp");
  /**
   * The file name argument sits on its own line for width; the field name has no View suffix, so
   * refer to it exactly as spelled.
   */
  public static final View adminHelpScheduleNetZcomPayStationStatus =
      new WebView(ViewType.JSP, ViewPath.adminHelpUsers,
          "schedule-netzcom-paystation-status-notification-help.jsp");
  public static final View adminHelpScheduledQuotaOverviewView =
      new WebView(ViewType.JSP, ViewPath.adminHelpUsers, "scheduledquota-help.jsp");
  public static final View adminHelpScheduledQuotaConfigView =
      new WebView(ViewType.JSP, ViewPath.adminHelpUsers, "scheduledquotaconfig-help.jsp");
  public static final View adminHelpTranNoteListView =
      new WebView(ViewType.JSP, ViewPath.adminHelpUsers, "tranNoteList-help.jsp");
  public static final View adminHelpTranNoteEditView =
      new WebView(ViewType.JSP, ViewPath.adminHelpUsers, "tranNoteEdit-help.jsp");

  // ----------------------------------------------------------------------------------------------------
  public static final View adminHelpActiveUserView =
      new WebView(ViewType.JSP, ViewPath.adminHelpUsers, "activeuser-help.jsp");
  /**
   * The authentication help pages that follow stay under ViewPath.adminHelpUsers rather than a
   * path of their own.
   */
  public static final View adminHelpAuthConnListView =
      new WebView(ViewType.JSP, ViewPath.adminHelpUsers, "authconnlist-help.jsp");
  public static final View adminHelpAuthConnCreateView =
      new WebView(ViewType.JSP, ViewPath.adminHelpUsers, "authconncreate-help.jsp");
  public static final View adminHelpAuthLdapADConfigView =
      new WebView(ViewType.JSP, ViewPath.adminHelpUsers, "authldapadconfig-help.jsp");
  public static final View adminHelpLdapQuickStartView =
      new WebView(ViewType.JSP, ViewPath.adminHelpUsers, "ldapquickstart-help.jsp");
  public static final View adminHelpAuthNovellConfigView =
      new WebView(ViewType.JSP, ViewPath.adminHelpUsers, "authnovellconfig-help.jsp");
  public static final View adminHelpAuthNetZCoreConfigView =
      new WebView(ViewType.JSP, ViewPath.adminHelpUsers, "authnetzcomconfig-help.jsp");
  public static final View adminHelpAuthExternalConfigView =
      new WebView(ViewType.JSP, ViewPath.adminHelpUsers, "authexternalconfig-help.jsp");
  public static final View adminHelpAuthDBConnConfigView =
      new WebView(ViewType.JSP, ViewPath.adminHelpUsers, "authdbconnconfig-help.jsp");
  public static final View adminHelpAuthDBQueryConfigView =
      new WebView(ViewType.JSP, ViewPath.adminHelpUsers, "authdbqueryconfig-help.jsp");
  public static final View adminHelpAuthSecureShellConfigView =
      new WebView(ViewType.JSP, ViewPath.adminHelpUsers, "authsecureshell-help.jsp");
  public static final View adminHelpAuthADAccountCreateHowToView =
      new WebView(ViewType.JSP, ViewPath.adminHelpUsers, "authadaccountcreate-howto.jsp");

  // ----------------------------------------------------------------------------------------------------
  public static final View adminHelpPayPointConfigView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPayment, "paypointconfig-help.jsp");
  /**
   * The payment help pages use ViewPath.adminHelpPayment; this group and the card-gateway help
   * group after it share that path.
   */
  public static final View adminHelpPayStationConfigView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPayment, "paystationconfig-help.jsp");
  public static final View adminHelpWebClientConfigView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPayment, "webclientconfig-help.jsp");
  public static final View adminHelpNetLinkDeviceOverviewView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPayment, "netlinkdeviceoverview-help.jsp");
  public static final View adminHelpNetLinkTerminalConfigView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPayment, "netlinkterminalconfig-help.jsp");
  public static final View adminHelpNetLinkLoaderConfigView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPayment, "netlinkloaderconfig-help.jsp");
  public static final View adminHelpCopicodeConfigView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPayment, "copicodeconfig-help.jsp");
  public static final View adminHelpNetZcomOverviewView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPayment, "netzcomoverview-help.jsp");
  public static final View adminHelpCPadOverviewView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPayment, "cpadtouchscreenoverview-help.jsp");
  public static final View adminHelpSelfServeUsageView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPayment, "selfserveusage-help.jsp");
  public static final View adminHelpBulletinListView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPayment, "bulletinlist-help.jsp");
  public static final View adminHelpBulletinSetupView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPayment, "bulletinsetup-help.jsp");
  public static final View adminHelpPaymentConnListView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPayment, "paymentconnlist-help.jsp");
  public static final View adminHelpPaymentConnCreateView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPayment, "paymentconncreate-help.jsp");
  public static final View adminHelpPaymentOdysseyPCSConfigView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPayment, "paymentodysseypcsconfig-help.jsp");
  public static final View adminHelpPaymentCSGoldConfigView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPayment, "paymentcsgoldconfig-help.jsp");
  public static final View adminHelpPaymentMultiplanConfigView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPayment, "paymentmultiplanconfig-help.jsp");
  public static final View adminHelpPaymentNuVisionConfigView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPayment, "paymentnuvisionconfig-help.jsp");
  public static final View adminHelpPaymentPelmeLinOneCardConfigView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPayment, "paymenttouchnetonecardconfig-help.jsp");
  public static final View adminHelpPaymentCardSmithConfigView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPayment, "paymentcardsmithconfig-help.jsp");
  public static final View adminHelpPaymentBlackboardConfigView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPayment, "paymentblackboardconfig-help.jsp");
  public static final View adminHelpPaymentCSXMLConfigView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPayment, "paymentcsxmlconfig-help.jsp");

  // ----------------------------------------------------------------------------------------------------
  public static final View adminHelpPaymentCreditCardConfigView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPayment, "paymentcreditcardconfig-help.jsp");
  /**
   * Unlike most neighbours this field name has no View suffix; it is still an unflagged
   * ViewPath.adminHelpPayment page.
   */
  public static final View adminHelpPaymentCreditCardTroubleshooting =
      new WebView(ViewType.JSP, ViewPath.adminHelpPayment, "paymentcreditcardtroubleshooting-help.jsp");
  public static final View adminHelpPaymentCCPayPalConfigView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPayment, "paymentccpaypalconfig-help.jsp");
  public static final View adminHelpPaymentCCPayPalWebsiteStandardConfigView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPayment, "paymentccpaypalwsconfig-help.jsp");
  public static final View adminHelpPaymentCCPayPalInstructionsView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPayment, "paymentpaypalinstructions-help.jsp");
  public static final View adminHelpPaymentCCPayPalWebsiteStandardInstructionsView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPayment, "paymentpaypalwsinstructions-help.jsp");
  public static final View adminHelpPaymentCCPayPalTestingView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPayment, "paymentpaypaltesting-help.jsp");
  public static final View adminHelpPaymentCCQuikPayConfigView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPayment, "paymentccquikpayconfig-help.jsp");
  public static final View adminHelpPaymentCCOfficialPaymentsConfigView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPayment,
          "paymentccofficialpaymentsconfig-help.jsp");
  public static final View adminHelpPaymentCCAuthNetSIMConfigView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPayment, "paymentccauthnetsimconfig-help.jsp");
  public static final View adminHelpPaymentCCAuthNetSIMInstructionsView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPayment,
          "paymentauthnetsiminstructions-help.jsp");
  public static final View adminHelpPaymentCCAuthNetSIMTestingView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPayment, "paymentauthnetsimtesting-help.jsp");
  public static final View adminHelpPaymentCCPelmeLinConfigView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPayment, "paymenttouchnetconfig-help.jsp");
  public static final View adminHelpPaymentCCPelmeLinInstructionsView =
      new WebView(ViewType.JSP, ViewPath.adminHelpPayment, "paymenttouchnetinstructions-help.jsp");
  public static final View adminHelpPaymentCCPayflowLinkInstructionsView =
	      new WebView(ViewType.JSP, ViewPath.adminHelpPayment, "paymentpayflowLinkinstructions-help.jsp");

  public static final View adminHelpPaymentCCCashNetInstructionsView =
	      new WebView(ViewType.JSP, ViewPath.adminHelpPayment, "paymentcashnetinstructions-help.jsp");
  // ----------------------------------------------------------------------------------------------------
  public static final View adminHelpReportPrintJobListingView =
      new WebView(ViewType.JSP, ViewPath.adminHelpReports, "reportprintjoblist-help.jsp");
  /**
   * The report help pages use ViewPath.adminHelpReports, separate from ViewPath.adminReport, which
   * the report views further down use.
   */
  public static final View adminHelpReportPrintingUsageView =
      new WebView(ViewType.JSP, ViewPath.adminHelpReports, "reportprintingusage-help.jsp");
  public static final View adminHelpReportCashierClosingView =
      new WebView(ViewType.JSP, ViewPath.adminHelpReports, "reportcashier-help.jsp");
  public static final View adminHelpReportCashierJournalView =
      new WebView(ViewType.JSP, ViewPath.adminHelpReports, "reportcashierjournal-help.jsp");
  public static final View adminHelpReportCreditCardTranSearchView =
      new WebView(ViewType.JSP, ViewPath.adminHelpReports, "reportcreditcardtransearch-help.jsp");

  // ----------------------------------------------------------------------------------------------------
  public static final View adminHelpFirewallPolicyView =
      new WebView(ViewType.JSP, ViewPath.adminHelpAdvanced, "firewallpolicy-help.jsp");
  /**
   * The advanced help pages use ViewPath.adminHelpAdvanced and, like every help group, omit the
   * flag.
   */
  public static final View adminHelpPurgingDataView =
      new WebView(ViewType.JSP, ViewPath.adminHelpAdvanced, "purgingdata-help.jsp");
  public static final View adminHelpBrandingControlCenterView =
      new WebView(ViewType.JSP, ViewPath.adminHelpAdvanced, "brandingcontrolcenter-help.jsp");
  public static final View adminHelpBrandingWebClientView =
      new WebView(ViewType.JSP, ViewPath.adminHelpAdvanced, "brandingwebclient-help.jsp");
  public static final View adminHelpBrandingPayStationView =
      new WebView(ViewType.JSP, ViewPath.adminHelpAdvanced, "brandingpaystation-help.jsp");
  public static final View adminHelpDataDictionaryView =
      new WebView(ViewType.JSP, ViewPath.adminHelpAdvanced, "datadictionary-help.jsp");
  public static final View adminHelpCATLSCertInstallView =
      new WebView(ViewType.JSP, ViewPath.adminHelpAdvanced, "catlscertinstall-help.jsp");
  public static final View adminHelpLDAPTLSCertInstallView =
      new WebView(ViewType.JSP, ViewPath.adminHelpAdvanced, "ldaptlscertinstall-help.jsp");
  /**
   * Last of the advanced help pages; the development views after it move to ViewPath.devTools.
   */
  public static final View adminHelpInstallRuby =
      new WebView(ViewType.JSP, ViewPath.adminHelpAdvanced, "rubyinstall-help.jsp");

  // ----------------------------------------------------------------------------------------------------
  public static final View devToolsView =
      new WebView(ViewType.JSP, ViewPath.devTools, "devtools.jsp");
  /**
   * The development views are unflagged JSPs under ViewPath.devTools. Passing DIRECTLY_REQUESTABLE
   * here would put them in the map at class initialization, and the lookup would then accept their
   * path names.
   */
  public static final View htmlPreviewerView =
      new WebView(ViewType.JSP, ViewPath.devTools, "htmlpreviewer.jsp");
  public static final View samplePageView =
      new WebView(ViewType.JSP, ViewPath.devTools, "sampleview.jsp");
  public static final View samplePageCodeView =
      new WebView(ViewType.JSP, ViewPath.devTools, "sampleviewcode.jsp");
  public static final View sampleActionCodeView =
      new WebView(ViewType.JSP, ViewPath.devTools, "sampleactioncode.jsp");

  // ----------------------------------------------------------------------------------------------------
  public static final View userPrinterDirectoryView =
      new WebView(ViewType.JSP, ViewPath.user, "printerDirectory.jsp");
  /**
   * The user pages in this group mostly omit the flag; only userLoginView and userSafeToCloseView
   * pass it.
   */
  public static final View userPrinterConnectView =
      new WebView(ViewType.JSP, ViewPath.user, "printerConnect.jsp");
  /**
   * Flagged, so isDirectlyRequestable(String) accepts its path name, while the user pages before
   * and after it are rejected unless a flagged view shares their path name.
   */
  public static final View userLoginView = new WebView(ViewType.JSP, ViewPath.user, "signin.jsp",
      DIRECTLY_REQUESTABLE);
  public static final View userPasswordView =
      new WebView(ViewType.JSP, ViewPath.user, "userPassword.jsp");
  public static final View userCopyPINView =
      new WebView(ViewType.JSP, ViewPath.user, "userCopyPIN.jsp");
  public static final View userAccountView =
      new WebView(ViewType.JSP, ViewPath.user, "userAccount.jsp");
  public static final View userPrintJobSelectionView =
      new WebView(ViewType.JSP, ViewPath.user, "printJobSelection.jsp");
  public static final View userPrintJobRedirectionView =
      new WebView(ViewType.JSP, ViewPath.user, "printJobRedirection.jsp");
  /**
   * The add-value and credit card pages that follow are separate unflagged entries; their order in
   * asList() follows these declarations, not any sequence between the pages.
   */
  public static final View userAddValueView =
      new WebView(ViewType.JSP, ViewPath.user, "addValue.jsp");
  public static final View userPrintJobSummary =
      new WebView(ViewType.JSP, ViewPath.user, "printJobSummary.jsp");
  public static final View userCreditCardPost =
      new WebView(ViewType.JSP, ViewPath.user, "creditCardPost.jsp");
  public static final View userCreditCardConfirm =
      new WebView(ViewType.JSP, ViewPath.user, "creditCardConfirm.jsp");
  public static final View userCreditCardProcess =
      new WebView(ViewType.JSP, ViewPath.user, "creditCardProcess.jsp");
  public static final View userCreditCardReceipt =
      new WebView(ViewType.JSP, ViewPath.user, "creditCardReceipt.jsp");
  /**
   * Account creation is among the unflagged user pages, so the path-name lookup returns false for
   * it.
   */
  public static final View userCreateAccount =
      new WebView(ViewType.JSP, ViewPath.user, "createAccount.jsp");
  public static final View userSubmitJob =
      new WebView(ViewType.JSP, ViewPath.user, "submitJob.jsp");
  public static final View userPollPrintJobNotification =
      new WebView(ViewType.JSP, ViewPath.user, "userPollPrintJobNotification.jsp");
  /**
   * The second flagged entry under ViewPath.user; like userLoginView, it is put in the map when
   * the class initializes.
   */
  public static final View userSafeToCloseView =
      new WebView(ViewType.JSP, ViewPath.user, "userSafeToClose.jsp", DIRECTLY_REQUESTABLE);
  public static final View userLostPasswordView =
      new WebView(ViewType.JSP, ViewPath.user, "userLostPassword.jsp");
  public static final View userResestLostPasswordView =
      new WebView(ViewType.JSP, ViewPath.user, "userResetLostPassword.jsp");

  // ----------------------------------------------------------------------------------------------------
  public static final View userWebClientDownloadView =
      new WebView(ViewType.JSP, ViewPath.user, "webClientDownload.jsp");
  /**
   * The web client download views reuse ViewPath.user and stay unflagged.
   */
  public static final View userAllPlatformWebClientView =
      new WebView(ViewType.JSP, ViewPath.user, "allPlatformWebClient.jsp");
  public static final View userClaimedJobSilentlyView =
      new WebView(ViewType.JSP, ViewPath.user, "claimedJobSilently.jsp");

  // ----------------------------------------------------------------------------------------------------
  public static final View userHelpIndexView =
      new WebView(ViewType.JSP, ViewPath.userHelp, "userHelp.jsp");
  /**
   * User help pages use ViewPath.userHelp; userHelpIndexView is an ordinary entry in the same
   * group, with no special registration.
   */
  public static final View userHelpPrinterDirectoryView =
      new WebView(ViewType.JSP, ViewPath.userHelp, "printerdirectory-help.jsp");
  public static final View userHelpPrinterConnectView =
      new WebView(ViewType.JSP, ViewPath.userHelp, "printerconnect-help.jsp");
  public static final View userHelpValueAddView =
      new WebView(ViewType.JSP, ViewPath.userHelp, "valueadd-help.jsp");
  public static final View userHelpJobSubmitView =
      new WebView(ViewType.JSP, ViewPath.userHelp, "jobsubmit-help.jsp");
  public static final View userHelpMyPrintJobsView =
      new WebView(ViewType.JSP, ViewPath.userHelp, "myprintjobs-help.jsp");
  public static final View userHelpMyAccountView =
      new WebView(ViewType.JSP, ViewPath.userHelp, "myaccount-help.jsp");
  public static final View userHelpPasswordChangeView =
      new WebView(ViewType.JSP, ViewPath.userHelp, "passwordchange-help.jsp");
  public static final View userHelpCopyPINChangeView =
      new WebView(ViewType.JSP, ViewPath.userHelp, "copypinchange-help.jsp");

  // regular administrator role views
  public static final View controlCenterView =
      new WebView(ViewType.JSP, ViewPath.admin, "controlcenter.jsp");
  /**
   * The administrator views from here to runSQLView use ViewPath.admin and several dedicated
   * paths, all unflagged, so the path-name lookup accepts none of them unless a flagged view
   * shares its path name.
   */
  public static final View dashboardView =
      new WebView(ViewType.JSP, ViewPath.admin, "dashboard.jsp");
  public static final View ruleListView = new WebView(ViewType.JSP, ViewPath.admin, "rules.jsp");
  public static final View ruleEditView = new WebView(ViewType.JSP, ViewPath.admin, "rule.jsp");
  public static final View journalEntryView =
      new WebView(ViewType.JSP, ViewPath.admin, "journalentry-edit.jsp");
  public static final View accountsView =
      new WebView(ViewType.JSP, ViewPath.admin, "accounts.jsp");
  public static final View accountView = new WebView(ViewType.JSP, ViewPath.admin, "account.jsp");
  /**
   * A JSP view under ViewPath.admin; the redirectServlet field at the end of the class is a
   * separate ViewType.Servlet entry under ViewPath.base.
   */
  public static final View redirectView =
      new WebView(ViewType.JSP, ViewPath.admin, "redirectView.jsp");
  public static final View accountingExportView =
      new WebView(ViewType.JSP, ViewPath.admin, "accounting-data-export.jsp");
  public static final View quotaSchedulesView =
      new WebView(ViewType.JSP, ViewPath.admin, "schedulequota-list.jsp");
  public static final View depositStationsView =
      new WebView(ViewType.JSP, ViewPath.admin, "depositstation-list.jsp");
  public static final View quotaUserImportView =
      new WebView(ViewType.JSP, ViewPath.admin, "importdata1.jsp");
  public static final View netcashSetupView =
      new WebView(ViewType.JSP, ViewPath.admin, "netcash-list.jsp");
  /**
   * Declared with the admin pages but built on ViewPath.adminClass, as is classEditView below it.
   */
  public static final View classListView =
      new WebView(ViewType.JSP, ViewPath.adminClass, "class-list.jsp");
  public static final View classEditView =
      new WebView(ViewType.JSP, ViewPath.adminClass, "class-edit.jsp");
  public static final View systemPolicySetupView =
      new WebView(ViewType.JSP, ViewPath.admin, "systempolicy.jsp");
  public static final View loadBalanceServerView =
      new WebView(ViewType.JSP, ViewPath.admin, "loadbalanceserver.jsp");
  public static final View loadBalanceServersView =
      new WebView(ViewType.JSP, ViewPath.admin, "loadbalanceservers.jsp");
  public static final View adminUsersView =
      new WebView(ViewType.JSP, ViewPath.admin, "adminuser-list.jsp");
  public static final View accountingPeriodsView =
      new WebView(ViewType.JSP, ViewPath.admin, "acctperiod-edit.jsp");
  /**
   * Last of this plain ViewPath.admin run before the certificate group switches path.
   */
  public static final View nightlyProcessSetupView =
      new WebView(ViewType.JSP, ViewPath.admin, "nightlyprocess.jsp");

  // admin TLS views
  public static final View tlsCertsManageView =
      new WebView(ViewType.JSP, ViewPath.adminTLS, "manage.jsp");
  /**
   * The certificate views share ViewPath.adminTLS and are each independent, unflagged objects.
   */
  public static final View tlsCreateSelfSignedView =
      new WebView(ViewType.JSP, ViewPath.adminTLS, "createselfsignedcert.jsp");
  public static final View tlsCreateCASignedView =
      new WebView(ViewType.JSP, ViewPath.adminTLS, "createcasignedcert.jsp");
  public static final View tlsShowSigningRequestView =
      new WebView(ViewType.JSP, ViewPath.adminTLS, "showsigningrequest.jsp");
  public static final View tlsImportCASignedView =
      new WebView(ViewType.JSP, ViewPath.adminTLS, "importcasignedcert.jsp");
  /**
   * Three of the import pages in this group have a matching confirm view declared right after
   * them; the key-and-certificate import has none.
   */
  public static final View tlsImportCASignedConfirmView =
      new WebView(ViewType.JSP, ViewPath.adminTLS, "importcasignedcertconfirm.jsp");
  public static final View tlsImportKeyAndCertView =
      new WebView(ViewType.JSP, ViewPath.adminTLS, "importkeyandcert.jsp");
  public static final View tlsImportTrustedCertView =
      new WebView(ViewType.JSP, ViewPath.adminTLS, "importtrustedcert.jsp");
  public static final View tlsImportTrustedCertConfirmView =
      new WebView(ViewType.JSP, ViewPath.adminTLS, "importtrustedcertconfirm.jsp");
  public static final View tlsImportSocketCertView =
      new WebView(ViewType.JSP, ViewPath.adminTLS, "importsocketcert.jsp");
  public static final View tlsImportSocketCertConfirmView =
      new WebView(ViewType.JSP, ViewPath.adminTLS, "importsocketcertconfirm.jsp");

  public static final View purgeDataView =
      new WebView(ViewType.JSP, ViewPath.admin, "purgedata.jsp");

  public static final View aboutView = new WebView(ViewType.JSP, ViewPath.admin, "about.jsp");
  /**
   * Field name spelled acitveUsersView; refer to it exactly as written.
   */
  public static final View acitveUsersView =
      new WebView(ViewType.JSP, ViewPath.admin, "activeusers.jsp");
  public static final View updateHistoryView =
      new WebView(ViewType.JSP, ViewPath.admin, "updatehistory.jsp");

  public static final View printServerEditView =
      new WebView(ViewType.JSP, ViewPath.admin, "printserver.jsp");
  public static final View printServerConfigView =
      new WebView(ViewType.JSP, ViewPath.admin, "printserverconfig.jsp");
  public static final View printQueueEditView =
      new WebView(ViewType.JSP, ViewPath.admin, "printqueue.jsp");
  public static final View printJobsView =
      new WebView(ViewType.JSP, ViewPath.admin, "printjobs.jsp");

  public static final View dataDictionaryView =
      new WebView(ViewType.JSP, ViewPath.admin, "datadictionary.jsp");

  /**
   * Both DNS views are declared on single lines; they use ViewPath.admin like most entries in this
   * group.
   */
  public static final View dnsEditView = new WebView(ViewType.JSP, ViewPath.admin, "dns-edit.jsp");
  public static final View dnsListView = new WebView(ViewType.JSP, ViewPath.admin, "dns-list.jsp");

  public static final View tranNoteTypeListView =
      new WebView(ViewType.JSP, ViewPath.admin, "tranNoteTypeList.jsp");
  public static final View tranNoteTypeView =
      new WebView(ViewType.JSP, ViewPath.admin, "tranNoteType.jsp");

  public static final View runtimeMessageView =
      new WebView(ViewType.JSP, ViewPath.admin, "runtimemessage.jsp");

  // netZcom Device Appliance views
  public static final View zPayCustomersView =
      new WebView(ViewType.JSP, ViewPath.admin, "zpay-customers.jsp");
  /**
   * The zPay views come mostly in pairs, a list view and a single-item view per entity; both
   * halves are separate unflagged ViewPath.admin entries.
   */
  public static final View zPayCustomerView =
      new WebView(ViewType.JSP, ViewPath.admin, "zpay-customer.jsp");
  public static final View zPayVendorsView =
      new WebView(ViewType.JSP, ViewPath.admin, "zpay-vendors.jsp");
  public static final View zPayVendorView =
      new WebView(ViewType.JSP, ViewPath.admin, "zpay-vendor.jsp");
  public static final View zPayModelsView =
      new WebView(ViewType.JSP, ViewPath.admin, "zpay-models.jsp");
  public static final View zPayModelView =
      new WebView(ViewType.JSP, ViewPath.admin, "zpay-model.jsp");
  public static final View zPayResellersView =
      new WebView(ViewType.JSP, ViewPath.admin, "zpay-resellers.jsp");
  public static final View zPayResellerView =
      new WebView(ViewType.JSP, ViewPath.admin, "zpay-reseller.jsp");
  public static final View zPayRegionsView =
      new WebView(ViewType.JSP, ViewPath.admin, "zpay-regions.jsp");
  public static final View zPayRegionView =
      new WebView(ViewType.JSP, ViewPath.admin, "zpay-region.jsp");
  public static final View zPayGroupsView =
      new WebView(ViewType.JSP, ViewPath.admin, "zpay-groups.jsp");
  public static final View zPayGroupView =
      new WebView(ViewType.JSP, ViewPath.admin, "zpay-group.jsp");
  public static final View zPaySitesView =
      new WebView(ViewType.JSP, ViewPath.admin, "zpay-sites.jsp");
  public static final View zPaySiteView = new WebView(ViewType.JSP, ViewPath.admin, "zpay-site.jsp");
  public static final View zPayDevicesView =
      new WebView(ViewType.JSP, ViewPath.admin, "zpay-devices.jsp");
  public static final View zPayDeviceView =
      new WebView(ViewType.JSP, ViewPath.admin, "zpay-device.jsp");
  /**
   * Only the activities entry in this group lacks a singular companion view.
   */
  public static final View zPayActivitiesView =
      new WebView(ViewType.JSP, ViewPath.admin, "zpay-activities.jsp");

  // ----------------------------------------------------------------------------------------------------
  public static final View controlCenterBrandingPreview =
      new WebView(ViewType.JSP, ViewPath.adminWebBranding, "controlcenterbrandingpreview.jsp");
  /**
   * Branding views use ViewPath.adminWebBranding; preview, list, edit and import pages repeat for
   * the control center and the client.
   */
  public static final View controlCenterBrandingListView =
      new WebView(ViewType.JSP, ViewPath.adminWebBranding, "controlcenterbrandings.jsp");
  public static final View controlCenterBrandingEditView =
      new WebView(ViewType.JSP, ViewPath.adminWebBranding, "controlcenterbranding.jsp");
  public static final View controlCenterBrandingImportView =
      new WebView(ViewType.JSP, ViewPath.adminWebBranding, "controlcenterbrandingimport.jsp");
  public static final View clientBrandingPreview =
      new WebView(ViewType.JSP, ViewPath.adminWebBranding, "clientbrandingpreview.jsp");
  public static final View clientBrandingListView =
      new WebView(ViewType.JSP, ViewPath.adminWebBranding, "clientbrandings.jsp");
  public static final View clientBrandingEditView =
      new WebView(ViewType.JSP, ViewPath.adminWebBranding, "clientbranding.jsp");
  public static final View clientBrandingImportView =
      new WebView(ViewType.JSP, ViewPath.adminWebBranding, "clientbrandingimport.jsp");

  public static final View priceSheetListView =
      new WebView(ViewType.JSP, ViewPath.adminPricing, "pricesheet-list.jsp");
  /**
   * Price sheet views use ViewPath.adminPricing, while the price line views below use
   * ViewPath.adminPriceLine.
   */
  public static final View priceSheetEditView =
      new WebView(ViewType.JSP, ViewPath.adminPricing, "pricesheet.jsp");
  public static final View priceSheetEntryEditView =
      new WebView(ViewType.JSP, ViewPath.adminPricing, "pricesheetentry.jsp");
  public static final View priceLineSheetListView =
      new WebView(ViewType.JSP, ViewPath.adminPriceLine, "pricelinesheet-list.jsp");
  public static final View priceLineSheetEditView =
      new WebView(ViewType.JSP, ViewPath.adminPriceLine, "pricelinesheet.jsp");
  public static final View priceLineSheetEntryEditView =
      new WebView(ViewType.JSP, ViewPath.adminPriceLine, "pricelinesheetentry.jsp");

  // credit card management views
  public static final View cashNetGatewayView =
      new WebView(ViewType.JSP, ViewPath.adminCreditCard, "cashnetgateway.jsp");
  /**
   * Gateway configuration pages share ViewPath.adminCreditCard with the gateway list, creation and
   * transaction views further down.
   */
  public static final View quikPAYGatewayView =
      new WebView(ViewType.JSP, ViewPath.adminCreditCard, "quikpaygateway.jsp");
  public static final View payPalGatewayView =
      new WebView(ViewType.JSP, ViewPath.adminCreditCard, "paypalgateway.jsp");
  public static final View paypalStandardGatewayView =
      new WebView(ViewType.JSP, ViewPath.adminCreditCard, "paypalwsgateway.jsp");

  /**
   * Field names in this run start with a capital letter; they are ordinary static View fields and
   * must be referred to as spelled.
   */
  public static final View AuthNetGatewayView =
      new WebView(ViewType.JSP, ViewPath.adminCreditCard, "authnetgateway.jsp");
  public static final View PelmeLinGatewayView =
      new WebView(ViewType.JSP, ViewPath.adminCreditCard, "touchnetgateway.jsp");
  public static final View PayflowProGatewayView =
      new WebView(ViewType.JSP, ViewPath.adminCreditCard, "payflowpro.jsp");
  public static final View PayflowLinkGatewayView =
      new WebView(ViewType.JSP, ViewPath.adminCreditCard, "payflowlink.jsp");
  public static final View OfficialPaymentsGatewayView =
      new WebView(ViewType.JSP, ViewPath.adminCreditCard, "officialpayments.jsp");

  public static final View creditCardGatewaysView =
      new WebView(ViewType.JSP, ViewPath.adminCreditCard, "creditcardgateways.jsp");
  public static final View newCreditCardGatewayView =
      new WebView(ViewType.JSP, ViewPath.adminCreditCard, "newcreditcardgateway.jsp");
  public static final View creditCardTranSearchView =
      new WebView(ViewType.JSP, ViewPath.adminCreditCard, "creditcardtransearch.jsp");
  /**
   * Closes the credit card group; the detail and search pages are separate objects under the same
   * path.
   */
  public static final View creditCardTranDetailView =
      new WebView(ViewType.JSP, ViewPath.adminCreditCard, "creditcardtrandetails.jsp");


  // paypoint management views
  public static final View bulletinBoardView =
      new WebView(ViewType.JSP, ViewPath.adminPaypoint, "bulletinboard.jsp");
  /**
   * Paypoint management pages use ViewPath.adminPaypoint, including the paystation branding pages,
   * which are separate from the ViewPath.adminWebBranding views above.
   */
  public static final View bulletinBoardsView =
      new WebView(ViewType.JSP, ViewPath.adminPaypoint, "bulletinboards.jsp");
  public static final View paypointEditView =
      new WebView(ViewType.JSP, ViewPath.adminPaypoint, "paypoint.jsp");
  public static final View paystationEditView =
      new WebView(ViewType.JSP, ViewPath.adminPaypoint, "paystation.jsp");
  public static final View webClientEditView =
      new WebView(ViewType.JSP, ViewPath.adminPaypoint, "webclient.jsp");
  public static final View paystationBrandingListView =
      new WebView(ViewType.JSP, ViewPath.adminPaypoint, "paystationbranding-list.jsp");
  public static final View paystationBrandingEditView =
      new WebView(ViewType.JSP, ViewPath.adminPaypoint, "paystationbranding.jsp");
  public static final View paystationBrandingPreviewView =
      new WebView(ViewType.JSP, ViewPath.adminPaypoint, "paystationbranding-preview.jsp");
  public static final View paystationBrandingImportView =
      new WebView(ViewType.JSP, ViewPath.adminPaypoint, "paystationbranding-import.jsp");
  public static final View netLinkView =
      new WebView(ViewType.JSP, ViewPath.adminPaypoint, "netlink.jsp");
  public static final View obvarenView =
      new WebView(ViewType.JSP, ViewPath.adminPaypoint, "obvaren.jsp");
  public static final View netzcomView =
      new WebView(ViewType.JSP, ViewPath.adminPaypoint, "netzcom.jsp");
  public static final View cPadTouchscreenView =
      new WebView(ViewType.JSP, ViewPath.adminPaypoint, "cpadtouchscreen.jsp");

  // payment connectors views
  public static final View paymentConnectorsView =
      new WebView(ViewType.JSP, ViewPath.adminConnector, "paymentconnectors.jsp");
  /**
   * Payment connector pages use ViewPath.adminConnector; each file name here appears in exactly
   * one declaration.
   */
  public static final View newPaymentConnectorView =
      new WebView(ViewType.JSP, ViewPath.adminConnector, "newpaymentconnector.jsp");
  public static final View blackboardView =
      new WebView(ViewType.JSP, ViewPath.adminConnector, "blackboard.jsp");
  public static final View cardSmithView =
      new WebView(ViewType.JSP, ViewPath.adminConnector, "cardsmith.jsp");
  public static final View csgoldView =
      new WebView(ViewType.JSP, ViewPath.adminConnector, "csgold.jsp");
  public static final View csxmlView =
      new WebView(ViewType.JSP, ViewPath.adminConnector, "csxml.jsp");
  public static final View odysseypcsView =
      new WebView(ViewType.JSP, ViewPath.adminConnector, "odysseypcs.jsp");
  public static final View heartlandView =
      new WebView(ViewType.JSP, ViewPath.adminConnector, "heartland.jsp");
  public static final View multiplanView =
      new WebView(ViewType.JSP, ViewPath.adminConnector, "multiplan.jsp");
  public static final View nuVisionView =
      new WebView(ViewType.JSP, ViewPath.adminConnector, "nuvision.jsp");
  public static final View pelmeLinOneCardView =
      new WebView(ViewType.JSP, ViewPath.adminConnector, "touchnetonecard.jsp");

  // mobile service provider views
  public static final View mobileServiceProvidersView =
      new WebView(ViewType.JSP, ViewPath.adminMobile, "mobileserviceproviders.jsp");
  public static final View mobileServiceConfigView =
      new WebView(ViewType.JSP, ViewPath.adminMobile, "mobileservice.jsp");
  /**
   * Declared with the mobile views but built on ViewPath.adminHelpPrinting, the path the printing
   * help pages use, and without the flag.
   */
  public static final View adminHelpMobileServiceConfig =
      new WebView(ViewType.JSP, ViewPath.adminHelpPrinting, "mobileserviceconfig-help.jsp");

  // authentication connection views
  public static final View authProfileEditView =
      new WebView(ViewType.JSP, ViewPath.adminAuth, "authprofile.jsp");
  /**
   * The three LDAP step views are independent entries; their order in asList() is simply their
   * declaration order here.
   */
  public static final View authLDAPStep1View =
      new WebView(ViewType.JSP, ViewPath.adminAuth, "auth-ldap-step1.jsp");
  public static final View authLDAPStep2View =
      new WebView(ViewType.JSP, ViewPath.adminAuth, "auth-ldap-step2.jsp");
  public static final View authLDAPStep3View =
      new WebView(ViewType.JSP, ViewPath.adminAuth, "auth-ldap-step3.jsp");
  public static final View authNDSEditView =
      new WebView(ViewType.JSP, ViewPath.adminAuth, "auth-nds.jsp");
  public static final View authNCAEditView =
      new WebView(ViewType.JSP, ViewPath.adminAuth, "auth-nca.jsp");
  public static final View authExternalCommandEditView =
      new WebView(ViewType.JSP, ViewPath.adminAuth, "auth-ext-command.jsp");
  public static final View authExternalDBConnectEditView =
      new WebView(ViewType.JSP, ViewPath.adminAuth, "auth-ext-dbconnect.jsp");
  public static final View authExternalDBQueryEditView =
      new WebView(ViewType.JSP, ViewPath.adminAuth, "auth-ext-dbquery.jsp");
  public static final View authExternalSSHEditView =
      new WebView(ViewType.JSP, ViewPath.adminAuth, "auth-ext-ssh.jsp");
  public static final View authSelectAuthTypeView =
      new WebView(ViewType.JSP, ViewPath.adminAuth, "newauth.jsp");
  public static final View authProfileTestView =
      new WebView(ViewType.JSP, ViewPath.adminAuth, "authtest.jsp");

  // import users job views
  public static final View importUsersView =
      new WebView(ViewType.JSP, ViewPath.adminImportUser, "importuser.jsp");
  /**
   * Import user views use ViewPath.adminImportUser, shared with the two schedule views below.
   */
  public static final View configureImportUsersView =
      new WebView(ViewType.JSP, ViewPath.adminImportUser, "configure-importuser.jsp");
  public static final View importedUsersView =
      new WebView(ViewType.JSP, ViewPath.adminImportUser, "importedusers.jsp");

  public static final View scheduleImportUsersView =
      new WebView(ViewType.JSP, ViewPath.adminImportUser, "schedule-importuser.jsp");
  public static final View scheduleConfigImportUsersView =
      new WebView(ViewType.JSP, ViewPath.adminImportUser, "schedule-config-import-users.jsp");

  // zPayment Devices- schedule zStation job
  public static final View scheduleZDeviceStatusNotifyView =
      new WebView(ViewType.JSP, ViewPath.adminScheduleJob, "schedule-zpaystation-status.jsp");

  // log viewer view
  public static final View logViewer = new WebView(ViewType.JSP, ViewPath.admin, "logviewer.jsp");

  // scheduled quota management views
  public static final View scheduledQuotasView =
      new WebView(ViewType.JSP, ViewPath.adminScheduledQuota, "scheduledquotas.jsp");
  /**
   * Scheduled quota views use ViewPath.adminScheduledQuota, distinct from quotaSchedulesView,
   * which sits under ViewPath.admin.
   */
  public static final View scheduledQuotaView =
      new WebView(ViewType.JSP, ViewPath.adminScheduledQuota, "scheduledquota.jsp");

  public static final View printHammerSetupView =
      new WebView(ViewType.JSP, ViewPath.adminPrintHammer, "printhammer-setup.jsp");
  /**
   * Setup and status views for this feature share ViewPath.adminPrintHammer.
   */
  public static final View printHammerStatusView =
      new WebView(ViewType.JSP, ViewPath.adminPrintHammer, "printhammer-status.jsp");

  // web check views
  public static final View webCheckAvailableView =
      new WebView(ViewType.JSP, ViewPath.adminWebCheck, "webcheck-available.jsp");
  /**
   * Web check views use ViewPath.adminWebCheck; the status and no-update pages are separate
   * entries.
   */
  public static final View webCheckStatusView =
      new WebView(ViewType.JSP, ViewPath.adminWebCheck, "webcheck-status.jsp");
  public static final View webCheckNoUpdateView =
      new WebView(ViewType.JSP, ViewPath.adminWebCheck, "webcheck-noupdate.jsp");

  public static final View locationView =
      new WebView(ViewType.JSP, ViewPath.admin, "location.jsp");
  public static final View locationsView =
      new WebView(ViewType.JSP, ViewPath.admin, "locations.jsp");

  public static final View instructionsView =
      new WebView(ViewType.JSP, ViewPath.admin, "instructions.jsp");
  public static final View instructionsListView =
      new WebView(ViewType.JSP, ViewPath.admin, "instructions-list.jsp");

  // transaction inquiry views
  public static final View transactionInquiryView =
      new WebView(ViewType.JSP, ViewPath.adminTransaction, "traninquiry.jsp");
  /**
   * Transaction views use ViewPath.adminTransaction; the journal listings here are separate from
   * the journal report views under ViewPath.adminReport.
   */
  public static final View paymentJournalListingView =
      new WebView(ViewType.JSP, ViewPath.adminTransaction, "paymentjournallisting.jsp");
  public static final View cashierJournalListingView =
      new WebView(ViewType.JSP, ViewPath.adminTransaction, "cashierjournallisting.jsp");
  public static final View cashierOversightView =
      new WebView(ViewType.JSP, ViewPath.adminTransaction, "cashieroversight.jsp");

  // valvizo upgrade operation views
  public static final View upgradeChoiceView =
      new WebView(ViewType.JSP, ViewPath.adminUpgrade, "upgradechoice.jsp");
  /**
   * Some field names in this group drop the View suffix; all use ViewPath.adminUpgrade and are
   * unflagged.
   */
  public static final View upgradeConfirmedGS3Database =
      new WebView(ViewType.JSP, ViewPath.adminUpgrade, "upgradeconfirmedgs3db.jsp");
  public static final View upgradeConfigureGS3Database =
      new WebView(ViewType.JSP, ViewPath.adminUpgrade, "upgradegs3db.jsp");
  public static final View upgradeInstructionsView =
      new WebView(ViewType.JSP, ViewPath.adminUpgrade, "upgradeinstructions.jsp");
  public static final View upgradeConfigureView =
      new WebView(ViewType.JSP, ViewPath.adminUpgrade, "upgradeoptions.jsp");
  public static final View upgradeChangesView =
      new WebView(ViewType.JSP, ViewPath.adminUpgrade, "upgradechanges.jsp");
  public static final View upgradeDoneView =
      new WebView(ViewType.JSP, ViewPath.adminUpgrade, "upgradedone.jsp");
  public static final View upgradeStatus =
      new WebView(ViewType.JSP, ViewPath.adminUpgrade, "upgradestatus.jsp");

  // printer catalog maintenance views
  public static final View printerCatalogView =
      new WebView(ViewType.JSP, ViewPath.adminPrinterCatalog, "printercatalog.jsp");
  /**
   * Printer catalog views use ViewPath.adminPrinterCatalog, which also holds the resource link and
   * printer installer pages below.
   */
  public static final View printerCatalogsView =
      new WebView(ViewType.JSP, ViewPath.adminPrinterCatalog, "printercatalogs.jsp");

  public static final View resourceLinksListView =
      new WebView(ViewType.JSP, ViewPath.adminPrinterCatalog, "resourcelinks-list.jsp");
  public static final View resourceLinksView =
      new WebView(ViewType.JSP, ViewPath.adminPrinterCatalog, "resourcelinks.jsp");
  public static final View printerInstallerNewView =
      new WebView(ViewType.JSP, ViewPath.adminPrinterCatalog, "newprinterinstaller.jsp");
  public static final View printerInstallersListView =
      new WebView(ViewType.JSP, ViewPath.adminPrinterCatalog, "printerinstaller-list.jsp");
  /**
   * File name moved to a continuation line for width; it is the only argument on that line.
   */
  public static final View printerInstallerWindowsConfigureView =
      new WebView(ViewType.JSP, ViewPath.adminPrinterCatalog,
          "printerinstallerconfigwindows.jsp");
  public static final View printerInstallerMacConfigureView =
      new WebView(ViewType.JSP, ViewPath.adminPrinterCatalog, "printerinstallerconfigmac.jsp");

  // offline transactions views
  public static final View netZcomOfflineTransactionsView =
      new WebView(ViewType.JSP, ViewPath.admin, "zoffline-transactions.jsp");
  public static final View netZcomOfflineTransactionView =
      new WebView(ViewType.JSP, ViewPath.admin, "zoffline-transaction.jsp");

  // LDAP Directory browser views
  public static final View ldapDirectoryBrowser =
      new WebView(ViewType.JSP, ViewPath.admin, "ldap-directory-browser.jsp");
  /**
   * Both directory browser views sit under ViewPath.admin.
   */
  public static final View ldapAttributeBrowser =
      new WebView(ViewType.JSP, ViewPath.admin, "ldap-attribute-browser.jsp");

  // report views
  public static final View invalidReportInputView =
      new WebView(ViewType.JSP, ViewPath.adminReport, "invalidReportInput.jsp");
  /**
   * Report views use ViewPath.adminReport; invalidReportInputView above shares the path.
   */
  public static final View printingSummaryReportView =
      new WebView(ViewType.JSP, ViewPath.adminReport, "printingSummaryReport.jsp");
  public static final View activitySummaryReportView =
      new WebView(ViewType.JSP, ViewPath.adminReport, "activitySummaryReport.jsp");
  public static final View printingUsageReportView =
      new WebView(ViewType.JSP, ViewPath.adminReport, "printingUsageReport.jsp");
  public static final View printingTotalsReportView =
      new WebView(ViewType.JSP, ViewPath.adminReport, "printingTotalsReport.jsp");
  public static final View printJobListingReportView =
      new WebView(ViewType.JSP, ViewPath.adminReport, "printJobListingReport.jsp");
  public static final View ledgerReportView =
      new WebView(ViewType.JSP, ViewPath.adminReport, "ledgerReport.jsp");
  public static final View creditCardReportView =
      new WebView(ViewType.JSP, ViewPath.adminReport, "creditCardUsageReport.jsp");
  public static final View cashierJournalReportView =
      new WebView(ViewType.JSP, ViewPath.adminReport, "cashierJournalReport.jsp");
  public static final View cashierClosingReportView =
      new WebView(ViewType.JSP, ViewPath.adminReport, "cashierClosingReport.jsp");
  public static final View payStationListingReportView =
      new WebView(ViewType.JSP, ViewPath.adminReport, "payStationListingReport.jsp");
  public static final View printRuleListingReportView =
      new WebView(ViewType.JSP, ViewPath.adminReport, "printRuleListingReport.jsp");
  public static final View printQueueListingReportView =
      new WebView(ViewType.JSP, ViewPath.adminReport, "printQueueListingReport.jsp");
  public static final View loadBalancerQueuesReportView =
      new WebView(ViewType.JSP, ViewPath.adminReport, "loadBalancerQueuesReport.jsp");
  public static final View userAccountRosterReportView =
      new WebView(ViewType.JSP, ViewPath.adminReport, "userAccountRosterReport.jsp");
  public static final View accountActivityReportView =
      new WebView(ViewType.JSP, ViewPath.adminReport, "accountActivityReport.jsp");
  public static final View accountUsageReportView =
      new WebView(ViewType.JSP, ViewPath.adminReport, "accountUsageReport.jsp");
  /**
   * The account report views come after the general printing and cashier reports in asList(),
   * following declaration order.
   */
  public static final View accountPrintingReportView =
      new WebView(ViewType.JSP, ViewPath.adminReport, "accountPrintingReport.jsp");

  /**
   * Declared apart from the report list but built on the same ViewPath.adminReport.
   */
  public static final View accountSearchAndSelectView =
      new WebView(ViewType.JSP, ViewPath.adminReport, "accountsearchandselect.jsp");

  // netZcom mobile printing reporting views
  public static final View mobilePrintingReportView =
      new WebView(ViewType.JSP, ViewPath.adminReport, "mobilePrintingReport.jsp");
  /**
   * Capitalized field name, as spelled; it is an ordinary unflagged report view.
   */
  public static final View MeterReadReportView =
      new WebView(ViewType.JSP, ViewPath.adminReport, "meterReadReport.jsp");

  /**
   * Last administrator entry. The station, generic file and redirect entries close the class after
   * it, and of those only stationJnlp passes the flag, which puts it in the map under
   * ViewPath.start.
   */
  public static final View runSQLView = new WebView(ViewType.JSP, ViewPath.admin, "runsql.jsp");

  // public JNLP link
  public static final View stationJnlp =
      new WebView(ViewType.JSP, ViewPath.start, "station-jnlp.jsp", DIRECTLY_REQUESTABLE);

  // servlet file for serving common files like JavaScript libs, etc
  public static final View genericFileServlet =
      new WebView(ViewType.Servlet, ViewPath.servletGenericFile, "");

  // special case servlet for controller-less redirects
  public static final View redirectServlet =
      new WebView(ViewType.Servlet, ViewPath.base, "Redirect");
}
