/*
 * Builds the administrator menu tree as static MenuItem constants, each attached either to the
 * singleton structure (top-level entries) or to another item (sub-entries), and most tied to the
 * action class the entry opens. Each item decides its own visibility by overriding
 * isAvailableToUser. The checks combine the member's ACL read or write grants, numbered
 * availability flags on the ValviZoKey and switches read from SystemProperties, and most overrides
 * then defer to the base implementation for the final answer. Every item is built during static
 * initialization, so the singleton must exist before the first item and each parent constant
 * before its children. The structure-level overrides report that a logged-in admin user is
 * required and that no action parameter key is used.
 */
package com.valvizo.dispatch.view;

import com.valvizo.dispatch.action.AboutAction;
import com.valvizo.dispatch.action.AccountSearchAction;
import com.valvizo.dispatch.action.AccountingExportAction;
import com.valvizo.dispatch.action.ActiveUsersAction;
import com.valvizo.dispatch.action.AdminHomeAction;
import com.valvizo.dispatch.action.DNSListAction;
import com.valvizo.dispatch.action.DashboardAction;
import com.valvizo.dispatch.action.DataDictionaryViewAction;
import com.valvizo.dispatch.action.DevToolsAction;
import com.valvizo.dispatch.action.ValviZoClassListAction;
import com.valvizo.dispatch.action.HelpViewAction;
import com.valvizo.dispatch.action.LoadBalanceListAction;
import com.valvizo.dispatch.action.LogoutAction;
import com.valvizo.dispatch.action.NetZcomOfflineTransactionSearchAction;
import com.valvizo.dispatch.action.PurgeDataAction;
import com.valvizo.dispatch.action.QRuleListAction;
import com.valvizo.dispatch.action.RunSQLAction;
import com.valvizo.dispatch.action.SupportViewAction;
import com.valvizo.dispatch.action.SystemPolicyEditAction;
import com.valvizo.dispatch.action.TranNoteListAction;
import com.valvizo.dispatch.action.UpdateHistoryAction;
import com.valvizo.dispatch.action.ZPayActivitySearchAction;
import com.valvizo.dispatch.action.ZPayCustomerSearchAction;
import com.valvizo.dispatch.action.ZPayDeviceSearchAction;
import com.valvizo.dispatch.action.ZPayGroupSearchAction;
import com.valvizo.dispatch.action.ZPayModelSearchAction;
import com.valvizo.dispatch.action.ZPayRegionSearchAction;
import com.valvizo.dispatch.action.ZPayResellerSearchAction;
import com.valvizo.dispatch.action.ZPaySiteSearchAction;
import com.valvizo.dispatch.action.ZPayVendorSearchAction;
import com.valvizo.dispatch.action.auth.AuthProfileEditAction;
import com.valvizo.dispatch.action.connector.PaymentConnectorListAction;
import com.valvizo.dispatch.action.creditcard.CreditCardGatewayListAction;
import com.valvizo.dispatch.action.creditcard.CreditCardTranSearchAction;
import com.valvizo.dispatch.action.importusers.ImportUsersInitialAction;
import com.valvizo.dispatch.action.importusers.ScheduleImportUsersInitialAction;
import com.valvizo.dispatch.action.mobileservice.MobileServiceViewAction;
import com.valvizo.dispatch.action.paypoint.BulletinBoardListAction;
import com.valvizo.dispatch.action.paypoint.PayStationBrandingListAction;
import com.valvizo.dispatch.action.priceline.PriceLineSheetListAction;
import com.valvizo.dispatch.action.pricing.PriceSheetListAction;
import com.valvizo.dispatch.action.printercatalog.PrinterCatalogListAction;
import com.valvizo.dispatch.action.printhammer.PrintHammerAction;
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
import com.valvizo.dispatch.action.scheduledquota.ScheduledQuotasViewAction;
import com.valvizo.dispatch.action.schedulejobs.ScheduleNetZcomStatusNotifyAction;
import com.valvizo.dispatch.action.transaction.CashierOversightAction;
import com.valvizo.dispatch.action.transaction.PaymentJournalListingAction;
import com.valvizo.dispatch.action.transaction.TranInquiryAction;
import com.valvizo.dispatch.action.webbranding.ClientBrandingListAction;
import com.valvizo.dispatch.action.webbranding.ControlCenterBrandingListAction;
import com.valvizo.dispatch.action.webcheck.WebCheckAction;
import com.valvizo.dispatch.data.WebActionContext;
import com.valvizo.extended.ValviZoMembership;
import com.valvizo.key.ValviZoKey;
import com.valvizo.system.SystemProperties;
import com.valvizo.tls.ManageCertificatesAction;
import com.valvizo.types.ACLCode;

/**
 * Apart from the menu constants, the only state is the singleton; the four structure-level
 * overrides below return fixed answers and read no fields.
 */
public class AdminMenuStructure extends BaseMenuStructure
{
	/**
	 * Returning null here goes together with isUseActionParameterKey returning false: this
	 * structure never names a request parameter key for choosing actions.
	 */
	@Override
	public String getActionParameterKey()
	{
		return null;
	}
	
	//-----------------------------------------------
	@Override
	public boolean isUseActionParameterKey()
	{
		return false;
	}
	
	//-----------------------------------------------
	@Override
	public boolean isRequiresUser()
	{
		// Both requirement flags return true, so the structure as a whole asks for a logged-in
		// user who is an admin; individual items below still repeat isAdmin or ACL tests of their
		// own.
		return true;
	}
	
	//-----------------------------------------------
	@Override
	public boolean isRequiresAdmin()
	{
		return true;
	}
	
	//-----------------------------------------------
	private final static AdminMenuStructure instance = new AdminMenuStructure();
	
	//-----------------------------------------------
	public static AdminMenuStructure getInstance()
	{
		// Menu constants below pass instance, getInstance() or AdminMenuStructure.instance, and
		// all three yield this same object. That holds only because the instance field is declared
		// above every MenuItem: static fields initialize in textual order, so moving it below the
		// items would hand null to their constructors.
		return instance;
	}
	
	//-----------------------------------------------
	//
	// Top-level Menus
	//
	//-----------------------------------------------
	
	public static final MenuItem Home = 
		new MenuItem( 
			instance, 
			"Home", 
			"Return to ${Control Center}", 
			AdminHomeAction.class ) ;

	//-----------------------------------------------
	
	public static final MenuItem Accounts = 
		new MenuItem( 
			getInstance(), 
			"Accounts", 
			"Account-related administration" ) 
			{
				// Shown only when isAdmin() is true; the base implementation then makes the final
				// call. The Accounts children below each add their own ACL tests on top of
				// whatever this parent decides.
				@Override
				public boolean isAvailableToUser(
								ValviZoMembership membership,
								ValviZoKey valvizoKey,
								WebActionContext context )
				{
					if( ! membership.isAdmin() )
						return false ;
					return super.isAvailableToUser(
									membership,
									valvizoKey,
									context ) ;
				}
			} ;
	
	//-----------------------------------------------
 	
	public static final MenuItem Dashboard = 
		new MenuItem( 
			getInstance(), 
			"Dashboard", 
			"View the dashboard console", 
			DashboardAction.class ) 
			{
				// Both conditions must hold: read access to DASHBOARD_ACCESS and super admin mode
				// switched on in SystemProperties. A member holding the dashboard grant still gets
				// false whenever super admin mode is off, and the base check is never reached in
				// that case.
				@Override
				public boolean isAvailableToUser(
								ValviZoMembership membership,
								ValviZoKey valvizoKey,
								WebActionContext context )
				{
					if( ! membership.hasReadAccess( ACLCode.DASHBOARD_ACCESS ) )
						return false ;
					if( ! SystemProperties.getInstance().isSuperAdminEnabled() )
						return false ;
					return super.isAvailableToUser(
									membership,
									valvizoKey,
									context ) ;
				}
			} ;

