/*
 * Builds the administrative subsystem: a SubSystem subclass that names a login view as its entry
 * point and, in registerActions, passes a long fixed list of action class literals to the
 * inherited registerAction method. The class declares no fields, so any state that registration
 * builds is held by SubSystem. The registered classes come from several package trees: the
 * dispatch action packages, the tls package and the cloud-printing web actions. They are grouped
 * by area under short comments. A new screen for this subsystem needs an import for its class and
 * one registerAction call inside registerActions.
 */
package com.valvizo.dispatch.subsystem.type;

import com.valvizo.dispatch.action.AboutAction;
import com.valvizo.dispatch.action.AccountCreateAction;
import com.valvizo.dispatch.action.AccountEditAction;
import com.valvizo.dispatch.action.AccountSaveAction;
import com.valvizo.dispatch.action.AccountSearchAction;
import com.valvizo.dispatch.action.AccountSearchAndSelectAction;
import com.valvizo.dispatch.action.AccountTasksAction;
import com.valvizo.dispatch.action.AccountUpdateMemberAction;
import com.valvizo.dispatch.action.AccountUpdatePurseAction;
import com.valvizo.dispatch.action.AccountingExportAction;
import com.valvizo.dispatch.action.AccountingExportSaveAction;
import com.valvizo.dispatch.action.ActiveUsersAction;
import com.valvizo.dispatch.action.AdminHomeAction;
import com.valvizo.dispatch.action.AdminLoginAction;
import com.valvizo.dispatch.action.ControlCenterAction;
import com.valvizo.dispatch.action.DNSEditAction;
import com.valvizo.dispatch.action.DNSListAction;
import com.valvizo.dispatch.action.DNSSaveAction;
import com.valvizo.dispatch.action.DashboardAction;
import com.valvizo.dispatch.action.DataDictionaryViewAction;
import com.valvizo.dispatch.action.DefaultCloudFileUploadAction;
import com.valvizo.dispatch.action.DefaultLandingAction;
import com.valvizo.dispatch.action.DevToolsAction;
import com.valvizo.dispatch.action.ValviZoClassEditAction;
import com.valvizo.dispatch.action.ValviZoClassListAction;
import com.valvizo.dispatch.action.ValviZoClassSaveAction;
import com.valvizo.dispatch.action.InitialAction;
import com.valvizo.dispatch.action.InstructionsEditAction;
import com.valvizo.dispatch.action.InstructionsListAction;
import com.valvizo.dispatch.action.InstructionsSaveAction;
import com.valvizo.dispatch.action.JnlpAction;
import com.valvizo.dispatch.action.LoadBalanceEditAction;
import com.valvizo.dispatch.action.LoadBalanceListAction;
import com.valvizo.dispatch.action.LoadBalanceSaveAction;
import com.valvizo.dispatch.action.LocationEditAction;
import com.valvizo.dispatch.action.LocationListAction;
import com.valvizo.dispatch.action.LocationSaveAction;
import com.valvizo.dispatch.action.LogArchiveAction;
import com.valvizo.dispatch.action.NetZcomOfflineTransactionEditAction;
import com.valvizo.dispatch.action.NetZcomOfflineTransactionSaveAction;
import com.valvizo.dispatch.action.NetZcomOfflineTransactionSearchAction;
import com.valvizo.dispatch.action.PrintJobsViewAction;
import com.valvizo.dispatch.action.PrintQueueEditAction;
import com.valvizo.dispatch.action.PrintQueueSaveAction;
import com.valvizo.dispatch.action.PurgeDataAction;
import com.valvizo.dispatch.action.QRuleEditAction;
import com.valvizo.dispatch.action.QRuleListAction;
import com.valvizo.dispatch.action.QRuleSaveAction;
import com.valvizo.dispatch.action.RedirectViewAction;
import com.valvizo.dispatch.action.RunSQLAction;
import com.valvizo.dispatch.action.RuntimeMessageAction;
import com.valvizo.dispatch.action.SupportViewAction;
import com.valvizo.dispatch.action.SystemPolicyEditAction;
import com.valvizo.dispatch.action.SystemPolicySaveAction;
import com.valvizo.dispatch.action.TestWebClientPopupAction;
import com.valvizo.dispatch.action.TranNoteBaseAction;
import com.valvizo.dispatch.action.TranNoteEditAction;
import com.valvizo.dispatch.action.TranNoteListAction;
import com.valvizo.dispatch.action.TranNoteSaveAction;
import com.valvizo.dispatch.action.UpdateHistoryAction;
import com.valvizo.dispatch.action.ZPayActivitySearchAction;
import com.valvizo.dispatch.action.ZPayCustomerEditAction;
import com.valvizo.dispatch.action.ZPayCustomerSaveAction;
import com.valvizo.dispatch.action.ZPayCustomerSearchAction;
import com.valvizo.dispatch.action.ZPayDeviceEditAction;
import com.valvizo.dispatch.action.ZPayDeviceSaveAction;
import com.valvizo.dispatch.action.ZPayDeviceSearchAction;
import com.valvizo.dispatch.action.ZPayGroupEditAction;
import com.valvizo.dispatch.action.ZPayGroupSaveAction;
import com.valvizo.dispatch.action.ZPayGroupSearchAction;
import com.valvizo.dispatch.action.ZPayModelEditAction;
import com.valvizo.dispatch.action.ZPayModelSaveAction;
import com.valvizo.dispatch.action.ZPayModelSearchAction;
import com.valvizo.dispatch.action.ZPayRegionEditAction;
import com.valvizo.dispatch.action.ZPayRegionSaveAction;
import com.valvizo.dispatch.action.ZPayRegionSearchAction;
import com.valvizo.dispatch.action.ZPayResellerEditAction;
import com.valvizo.dispatch.action.ZPayResellerSaveAction;
import com.valvizo.dispatch.action.ZPayResellerSearchAction;
import com.valvizo.dispatch.action.ZPaySiteEditAction;
import com.valvizo.dispatch.action.ZPaySiteSaveAction;
import com.valvizo.dispatch.action.ZPaySiteSearchAction;
import com.valvizo.dispatch.action.ZPayVendorEditAction;
import com.valvizo.dispatch.action.ZPayVendorSaveAction;
import com.valvizo.dispatch.action.ZPayVendorSearchAction;
import com.valvizo.dispatch.action.auth.AuthProfileEditAction;
import com.valvizo.dispatch.action.auth.AuthProfilePerformTestAction;
import com.valvizo.dispatch.action.auth.AuthProfileSaveAction;
import com.valvizo.dispatch.action.auth.AuthProfileViewTestAction;
import com.valvizo.dispatch.action.auth.ExternalAuthEditAction;
import com.valvizo.dispatch.action.auth.ExternalAuthSaveAction;
import com.valvizo.dispatch.action.auth.LDAPEditAction;
import com.valvizo.dispatch.action.auth.LDAPSaveAction;
import com.valvizo.dispatch.action.auth.NDSEditAction;
import com.valvizo.dispatch.action.auth.NDSSaveAction;
import com.valvizo.dispatch.action.auth.NetZComAuthEditAction;
import com.valvizo.dispatch.action.auth.NetZComAuthSaveAction;
import com.valvizo.dispatch.action.auth.NewAuthAction;
import com.valvizo.dispatch.action.obvaren.CPadEditAction;
import com.valvizo.dispatch.action.obvaren.CPadSaveAction;
import com.valvizo.dispatch.action.obvaren.ObvarenEditAction;
import com.valvizo.dispatch.action.obvaren.ObvarenSaveAction;
import com.valvizo.dispatch.action.connector.BlackboardEditAction;
import com.valvizo.dispatch.action.connector.BlackboardSaveAction;
import com.valvizo.dispatch.action.connector.CBORDCSGoldEditAction;
import com.valvizo.dispatch.action.connector.CBORDCSGoldSaveAction;
import com.valvizo.dispatch.action.connector.CBORDCSXMLEditAction;
import com.valvizo.dispatch.action.connector.CBORDCSXMLSaveAction;
import com.valvizo.dispatch.action.connector.CBORDCSXMLTestAction;
import com.valvizo.dispatch.action.connector.CBORDOdysseyPCSEditAction;
import com.valvizo.dispatch.action.connector.CBORDOdysseyPCSSaveAction;
import com.valvizo.dispatch.action.connector.CardSmithEditAction;
import com.valvizo.dispatch.action.connector.CardSmithSaveAction;
import com.valvizo.dispatch.action.connector.HeartlandEditAction;
import com.valvizo.dispatch.action.connector.HeartlandSaveAction;
import com.valvizo.dispatch.action.connector.MultiplanEditAction;
import com.valvizo.dispatch.action.connector.MultiplanSaveAction;
import com.valvizo.dispatch.action.connector.NewPaymentConnectorAction;
import com.valvizo.dispatch.action.connector.NuVisionEditAction;
import com.valvizo.dispatch.action.connector.NuVisionSaveAction;
import com.valvizo.dispatch.action.connector.PaymentConnectorListAction;
import com.valvizo.dispatch.action.connector.PelmeLinOneCardEditAction;
import com.valvizo.dispatch.action.connector.PelmeLinOneCardSaveAction;
import com.valvizo.dispatch.action.creditcard.AuthNetSIMGatewayEditAction;
import com.valvizo.dispatch.action.creditcard.AuthNetSIMGatewaySaveAction;
import com.valvizo.dispatch.action.creditcard.BatchCreditCardTranVerifyAction;
import com.valvizo.dispatch.action.creditcard.CashNetGatewayEditAction;
import com.valvizo.dispatch.action.creditcard.CashNetGatewaySaveAction;
import com.valvizo.dispatch.action.creditcard.CreditCardGatewayAlternatePortAction;
import com.valvizo.dispatch.action.creditcard.CreditCardGatewayEditAction;
import com.valvizo.dispatch.action.creditcard.CreditCardGatewayListAction;
import com.valvizo.dispatch.action.creditcard.CreditCardTranSearchAction;
import com.valvizo.dispatch.action.creditcard.CreditCardTranVerifyAction;
import com.valvizo.dispatch.action.creditcard.NewCreditCardGatewayAction;
import com.valvizo.dispatch.action.creditcard.OfficialPaymentsGatewayEditAction;
import com.valvizo.dispatch.action.creditcard.OfficialPaymentsGatewaySaveAction;
import com.valvizo.dispatch.action.creditcard.PayPalProGatewayEditAction;
import com.valvizo.dispatch.action.creditcard.PayPalProGatewaySaveAction;
import com.valvizo.dispatch.action.creditcard.PayPalStandardGatewayEditAction;
import com.valvizo.dispatch.action.creditcard.PayPalStandardGatewaySaveAction;
import com.valvizo.dispatch.action.creditcard.PayflowLinkGatewayEditAction;
import com.valvizo.dispatch.action.creditcard.PayflowLinkGatewaySaveAction;
import com.valvizo.dispatch.action.creditcard.PayflowProGatewayEditAction;
import com.valvizo.dispatch.action.creditcard.PayflowProGatewaySaveAction;
import com.valvizo.dispatch.action.creditcard.QuikPAYGatewayEditAction;
import com.valvizo.dispatch.action.creditcard.QuikPAYGatewaySaveAction;
import com.valvizo.dispatch.action.creditcard.PelmeLinGatewayEditAction;
import com.valvizo.dispatch.action.creditcard.PelmeLinGatewaySaveAction;
import com.valvizo.dispatch.action.importusers.ImportUsersAction;
import com.valvizo.dispatch.action.importusers.ImportUsersConfigureAction;
import com.valvizo.dispatch.action.importusers.ImportUsersInitialAction;
import com.valvizo.dispatch.action.importusers.ScheduleImportUsersConfigAction;
import com.valvizo.dispatch.action.importusers.ScheduleImportUsersInitialAction;
import com.valvizo.dispatch.action.mobileservice.MobileServiceEditAction;
import com.valvizo.dispatch.action.mobileservice.MobileServiceSaveAction;
import com.valvizo.dispatch.action.mobileservice.MobileServiceViewAction;
import com.valvizo.dispatch.action.netlink.NetLinkEditAction;
import com.valvizo.dispatch.action.netlink.NetLinkSaveAction;
import com.valvizo.dispatch.action.netzcom.NetZcomEditAction;
import com.valvizo.dispatch.action.netzcom.NetZcomSaveAction;
import com.valvizo.dispatch.action.paypoint.BulletinBoardEditAction;
import com.valvizo.dispatch.action.paypoint.BulletinBoardListAction;
import com.valvizo.dispatch.action.paypoint.BulletinBoardSaveAction;
import com.valvizo.dispatch.action.paypoint.ClientSettingsEditAction;
import com.valvizo.dispatch.action.paypoint.ClientSettingsSaveAction;
import com.valvizo.dispatch.action.paypoint.PayPointEditAction;
import com.valvizo.dispatch.action.paypoint.PayPointSaveAction;
import com.valvizo.dispatch.action.paypoint.PayStationBrandingEditAction;
import com.valvizo.dispatch.action.paypoint.PayStationBrandingImportAction;
import com.valvizo.dispatch.action.paypoint.PayStationBrandingListAction;
import com.valvizo.dispatch.action.paypoint.PayStationBrandingSaveAction;
import com.valvizo.dispatch.action.paypoint.PayStationEditAction;
import com.valvizo.dispatch.action.paypoint.PayStationSaveAction;
import com.valvizo.dispatch.action.priceline.PriceLineSheetEditAction;
import com.valvizo.dispatch.action.priceline.PriceLineSheetEntryEditAction;
import com.valvizo.dispatch.action.priceline.PriceLineSheetEntrySaveAction;
import com.valvizo.dispatch.action.priceline.PriceLineSheetListAction;
import com.valvizo.dispatch.action.priceline.PriceLineSheetSaveAction;
import com.valvizo.dispatch.action.pricing.PriceSheetEditAction;
import com.valvizo.dispatch.action.pricing.PriceSheetEntryEditAction;
import com.valvizo.dispatch.action.pricing.PriceSheetEntrySaveAction;
import com.valvizo.dispatch.action.pricing.PriceSheetListAction;
import com.valvizo.dispatch.action.pricing.PriceSheetSaveAction;
import com.valvizo.dispatch.action.printercatalog.PrinterCatalogEditAction;
import com.valvizo.dispatch.action.printercatalog.PrinterCatalogListAction;
import com.valvizo.dispatch.action.printercatalog.PrinterCatalogSaveAction;
import com.valvizo.dispatch.action.printercatalog.PrinterInstallerEditAction;
import com.valvizo.dispatch.action.printercatalog.PrinterInstallerNewAction;
import com.valvizo.dispatch.action.printercatalog.PrinterInstallerSaveAction;
import com.valvizo.dispatch.action.printercatalog.PrinterInstallersListAction;
import com.valvizo.dispatch.action.printercatalog.ResourceLinkSaveAction;
import com.valvizo.dispatch.action.printercatalog.ResourceLinksEditAction;
import com.valvizo.dispatch.action.printercatalog.ResourceLinksListAction;
import com.valvizo.dispatch.action.printercatalog.ResourceLinksSaveAction;
import com.valvizo.dispatch.action.printhammer.PrintHammerAction;
import com.valvizo.dispatch.action.printhammer.PrintHammerSetupAction;
import com.valvizo.dispatch.action.printhammer.PrintHammerStartAction;
import com.valvizo.dispatch.action.printhammer.PrintHammerStatusAction;
import com.valvizo.dispatch.action.printhammer.PrintHammerStopAction;
import com.valvizo.dispatch.action.printserver.PrintServerConfigAction;
import com.valvizo.dispatch.action.printserver.PrintServerConfigSaveAction;
import com.valvizo.dispatch.action.printserver.PrintServerConfigVerificationAction;
import com.valvizo.dispatch.action.printserver.PrintServerConfigureAction;
import com.valvizo.dispatch.action.printserver.PrintServerEditAction;
import com.valvizo.dispatch.action.printserver.PrintServerGenerateAndRunConfigAction;
import com.valvizo.dispatch.action.printserver.PrintServerGenerateConfigAction;
import com.valvizo.dispatch.action.printserver.PrintServerSaveAction;
import com.valvizo.dispatch.action.report.AccountActivityReportAction;
import com.valvizo.dispatch.action.report.AccountPrintingReportAction;
import com.valvizo.dispatch.action.report.AccountUsageReportAction;
import com.valvizo.dispatch.action.report.ActivitySummaryReportAction;
import com.valvizo.dispatch.action.report.CashierReportAction;
import com.valvizo.dispatch.action.report.CashierReportSubAction;
import com.valvizo.dispatch.action.report.CreditCardReportAction;
import com.valvizo.dispatch.action.report.LedgerReportAction;
import com.valvizo.dispatch.action.report.LoadBalancerQueuesReportAction;
import com.valvizo.dispatch.action.report.MeterReadReportAction;
import com.valvizo.dispatch.action.report.MobilePrintingReportAction;
import com.valvizo.dispatch.action.report.PayStationListingReportAction;
import com.valvizo.dispatch.action.report.PrintJobListingReportAction;
import com.valvizo.dispatch.action.report.PrintQueueListingReportAction;
import com.valvizo.dispatch.action.report.PrintRuleListingReportAction;
import com.valvizo.dispatch.action.report.PrintingSummaryReportAction;
import com.valvizo.dispatch.action.report.PrintingTotalsReportAction;
import com.valvizo.dispatch.action.report.PrintingUsageReportAction;
import com.valvizo.dispatch.action.report.UserAccountRosterReportAction;
import com.valvizo.dispatch.action.scheduledquota.ScheduledQuotaEditAction;
import com.valvizo.dispatch.action.scheduledquota.ScheduledQuotaSaveAction;
import com.valvizo.dispatch.action.scheduledquota.ScheduledQuotasNightlyTaskAction;
import com.valvizo.dispatch.action.scheduledquota.ScheduledQuotasViewAction;
import com.valvizo.dispatch.action.schedulejobs.ScheduleNetZcomStatusNotifyAction;
import com.valvizo.dispatch.action.schedulejobs.ScheduleZPayStationStatusConfigAction;
import com.valvizo.dispatch.action.transaction.CashierCloseDrawerAction;
import com.valvizo.dispatch.action.transaction.CashierJournalListingAction;
import com.valvizo.dispatch.action.transaction.CashierOversightAction;
import com.valvizo.dispatch.action.transaction.PaymentJournalListingAction;
import com.valvizo.dispatch.action.transaction.TranInquiryAction;
import com.valvizo.dispatch.action.upgrade.ConfigureGS3DatabaseAction;
import com.valvizo.dispatch.action.upgrade.InitialUpgradeAction;
import com.valvizo.dispatch.action.upgrade.UpgradeChangesAction;
import com.valvizo.dispatch.action.upgrade.UpgradeConfigureAction;
import com.valvizo.dispatch.action.upgrade.UpgradeFromGS3Action;
import com.valvizo.dispatch.action.upgrade.UpgradeOrConfigureAction;
import com.valvizo.dispatch.action.upgrade.UpgradeStartAction;
import com.valvizo.dispatch.action.upgrade.UpgradeStatusAction;
import com.valvizo.dispatch.action.webbranding.ClientBrandingEditAction;
import com.valvizo.dispatch.action.webbranding.ClientBrandingFunctionsAction;
import com.valvizo.dispatch.action.webbranding.ClientBrandingImportAction;
import com.valvizo.dispatch.action.webbranding.ClientBrandingListAction;
import com.valvizo.dispatch.action.webbranding.ClientBrandingPreviewAction;
import com.valvizo.dispatch.action.webbranding.ClientBrandingSaveAction;
import com.valvizo.dispatch.action.webbranding.ControlCenterBrandingEditAction;
import com.valvizo.dispatch.action.webbranding.ControlCenterBrandingFunctionsAction;
import com.valvizo.dispatch.action.webbranding.ControlCenterBrandingImportAction;
import com.valvizo.dispatch.action.webbranding.ControlCenterBrandingListAction;
import com.valvizo.dispatch.action.webbranding.ControlCenterBrandingPreviewAction;
import com.valvizo.dispatch.action.webbranding.ControlCenterBrandingSaveAction;
import com.valvizo.dispatch.action.webcheck.WebCheckAction;
import com.valvizo.dispatch.subsystem.SubSystem;
import com.valvizo.dispatch.view.View;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.tls.ManageCertificatesAction;
import com.valvizo.tls.TLSCreateCASignedWizard;
import com.valvizo.tls.TLSCreateSelfSignedWizard;
import com.valvizo.tls.TLSDeleteTrustedCertAction;
import com.valvizo.tls.TLSImportCASignedWizard;
import com.valvizo.tls.TLSImportKeyAndCertWizard;
import com.valvizo.tls.TLSImportSocketCertWizard;
import com.valvizo.tls.TLSImportTrustedCertWizard;
import com.valvizo.tls.TLSRenewCASignedWizard;
import com.valvizo.webaction.user.CloudFileUploadAction;
import com.valvizo.webaction.user.CloudFileUploadResultAction;
import com.valvizo.webaction.user.netZcoreCloudPrinting.FindPrinter;
import com.valvizo.webaction.user.netZcoreCloudPrinting.Home;
import com.valvizo.webaction.user.netZcoreCloudPrinting.Login;
import com.valvizo.webaction.user.netZcoreCloudPrinting.LoginAction;
import com.valvizo.webaction.user.netZcoreCloudPrinting.LogoutAction;
import com.valvizo.webaction.user.netZcoreCloudPrinting.Upload;
import com.valvizo.webaction.user.netZcoreCloudPrinting.UploadAction;

