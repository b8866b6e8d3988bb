/*
 * Reads and writes client settings rows and maps them to ClientSettings objects. makeDTO fills
 * each object from a result row, and when the object is also an Account it asks an AccountDataBean
 * linked to this bean to add the account info. Most list and lookup queries left-join the account
 * table on the shared account key and sort by account ID. persist wraps its work in begin and end:
 * it first saves the account or, for a deletion, detaches dependent records. It then writes every
 * settings column and updates the client settings cache to match. The two bulk updates change rows
 * across the whole table rather than one record.
 */
package com.valvizo.databean;

import com.valvizo.cache.CacheManager;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ListStringData;
import com.valvizo.extended.SubnetListData;
import com.valvizo.sql.JoinDef;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.QueryParameter;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.AccountTable;
import com.valvizo.table.ClientSettingsTable;
import com.valvizo.types.ClientAuthType;
import com.valvizo.types.ClientPaymentLocation;
import com.valvizo.types.ClientPrintJobAuthorityType;
import com.valvizo.types.RememberMeOptionType;
import com.valvizo.types.WebClientModeType;
import com.valvizo.value.Account;
import com.valvizo.value.ClientSettings;
import com.valvizo.value.DataTransferObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class ClientSettingsDataBean extends DataBean {
	public ClientSettingsDataBean() {
	}

	public ClientSettingsDataBean(final SqlWorkUnit sqlWorkUnit) {
		super(sqlWorkUnit);
	}

	@Override
	protected void makeDTO(final DataTransferObject dto, final ResultSet rs) throws SQLException {
		if (dto instanceof ClientSettings) {
			ClientSettings clientSettings = (ClientSettings) dto;

			// The settings key is read from the AccountKey column, so a settings record shares its
			// key with an account; getClientSettings and getPayPointKey look rows up by that same
			// column.
			clientSettings.setKey(getInt(rs, ClientSettingsTable.AccountKey));
			clientSettings.setPayPointKey(getInt(rs, ClientSettingsTable.PayPointKey));
			clientSettings.setDefaultProfile(getBoolean(rs, ClientSettingsTable.DefaultProfile));
			clientSettings.setDescription(getString(rs, ClientSettingsTable.Description));
			// Auth type and payment location are stored as single-character codes and turned back
			// into types with find. What find yields for an unknown code is decided by those
			// types.
			clientSettings.setAuthType(ClientAuthType.find(getChar(rs, ClientSettingsTable.ClientAuthType)));
			clientSettings.setPaymentLocation(ClientPaymentLocation.find(getChar(rs,
					ClientSettingsTable.ClientPaymentType)));
			clientSettings.setSignInLabel(getString(rs, ClientSettingsTable.SignInLabel));
			clientSettings.setPayPrintLabel(getString(rs, ClientSettingsTable.PayPrintLabel));
			clientSettings.setPayAtStationLabel(getString(rs, ClientSettingsTable.PayAtStationLabel));
			clientSettings.setUpdateJobsLabel(getString(rs, ClientSettingsTable.UpdateJobsLabel));
			clientSettings.setCancelLabel(getString(rs, ClientSettingsTable.CancelLabel));
			clientSettings.setCloseLabel(getString(rs, ClientSettingsTable.CloseLabel));
			clientSettings.setGuestLabel(getString(rs, ClientSettingsTable.GuestLabel));
			clientSettings.setReleaseUserLabel(getString(rs, ClientSettingsTable.ReleaseUserLabel));
			clientSettings.setReleaseCodeLabel(getString(rs, ClientSettingsTable.ReleaseCodeLabel));
			// The CardSwipeLabel column feeds the swipeYourCard property; persist writes the same
			// pair back, so a rename must change both places.
			clientSettings.setSwipeYourCard(getString(rs, ClientSettingsTable.CardSwipeLabel));
			clientSettings.setInvalidLoginMsg(getString(rs, ClientSettingsTable.InvalidLoginMsg));
			clientSettings.setSummaryMsg(getString(rs, ClientSettingsTable.SummaryMsg));
			clientSettings.setClientTitle(getString(rs, ClientSettingsTable.ClientTitle));
			clientSettings.setPageFooter(getString(rs, ClientSettingsTable.PageFooter));
			clientSettings.setPrinterDirectoryFooter(getString(rs, ClientSettingsTable.PrinterDirectoryFooter));
			clientSettings.setPrintJobsFooter(getString(rs, ClientSettingsTable.PrintJobsFooter));
			clientSettings.setAccountFooter(getString(rs, ClientSettingsTable.AccountFooter));
			clientSettings.setLoginInstructions(getString(rs, ClientSettingsTable.LoginInstructions));
			clientSettings.setGuestInstructions(getString(rs, ClientSettingsTable.GuestInstructions));
			clientSettings.setShowPrintJobHistory(getBoolean(rs, ClientSettingsTable.ShowPrintJobHistory));
			clientSettings.setShowTransactionHistory(getBoolean(rs, ClientSettingsTable.ShowTransactionHistory));
			clientSettings.setShowAccountSummary(getBoolean(rs, ClientSettingsTable.ShowAccountSummary));
			clientSettings.setShowMyAccountTab(getBoolean(rs, ClientSettingsTable.ShowMyAccountTab));
			clientSettings.setShowDownloadWebClient(getBoolean(rs, ClientSettingsTable.ShowDownloadWebClient));
			clientSettings.setHideCancelJobs(getBoolean(rs, ClientSettingsTable.HideCancelJobs));
			clientSettings.setHideSelectAll(getBoolean(rs, ClientSettingsTable.HideSelectAll));
			clientSettings.setHidePricesAndBalances(getBoolean(rs, ClientSettingsTable.HidePricesAndBalances));
			clientSettings.setShowPrinterDirectory(getBoolean(rs, ClientSettingsTable.ShowPrinterDirectory));
			// RememberMeOption and PrintJobAuthority are stored as integers and resolved with
			// find. persist stores getKey() for each, so key and lookup must stay in step.
			clientSettings.setRememberMeOption(RememberMeOptionType.find(getInt(rs,
					ClientSettingsTable.RememberMeOption)));
			// The KeepSignedInLifetime column backs the loginSessionTimeout property.
			clientSettings.setLoginSessionTimeout(getInt(rs, ClientSettingsTable.KeepSignedInLifetime));
			clientSettings.setAutoLogoutOnClose(getBoolean(rs, ClientSettingsTable.AutoLogoutOnClose));
			clientSettings.setClientBrandingKey(getInt(rs, ClientSettingsTable.ClientBrandingKey));
			// Client mode is resolved with findByKey, not find; persist writes
			// getClientMode().getKey() back to the same column.
			clientSettings.setClientMode(WebClientModeType.findByKey(getInt(rs, ClientSettingsTable.ClientMode)));
			// Subnets live in one string column. buildFromString parses it here, and persist
			// stores getSubnets().toString(), so the two formats must round-trip.
			clientSettings.setSubnets(SubnetListData.buildFromString(getString(rs, ClientSettingsTable.Subnets)));
			clientSettings.setAllowRedirect(getBoolean(rs, ClientSettingsTable.AllowRedirect));
			clientSettings.setPrintJobAuthority(ClientPrintJobAuthorityType.find(getInt(rs,
					ClientSettingsTable.PrintJobAuthority)));
			clientSettings.setRequireGuestReleaseCode(getBoolean(rs, ClientSettingsTable.RequireGuestReleaseCode));
			clientSettings.setLinkMobileHidden(getBoolean(rs, ClientSettingsTable.LinkMobileHidden));
			clientSettings.setHideClearTitles(getBoolean(rs, ClientSettingsTable.HideClearTitles));
			clientSettings.setJobSentMessage(getString(rs, ClientSettingsTable.JobSentMessage));
			clientSettings.setJobSentMessageBody(getString(rs, ClientSettingsTable.JobSentMessageBody));
		}

		// Always fill out account info in case we need it
		if (dto instanceof Account) {
			// A separate AccountDataBean fills the account fields. It is linked to this bean
			// first, so its work is tied to this bean rather than started on its own.
			AccountDataBean accountData = new AccountDataBean();
			accountData.link(this);
			accountData.populateAccountInfo((Account) dto);
		}
	}

	/**
	 * Saves one settings object together with its account-related changes, and returns the same
	 * instance it was given. The order matters. For a live record the account is saved before the
	 * settings row. For a deleted one, dependents are detached first and the account is saved
	 * after the settings row. The cache is only touched once the settings row has been written.
	 */
	public ClientSettings persist(final ClientSettings clientSettings) throws DataAccessException {
		try {
			// begin pairs with end in the finally block, so end runs even when a step below
			// throws.
			begin();

			// For a live record the account is written first, so the key the settings row shares
			// with it is in place when persistDTO runs.
			if (!clientSettings.isDeleted()) {
				// If the account is being modified, persist it
				AccountDataBean accountData = new AccountDataBean(this);
				accountData.persist(clientSettings);
			} else {
				// If we are deleting device, unlink transactions.
				TransactionDataBean tdb = new TransactionDataBean(this);
				// Each cleanup call is given the settings key, which is also the account key, to
				// unlink or remove records that point at this device before its row goes away.
				tdb.setAsDeletedDevice(clientSettings.getKey());

				PaymentJournalDataBean pjdb = new PaymentJournalDataBean(this);
				pjdb.unlinkTransactions(clientSettings.getKey());

				// If we are deleting device, unlink balances.
				AccountBalanceDataBean abdb = new AccountBalanceDataBean(this);
				abdb.setAsDeletedDevice(clientSettings.getKey());

				// Remove all payment overrides for this account
				PaymentOverrideDataBean podb = new PaymentOverrideDataBean(this);
				podb.deleteAccountOverrides(clientSettings.getKey());
			}

			// Every settings column is listed on each save, not only the changed ones, so a
			// property left null on the object is written as null.
			UpdateDef updateDef = new UpdateDef(ClientSettingsTable.Table, getDbDriver());

			updateDef.addField(ClientSettingsTable.PayPointKey, clientSettings.getPayPointKey());
			updateDef.addField(ClientSettingsTable.DefaultProfile, clientSettings.isDefaultProfile());
			updateDef.addField(ClientSettingsTable.Description, clientSettings.getDescription());
			// Enum-valued settings are saved by their keys. A null auth type, payment location,
			// remember-me option, client mode, subnet list or print job authority therefore throws
			// NullPointerException here, before anything in the settings table is written.
			updateDef.addField(ClientSettingsTable.ClientAuthType, clientSettings.getAuthType().getKey());
			updateDef.addField(ClientSettingsTable.ClientPaymentType, clientSettings.getPaymentLocation().getKey());
			updateDef.addField(ClientSettingsTable.SignInLabel, clientSettings.getSignInLabel());
			updateDef.addField(ClientSettingsTable.PayPrintLabel, clientSettings.getPayPrintLabel());
			updateDef.addField(ClientSettingsTable.PayAtStationLabel, clientSettings.getPayAtStationLabel());
			updateDef.addField(ClientSettingsTable.UpdateJobsLabel, clientSettings.getUpdateJobsLabel());
			updateDef.addField(ClientSettingsTable.CancelLabel, clientSettings.getCancelLabel());
			updateDef.addField(ClientSettingsTable.CloseLabel, clientSettings.getCloseLabel());
			updateDef.addField(ClientSettingsTable.GuestLabel, clientSettings.getGuestLabel());
			updateDef.addField(ClientSettingsTable.ReleaseUserLabel, clientSettings.getReleaseUserLabel());
			updateDef.addField(ClientSettingsTable.ReleaseCodeLabel, clientSettings.getReleaseCodeLabel());
			updateDef.addField(ClientSettingsTable.InvalidLoginMsg, clientSettings.getInvalidLoginMsg());
			updateDef.addField(ClientSettingsTable.PageFooter, clientSettings.getPageFooter());
			updateDef.addField(ClientSettingsTable.ClientTitle, clientSettings.getClientTitle());
			updateDef.addField(ClientSettingsTable.SummaryMsg, clientSettings.getSummaryMsg());
			updateDef.addField(ClientSettingsTable.PrinterDirectoryFooter,
					clientSettings.getPrinterDirectoryFooter());
			updateDef.addField(ClientSettingsTable.PrintJobsFooter, clientSettings.getPrintJobsFooter());
			updateDef.addField(ClientSettingsTable.AccountFooter, clientSettings.getAccountFooter());
			updateDef.addField(ClientSettingsTable.LoginInstructions, clientSettings.getLoginInstructions());
			updateDef.addField(ClientSettingsTable.GuestInstructions, clientSettings.getGuestInstructions());
			updateDef.addField(ClientSettingsTable.ShowPrintJobHistory, clientSettings.isShowPrintJobHistory());
			updateDef.addField(ClientSettingsTable.ShowTransactionHistory,
					clientSettings.isShowTransactionHistory());
			updateDef.addField(ClientSettingsTable.ShowAccountSummary, clientSettings.isShowAccountSummary());
			updateDef.addField(ClientSettingsTable.ShowMyAccountTab, clientSettings.isShowMyAccountTab());
			updateDef.addField(ClientSettingsTable.ShowDownloadWebClient,
					clientSettings.isShowDownloadWebClient());
			updateDef.addField(ClientSettingsTable.HideCancelJobs, clientSettings.isHideCancelJobs());
			updateDef.addField(ClientSettingsTable.HideSelectAll, clientSettings.isHideSelectAll());
			updateDef.addField(ClientSettingsTable.HidePricesAndBalances,
					clientSettings.isHidePricesAndBalances());
			updateDef.addField(ClientSettingsTable.ShowPrinterDirectory, clientSettings.isShowPrinterDirectory());
			updateDef.addField(ClientSettingsTable.RememberMeOption, clientSettings.getRememberMeOption().getKey());
			updateDef.addField(ClientSettingsTable.KeepSignedInLifetime, clientSettings.getLoginSessionTimeout());
			updateDef.addField(ClientSettingsTable.AutoLogoutOnClose, clientSettings.isAutoLogoutOnClose());
			updateDef.addField(ClientSettingsTable.ClientBrandingKey, clientSettings.getClientBrandingKey());
			updateDef.addField(ClientSettingsTable.ClientMode, clientSettings.getClientMode().getKey());
			updateDef.addField(ClientSettingsTable.Subnets, clientSettings.getSubnets().toString());
			updateDef.addField(ClientSettingsTable.AllowRedirect, clientSettings.isAllowRedirect());
			updateDef.addField(ClientSettingsTable.PrintJobAuthority, clientSettings.getPrintJobAuthority().getKey());
			updateDef.addField(ClientSettingsTable.RequireGuestReleaseCode, clientSettings.isRequireGuestReleaseCode());
			updateDef.addField(ClientSettingsTable.LinkMobileHidden, clientSettings.isLinkMobileHidden());
			updateDef.addField(ClientSettingsTable.HideClearTitles, clientSettings.isHideClearTitles());
			updateDef.addField(ClientSettingsTable.CardSwipeLabel,clientSettings.getSwipeYourCard());
			updateDef.addField(ClientSettingsTable.JobSentMessage, clientSettings.getJobSentMessage());
			updateDef.addField(ClientSettingsTable.JobSentMessageBody, clientSettings.getJobSentMessageBody());
		
			// persistDTO receives the filled UpdateDef and the primary-key name and acts on the
			// settings row for this object. For a deleted object this comes before the account
			// step below.
			persistDTO(clientSettings, updateDef, ClientSettingsTable.PK_CLIENTSETTINGS);

			// On deletion the account is persisted only after the settings row, the reverse of the
			// order used for a live record.
			if (clientSettings.isDeleted()) {
				AccountDataBean accountData = new AccountDataBean(this);
				accountData.persist(clientSettings);
			}

			// The cache follows the outcome: deleted objects are removed from it, and all others
			// are added or refreshed there.
			if (clientSettings.isDeleted())
				CacheManager.getClientSettingsCache().removeClientSettings(clientSettings);
			else
				CacheManager.getClientSettingsCache().updateClientSettingsCache(clientSettings);
		} finally {
			end();
		}

		return clientSettings;
	}

	/**
	 * Returns every settings row. The left join keeps settings rows without a matching account,
	 * and the rows are ordered by account ID.
	 */
	public List<ClientSettings> getAllClientSettings() throws DataAccessException {
		QueryDef queryDef = new QueryDef(ClientSettingsTable.Table, "cs", getDbDriver());
		queryDef.addTable(AccountTable.Table, "acct");
		JoinDef joinDef = new JoinDef(AccountTable.Table, JoinDef.LeftJoin);
		// join on pk of table
		joinDef.addParameter(AccountTable.AccountKey, ClientSettingsTable.AccountKey);
		queryDef.addJoin(joinDef);
		queryDef.addSortField(AccountTable.AccountID);

		return getList(ClientSettings.class, queryDef.getSelectSQL());
	}

	/**
	 * Get all client settings belonging to any of the given pay points.
	 * 
	 * @param payPointKeys
	 *            the pay point keys
	 * @return the matching client settings, sorted by account ID
	 * @throws DataAccessException
	 */
	public List<ClientSettings> getAllClientSettingsForPayPoints(final ListStringData payPointKeys)
			throws DataAccessException {
		QueryDef queryDef = new QueryDef(ClientSettingsTable.Table, "cs", getDbDriver());
		queryDef.addTable(AccountTable.Table, "acct");
		JoinDef joinDef = new JoinDef(AccountTable.Table, JoinDef.LeftJoin);
		// join on pk of table
		joinDef.addParameter(AccountTable.AccountKey, ClientSettingsTable.AccountKey);
		queryDef.addJoin(joinDef);
		// The pay point keys are rendered as a parenthesised list for an IN clause. For keys 3 and
		// 7 the condition is PayPointKey IN followed by that list of 3 and 7.
		queryDef.addParameter(new QueryParameter(ClientSettingsTable.PayPointKey, "IN", payPointKeys
				.getEntryStringForSqlWithParens()));
		queryDef.addSortField(AccountTable.AccountID);

		return getList(ClientSettings.class, queryDef.getSelectSQL());
	}

	/**
	 * Same join and sort as getAllClientSettings, limited to rows with the given pay point key, so
	 * several rows may come back.
	 */
	public List<ClientSettings> getClientSettingsByPayPoint(final int payPointKey) throws DataAccessException {
		QueryDef queryDef = new QueryDef(ClientSettingsTable.Table, "cs", getDbDriver());
		queryDef.addTable(AccountTable.Table, "acct");
		queryDef.addParameter(ClientSettingsTable.PayPointKey, payPointKey);
		JoinDef joinDef = new JoinDef(AccountTable.Table, JoinDef.LeftJoin);
		// join on pk of table
		joinDef.addParameter(AccountTable.AccountKey, ClientSettingsTable.AccountKey);
		queryDef.addJoin(joinDef);
		queryDef.addSortField(AccountTable.AccountID);

		return getList(ClientSettings.class, queryDef.getSelectSQL());
	}

	public int getClientSettingsCount() throws DataAccessException {
		// Counts rows in the settings table alone, with no join or filter.
		String sql = " SELECT COUNT(*) FROM " + ClientSettingsTable.Table;
		return getSimpleObject(Integer.class, sql);
	}

	/**
	 * Single-table lookup by account key, with no join, so the row carries only settings columns.
	 */
	public ClientSettings getClientSettings(final int clientSettingsKey) throws DataAccessException {
		QueryDef queryDef = new QueryDef(ClientSettingsTable.Table, getDbDriver());
		queryDef.addParameter(ClientSettingsTable.AccountKey, clientSettingsKey);

		return getDTO(ClientSettings.class, queryDef.getSelectSQL());
	}

	/**
	 * This method returns client settings by account ID (login ID).
	 * 
	 * @param locationId
	 *            the account ID
	 * @return the matching client settings
	 * @throws DataAccessException
	 */
	public ClientSettings getClientSettingsByLocationId(final String locationId) throws DataAccessException {
		// Looks up the login ID through the left-joined account table and returns one settings
		// object through getDTO.
		QueryDef queryDef = new QueryDef(ClientSettingsTable.Table, "cs", getDbDriver());
		queryDef.addTable(AccountTable.Table, "acct");
		JoinDef joinDef = new JoinDef(AccountTable.Table, JoinDef.LeftJoin);
		// join on pk of table
		joinDef.addParameter(AccountTable.AccountKey, ClientSettingsTable.AccountKey);
		queryDef.addJoin(joinDef);
		queryDef.addParameter(AccountTable.AccountID, locationId);

		return getDTO(ClientSettings.class, queryDef.getSelectSQL());
	}

	/**
	 * Get the list of all the ClientSettings that are being customized with a
	 * given web client branding
	 * 
	 * @param clientBrandingKey
	 *            the web client branding key
	 * 
	 * @return the list of ClientSettings being used, an empty list if none of
	 *         them
	 * @throws DataAccessException
	 */
	public List<ClientSettings> getClientSettingsUsingBranding(final int clientBrandingKey)
			throws DataAccessException {
		// Filters on the branding key with no account join; the result keeps the order the
		// database returns.
		QueryDef queryDef = new QueryDef(ClientSettingsTable.Table, getDbDriver());
		queryDef.addParameter(ClientSettingsTable.ClientBrandingKey, clientBrandingKey);

		return getList(ClientSettings.class, queryDef.getSelectSQL());
	}

	/**
	 * Assigns the given branding key to settings rows that match a ClientBrandingKey parameter of
	 * null. How UpdateDef renders that null condition is up to UpdateDef.
	 */
	public void updateDefaultClientBranding(final int clientBrandingKey) throws DataAccessException {
		UpdateDef updateDef = new UpdateDef(ClientSettingsTable.Table, getDbDriver());

		updateDef.addField(ClientSettingsTable.ClientBrandingKey, clientBrandingKey);
		updateDef.addParameter(ClientSettingsTable.ClientBrandingKey, null);

		executeSql("Update web client default brandings", updateDef.getUpdateSQL());
	}

	/**
	 * Turns on the account summary, my account tab, download web client and
	 * printer directory settings for all client settings.
	 * 
	 * @throws DataAccessException
	 */
	public void enableFourNewWebClientScreenSettings() throws DataAccessException {
		// No parameter is added, so the update sets all four flags to true on every settings row.
		UpdateDef updateDef = new UpdateDef(ClientSettingsTable.Table, getDbDriver());

		updateDef.addField(ClientSettingsTable.ShowAccountSummary, true);
		updateDef.addField(ClientSettingsTable.ShowMyAccountTab, true);
		updateDef.addField(ClientSettingsTable.ShowDownloadWebClient, true);
		updateDef.addField(ClientSettingsTable.ShowPrinterDirectory, true);

		executeSql("Update four new web client screen settings", updateDef.getUpdateSQL());
	}

	/**
	 * Get the pay point key from the Client settings.
	 * 
	 * @param clientSettingsKey
	 *            the client settings key
	 * @return the pay point key
	 * @throws DataAccessException
	 */
	public Integer getPayPointKey(final int clientSettingsKey) throws DataAccessException {
		// Selects only the PayPointKey column for the row with the given account key, and
		// getSimpleObject returns that single value as an Integer.
		QueryDef queryDef = new QueryDef(getDbDriver());
		queryDef.addField(ClientSettingsTable.PayPointKey);
		queryDef.addParameter(ClientSettingsTable.AccountKey, clientSettingsKey);
		return getSimpleObject(Integer.class, queryDef.getSelectSQL());
	}
}