	//-----------------------------------------------
	
	public static final MenuItem Printing = 
		new MenuItem( 
			getInstance(), 
			"Printing", 
			"Print configuration features" ) 
			{
				@Override
				public boolean isAvailableToUser(
								ValviZoMembership membership,
								ValviZoKey valvizoKey,
								WebActionContext context )
				{
					if( ! membership.isAdmin() )
						return false ;
					
					// The chained && returns false only when all five grants are missing: read
					// PRICING, read RULES, write AGENTS, write PRINTER_CATALOG and write
					// SYSTEM_POLICY. For example, an admin holding only write AGENTS passes here
					// and reaches the base check; Print Hammer below tests that same write grant.
					if(!membership.hasReadAccess(ACLCode.PRICING) &&
						!membership.hasReadAccess(ACLCode.RULES) &&
						!membership.hasWriteAccess(ACLCode.AGENTS)&&
						!membership.hasWriteAccess(ACLCode.PRINTER_CATALOG) && 
						!membership.hasWriteAccess(ACLCode.SYSTEM_POLICY))
						return false ;

					return super.isAvailableToUser(
									membership,
									valvizoKey,
									context ) ;
				}
			} ;
	
	//-----------------------------------------------
	
	public static final MenuItem Payments = 
		new MenuItem( 
			getInstance(), 
			"Payments", 
			"Payment-related administration" )
			{
				@Override
				public boolean isAvailableToUser(
								ValviZoMembership membership,
								ValviZoKey valvizoKey,
								WebActionContext context )
				{
					if( ! membership.isAdmin() )
						return false ;
					
					// At least one of three grants is enough: read PAY_STATION, read SYSTEM_POLICY
					// or write FINANCIAL_REPORTS. An admin holding only write FINANCIAL_REPORTS
					// passes, and under this menu the credit card transaction search asks for that
					// same write grant.
					if(!membership.hasReadAccess(ACLCode.PAY_STATION) && 
						!membership.hasReadAccess(ACLCode.SYSTEM_POLICY) &&
						!membership.hasWriteAccess(ACLCode.FINANCIAL_REPORTS))
						return false ;

					return super.isAvailableToUser(
									membership,
									valvizoKey,
									context ) ;
				}
			} ;

	//-----------------------------------------------
	
	public static final MenuItem System = 
		new MenuItem( 
			getInstance(), 
			"System", 
			"System configuration features" )
			{
				@Override
				public boolean isAvailableToUser(
								ValviZoMembership membership,
								ValviZoKey valvizoKey,
								WebActionContext context )
				{
					if( ! membership.isAdmin() )
						return false ;
					
					// A single read grant on SYSTEM_POLICY opens the System menu for an admin.
					// Several children repeat this read test, while Purge Records asks for write
					// access and Web Update asks for sysadmin instead.
					if(!membership.hasReadAccess(ACLCode.SYSTEM_POLICY))
						return false ;

					return super.isAvailableToUser(
									membership,
									valvizoKey,
									context ) ;
				}
			} ;

	//-----------------------------------------------
	
	public static final MenuItem netZCorePay = 
		new MenuItem( 
			AdminMenuStructure.instance, 
			"ValviZo Cloud", 
			"ValviZo Cloud Settings" )
			{
				// The ValviZo Cloud parent has no action class of its own; it only groups the zPay
				// entries attached to it further down.
				@Override
				public boolean isAvailableToUser(
								ValviZoMembership membership,
								ValviZoKey valvizoKey,
								WebActionContext context )
				{
					if( ! membership.isAdmin() )
						return false ;
					// The whole ValviZo Cloud menu is hidden unless super admin mode is on, so
					// children that skip that check are still only reachable through it.
					if( SystemProperties.getInstance().isSuperAdminEnabled()) {
						return super.isAvailableToUser(
										membership,
										valvizoKey,
										context ) ;
					} 
					return false;
				}
			} ;


	//-----------------------------------------------
	
	public static final MenuItem Help = 
		new MenuItem( 
			instance, 
			"Help", 
			"Browse online help" )
			{
				// Help works the opposite way from the other checks: holding read access to
				// SITE_ADMIN hides it, and every other member goes on to the base check. Online
				// Help and Support Documents are attached under it without overrides of their own.
				@Override
				public boolean isAvailableToUser(
								ValviZoMembership membership,
								ValviZoKey valvizoKey,
								WebActionContext context )
				{
					if( membership.hasReadAccess( ACLCode.SITE_ADMIN ) )
						return false ;
					return super.isAvailableToUser(
									membership,
									valvizoKey,
									context ) ;
				}
			} ;

	//-----------------------------------------------
	
	public static final MenuItem OnlineHelp = 
		new MenuItem( 
			Help, 
			"Online Help", 
			"Browse online help", 
			HelpViewAction.class, 
			"helpView" );

	//-----------------------------------------------
	
	public static final MenuItem SupportDocLink = 
		new MenuItem( 
			Help, 
			"Support Documents", 
			"Link to ValviZo Support Documents", 
			SupportViewAction.class );

	//-----------------------------------------------
	
	public static final MenuItem About = 
		new MenuItem( 
			getInstance(), 
			"About", 
			"About this system", 
			AboutAction.class )
			{
				// The if branch is an empty statement, so the condition acts as a gate. Sysadmins,
				// or members with read SUPPORT_ADMIN, fall through to the base check; everyone
				// else gets false.
				@Override
				public boolean isAvailableToUser(
								ValviZoMembership membership,
								ValviZoKey valvizoKey,
								WebActionContext context )
				{
					if( membership.isSysAdmin() || membership.hasReadAccess( ACLCode.SUPPORT_ADMIN ) )
						;
					else
						return false ;
					return super.isAvailableToUser(
									membership,
									valvizoKey,
									context ) ;
				}
			} ;

	//-----------------------------------------------
	
	public static final MenuItem LogOut = 
		new MenuItem( 
			instance, 
			"Logout", 
			"Logout", 
			LogoutAction.class ) ;

	//-----------------------------------------------
	//
	// Separator
	//
	//-----------------------------------------------
	
	public static final MenuItem Separator1 = 
		new TopLevelMenuSeparator( instance ) ;

	//-----------------------------------------------
	//
	// Second Level Menus
	//
	//-----------------------------------------------
	
	public static final MenuItem ManageUsers = 
		new MenuItem( 
			Accounts, 
			"Manage Users", 
			"Manage user accounts", 
			AccountSearchAction.class )
			{
				// Any one of four read grants admits the member: VALVIZO_USERS, CASHIER_ROLE,
				// SITE_ADMIN or SUPPORT_ADMIN. Among the Accounts children, this is the only item
				// that accepts the cashier or site admin grants.
				@Override
				public boolean isAvailableToUser(
								ValviZoMembership membership,
								ValviZoKey valvizoKey,
								WebActionContext context )
				{
					if(!membership.hasReadAccess(ACLCode.VALVIZO_USERS) && 
						!membership.hasReadAccess(ACLCode.CASHIER_ROLE) &&
						!membership.hasReadAccess(ACLCode.SITE_ADMIN) &&
						!membership.hasReadAccess(ACLCode.SUPPORT_ADMIN))
						return false ;

					return super.isAvailableToUser(
									membership,
									valvizoKey,
									context ) ;
				}
			} ;

	//-----------------------------------------------
	
