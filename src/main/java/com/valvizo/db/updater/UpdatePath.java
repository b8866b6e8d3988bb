/*
 * Maps an integer data version to the BaseDataUpdate subclass registered for it. A static
 * initializer fills one ordered list once, when the class is first loaded, and the two lookup
 * methods read it by index. The DataVersion overload unwraps its version number and hands it to
 * the int overload, which checks the bounds before calling get. Nothing else writes the list, so
 * an entry's index is its whole identity. The same class may sit at several indices, and a lookup
 * outside the filled range yields null rather than an exception.
 */
package com.valvizo.db.updater;

import com.valvizo.db.updater.updates.dataupdates.ACLCodeDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.ACLPermissionDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.AccountIDDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.AccountTypeKeyAccountBalanceDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.AccountTypeKeyTranHistoryDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.AccountTypeKeyTranLedgerDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.AuthProfileDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.AuthProfileTypeDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.CBORDCSXMLSecurityUpdate;
import com.valvizo.db.updater.updates.dataupdates.CPadConfigurationVersionUpdate;
import com.valvizo.db.updater.updates.dataupdates.CPadOptionsUpdate;
import com.valvizo.db.updater.updates.dataupdates.CSXMLTenderPlanToPlanCodeDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.CardReaderSettingsDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.CardSmithDTIProfileDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.CashierCloseDrawerCorrectionDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.DeprecatedUpdate;
import com.valvizo.db.updater.updates.dataupdates.DequedJobTotalPagesRenameDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.DequedJobTranNoDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.DequeuedJobByteSizeDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.DiscardLabelSettingDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.DoubleSlashPathnameDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.EntityTypeDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.ExternalAuthPasswordEncryptionDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.ExternalAuthSQLFieldDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.ExternalAuthTypeDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.ValviZoUserCardNoDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.HeartlandSecurityUpdate;
import com.valvizo.db.updater.updates.dataupdates.KeepSignedInLifetimeDefaultDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.KeepSignedInLifetimeUnitsDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.LDAPAuthMethodDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.LDAPAuthenticationTypeUpdate;
import com.valvizo.db.updater.updates.dataupdates.LDAPNoMoreAuthOnlyDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.LDAPPasswordEncryptionDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.LocationRoomDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.MenuModeDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.MessageMarkerDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.MobileClaimedByUpdate;
import com.valvizo.db.updater.updates.dataupdates.MobileEnvironmentUpdate;
import com.valvizo.db.updater.updates.dataupdates.MobileKeyCounterUpdate;
import com.valvizo.db.updater.updates.dataupdates.MobileSectionHidden;
import com.valvizo.db.updater.updates.dataupdates.MultiplanDeviceCodeDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.NetLinkPurseToPayMethodDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.NullCardNoDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.NuvisionTranTypeDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.PassthoughtPurseUpdate;
import com.valvizo.db.updater.updates.dataupdates.PayPointDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.PayPointLoginIDSuffixDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.PayPointPurseSortOrderDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.PayPointPursesDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.PayStationAllowCopiesDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.PayStationAllowDeleteDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.PayStationAllowRedirectsDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.PayStationAuthDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.PayStationEnableDisplaysDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.PayStationMessageUpdate;
import com.valvizo.db.updater.updates.dataupdates.PayStationShowPrintersUsedDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.PaymentJournalOfflineDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.PrintJobAuthorityDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.PrintJobAuthorityUpdate;
import com.valvizo.db.updater.updates.dataupdates.PrintJobByteSizeDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.PrintJobDuplexDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.PrintJobKeyFailedUpdate;
import com.valvizo.db.updater.updates.dataupdates.PrintJobTotalPagesRenameDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.PrintJobTranNoDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.PrintQueuePageCountOptionDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.PrintServerMobileConnectorUpdate;
import com.valvizo.db.updater.updates.dataupdates.PrintServerMobileServiceUpdate;
import com.valvizo.db.updater.updates.dataupdates.PrintSpoolerDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.PursePaymethodDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.QRuleByteGTDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.QRuleByteLTDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.QRuleColorOptionDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.QRuleDuplexOptionDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.QRuleOversizedOptionDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.QuotaAuthWebClientDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.ScheduledQuotaDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.ScheduledQuotaSettingsDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.ScheduledQuotasNightlyTaskDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.ServerDisplayOptionsDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.SessionTimeoutDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.UserLastLoginDataUpdate;
import com.valvizo.db.updater.updates.dataupdates.UserQuotaRefundsUpdate;
import com.valvizo.db.updater.updates.dataupdates.WebClientScreenDisplayDataUpdate;
import com.valvizo.value.DataVersion;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static state and static methods; nothing here depends on an instance.
 */