/**
 * Adds no fields and no helpers to SubSystem. Instances of this class differ from the base only in
 * the view returned by getEntryView and in the set of classes handed to registerAction, so changes
 * to admin behaviour usually belong in the registered action classes rather than here.
 */
public class AdminSubSystem extends SubSystem { 
	
	/**
	 * Only delegates to the superclass constructor. With no fields to set up, there is nothing
	 * else to initialise, and whatever SubSystem does at construction time is the whole of this
	 * object's setup.
	 */
	public AdminSubSystem() {
		super(); 
	}

	/**
	 * Returns the static WebView.adminLoginView, so repeated calls give back the same object. The
	 * subsystem therefore starts at the admin login view rather than at any of the home, landing
	 * or dashboard actions registered further down.
	 */
	@Override
	public View getEntryView() {
		return WebView.adminLoginView;
	}
	
	@Override
	public void registerActions() {
		
	  	// These classes come from the action.auth package. There is a profile edit and save pair,
	  	// two further profile classes concerned with testing, edit and save pairs for the
	  	// external, LDAP and two further variants, and one class for starting a new entry.
	  	registerAction(AuthProfileEditAction.class);
	  	registerAction(AuthProfileSaveAction.class);
	  	registerAction(AuthProfilePerformTestAction.class);
	  	// The view-test class sits next to the perform-test class. Removing only one of the two
	  	// would leave the other registered on its own.
	  	registerAction(AuthProfileViewTestAction.class);
	  	registerAction(ExternalAuthEditAction.class);
	  	registerAction(ExternalAuthSaveAction.class);
	  	// The LDAP pair follows the same edit-then-save pattern as the external pair above it. A
	  	// new variant would add its own pair here along with imports from the auth package.
	  	registerAction(LDAPEditAction.class);
	  	registerAction(LDAPSaveAction.class);
	  	registerAction(NDSEditAction.class);
	  	registerAction(NDSSaveAction.class);
	  	registerAction(NetZComAuthEditAction.class);
	  	registerAction(NetZComAuthSaveAction.class);
	  	// NewAuthAction is the only class in this group with no matching Edit or Save class.
	  	registerAction(NewAuthAction.class);
	  	
	  	//payment connectors
	  	registerAction(BlackboardEditAction.class);
	  	// These classes come from the action.connector package. Most vendors contribute an Edit
	  	// and a Save class, and the two calls of a pair are not always written in the same
	  	// sequence.
	  	registerAction(BlackboardSaveAction.class);
	  	registerAction(CBORDOdysseyPCSEditAction.class);
	  	registerAction(CBORDOdysseyPCSSaveAction.class);
	  	registerAction(CBORDCSGoldEditAction.class);
	  	registerAction(CBORDCSGoldSaveAction.class);
	  	registerAction(MultiplanEditAction.class);
	  	registerAction(MultiplanSaveAction.class);
	  	registerAction(NuVisionEditAction.class);
	  	registerAction(NuVisionSaveAction.class);
	  	registerAction(PelmeLinOneCardEditAction.class);
	  	registerAction(PelmeLinOneCardSaveAction.class);
	  	// This pair and the pair two calls further down are written Save before Edit, unlike most
	  	// pairs in this group. Keep both classes of a pair when editing the list, whatever
	  	// sequence they appear in.
	  	registerAction(CardSmithSaveAction.class);
	  	registerAction(CardSmithEditAction.class);
	  	registerAction(CBORDCSXMLEditAction.class);
	  	registerAction(CBORDCSXMLSaveAction.class);
	  	// The XML connector has a third class for testing in addition to its Edit and Save
	  	// classes, and all three are registered together.
	  	registerAction(CBORDCSXMLTestAction.class);
	  	registerAction(HeartlandSaveAction.class);
	  	registerAction(HeartlandEditAction.class);
	  	
	  	// The list and new-connector classes come from the same connector package as the vendor
	  	// pairs above. A new connector needs its pair added above these two calls and an import
	  	// from that package.
	  	registerAction(PaymentConnectorListAction.class);
	  	registerAction(NewPaymentConnectorAction.class);
	  	
	  	//mobile printing
	  	registerAction(MobileServiceViewAction.class);
	  	// Three classes from the mobileservice package: view, edit and save.
	  	registerAction(MobileServiceEditAction.class);
	  	registerAction(MobileServiceSaveAction.class);
	  	
	  	//import users
	  	registerAction(ImportUsersInitialAction.class);
	  	// Initial, run and configure classes from the importusers package. The two schedule
	  	// classes just below come from the same package, even though they sit under a separate
	  	// comment.
	  	registerAction(ImportUsersAction.class);
	  	registerAction(ImportUsersConfigureAction.class);	  	
	  	//schedule import users config
	  	registerAction(ScheduleImportUsersInitialAction.class);
	  	// ScheduleImportUsersConfigAction is imported from importusers, not from schedulejobs, so
	  	// moving it to the schedule-jobs group would not change its package.
	  	registerAction(ScheduleImportUsersConfigAction.class);	 
	  	//schedule jobs	
	  	registerAction(ScheduleNetZcomStatusNotifyAction.class);
	  	// Two classes from the schedulejobs package. Each one is a single class, not an edit and
	  	// save pair.
	  	registerAction(ScheduleZPayStationStatusConfigAction.class);	 
	  	
	  	//netlinkservice
	  	registerAction(NetLinkEditAction.class);
	  	// The netlink package contributes exactly one edit and save pair.
	  	registerAction(NetLinkSaveAction.class);
	  	
	  	//netzcom
	  	registerAction(NetZcomEditAction.class);
	  	// The netzcom package contributes one edit and save pair. The offline-transaction classes
	  	// for the same area are imported from the top-level action package and registered much
	  	// further down.
	  	registerAction(NetZcomSaveAction.class);
	  	
	  	//obvaren
	  	registerAction(ObvarenEditAction.class);
	  	// The obvaren package contributes two pairs: the Obvaren edit and save classes, followed
	  	// by the CPad edit and save classes.
	  	registerAction(ObvarenSaveAction.class);
	  	registerAction(CPadEditAction.class);
	  	registerAction(CPadSaveAction.class);
	  	
	  	//credit card gateways
	  	registerAction(CreditCardGatewayEditAction.class);
	  	// Gateway-wide classes from the creditcard package: edit, list, alternate port,
	  	// transaction search, single verify and batch verify. They are registered before the
	  	// gateway-specific pairs.
	  	registerAction(CreditCardGatewayListAction.class);
	  	registerAction(CreditCardGatewayAlternatePortAction.class);
	  	registerAction(CreditCardTranSearchAction.class);
	  	registerAction(CreditCardTranVerifyAction.class);
	  	// The batch verify class is registered separately from the single verify class on the line
	  	// above. Each handles its own request class.
	  	registerAction(BatchCreditCardTranVerifyAction.class);
	  	
	  	// The new-gateway class starts the run of per-gateway pairs, all of which come from the
	  	// creditcard package.
	  	registerAction(NewCreditCardGatewayAction.class);
	  	registerAction(PayPalProGatewayEditAction.class);
	  	registerAction(PayPalProGatewaySaveAction.class);
	  	// This pair and the two pairs further down that also start with Save are written Save
	  	// before Edit. The other gateway pairs start with Edit.
	  	registerAction(PayPalStandardGatewaySaveAction.class);
	  	registerAction(PayPalStandardGatewayEditAction.class);
	  	registerAction(QuikPAYGatewayEditAction.class);
	  	registerAction(QuikPAYGatewaySaveAction.class);
	  	registerAction(AuthNetSIMGatewayEditAction.class);
	  	registerAction(AuthNetSIMGatewaySaveAction.class);
	  	registerAction(PelmeLinGatewayEditAction.class);
	  	registerAction(PelmeLinGatewaySaveAction.class);
	  	registerAction(PayflowProGatewaySaveAction.class);
	  	registerAction(PayflowProGatewayEditAction.class);
	  	registerAction(PayflowLinkGatewaySaveAction.class);
	  	registerAction(PayflowLinkGatewayEditAction.class);
	  	// These last two gateway pairs go back to the Edit-then-Save order. A new gateway only
	  	// needs its pair, in either order, and the matching imports.
	  	registerAction(CashNetGatewayEditAction.class);
	  	registerAction(CashNetGatewaySaveAction.class);
	  	registerAction(OfficialPaymentsGatewayEditAction.class);
	  	registerAction(OfficialPaymentsGatewaySaveAction.class);
	  	
	  	//bulletin board
	  	registerAction(BulletinBoardEditAction.class);
	  	// Edit, list and save classes for the bulletin board, taken from the paypoint package.
	  	registerAction(BulletinBoardListAction.class);
	  	registerAction(BulletinBoardSaveAction.class);
	  	
	  	//client settings
	  	registerAction(ClientSettingsEditAction.class);
	  	// The client-settings pair also comes from the paypoint package, not from a settings
	  	// package of its own.
	  	registerAction(ClientSettingsSaveAction.class);
	  	
	  	//paypoint
	  	registerAction(PayPointEditAction.class);
	  	// The pay point edit and save pair, also from the paypoint package.
	  	registerAction(PayPointSaveAction.class);
	  	
	  	// Four branding classes from the paypoint package: edit, import, list and save. They are
	  	// kept separate from the web branding classes registered further down.
	  	registerAction(PayStationBrandingEditAction.class);
	  	registerAction(PayStationBrandingImportAction.class);
	  	registerAction(PayStationBrandingListAction.class);
	  	registerAction(PayStationBrandingSaveAction.class);
	  	
	  	//paystation
	  	registerAction(PayStationEditAction.class);
	  	registerAction(PayStationSaveAction.class);
	  	
	  	//price sheet 
	  	registerAction(PriceSheetEditAction.class);
	  	// Five classes from the pricing package: sheet edit, entry edit, entry save, sheet list
	  	// and sheet save. Sheets and their entries each have their own edit and save classes.
	  	registerAction(PriceSheetEntryEditAction.class);
	  	registerAction(PriceSheetEntrySaveAction.class);
	  	registerAction(PriceSheetListAction.class);
	  	registerAction(PriceSheetSaveAction.class);
	  	
	  	//price line sheet 
	  	registerAction(PriceLineSheetEditAction.class);
	  	// The priceline package follows the same five-class layout as the pricing group above,
	  	// with separate sheet and entry classes. A change to one group may need a matching class
	  	// in the other.
	  	registerAction(PriceLineSheetEntryEditAction.class);
	  	registerAction(PriceLineSheetEntrySaveAction.class);
	  	registerAction(PriceLineSheetListAction.class);
	  	registerAction(PriceLineSheetSaveAction.class); 
	  	
	  	//resource links
	  	registerAction(ResourceLinkSaveAction.class);
	  	// ResourceLinkSaveAction and ResourceLinksSaveAction are two different classes whose names
	  	// differ by one letter, and both are registered. Removing either as a supposed duplicate
	  	// would drop a real registration.
	  	registerAction(ResourceLinksEditAction.class);
	  	registerAction(ResourceLinksListAction.class);
	  	registerAction(ResourceLinksSaveAction.class);	
	  	
	  	//printer catalog
	  	registerAction(PrinterCatalogEditAction.class);
	  	// Three classes from the printercatalog package: edit, list and save.
	  	registerAction(PrinterCatalogListAction.class);
	  	registerAction(PrinterCatalogSaveAction.class);
	  	
	  	//printer installer
	  	registerAction(PrinterInstallerSaveAction.class);
	  	// The installer classes also come from printercatalog and include a separate New class
	  	// alongside edit, save and list.
	  	registerAction(PrinterInstallerEditAction.class);
	  	registerAction(PrinterInstallerNewAction.class);
	  	registerAction(PrinterInstallersListAction.class);
	  	
	  	//printhammer
	  	registerAction(PrintHammerAction.class);
	  	// Five classes from the printhammer package: a base class and separate setup, start,
	  	// status and stop classes.
	  	registerAction(PrintHammerSetupAction.class);
	  	registerAction(PrintHammerStartAction.class);
	  	registerAction(PrintHammerStatusAction.class);
	  	registerAction(PrintHammerStopAction.class);
	  	
	  	//reports
	  	registerAction(LedgerReportAction.class); 
	  	// Most report classes come from the report package. CashierCloseDrawerAction, registered
	  	// just below, is imported from the transaction package even though it sits in this group.
	  	registerAction(PrintJobListingReportAction.class);
	  	registerAction(CashierReportAction.class);
	  	registerAction(CashierReportSubAction.class);
	  	// CashierCloseDrawerAction comes from the transaction package, as do the journal listing
	  	// and oversight classes registered later.
	  	registerAction(CashierCloseDrawerAction.class);
	  	
	  	// Listing reports for queues, rules, pay stations and load balancer queues, all from the
	  	// report package.
	  	registerAction(PrintQueueListingReportAction.class);
	  	registerAction(PrintRuleListingReportAction.class);
	  	registerAction(PayStationListingReportAction.class);
	  	registerAction(LoadBalancerQueuesReportAction.class);
	  	
	  	// Summary, usage and totals printing reports from the report package.
	  	registerAction(PrintingSummaryReportAction.class);
	  	registerAction(PrintingUsageReportAction.class);
	  	registerAction(PrintingTotalsReportAction.class);
	  	
	  	// Credit card, roster and account activity reports from the report package.
	  	registerAction(CreditCardReportAction.class);
	  	registerAction(UserAccountRosterReportAction.class);
	  	registerAction(AccountActivityReportAction.class);
	  	
	  	// The account printing and account usage reports are registered apart from each other,
	  	// with a blank line between them, but both are report-package classes like the ones above.
	  	registerAction(AccountPrintingReportAction.class); 
	  	
	  	// AccountUsageReportAction is the last of this block. The SQL utility that follows comes
	  	// from the top-level action package.
	  	registerAction(AccountUsageReportAction.class);
	  	
	  	//sql utility
	  	registerAction(RunSQLAction.class); 
	  	
	  	// AccountSearchAndSelectAction comes from the top-level action package and sits just after
	  	// the SQL utility. It is a separate class from AccountSearchAction in the account-editing
	  	// group.
	  	registerAction(AccountSearchAndSelectAction.class);
	  	
	  	//other reports
	  	registerAction(MobilePrintingReportAction.class); 
	  	
	  	// Activity summary and meter read reports, which come from the report package like the
	  	// mobile printing report above.
	  	registerAction(ActivitySummaryReportAction.class);
	  	registerAction(MeterReadReportAction.class);
	  	
	  	//transactions
	  	registerAction(TranInquiryAction.class);
	  	// Payment and cashier journal listings come from the transaction package, as does the
	  	// inquiry class just above. The note classes below come from the top-level action package.
	  	registerAction(PaymentJournalListingAction.class);
	  	registerAction(CashierJournalListingAction.class);
	  	// TranNoteBaseAction is registered in the same way as the concrete edit, list and save
	  	// note classes that follow it.
	  	registerAction(TranNoteBaseAction.class); 
	  	registerAction(TranNoteEditAction.class); 
	  	registerAction(TranNoteListAction.class); 
	  	registerAction(TranNoteSaveAction.class); 
	  	
	  	//scheduled quotas
	  	registerAction(ScheduledQuotaEditAction.class); 
	  	// Four classes from the scheduledquota package: edit, save, view and a nightly-task class,
	  	// all registered through the same call as the screen actions.
	  	registerAction(ScheduledQuotaSaveAction.class); 
	  	registerAction(ScheduledQuotasViewAction.class); 
	  	registerAction(ScheduledQuotasNightlyTaskAction.class); 	  	
	  	
	  	//client branding
	  	registerAction(ClientBrandingFunctionsAction.class);
	  	// Six classes from the webbranding package for client branding: functions, edit, import,
	  	// list, preview and save.
	  	registerAction(ClientBrandingEditAction.class); 
	  	registerAction(ClientBrandingImportAction.class); 
	  	registerAction(ClientBrandingListAction.class); 
	  	registerAction(ClientBrandingPreviewAction.class);
	  	registerAction(ClientBrandingSaveAction.class); 
	  	
	  	//control center branding
	  	registerAction(ControlCenterBrandingFunctionsAction.class);
	  	// Control center branding repeats the client branding layout class for class, also from
	  	// webbranding. Adding a function to one branding group may call for a matching class in
	  	// the other.
	  	registerAction(ControlCenterBrandingEditAction.class); 
	  	registerAction(ControlCenterBrandingImportAction.class); 
	  	registerAction(ControlCenterBrandingListAction.class); 
	  	registerAction(ControlCenterBrandingPreviewAction.class);
	  	registerAction(ControlCenterBrandingSaveAction.class); 
	  	
	  	//account editing
	  	registerAction(AccountEditAction.class);
	  	// Account edit, save, search, create and tasks, plus member and purse updates, all from
	  	// the top-level action package. CashierOversightAction, registered just after, is imported
	  	// from the transaction package.
	  	registerAction(AccountSaveAction.class);
	  	registerAction(AccountSearchAction.class);
	  	registerAction(AccountCreateAction.class);
	  	registerAction(AccountTasksAction.class);
	  	registerAction(AccountUpdateMemberAction.class);
	  	registerAction(AccountUpdatePurseAction.class);
	  	registerAction(CashierOversightAction.class);
	  	
	  	//zpays
	  	registerAction(ZPayCustomerSearchAction.class);
	  	// The ZPay classes are registered in eight groups (customer, reseller, vendor, model,
	  	// region, group, site and device), each written search, edit, save.
	  	registerAction(ZPayCustomerEditAction.class);
	  	registerAction(ZPayCustomerSaveAction.class);
	  	
	  	// Reseller follows the same search, edit, save pattern as customer above.
	  	registerAction(ZPayResellerSearchAction.class);
	  	registerAction(ZPayResellerEditAction.class);
	  	registerAction(ZPayResellerSaveAction.class);
	  	
	  	registerAction(ZPayVendorSearchAction.class);
	  	registerAction(ZPayVendorEditAction.class);
	  	registerAction(ZPayVendorSaveAction.class);
	  	
	  	// Model, region and the entities after it keep the same three-class pattern.
	  	registerAction(ZPayModelSearchAction.class);
	  	registerAction(ZPayModelEditAction.class);
	  	registerAction(ZPayModelSaveAction.class);
	  	
	  	registerAction(ZPayRegionSearchAction.class);
	  	registerAction(ZPayRegionEditAction.class);
	  	registerAction(ZPayRegionSaveAction.class);
	  	
	  	registerAction(ZPayGroupSearchAction.class);
	  	registerAction(ZPayGroupEditAction.class);
	  	registerAction(ZPayGroupSaveAction.class);
	  	
	  	registerAction(ZPaySiteSearchAction.class);
	  	registerAction(ZPaySiteEditAction.class);
	  	registerAction(ZPaySiteSaveAction.class);
	  	
	  	// Device is the last of the eight three-class groups.
	  	registerAction(ZPayDeviceSearchAction.class);
	  	registerAction(ZPayDeviceEditAction.class);
	  	registerAction(ZPayDeviceSaveAction.class);
	  	
	  	// ZPayActivitySearchAction is the only ZPay class registered without edit or save
	  	// counterparts.
	  	registerAction(ZPayActivitySearchAction.class);
	  	
	  	//offline transactions
	  	registerAction(NetZcomOfflineTransactionSearchAction.class);
	  	// Search, edit and save classes for offline transactions, from the top-level action
	  	// package rather than from the netzcom package.
	  	registerAction(NetZcomOfflineTransactionEditAction.class);
	  	registerAction(NetZcomOfflineTransactionSaveAction.class);
	  	
	  	//other
	  	registerAction(RedirectViewAction.class);
	  	
	  	//accounting export
	  	registerAction(AccountingExportAction.class);
	  	// The accounting export and export-save classes form one pair from the top-level action
	  	// package.
	  	registerAction(AccountingExportSaveAction.class);
	  	
	  	//printserver
	  	registerAction(PrintServerConfigAction.class);
	  	// Eight classes from the printserver package. Config save and plain save are separate
	  	// classes, and so are generate config and generate-and-run config.
	  	registerAction(PrintServerConfigSaveAction.class);
	  	registerAction(PrintServerConfigureAction.class);
	  	registerAction(PrintServerConfigVerificationAction.class);
	  	registerAction(PrintServerEditAction.class);
	  	registerAction(PrintServerGenerateAndRunConfigAction.class);
	  	registerAction(PrintServerGenerateConfigAction.class);
	  	registerAction(PrintServerSaveAction.class);
	  	
	  	//upgrade
	  	registerAction(InitialUpgradeAction.class);
	  	// Eight classes from the upgrade package, covering initial, upgrade-or-configure, GS3
	  	// database configuration, upgrade from GS3, status, start, configure and changes.
	  	registerAction(UpgradeOrConfigureAction.class);
	  	registerAction(ConfigureGS3DatabaseAction.class);
	  	registerAction(UpgradeFromGS3Action.class);
	  	registerAction(UpgradeStatusAction.class);
	  	registerAction(UpgradeStartAction.class);
	  	registerAction(UpgradeConfigureAction.class);
	  	registerAction(UpgradeChangesAction.class);
	  	
	  	//cloud printing
	  	registerAction(Login.class);
	  	// These classes come from webaction.user.netZcoreCloudPrinting, outside the dispatch
	  	// action tree. Login, Upload, Home and FindPrinter lack the Action suffix but are
	  	// registered in the same way. LogoutAction here is the cloud-printing class brought in by
	  	// the import.
	  	registerAction(LoginAction.class);
	  	registerAction(LogoutAction.class);
	  	// Upload and UploadAction are two separate classes from the same package, and both are
	  	// registered.
	  	registerAction(UploadAction.class);
	  	registerAction(Upload.class);
	  	registerAction(Home.class);
	  	registerAction(FindPrinter.class);
	  	
		// General classes from the top-level action package follow, including the admin login and
		// admin home classes.
		registerAction(AboutAction.class);
		registerAction(ActiveUsersAction.class);
		registerAction(TestWebClientPopupAction.class);
		// AdminLoginAction is registered in the same way as the rest. The entry view returned by
		// getEntryView is a separate WebView constant, not this class.
		registerAction(AdminLoginAction.class);
		registerAction(AdminHomeAction.class);

		// More top-level classes follow, among them the DNS edit, list and save trio and the three
		// ...Class... edit, list and save classes.
		registerAction(ControlCenterAction.class);
		registerAction(DataDictionaryViewAction.class);
		registerAction(DevToolsAction.class);
		registerAction(DNSEditAction.class);
		registerAction(DNSListAction.class);
		registerAction(DNSSaveAction.class);
		registerAction(ValviZoClassEditAction.class);
		registerAction(ValviZoClassListAction.class);
		registerAction(ValviZoClassSaveAction.class);
		// InitialAction and DefaultLandingAction are both top-level classes, registered one after
		// the other.
		registerAction(InitialAction.class);
		registerAction(DefaultLandingAction.class);
		registerAction(DefaultCloudFileUploadAction.class);
		// CloudFileUploadAction and CloudFileUploadResultAction come from webaction.user, while
		// DefaultCloudFileUploadAction above comes from the dispatch action package.
		registerAction(CloudFileUploadAction.class);
		registerAction(CloudFileUploadResultAction.class);

		// Instruction, load balance and location classes each come as edit, list and save trios
		// from the top-level action package.
		registerAction(InstructionsEditAction.class);
		registerAction(InstructionsListAction.class);
		registerAction(InstructionsSaveAction.class);
		registerAction(JnlpAction.class);
		registerAction(LoadBalanceEditAction.class);
		registerAction(LoadBalanceListAction.class);
		registerAction(LoadBalanceSaveAction.class);
		registerAction(LocationEditAction.class);
		registerAction(LocationListAction.class);
		registerAction(LocationSaveAction.class);
		// The log archive class is registered on its own, without edit or save counterparts.
		registerAction(LogArchiveAction.class);
		// The name is written in full because the simple name LogoutAction already refers to the
		// imported cloud-printing class. This call registers the dispatch-package logout class as
		// a second, distinct class.
		registerAction(com.valvizo.dispatch.action.LogoutAction.class);
		registerAction(PrintJobsViewAction.class);
		// The print queue has only edit and save here, while the print rules just below have an
		// edit, list and save trio.
		registerAction(PrintQueueEditAction.class);
		registerAction(PrintQueueSaveAction.class);
		registerAction(PurgeDataAction.class);
		registerAction(QRuleEditAction.class);
		registerAction(QRuleListAction.class);
		registerAction(QRuleSaveAction.class);
		// The system policy edit and save pair and the update history class close the top-level
		// block.
		registerAction(SystemPolicyEditAction.class);
		registerAction(SystemPolicySaveAction.class);
		registerAction(UpdateHistoryAction.class);

		//TLS actions
		registerAction(ManageCertificatesAction.class);
    // These classes come from the tls package, and most of them are named as wizards rather than
    // actions. They are registered through the same registerAction call.
    registerAction(TLSCreateSelfSignedWizard.class);		
    registerAction(TLSCreateCASignedWizard.class);	
    registerAction(TLSImportCASignedWizard.class);	
    registerAction(TLSRenewCASignedWizard.class);	
    
    registerAction(TLSImportKeyAndCertWizard.class);		
    // TLSDeleteTrustedCertAction is, apart from ManageCertificatesAction above, the only class in
    // this group with the Action suffix. The rest are import, create and renew wizards.
    registerAction(TLSDeleteTrustedCertAction.class);
    registerAction(TLSImportTrustedCertWizard.class);
    registerAction(TLSImportSocketCertWizard.class);
    
	  // WebCheckAction comes from the webcheck package. The dashboard, support view and runtime
	  // message classes after it come from the top-level action package.
	  registerAction(WebCheckAction.class); 
    registerAction(DashboardAction.class);
    registerAction(SupportViewAction.class);
    registerAction(RuntimeMessageAction.class);
 		
	}
}