	public static final MenuItem TransactionInquiry = 
		new MenuItem( 
			Accounts, 
			"Transaction Inquiry", 
			"Search for transactions", 
			TranInquiryAction.class )
			{
				// Requires write access, not read, on FINANCIAL_REPORTS; Cashier Oversight and the
				// Financial Reports top menu use the same test.
				@Override
				public boolean isAvailableToUser(
								ValviZoMembership membership,
								ValviZoKey valvizoKey,
								WebActionContext context )
				{
					if(!membership.hasWriteAccess(ACLCode.FINANCIAL_REPORTS))
						return false ;

					return super.isAvailableToUser(
									membership,
									valvizoKey,
									context ) ;
				}
			} ;

	//-----------------------------------------------
	
	public static final MenuItem ClassDefinition = 
		new MenuItem( 
			Accounts, 
			"Class Definitions", 
			"Setup and configure Classes to use as user groups and purses (sub-accounts)", 
			ValviZoClassListAction.class )
			{
				@Override
				public boolean isAvailableToUser(
							ValviZoMembership membership,
							ValviZoKey valvizoKey,
							WebActionContext context )
				{
					// Either read grant is enough. A support admin without SYSTEM_POLICY therefore
					// still sees Class Definitions, but not Scheduled Quota or Authentication
					// Connectors, which accept only SYSTEM_POLICY.
					if(!membership.hasReadAccess(ACLCode.SYSTEM_POLICY) && 
							!membership.hasReadAccess(ACLCode.SUPPORT_ADMIN))
					{
						return false ;
					}

					return super.isAvailableToUser(
									membership,
									valvizoKey,
									context ) ;
				}
			} ;
			
	//-----------------------------------------------
			
	public static final MenuItem ScheduledQuota = 
		new MenuItem( 
			Accounts, 
			"Scheduled Quota", 
			"Setup initial quota deposits to provide funds by purse (By Class and Pay Method Quota)", 
			ScheduledQuotasViewAction.class )
			{
				@Override
				public boolean isAvailableToUser(
								ValviZoMembership membership,
								ValviZoKey valvizoKey,
								WebActionContext context )
				{
					// The key check runs first, then read SYSTEM_POLICY, and both must pass.
					// Authentication Connectors below uses the identical pair of checks.
					if( ! valvizoKey.isAvailable( 3 ) )
						return false ;
					if( ! membership.hasReadAccess( ACLCode.SYSTEM_POLICY ) )
						return false ;

					return super.isAvailableToUser(
									membership,
									valvizoKey,
									context ) ;
				}
			} ;
			
	//-----------------------------------------------
		
	public static final MenuItem CashierOversight = 
		new MenuItem( 
			Accounts, 
			"Cashier Oversight", 
			"View list of users with cashier permission.", 
			CashierOversightAction.class )
			{
				@Override
				public boolean isAvailableToUser(
								ValviZoMembership membership,
								ValviZoKey valvizoKey,
								WebActionContext context )
				{
					if(!membership.hasWriteAccess(ACLCode.FINANCIAL_REPORTS))
						return false ;

					return super.isAvailableToUser(
									membership,
									valvizoKey,
									context ) ;
				}
			} ;

	//-----------------------------------------------
		
	public static final MenuItem Authentication = 
		new MenuItem( 
			Accounts, 
			"Authentication Connectors", 
			"Integrate with authentication like LDAP, " +
			"Active Directory, etc.", 
			AuthProfileEditAction.class )
			{
				@Override
				public boolean isAvailableToUser(
								ValviZoMembership membership,
								ValviZoKey valvizoKey,
								WebActionContext context )
				{
					// Same two checks as Scheduled Quota: the key must report 3 available and the
					// member needs read SYSTEM_POLICY.
					if( ! valvizoKey.isAvailable( 3 ) )
						return false ;
					if( ! membership.hasReadAccess( ACLCode.SYSTEM_POLICY ) )
						return false ;

					return super.isAvailableToUser(
									membership,
									valvizoKey,
									context ) ;
				}
			} ;

	//-----------------------------------------------
		
	public static final MenuItem ImportUsers = 
		new MenuItem( 
			Accounts, 
			"Import Users", 
			"Import quota users from a CSV formatted text file", 
			ImportUsersInitialAction.class )
			{
				@Override
				public boolean isAvailableToUser(
								ValviZoMembership membership,
								ValviZoKey valvizoKey,
								WebActionContext context )
				{
					if( ! valvizoKey.isAvailable( 3 ) )
						return false ;
					// Stricter than its neighbors: it needs write access to SYSTEM_POLICY, where
					// Scheduled Quota and Authentication Connectors accept read.
					if( ! membership.hasWriteAccess( ACLCode.SYSTEM_POLICY ) )
						return false ;

					return super.isAvailableToUser(
									membership,
									valvizoKey,
									context ) ;
				}
			} ;

	//-----------------------------------------------
		
	public static final MenuItem TranNote = 
		new MenuItem( 
			Accounts, 
			"Transaction Notes", 
			"Setup transaction reasons or explanations", 
			TranNoteListAction.class )
			{
				@Override
				public boolean isAvailableToUser(
								ValviZoMembership membership,
								ValviZoKey valvizoKey,
								WebActionContext context )
				{
					// Three checks, all required, each returning false at once: the key must
					// report 3 available, the member must be an admin, and the member must hold
					// write FINANCIAL_REPORTS.
					if( ! valvizoKey.isAvailable( 3 ) )
						return false ;
					if( ! membership.isAdmin() )
						return false ;
					if(!membership.hasWriteAccess(ACLCode.FINANCIAL_REPORTS))
						return false ;

					return super.isAvailableToUser(
									membership,
									valvizoKey,
									context ) ;
				}
			} ;

	//-----------------------------------------------
		
	public static final MenuItem Pricing = 
		new MenuItem( 
			Printing, 
			"Prices", 
			"Setup price sheets to control print job prices", 
			PriceSheetListAction.class )
			{
				@Override
				public boolean isAvailableToUser(
								ValviZoMembership membership,
								ValviZoKey valvizoKey,
								WebActionContext context )
				{
					// Read PRICING is one of the five grants the Printing parent accepts, so a
					// member holding only this grant passes both tests.
					if(!membership.hasReadAccess(ACLCode.PRICING))
						return false ;

					return super.isAvailableToUser(
									membership,
									valvizoKey,
									context ) ;
				}
			} ;
			
	//-----------------------------------------------
		
	public static final MenuItem Rules = 
		new MenuItem( 
			Printing, 
			"Rules", 
			"Setup rules to use with pricing, free prints, " +
			"and auto-delete conditions", 
			QRuleListAction.class )
			{
				@Override
				public boolean isAvailableToUser(
								ValviZoMembership membership,
								ValviZoKey valvizoKey,
								WebActionContext context )
				{
					// Needs read RULES; like Prices, this grant also satisfies the Printing
					// parent's own test.
					if(!membership.hasReadAccess(ACLCode.RULES))
						return false ;

					return super.isAvailableToUser(
									membership,
									valvizoKey,
									context ) ;
				}
			} ;
			
	//-----------------------------------------------
	
	public static final MenuItem PriceLine = 
		new MenuItem( 
			Printing, 
			"Price Line", 
			"Setup price Line sheets to control copier prices", 
			PriceLineSheetListAction.class )
			{
				@Override
				public boolean isAvailableToUser(
								ValviZoMembership membership,
								ValviZoKey valvizoKey,
								WebActionContext context )
				{
					// PRICE_LINE is not among the five grants tested by the Printing parent, so
					// holding this grant alone does not make that parent's check pass.
					if(!membership.hasReadAccess(ACLCode.PRICE_LINE))
						return false ;

					return super.isAvailableToUser(
									membership,
									valvizoKey,
									context ) ;
				}
			} ;
			