public class UpdatePath {
	
	/**
	 * Index-addressed registry of update classes. It is private and only read through
	 * getDataUpdateClass, so the static block below is the single place that decides which version
	 * maps to which update.
	 */
	private static List<Class<? extends BaseDataUpdate>> updatePath;
	
	/** 
	 * Ordered list of data updates; the position in the list is the data version the update is looked up by.
	 */
	static {
		// Each add appends at the next free index, so the order of these lines is the mapping
		// itself. Inserting or removing an entry in the middle renumbers every entry after it,
		// which changes the update that an already stored version number selects. A new update
		// must go after the last entry to leave existing numbers unchanged.
		updatePath = new ArrayList<Class<? extends BaseDataUpdate>>();
		// First entry, index 0, returned for getDataUpdateClass(0).
		updatePath.add(PursePaymethodDataUpdate.class);
		updatePath.add(PrintQueuePageCountOptionDataUpdate.class);
		updatePath.add(MenuModeDataUpdate.class);
		updatePath.add(ACLCodeDataUpdate.class);
		updatePath.add(ACLPermissionDataUpdate.class);
		updatePath.add(LDAPAuthMethodDataUpdate.class);
		updatePath.add(ExternalAuthTypeDataUpdate.class);
		updatePath.add(AuthProfileDataUpdate.class);
		updatePath.add(ScheduledQuotaDataUpdate.class);
		updatePath.add(PayStationAllowCopiesDataUpdate.class);
		updatePath.add(PayStationAllowDeleteDataUpdate.class);
		updatePath.add(PayStationAllowRedirectsDataUpdate.class);
		updatePath.add(PayStationShowPrintersUsedDataUpdate.class);
		updatePath.add(PayPointDataUpdate.class);
		updatePath.add(PayPointPursesDataUpdate.class);
		updatePath.add(PayPointLoginIDSuffixDataUpdate.class);
		updatePath.add(EntityTypeDataUpdate.class);
		updatePath.add(ServerDisplayOptionsDataUpdate.class);
		updatePath.add(MessageMarkerDataUpdate.class);
		updatePath.add(AccountIDDataUpdate.class);
		updatePath.add(QRuleByteGTDataUpdate.class);
		updatePath.add(QRuleByteLTDataUpdate.class);
		updatePath.add(PrintJobByteSizeDataUpdate.class);
		updatePath.add(DequeuedJobByteSizeDataUpdate.class);
		updatePath.add(PrintJobTotalPagesRenameDataUpdate.class);
		updatePath.add(DequedJobTotalPagesRenameDataUpdate.class);
		updatePath.add(AccountTypeKeyAccountBalanceDataUpdate.class);
		updatePath.add(AccountTypeKeyTranLedgerDataUpdate.class);
		updatePath.add(AccountTypeKeyTranHistoryDataUpdate.class);
		updatePath.add(AuthProfileTypeDataUpdate.class);
		updatePath.add(LDAPPasswordEncryptionDataUpdate.class);
		updatePath.add(ExternalAuthPasswordEncryptionDataUpdate.class);
		updatePath.add(ExternalAuthSQLFieldDataUpdate.class);
		updatePath.add(QRuleColorOptionDataUpdate.class);
		updatePath.add(QRuleDuplexOptionDataUpdate.class);
		updatePath.add(QRuleOversizedOptionDataUpdate.class);
		updatePath.add(QuotaAuthWebClientDataUpdate.class);
		updatePath.add(NetLinkPurseToPayMethodDataUpdate.class);
		// Index 38; the blank line after it only groups the source and skips no index, so the next
		// entry is 39.
		updatePath.add(PayStationAuthDataUpdate.class);
		
		// Index 39.
		updatePath.add(ValviZoUserCardNoDataUpdate.class);
		updatePath.add(PrintSpoolerDataUpdate.class);
		updatePath.add(LocationRoomDataUpdate.class);
		updatePath.add(WebClientScreenDisplayDataUpdate.class);
		
		updatePath.add(PayStationEnableDisplaysDataUpdate.class);
		updatePath.add(SessionTimeoutDataUpdate.class);
		updatePath.add(PrintJobDuplexDataUpdate.class);
		updatePath.add(KeepSignedInLifetimeUnitsDataUpdate.class);
		// Index 47. The same class is added again at indices 61, 64 and 79, and getDataUpdateClass
		// returns it for each of those version numbers as well.
		updatePath.add(NullCardNoDataUpdate.class);
		updatePath.add(ScheduledQuotasNightlyTaskDataUpdate.class);
		updatePath.add(CashierCloseDrawerCorrectionDataUpdate.class);
		updatePath.add(DoubleSlashPathnameDataUpdate.class);
		
		updatePath.add(PrintJobTranNoDataUpdate.class);
		updatePath.add(DequedJobTranNoDataUpdate.class);
		updatePath.add(CardReaderSettingsDataUpdate.class);
		updatePath.add(PrintJobAuthorityDataUpdate.class);
		updatePath.add(PaymentJournalOfflineDataUpdate.class);
		updatePath.add(NuvisionTranTypeDataUpdate.class);
		updatePath.add(ScheduledQuotaSettingsDataUpdate.class);
		
		updatePath.add(DiscardLabelSettingDataUpdate.class);
		updatePath.add(PayPointPurseSortOrderDataUpdate.class);
		updatePath.add(LDAPNoMoreAuthOnlyDataUpdate.class);
		// Index 61, the second slot holding NullCardNoDataUpdate.
		updatePath.add(NullCardNoDataUpdate.class);
		updatePath.add(CSXMLTenderPlanToPlanCodeDataUpdate.class);
		updatePath.add(UserLastLoginDataUpdate.class);
		updatePath.add(NullCardNoDataUpdate.class);
		updatePath.add(CardSmithDTIProfileDataUpdate.class);
		
		// Index 66. The same class also fills index 68; both entries still count toward the
		// numbering of everything after them.
		updatePath.add(DeprecatedUpdate.class);
		updatePath.add(KeepSignedInLifetimeDefaultDataUpdate.class);
		updatePath.add(DeprecatedUpdate.class);
		// Index 69; this class appears again at index 84.
		updatePath.add(MobileSectionHidden.class);
		updatePath.add(PrintJobAuthorityUpdate.class);
		updatePath.add(PrintJobKeyFailedUpdate.class);
		updatePath.add(UserQuotaRefundsUpdate.class);
		updatePath.add(PayStationMessageUpdate.class);
		updatePath.add(CPadOptionsUpdate.class);
		updatePath.add(PassthoughtPurseUpdate.class);
		updatePath.add(MobileEnvironmentUpdate.class);
		updatePath.add(PrintServerMobileConnectorUpdate.class);
		updatePath.add(PrintServerMobileServiceUpdate.class);
		// Index 79, the fourth and last slot holding NullCardNoDataUpdate.
		updatePath.add(NullCardNoDataUpdate.class);
		updatePath.add(MobileKeyCounterUpdate.class);
		updatePath.add(CBORDCSXMLSecurityUpdate.class);
		updatePath.add(HeartlandSecurityUpdate.class);
		updatePath.add(LDAPAuthenticationTypeUpdate.class);
		// Index 84, a second slot for the class already placed at index 69.
		updatePath.add(MobileSectionHidden.class);
		updatePath.add(MobileClaimedByUpdate.class);
		updatePath.add(MultiplanDeviceCodeDataUpdate.class);
		// Last entry, index 87, so the list holds 88 entries and 87 is the highest version number
		// the int lookup accepts.
		updatePath.add(CPadConfigurationVersionUpdate.class);
	
	} // End of static block
	
	
	/**
	 * Returns the appropriate data update class based on the version number passed in 
	 * @param currentVersion
	 * @return
	 */
	public static Class<? extends BaseDataUpdate> getDataUpdateClass(DataVersion currentVersion) {
		// A null DataVersion short-circuits to null instead of being dereferenced.
		if(currentVersion != null) {	
			// Passes the raw int on, so the same range check applies. For example, a version whose
			// getVersion() returns 2 yields the class at index 2, MenuModeDataUpdate.
			return(getDataUpdateClass(currentVersion.getVersion()));
		}
		
		// Gives the same null as an out-of-range number, so a caller cannot tell a null argument
		// from a version past the end of the list.
		return null;
	}
	
	/**
	 * Returns the appropriate updater based on the version number.
	 * @param versionNumber
	 * @return
	 */
	public static Class<? extends BaseDataUpdate> getDataUpdateClass(int versionNumber) {
		// Both bounds are checked so ArrayList.get never throws IndexOutOfBoundsException. With 88
		// entries, 0 through 87 pass, while -1 or 88 fail.
		if(versionNumber >= 0 && versionNumber < updatePath.size()) {
			// Returns the Class object itself; the list holds classes, not instances.
			return(updatePath.get(versionNumber));
		}
		
		// Reached for any negative number or any number at or beyond the list size, for example
		// 88.
		return(null);
	}
	
	
}