	//-----------------------------------------------
		
	public static final MenuItem MobileServiceProviders = 
		new MenuItem( 
			Printing, 
			"Cloud Printing", 
			"Integrate GTX with a cloud printing Service", 
			MobileServiceViewAction.class )
			{
				@Override
				public boolean isAvailableToUser(
								ValviZoMembership membership,
								ValviZoKey valvizoKey,
								WebActionContext context )
				{
					// Only read SYSTEM_POLICY is tested here; no key number is consulted for the
					// cloud printing entry.
					if( ! membership.hasReadAccess( ACLCode.SYSTEM_POLICY ) )
						return false ;

					return super.isAvailableToUser(
									membership,
									valvizoKey,
									context ) ;
				}
			} ;

	//-----------------------------------------------
		
	public static final MenuItem PrinterLoadBalancing = 
		new MenuItem( 
			Printing, 
			"Load Balancing", 
			"Setup and configure Load Balancing and " + 
			"Decision Based Routing", 
			LoadBalanceListAction.class )
			{
				@Override
				public boolean isAvailableToUser(
								ValviZoMembership membership,
								ValviZoKey valvizoKey,
								WebActionContext context )
				{

					// Needs read AGENTS, while the Printing parent and Print Hammer test write
					// AGENTS.
					if(!membership.hasReadAccess(ACLCode.AGENTS))
						return false ;

					return super.isAvailableToUser(
									membership,
									valvizoKey,
									context ) ;
				}
			} ;
			
	// -----------------------------------------------
	public static final MenuItem PrinterCatalog = new MenuItem(Printing, "Printer Catalog",
			"Printer Catalog", PrinterCatalogListAction.class) {
		@Override
		public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey,
				WebActionContext context) {
			// Needs read PRINTER_CATALOG; the Printing parent tests the write grant on the same
			// code.
			if (!membership.hasReadAccess(ACLCode.PRINTER_CATALOG))
				return false;

			return super.isAvailableToUser(membership, valvizoKey, context);
		}
	};

	//-----------------------------------------------
		
	public static final MenuItem DNS = 
		new MenuItem( 
			Printing, 
			"DNS", 
			"Configure custom ValviZo-internal-only DNS entries", 
			DNSListAction.class )
			{
				@Override
				public boolean isAvailableToUser(
								ValviZoMembership membership,
								ValviZoKey valvizoKey,
								WebActionContext context )
				{
					// The DNS entry is guarded by read SYSTEM_POLICY, not by an ACL code of its
					// own.
					if(!membership.hasReadAccess(ACLCode.SYSTEM_POLICY))
						return false ;

					return super.isAvailableToUser(
									membership,
									valvizoKey,
									context ) ;
				}
			} ;

    public static final MenuItem PrintHammer = new MenuItem(Printing, "Print Hammer", "Print Hammer",
            PrintHammerAction.class) {
        @Override
        public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey,
                                         WebActionContext context) {
            // Write AGENTS is required here, the same grant that lets an admin past the Printing
            // parent's test.
            if (!membership.hasWriteAccess(ACLCode.AGENTS))
                return false;
            return super.isAvailableToUser(membership, valvizoKey, context);
        }
    };

	//-----------------------------------------------
		
	public static final MenuItem PaymentConnectors = 
		new MenuItem( 
			Payments, 
			"Payment Connectors", 
			"Setup external Payment Connectors", 
			PaymentConnectorListAction.class )
			{
				@Override
				public boolean isAvailableToUser(
								ValviZoMembership membership,
								ValviZoKey valvizoKey,
								WebActionContext context )
				{
					// Returns false only when none of the nine key numbers is reported available;
					// any single one is enough. For example, a key with only 7 available passes
					// this step, and the member then still needs read PAYMENT_CONNECTOR before the
					// base check runs.
					if( ! valvizoKey.isAvailable( 5 ) && 
						! valvizoKey.isAvailable( 12 ) && 
						! valvizoKey.isAvailable( 10 ) && 
						! valvizoKey.isAvailable( 13 ) && 
						! valvizoKey.isAvailable( 6 ) && 	
						! valvizoKey.isAvailable( 14 ) && 	
						! valvizoKey.isAvailable( 7 ) &&
						! valvizoKey.isAvailable( 15 ) &&
						! valvizoKey.isAvailable( 11 ) )
						return false ;
					if(!membership.hasReadAccess(ACLCode.PAYMENT_CONNECTOR))
						return false ;
					return super.isAvailableToUser(
									membership,
									valvizoKey,
									context ) ;
				}
			} ;
	//-----------------------------------------------
	
		public static final MenuItem PaymentJournal = 
			new MenuItem( 
				Payments, 
				"Payment Journal", 
				"View external payments", 
				PaymentJournalListingAction.class )
				{
					@Override
					public boolean isAvailableToUser(
									ValviZoMembership membership,
									ValviZoKey valvizoKey,
									WebActionContext context )
					{
						// Returns true for every member and key without calling super, so neither
						// ACL grants nor the base checks affect this entry.
						return true ;
					}
				} ;

	//-----------------------------------------------
	
		public static final MenuItem CreditCards = 
			new MenuItem( 
				Payments, 
				"Credit Card Gateway", 
				"Integrate with external card processing gateways", 
				CreditCardGatewayListAction.class )
				{
					@Override
					public boolean isAvailableToUser(
									ValviZoMembership membership,
									ValviZoKey valvizoKey,
									WebActionContext context )
					{
						// Both key numbers 3 and 9 must be available, then read SYSTEM_POLICY is
						// required; any failure returns false before the base check.
						if( ! valvizoKey.isAvailable( 3 ) )
							return false ;
						if( ! valvizoKey.isAvailable( 9 ) )
							return false ;

						if(!membership.hasReadAccess(ACLCode.SYSTEM_POLICY))
							return false ;

						return super.isAvailableToUser(
										membership,
										valvizoKey,
										context ) ;
					}
				} ;
				
	//-----------------------------------------------
		
		public static final MenuItem CreditCardTranSearch2 = 
				new MenuItem( 
					Payments, 
					"Credit Card Transactions", 
					"", 
					CreditCardTranSearchAction.class )
					{
						@Override
						public boolean isAvailableToUser(
										ValviZoMembership membership,
										ValviZoKey valvizoKey,
										WebActionContext context )
						{
							// Same key pair as Credit Card Gateway but with write
							// FINANCIAL_REPORTS as the ACL test. The same action class also
							// appears as Credit Card Transactions under Financial Reports, where
							// only the key numbers are checked.
							if( ! valvizoKey.isAvailable( 3 ) )
								return false ;
							if( ! valvizoKey.isAvailable( 9 ) )
								return false ;
							if(!membership.hasWriteAccess(ACLCode.FINANCIAL_REPORTS))
								return false ;
							return super.isAvailableToUser(
											membership,
											valvizoKey,
											context ) ;
						}
					} ;

	//-----------------------------------------------
		
	public static final MenuItem BulletinBoard = 
		new MenuItem( 
			Payments, 
			"Bulletin Board", 
			"Configure ReleaseStation bulletin board content", 
			BulletinBoardListAction.class )
			{
				@Override
				public boolean isAvailableToUser(
								ValviZoMembership membership,
								ValviZoKey valvizoKey,
								WebActionContext context )
				{
					// Needs read PAY_STATION, one of the three grants the Payments parent accepts.
					if(!membership.hasReadAccess(ACLCode.PAY_STATION))
						return false ;

					return super.isAvailableToUser(
									membership,
									valvizoKey,
									context ) ;
				}
			} ;

	//-----------------------------------------------
		
	public static final MenuItem SystemPolicy = 
		new MenuItem( 
			System, 
			"System Policy", 
			"Configure global aspects of the system", 
			SystemPolicyEditAction.class )
			{
				@Override
				public boolean isAvailableToUser(
								ValviZoMembership membership,
								ValviZoKey valvizoKey,
								WebActionContext context )
				{
					// Same single read SYSTEM_POLICY test that the System parent already applies.
					if(!membership.hasReadAccess(ACLCode.SYSTEM_POLICY))
						return false ;

					return super.isAvailableToUser(
									membership,
									valvizoKey,
									context ) ;
				}
			} ;
			
	//-----------------------------------------------
	
	public static final MenuItem ClientBranding = 
		new MenuItem( 
			System, 
			"Web Client Branding", 
			"Configure Web Client branding", 
			ClientBrandingListAction.class )
			{
				@Override
				public boolean isAvailableToUser(
								ValviZoMembership membership,
								ValviZoKey valvizoKey,
								WebActionContext context )
				{
					// Forwards straight to the base implementation with no extra test, so the
					// result is exactly the inherited one.
					return super.isAvailableToUser(
									membership,
									valvizoKey,
									context ) ;
				}
			} ;
			
	//-----------------------------------------------
	
	public static final MenuItem ControlCenterBranding = 
			new MenuItem( 
				System, 
				"${Control Center} Branding", 
				"Configure ${Control Center} branding", 
				ControlCenterBrandingListAction.class )
				{
					@Override
					public boolean isAvailableToUser(
									ValviZoMembership membership,
									ValviZoKey valvizoKey,
									WebActionContext context )
					{
						// Returns false for every member and key, so this branding entry is never
						// offered, whatever grants the member holds.
						return false ;
					}
				} ;
				
	//-----------------------------------------------
	
	public static final MenuItem PayStationBranding = 
		new MenuItem( 
			System, 
			"ReleaseStation Branding", 
			"Configure ReleaseStation branding", 
			PayStationBrandingListAction.class )
			{
				@Override
				public boolean isAvailableToUser(
								ValviZoMembership membership,
								ValviZoKey valvizoKey,
								WebActionContext context )
				{
					// All three must hold: read SYSTEM_POLICY, customization enabled in
					// SystemProperties, and read PAY_STATION. The customization switch is
					// system-wide, so when it is off no member sees this entry.
					if(!membership.hasReadAccess(ACLCode.SYSTEM_POLICY))
						return false ;
					if( ! SystemProperties.getInstance().isCustomizationEnabled() )
						return false ;
					if(!membership.hasReadAccess(ACLCode.PAY_STATION))
						return false ;

					return super.isAvailableToUser(
									membership,
									valvizoKey,
									context ) ;
				}
			} ;
			
	//-----------------------------------------------
	public static final MenuItem PurgeRecords = new MenuItem(System, "Purge Records",
			"Purge old transactions, print jobs and accounts", PurgeDataAction.class) {
		@Override
		public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey,
				WebActionContext context) {
			// Purging asks for write SYSTEM_POLICY, so a member who can open the System menu with
			// read access alone does not see it.
			if (!membership.hasWriteAccess(ACLCode.SYSTEM_POLICY))
				return false;

			return super.isAvailableToUser(membership, valvizoKey, context);
		}
	};
	//-----------------------------------------------
		
		public static final MenuItem TLSCertificates = 
			new MenuItem( 
				System, 
				"TLS Certificates", 
				"Manage TLS certificates for the system", 
				ManageCertificatesAction.class )
				{
					@Override
					public boolean isAvailableToUser(
									ValviZoMembership membership,
									ValviZoKey valvizoKey,
									WebActionContext context )
					{
						// Read SYSTEM_POLICY is the only ACL test for certificate management.
						if(!membership.hasReadAccess(ACLCode.SYSTEM_POLICY))
							return false ;

						return super.isAvailableToUser(
										membership,
										valvizoKey,
										context ) ;
					}
				} ;
				
	//-----------------------------------------------
	
				public static final MenuItem WebCheck = 
						new MenuItem( 
							System, 
							"Web Update", 
							"Check for Web Updates", 
							WebCheckAction.class )
							{
								@Override
								public boolean isAvailableToUser(
												ValviZoMembership membership,
												ValviZoKey valvizoKey,
												WebActionContext context )
								{
									// Only isSysAdmin is tested; no ACL code or key number is
									// consulted before the base check.
									if( ! membership.isSysAdmin() )
										return false ;

									return super.isAvailableToUser(
													membership,
													valvizoKey,
													context ) ;
								}
							} ;
	// -----------------------------------------------
	
	public static final MenuItem zPayVendor = new MenuItem(netZCorePay, "Printer Vendor",
			"ValviZo Cloud Printer Vendor Settings", ZPayVendorSearchAction.class) {
		@Override
		public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey,
				WebActionContext context) {
			// Two steps: super admin mode must be on, then read SYSTEM_POLICY or read
			// SUPPORT_ADMIN must be held. Customer, Region and Group below use the same pattern.
			if (!SystemProperties.getInstance().isSuperAdminEnabled()) {
				return false;
			}

			if (!(membership.hasReadAccess(ACLCode.SYSTEM_POLICY) || membership.hasReadAccess(ACLCode.SUPPORT_ADMIN))) {
				return false;
			}
			return super.isAvailableToUser(membership, valvizoKey, context);

		}
	};
	
	// -----------------------------------------------
	
	public static final MenuItem zPayReseller = new MenuItem(netZCorePay, "Reseller",
			"ValviZo Cloud Reseller Settings", ZPayResellerSearchAction.class) {
		@Override
		public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey,
				WebActionContext context) {
			
			// The condition is true whenever read SYSTEM_POLICY or read SUPPORT_ADMIN is held,
			// whatever the super admin switch says. When neither grant is held, both halves are
			// false and the method returns false without calling super.
			if ((membership.hasReadAccess(ACLCode.SYSTEM_POLICY) && SystemProperties.getInstance().isSuperAdminEnabled())||
					(membership.hasReadAccess(ACLCode.SYSTEM_POLICY)|| membership.hasReadAccess(ACLCode.SUPPORT_ADMIN))) {
				return super.isAvailableToUser(membership, valvizoKey, context);
			}else {
				return false;
			}
		}
	};
	
	// -----------------------------------------------
	public static final MenuItem zPayCustomer = new MenuItem(netZCorePay, "Customer",
			"ValviZo Cloud Customer Settings", ZPayCustomerSearchAction.class) {
		@Override
		public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey,
				WebActionContext context) {
			// The super admin switch is checked first, then either read grant, matching the
			// Printer Vendor entry.
			if (!SystemProperties.getInstance().isSuperAdminEnabled()) {
				return false;
			}
			if (!(membership.hasReadAccess(ACLCode.SYSTEM_POLICY) || membership.hasReadAccess(ACLCode.SUPPORT_ADMIN))) {
				return false;
			}else {
				return super.isAvailableToUser(membership, valvizoKey, context);
			}
		}
	};
	
	// -----------------------------------------------
	public static final MenuItem zPayRegion = new MenuItem(netZCorePay, "Region",
			"ValviZo Cloud Region Settings", ZPayRegionSearchAction.class) {
		@Override
		public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey,
				WebActionContext context) {
			// Same two-step gate as Customer: super admin mode, then read SYSTEM_POLICY or
			// SUPPORT_ADMIN.
			if (!SystemProperties.getInstance().isSuperAdminEnabled()) {
				return false;
			}
			if (!(membership.hasReadAccess(ACLCode.SYSTEM_POLICY) || membership.hasReadAccess(ACLCode.SUPPORT_ADMIN))) {
				return false;
			}else {
				return super.isAvailableToUser(membership, valvizoKey, context);
			}
		}
	};
	
	// -----------------------------------------------
	public static final MenuItem zPayGroup = new MenuItem(netZCorePay, "Group",
			"ValviZo Cloud Group Settings", ZPayGroupSearchAction.class) {
		@Override
		public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey,
				WebActionContext context) {
			// Same two-step gate as Customer and Region.
			if (!SystemProperties.getInstance().isSuperAdminEnabled()) {
				return false;
			}
			if (!(membership.hasReadAccess(ACLCode.SYSTEM_POLICY) || membership.hasReadAccess(ACLCode.SUPPORT_ADMIN))) {
				return false;
			}else {
				return super.isAvailableToUser(membership, valvizoKey, context);
			}
		}
	};
	
	// -----------------------------------------------
	public static final MenuItem zPaySite = new MenuItem(netZCorePay, "Site",
			"ValviZo Cloud Site Settings", ZPaySiteSearchAction.class) {
		// Passes when super admin mode is on together with read SYSTEM_POLICY or SUPPORT_ADMIN, or
		// when read SITE_ADMIN is held. Example: with the switch off, a member holding only
		// SITE_ADMIN makes the inner AND false but the OR true, so the negation is false and the
		// base check runs; the same member without SITE_ADMIN gets false.
		@Override
		public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey,
				WebActionContext context) {
			// Site admins see this even without super admin mode
			if (!((SystemProperties.getInstance().isSuperAdminEnabled() && (membership.hasReadAccess(ACLCode.SYSTEM_POLICY)
					|| membership.hasReadAccess(ACLCode.SUPPORT_ADMIN))) || membership.hasReadAccess(ACLCode.SITE_ADMIN)) ){
				return false;
			}else {
				return super.isAvailableToUser(membership, valvizoKey, context);
			}
		}
	};
	
	// -----------------------------------------------
	
	public static final MenuItem zPayModel = new MenuItem(netZCorePay, "Model",
			"Model Settings", ZPayModelSearchAction.class) {
		@Override
		public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey,
				WebActionContext context) {
			// Same gate as the vendor and customer entries, written in positive form: it needs
			// super admin mode plus either read grant.
			if (!SystemProperties.getInstance().isSuperAdminEnabled())
				return false;

			if (membership.hasReadAccess(ACLCode.SYSTEM_POLICY) || membership.hasReadAccess(ACLCode.SUPPORT_ADMIN)) {
				return super.isAvailableToUser(membership, valvizoKey, context);
			} else {
				return false;
			}
		}
	};
	
	// -----------------------------------------------
	public static final MenuItem zPayDevice = new MenuItem(netZCorePay, "Printer",
			"ValviZo Cloud Printer Settings", ZPayDeviceSearchAction.class) {
		// Same condition as the Site entry: super admin mode with read SYSTEM_POLICY or
		// SUPPORT_ADMIN, or read SITE_ADMIN on its own.
		@Override
		public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey,
				WebActionContext context) {
			// Site admins see this even without super admin mode
			if (!((SystemProperties.getInstance().isSuperAdminEnabled() && (membership.hasReadAccess(ACLCode.SYSTEM_POLICY)
					|| membership.hasReadAccess(ACLCode.SUPPORT_ADMIN))) || membership.hasReadAccess(ACLCode.SITE_ADMIN)) ){
				return false;
			}else {
				return super.isAvailableToUser(membership, valvizoKey, context);
			}
		}
	};
	
	// -----------------------------------------------
	public static final MenuItem zPayActivity = new MenuItem(netZCorePay, "Activity",
			"Activity Settings", ZPayActivitySearchAction.class) {
		@Override
		public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey,
				WebActionContext context) {
			// First gate: read SYSTEM_POLICY and super admin mode, both required. Second gate: a
			// member holding read SUPPORT_ADMIN without read ADMIN_USERS is rejected. Example:
			// with the switch on and SYSTEM_POLICY plus SUPPORT_ADMIN but no ADMIN_USERS, the
			// result is false; adding ADMIN_USERS lets the base check run.
			if (!(membership.hasReadAccess(ACLCode.SYSTEM_POLICY) && 
					SystemProperties.getInstance().isSuperAdminEnabled())) {
				return false;
			}else if ((!membership.hasReadAccess(ACLCode.ADMIN_USERS) && membership.hasReadAccess(ACLCode.SUPPORT_ADMIN))) {
				return false;
			}
			else {
			return super.isAvailableToUser(membership, valvizoKey, context);
		}
		}
	};
		//-----------------------------------------------
		public static final MenuItem offlineTrans = 
				new MenuItem( 
					Payments, 
					"Offline Transaction", 
					"Handling offline transactioin" )
					{
						// The Offline Transaction entry has no action class and serves as the
						// parent for Transaction Search. It requires an admin with read
						// SYSTEM_POLICY.
						@Override
						public boolean isAvailableToUser(
									ValviZoMembership membership,
									ValviZoKey valvizoKey,
									WebActionContext context )
						{
							if( ! membership.isAdmin() )
								return false ;
							
							if(!membership.hasReadAccess(ACLCode.SYSTEM_POLICY))
								return false ;

							return super.isAvailableToUser(
											membership,
											valvizoKey,
											context ) ;
						}
					} ;
					
					/**
					 * A third level under Payments: attached to offlineTrans, so that constant
					 * must be initialized first, which its earlier declaration ensures.
					 */
					public static final MenuItem netZcomOfflineTransactionSearch = 
							new MenuItem( 
								offlineTrans, 
								"Transaction Search", 
								"Search Offline Transactions", 
								NetZcomOfflineTransactionSearchAction.class )
								{
									@Override
									public boolean isAvailableToUser(
												ValviZoMembership membership,
												ValviZoKey valvizoKey,
												WebActionContext context )
									{
										// Repeats the parent's read SYSTEM_POLICY test, but not
										// its isAdmin test.
										if(!membership.hasReadAccess(ACLCode.SYSTEM_POLICY))
											return false ;

										return super.isAvailableToUser(
														membership,
														valvizoKey,
														context ) ;
									}
								} ;
	// -----------------------------------------------
	
	public static final MenuItem AdminReports = 
		new MenuItem( 
			getInstance(), 
			"Admin Reports", 
			"" )
			{
				@Override
				public boolean isAvailableToUser(
								ValviZoMembership membership,
								ValviZoKey valvizoKey,
								WebActionContext context )
				{
					// The nested ifs return false only when both read ADMIN_USERS and read
					// SYSTEM_POLICY are missing; either grant lets the base check run. Active
					// Users, Update History and Data Dictionary below have no overrides of their
					// own.
					if(!membership.hasReadAccess(ACLCode.ADMIN_USERS))
						if(!membership.hasReadAccess(ACLCode.SYSTEM_POLICY))
							return false ;

					return super.isAvailableToUser(
									membership,
									valvizoKey,
									context ) ;
				}
			} ;

	//-----------------------------------------------
	
	public static final MenuItem ActiveUsers = 
		new MenuItem( 
			AdminReports, 
			"Active Users", 
			"View active users", 
			ActiveUsersAction.class ) ;

	//-----------------------------------------------
	
	public static final MenuItem UpdateHistory = 
		new MenuItem( 
			AdminReports, 
			"Update History", 
			"Show software update history", 
			UpdateHistoryAction.class ) ;

	//-----------------------------------------------
	
	public static final MenuItem DataDictionary = 
		new MenuItem( 
			AdminReports, 
			"Data Dictionary", 
			"View data dictionary for the database", 
			DataDictionaryViewAction.class ) ;
			
	// -----------------------------------------------
	
	public static final MenuItem RunSQLTest = new MenuItem(AdminReports, "Run SQL",
			"Run a SQL statement against the database", RunSQLAction.class) {
		// Among the Admin Reports children, only Run SQL adds its own test: read SYSTEM_ADMIN, a
		// code separate from the two the parent accepts.
		@Override
		public boolean isAvailableToUser(ValviZoMembership membership,
										ValviZoKey valvizoKey,
										WebActionContext context )
		{
			if( ! membership.hasReadAccess( ACLCode.SYSTEM_ADMIN ) )
				return false ;
			
			return super.isAvailableToUser(
							membership,
							valvizoKey,
							context ) ;
		}
	} ;
	
	// -----------------------------------------------
	
	public static final MenuItem PrintingReports = 
		new MenuItem( 
			getInstance(), 
			"Printing Reports", 
			"" )
			{
				// Needs write NON_FINANCIAL_REPORTS. None of the printing report children below
				// override availability, so they rely on the base implementation alone.
				@Override
				public boolean isAvailableToUser(
								ValviZoMembership membership,
								ValviZoKey valvizoKey,
								WebActionContext context )
				{
					if(!membership.hasWriteAccess(ACLCode.NON_FINANCIAL_REPORTS))
						return false ;

					return super.isAvailableToUser(
									membership,
									valvizoKey,
									context ) ;
				}
			} ;
			
	//-----------------------------------------------
	public static final MenuItem LoadBalancerQueues = new MenuItem(PrintingReports, "Load Balancer Queues", "",
			LoadBalancerQueuesReportAction.class);

	//-----------------------------------------------
	
	public static final MenuItem MobilePrintingReport = 
		new MenuItem( 
			PrintingReports, 
			"Mobile Printing Jobs", 
			"", 
			MobilePrintingReportAction.class ) ;
	
	// -----------------------------------------------
	
	public static final MenuItem PayStationListing = 
		new MenuItem( 
			PrintingReports, 
			"ReleaseStation Listing", 
			"", 
			PayStationListingReportAction.class ) ;	
	
	//-----------------------------------------------
	
	public static final MenuItem PrintJobListing = 
		new MenuItem( 
			PrintingReports, 
			"Print Job Listing", 
			"", 
			PrintJobListingReportAction.class ) ;		

	//-----------------------------------------------
	
	public static final MenuItem PrintQueueListing = 
		new MenuItem( 
			PrintingReports, 
			"Print Queue Listing", 
			"", 
			PrintQueueListingReportAction.class ) ;		

	//-----------------------------------------------
	
	public static final MenuItem PrintingSummaryReport = 
		new MenuItem( 
			PrintingReports, 
			"Printing Summary", 
			"", 
			PrintingSummaryReportAction.class ) ;		

	//-----------------------------------------------
	
	public static final MenuItem PrintingTotalsReport = 
		new MenuItem( 
			PrintingReports, 
			"Printing Totals", 
			"", 
			PrintingTotalsReportAction.class ) ;	

	//-----------------------------------------------
	
	public static final MenuItem PrintingUsageReport = 
		new MenuItem( 
			PrintingReports, 
			"Printing Usage", 
			"", 
			PrintingUsageReportAction.class ) ;		

	//-----------------------------------------------
	
	public static final MenuItem PrintRuleListing = 
		new MenuItem( 
			PrintingReports, 
			"Rule Listing", 
			"", 
			PrintRuleListingReportAction.class ) ;		

	//-----------------------------------------------
	
	public static final MenuItem FinancialReports = 
		new MenuItem( 
			getInstance(), 
			"Financial Reports", 
			"" )
			{
				// Write FINANCIAL_REPORTS gates this menu. Its children either repeat that test,
				// add key number checks, or, like Transaction Inquiry, Account Roster and Ledger
				// Report, add nothing.
				@Override
				public boolean isAvailableToUser(
								ValviZoMembership membership,
								ValviZoKey valvizoKey,
								WebActionContext context )
				{
					if(!membership.hasWriteAccess(ACLCode.FINANCIAL_REPORTS))
						return false ;

					return super.isAvailableToUser(
									membership,
									valvizoKey,
									context ) ;
				}
			} ;
			
	//-----------------------------------------------
	
	public static final MenuItem TransactionInquiry2 = 
		new MenuItem( 
			FinancialReports, 
			"Transaction Inquiry", 
			"Search for transactions", 
			TranInquiryAction.class ) ;
			
	//-----------------------------------------------
	
	public static final MenuItem AccountingExport = 
		new MenuItem( 
			FinancialReports, 
			"Export Transactions", 
			"Export accounting data to CSV formatted text files", 
			AccountingExportAction.class )
			{
				// Repeats the parent's write FINANCIAL_REPORTS test, so the export entry needs
				// that grant even if it is reached from somewhere other than this menu.
				@Override
				public boolean isAvailableToUser(
								ValviZoMembership membership,
								ValviZoKey valvizoKey,
								WebActionContext context )
				{
					if(!membership.hasWriteAccess(ACLCode.FINANCIAL_REPORTS))
						return false ;

					return super.isAvailableToUser(
									membership,
									valvizoKey,
									context ) ;
				}
			} ;
			
	//-----------------------------------------------
	
	public static final MenuItem UserAccountRoster = 
		new MenuItem( 
			FinancialReports, 
			"Account Roster", 
			"", 
			UserAccountRosterReportAction.class ) ;
			
	//-----------------------------------------------
	
	public static final MenuItem AccountActivityReport = 
		new MenuItem( 
			FinancialReports, 
			"Account Activity Report", 
			"", 
			AccountActivityReportAction.class )
			{
				// Only key number 3 is tested; no ACL grant is consulted at this level.
				@Override
				public boolean isAvailableToUser(
								ValviZoMembership membership,
								ValviZoKey valvizoKey,
								WebActionContext context )
				{
					if( ! valvizoKey.isAvailable( 3 ) )
						return false ;

					return super.isAvailableToUser(
									membership,
									valvizoKey,
									context ) ;
				}
			} ;
			
	//-----------------------------------------------
	
	public static final MenuItem AccountPrintingReport = 
		new MenuItem( 
			FinancialReports, 
			"Account Printing Report", 
			"", 
			AccountPrintingReportAction.class )
			{
				// Same key-only check as Account Activity Report.
				@Override
				public boolean isAvailableToUser(
								ValviZoMembership membership,
								ValviZoKey valvizoKey,
								WebActionContext context )
				{
					if( ! valvizoKey.isAvailable( 3 ) )
						return false ;

					return super.isAvailableToUser(
									membership,
									valvizoKey,
									context ) ;
				}
			} ;
			
	//-----------------------------------------------
	
	public static final MenuItem AccountUsageReport = 
		new MenuItem( 
			FinancialReports, 
			"Account Usage Report", 
			"", 
			AccountUsageReportAction.class )
			{
				// Same key-only check as the other account reports.
				@Override
				public boolean isAvailableToUser(
								ValviZoMembership membership,
								ValviZoKey valvizoKey,
								WebActionContext context )
				{
					if( ! valvizoKey.isAvailable( 3 ) )
						return false ;

					return super.isAvailableToUser(
									membership,
									valvizoKey,
									context ) ;
				}
			} ;
			
	//-----------------------------------------------
	
	public static final MenuItem LedgerReport = 
		new MenuItem( 
			FinancialReports, 
			"Ledger Report", 
			"", 
			LedgerReportAction.class ) ;	
			
	//-----------------------------------------------
	
	public static final MenuItem CashierJournalReport = 
		new MenuItem( 
			FinancialReports, 
			"Cashier Journal Report", 
			"", 
			CashierReportAction.class )
			{
				@Override
				public boolean isAvailableToUser(
								ValviZoMembership membership,
								ValviZoKey valvizoKey,
								WebActionContext context )
				{
					// After the key check, either write FINANCIAL_REPORTS or write CASHIER_ROLE
					// suffices. Example: a cashier holding only write CASHIER_ROLE passes here
					// even though the Financial Reports parent itself tests only write
					// FINANCIAL_REPORTS.
					if( ! valvizoKey.isAvailable( 3 ) )
						return false ;
					if(!membership.hasWriteAccess(ACLCode.FINANCIAL_REPORTS) && 
						!membership.hasWriteAccess(ACLCode.CASHIER_ROLE))
						return false ;

					return super.isAvailableToUser(
									membership,
									valvizoKey,
									context ) ;
				}
			} ;

	//-----------------------------------------------
	
	public static final MenuItem CashierClosingReport = 
		new MenuItem( 
			FinancialReports, 
			"Cashier Closing Report", 
			"", 
			CashierReportSubAction.class )
			{
				// Identical checks to Cashier Journal Report: key number 3, then write
				// FINANCIAL_REPORTS or write CASHIER_ROLE.
				@Override
				public boolean isAvailableToUser(
								ValviZoMembership membership,
								ValviZoKey valvizoKey,
								WebActionContext context )
				{
					if( ! valvizoKey.isAvailable( 3 ) )
						return false ;
					if(!membership.hasWriteAccess(ACLCode.FINANCIAL_REPORTS) && 
						!membership.hasWriteAccess(ACLCode.CASHIER_ROLE))
						return false ;

					return super.isAvailableToUser(
									membership,
									valvizoKey,
									context ) ;
				}
			} ;

	//-----------------------------------------------
	
	public static final MenuItem CreditCardReport = 
		new MenuItem( 
			FinancialReports, 
			"Credit Card Usage Report", 
			"", 
			CreditCardReportAction.class )
			{
				// Both key numbers 3 and 9 are required, the same pair the credit card gateway and
				// transaction entries test.
				@Override
				public boolean isAvailableToUser(
								ValviZoMembership membership,
								ValviZoKey valvizoKey,
								WebActionContext context )
				{
					if( ! valvizoKey.isAvailable( 3 ) )
						return false ;
					if( ! valvizoKey.isAvailable( 9 ) )
						return false ;

					return super.isAvailableToUser(
									membership,
									valvizoKey,
									context ) ;
				}
			} ;		
	//-----------------------------------------------
	
		public static final MenuItem CreditCardTranSearch = 
				new MenuItem( 
					FinancialReports, 
					"Credit Card Transactions", 
					"", 
					CreditCardTranSearchAction.class )
					{
						// Same action class as Credit Card Transactions under Payments, but here
						// only the key numbers are tested, with no write FINANCIAL_REPORTS check.
						@Override
						public boolean isAvailableToUser(
										ValviZoMembership membership,
										ValviZoKey valvizoKey,
										WebActionContext context )
						{
							if( ! valvizoKey.isAvailable( 3 ) )
								return false ;
							if( ! valvizoKey.isAvailable( 9 ) )
								return false ;

							return super.isAvailableToUser(
											membership,
											valvizoKey,
											context ) ;
						}
					} ;
	//-----------------------------------------------
	
	public static final MenuItem ActivityReports = 
		new MenuItem( 
			getInstance(), 
			"Activity Reports", 
			"" )
			{
				// Write FUND_ALL_ACTIVITY is the only test for the Activity Reports menu; Activity
				// Summary below has no override.
				@Override
				public boolean isAvailableToUser(
								ValviZoMembership membership,
								ValviZoKey valvizoKey,
								WebActionContext context )
				{
					if(!membership.hasWriteAccess(ACLCode.FUND_ALL_ACTIVITY))
						return false ;

					return super.isAvailableToUser(
									membership,
									valvizoKey,
									context ) ;
				}
			} ;
			
	//-----------------------------------------------
	
	public static final MenuItem ActivitySummaryReport = 
		new MenuItem( 
			ActivityReports, 
			"Activity Summary", 
			"", 
			ActivitySummaryReportAction.class ) ;
			
	//-----------------------------------------------
	public static final MenuItem ScheduleJobs = new MenuItem(getInstance(), "Schedule Jobs", "") {
		// Read ADMIN_USERS or read SYSTEM_POLICY is enough, the same pair Admin Reports accepts,
		// written here as a single negated OR.
		@Override
		public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey,
				WebActionContext context) {
			if (!(membership.hasReadAccess(ACLCode.ADMIN_USERS) || membership.hasReadAccess(ACLCode.SYSTEM_POLICY))) {
				return false;
			}

			return super.isAvailableToUser(membership, valvizoKey, context);
		}
	};
	//-----------------------------------------------
	
	public static final MenuItem PayStationMeterRead = 
		new MenuItem( 
			ActivityReports, 
			"MeterRead 5400", 
			"", 
			MeterReadReportAction.class )
			{
				// Attached to ActivityReports even though it is declared after Schedule Jobs; the
				// parent is chosen by the constructor argument, not by the position of the
				// declaration.
				@Override
				public boolean isAvailableToUser(
								ValviZoMembership membership,
								ValviZoKey valvizoKey,
								WebActionContext context )
				{
					// Needs key numbers 3 and 9; no ACL grant is checked beyond what the base
					// implementation does.
					if( ! valvizoKey.isAvailable( 3 ) )
						return false ;
					if( ! valvizoKey.isAvailable( 9 ) )
					return false ;

					return super.isAvailableToUser(
									membership,
									valvizoKey,
									context ) ;
				}
			} ;
	
	//-----------------------------------------------
	public static final MenuItem ScheduleImportUsers = new MenuItem(ScheduleJobs, "Import users",
			"Schedule importing users", ScheduleImportUsersInitialAction.class) {
		// Key number 3 plus write VALVIZO_USERS. The Schedule Jobs parent tests different grants,
		// so a member can pass one test and fail the other.
		@Override
		public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey,
				WebActionContext context) {
			if (!valvizoKey.isAvailable(3))
				return false;
			if (!membership.hasWriteAccess(ACLCode.VALVIZO_USERS))
				return false;

			return super.isAvailableToUser(membership, valvizoKey, context);
		}
	};
	//-----------------------------------------------
	public static final MenuItem  ScheduleNetZcomDevicesStatusNotification = new MenuItem(ScheduleJobs, "ReleaseStation Status",
			"Schedule ReleaseStation Status Notification",ScheduleNetZcomStatusNotifyAction.class) {
		// Same key and write VALVIZO_USERS checks as the scheduled user import.
		@Override
		public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey,
				WebActionContext context) {
			if (!valvizoKey.isAvailable(3))
				return false;
			if (!membership.hasWriteAccess(ACLCode.VALVIZO_USERS))
				return false;

			return super.isAvailableToUser(membership, valvizoKey, context);
		}
	};
	
	//-----------------------------------------------
	//
	// Separator
	//
	//-----------------------------------------------
	
	public static final MenuItem Separator2 = 
		new TopLevelMenuSeparator( instance ) ;

	//-----------------------------------------------
	public static final MenuItem DevTools = new MenuItem(getInstance(), "Dev Tools", "Development tools",
			DevToolsAction.class) {
		// Ignores membership and key and never calls super. The only input is the show-dev-tools
		// switch in SystemProperties, so when it is on, the entry is offered to every member who
		// reaches this menu.
		@Override
		public boolean isAvailableToUser(ValviZoMembership membership, ValviZoKey valvizoKey,
				WebActionContext context) {
			return (SystemProperties.getInstance().isShowDevTools());
		}

	};
	
}
