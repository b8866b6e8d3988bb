/*
 * Maps pay station rows, joined to their account rows, to and from PayStation objects and keeps
 * two caches of them in step. Reads build SQL with QueryDef and JoinDef and hand each row to
 * makeDTO. Writes go through persist, which opens a begin/end span, orders the account write
 * around the pay station row write, and on deletion first detaches the station's dependent
 * records. Stations are cached by key through getCachedEntity/putCachedEntity. They are also
 * cached by account ID under a "paystation{id:...}" key, which persist, getPayStation and
 * getPayStationByName all build the same way.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ListStringData;
import com.valvizo.sql.JoinDef;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.QueryParameter;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.AccountTable;
import com.valvizo.table.PayStationTable;
import com.valvizo.table.PurseTable;
import com.valvizo.types.PayStationAuthenticationType;
import com.valvizo.types.StationPrinterSettingType;
import com.valvizo.value.Account;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.PayStation;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import net.sf.ehcache.Element;

public class PayStationDataBean extends DataBean
{
	public PayStationDataBean() {}

	public PayStationDataBean(SqlWorkUnit sqlWorkUnit)
	{
		super(sqlWorkUnit);
	}

	/**
	 * Fills whichever DTO type is passed. The pay station columns are copied one by one, and the
	 * field set here must match the columns persist writes, or a field saved by persist would not
	 * be read back.
	 */
	@Override
	protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException
	{
		if (dto instanceof PayStation)
		{
			PayStation payStation;

			payStation = (PayStation) dto;
			// The station's key is read from the AccountKey column, so a pay station's key is its
			// account key; getPayStation and getPayPointKey filter on this same column.
			payStation.setKey(getInt(rs, PayStationTable.AccountKey));
			payStation.setPayPointKey(getInt(rs, PayStationTable.PayPointKey));
			payStation.setDescription(getString(rs, PayStationTable.Description));
			payStation.setOsName(getString(rs, PayStationTable.OsName));
			payStation.setOsVersion(getString(rs, PayStationTable.OsVersion));
			payStation.setJavaVersion(getString(rs, PayStationTable.JavaVersion));
			payStation.setPayStationMode(getString(rs, PayStationTable.PayStationMode));
			payStation.setInitialView(getString(rs, PayStationTable.InitialView));
			payStation.setPayStationBrandingKey(getInt(rs, PayStationTable.PayStationBrandingKey));
			payStation.setAllowDelete(getBoolean(rs, PayStationTable.DeleteAllowed));
			payStation.setAllowRedirect(getBoolean(rs, PayStationTable.RedirectAllowed));
			payStation.setAllowCopies(getBoolean(rs, PayStationTable.CopiesAllowed));
			payStation.setShowConfirmationScreen(getBoolean(rs, PayStationTable.ShowConfirmationScreen));
			payStation.setShowPrintersUsed(getBoolean(rs, PayStationTable.UsedPrintersShown));
			payStation.setRefreshInterval(getInt(rs, PayStationTable.RefreshInterval));
			payStation.setResetTimeout(getInt(rs, PayStationTable.ResetTimeout));
			payStation.setRestartTimeout(getInt(rs, PayStationTable.RestartTimeout));
			// The primary print server and queue, card reader and card reader purse columns use
			// getIntOptional, while the colour primary queue and server further down use getInt.
			payStation.setPrimaryPrintServerKey(getIntOptional(rs, PayStationTable.PrimaryPrintServerKey));
			payStation.setPrimaryQueueNo(getIntOptional(rs, PayStationTable.PrimaryQueueNo));
			// The stored printer setting is a string key resolved through findByKey; persist
			// writes getKey() of the setting back to the same column.
			payStation.setPrinterSettings(StationPrinterSettingType.
					findByKey(getString(rs, PayStationTable.DefaultPrinter)));
			payStation.setCardReaderId(getIntOptional(rs, PayStationTable.CardReaderID));
			payStation.setCardReaderSettings(getString(rs, PayStationTable.CardReaderSettings));
			payStation.setShowKeys(getBoolean(rs, PayStationTable.ShowKeys));
			payStation.setOnscreenKeyboard(getBoolean(rs, PayStationTable.OnscreenKeyboard));
			payStation.setPressActionDescription(getString(rs, PayStationTable.PressActionDescription));
			payStation.setPaymentTypeDescription(getString(rs, PayStationTable.PaymentTypeDescription));
			payStation.setCardActionDescription(getString(rs, PayStationTable.CardActionDescription));
			payStation.setJobSelectDoneButtonText(getString(rs, PayStationTable.JobSelectDoneButtonText));
			payStation.setPaySummaryDoneButtonText(getString(rs, PayStationTable.PaySummaryDoneButtonText));
			payStation.setDiscardDoneButtonText(getString(rs, PayStationTable.DiscardDoneButtonText));
			payStation.setNoJobsPendingLabel(getString(rs, PayStationTable.NoJobsPendingLabel));
			payStation.setCardReaderPurseKey(getIntOptional(rs, PayStationTable.CardReaderPurseKey));
			// The authentication type is kept as an int key and turned back into the enum here;
			// persist stores getAuthType().getKey().
			payStation.setAuthType(PayStationAuthenticationType.findByKey(getInt(rs, PayStationTable.AuthenticationKey)));
			payStation.setLinkMobileHidden(getBoolean(rs, PayStationTable.LinkMobileHidden));
			payStation.setAirPrintStation(getBoolean(rs, PayStationTable.isAirPrintStation));
			payStation.setAutoDiscardAirPrintJobs(getBoolean(rs, PayStationTable.AutoDiscardAirPrintJobs));
			payStation.setCoinOpUsedForNoCard(getBoolean(rs, PayStationTable.CoinOpUsedForNoCard));
			payStation.setCoinOpUsedForNoAcc(getBoolean(rs, PayStationTable.CoinOpUsedForNoAcc));
			payStation.setCardRegEx(getString(rs, PayStationTable.CardRegEx));
			payStation.setColorPrimaryQueueNo(getInt(rs, PayStationTable.ColorPrimaryQueueNo));
			payStation.setColorPrimaryPrintServerKey(getInt(rs, PayStationTable.ColorPrimaryPrintServerKey));
			payStation.setDisableCardSwipeField(
					getBoolean(rs, PayStationTable.DisableCardSwipeField));
			payStation.setAddFundToAccount(getBoolean(rs, PayStationTable.AddFundToAccount));
			payStation.setColourPrinterSettings(StationPrinterSettingType.findByKey(getString(rs, PayStationTable.DefaultColourPrinter)));
			payStation.setCardPinLabel(getString(rs, PayStationTable.CardPinLabel));
			payStation.setCardPinInfo(getString(rs, PayStationTable.CardPinInfo));
			payStation.setDeptCodeLabel(getString(rs, PayStationTable.DeptCodeLabel));
			payStation.setDeptCodeInfo(getString(rs, PayStationTable.DeptCodeInfo));
			payStation.setListPrinters(getBoolean(rs, PayStationTable.ListPrinters));
			payStation.setReleaseCodeRequired(getBoolean(rs, PayStationTable.ReleaseCodeRequired));
			payStation.setSwipeCardMessage(getString(rs, PayStationTable.SwipeCardMessage));
			payStation.setDisableSwipeMessage(getBoolean(rs, PayStationTable.SwipeCard));

		}
		// A separate if rather than an else-if, so a DTO that is both a PayStation and an Account
		// gets both sets of fields filled.
		if (dto instanceof Account)
		{
			AccountDataBean accountData;

			// The account fields are filled by a new AccountDataBean that is linked to this bean
			// before it is used.
			accountData = new AccountDataBean();
			accountData.link(this);
			accountData.populateAccountInfo((Account) dto);

		}
	}

	/**
	 * Saves the station and its account inside one begin/end span, then refreshes both caches and
	 * returns what putCachedEntity returns. The isDeleted flag decides both the order of the
	 * writes and whether the by-name cache entry is put or removed.
	 */
	public PayStation persist(PayStation payStation) throws DataAccessException
	{
		UpdateDef updateDef;

		try
		{
			// Paired with end() in the finally block, so end() also runs when any of the writes
			// below throws.
			begin();

			// For a live station the account is written before the pay station row; for a deleted
			// one it is written after, in the block following persistDTO.
			if (!payStation.isDeleted())
			{
				AccountDataBean accountData;

				accountData = new AccountDataBean(this);
				accountData.persist(payStation);
			}
			else
			{
				// On deletion, every record tied to the station key is flagged or detached first:
				// transactions, payment journals, account balances, payment overrides, print jobs,
				// dequeued jobs and pay station queues. This all happens before the pay station
				// row itself is written.
				TransactionDataBean transactionDataBean;
				PaymentJournalDataBean paymentJournalDataBean;
				AccountBalanceDataBean accountBalanceDataBean;
				PaymentOverrideDataBean paymentOverrideDataBean;
				PrintJobDataBean printJobDataBean;
				DequeuedJobDataBean dequeuedJobDataBean;
				PayStationQueuesDataBean payStationQueuesDataBean;

				//Unlink the transactions for journals for this pay station
				transactionDataBean = new TransactionDataBean(this);
				transactionDataBean.setAsDeletedDevice(payStation.getKey());

				paymentJournalDataBean = new PaymentJournalDataBean(this);
				paymentJournalDataBean.unlinkTransactions(payStation.getKey());

				//Unlink the devices from the account balances
				accountBalanceDataBean = new AccountBalanceDataBean(this);
				// Each helper bean is built from this bean, like the AccountDataBean in the other
				// branch.
				accountBalanceDataBean.setAsDeletedDevice(payStation.getKey());

				paymentOverrideDataBean = new PaymentOverrideDataBean(this);
				paymentOverrideDataBean.deleteAccountOverrides(payStation.getKey());

				printJobDataBean = new PrintJobDataBean(this);
				printJobDataBean.setAsDeletedDevice(payStation.getKey());

				dequeuedJobDataBean = new DequeuedJobDataBean(this);
				dequeuedJobDataBean.setAsDeletedDevice(payStation.getKey());

				payStationQueuesDataBean = new PayStationQueuesDataBean(this);
				payStationQueuesDataBean.detachPayStationQueues(
						payStation.getKey());
			}

			// One UpdateDef carries every pay station column. A column added to makeDTO also needs
			// an addField here, or it will never be saved.
			updateDef = new UpdateDef(PayStationTable.Table, getDbDriver());
			updateDef.addField(PayStationTable.PayPointKey,
					payStation.getPayPointKey());
			updateDef.addField(PayStationTable.Description,
					payStation.getDescription());
			updateDef.addField(PayStationTable.OsName,
					payStation.getOsName());
			updateDef.addField(PayStationTable.OsVersion,
					payStation.getOsVersion());
			updateDef.addField(PayStationTable.JavaVersion,
					payStation.getJavaVersion());
			// Mode and initial view are stored as their key and id, and makeDTO reads those
			// columns back as strings into the setters.
			updateDef.addField(PayStationTable.PayStationMode,
					payStation.getPayStationMode().getKey());
			updateDef.addField(PayStationTable.InitialView,
					payStation.getInitialView().getId());
			updateDef.addField(PayStationTable.PayStationBrandingKey,
					payStation.getPayStationBrandingKey());
			updateDef.addField(PayStationTable.DeleteAllowed,
					payStation.isAllowDelete());
			updateDef.addField(PayStationTable.RedirectAllowed,
					payStation.isAllowRedirect());
			updateDef.addField(PayStationTable.CopiesAllowed,
					payStation.isAllowCopies());
			updateDef.addField(PayStationTable.ShowConfirmationScreen,
					payStation.isShowConfirmationScreen());
			updateDef.addField(PayStationTable.UsedPrintersShown,
					payStation.isShowPrintersUsed());
			updateDef.addField(PayStationTable.RefreshInterval,
					payStation.getRefreshInterval());
			updateDef.addField(PayStationTable.ResetTimeout,
					payStation.getResetTimeout());
			updateDef.addField(PayStationTable.RestartTimeout,
					payStation.getRestartTimeout());
			updateDef.addField(PayStationTable.PrimaryPrintServerKey,
					payStation.getPrimaryPrintServerKey());
			updateDef.addField(PayStationTable.PrimaryQueueNo,
					payStation.getPrimaryQueueNo());
			// getPrinterSettings() and, further down, getColourPrinterSetting() and getAuthType()
			// are dereferenced directly, so each must be set before persist is called.
			updateDef.addField(PayStationTable.DefaultPrinter,
					payStation.getPrinterSettings().getKey());
			updateDef.addField(PayStationTable.CardReaderID,
					payStation.getCardReaderId());
			updateDef.addField(PayStationTable.CardReaderSettings,
					payStation.getCardReaderSettings());
			updateDef.addField(PayStationTable.ShowKeys,
					payStation.isShowKeys());
			updateDef.addField(PayStationTable.OnscreenKeyboard,
					payStation.isOnscreenKeyboard());
			updateDef.addField(PayStationTable.PressActionDescription,
					payStation.getPressActionDescription());
			updateDef.addField(PayStationTable.PaymentTypeDescription,
					payStation.getPaymentTypeDescription());
			updateDef.addField(PayStationTable.CardActionDescription,
					payStation.getCardActionDescription());
			updateDef.addField(PayStationTable.JobSelectDoneButtonText,
					payStation.getJobSelectDoneButtonText());
			updateDef.addField(PayStationTable.PaySummaryDoneButtonText,
					payStation.getPaySummaryDoneButtonText());
			updateDef.addField(PayStationTable.DiscardDoneButtonText,
					payStation.getDiscardDoneButtonText());
			updateDef.addField(PayStationTable.NoJobsPendingLabel,
					payStation.getNoJobsPendingLabel());
			updateDef.addField(PayStationTable.CardReaderPurseKey,
					payStation.getCardReaderPurseKey());
			updateDef.addField(PayStationTable.AuthenticationKey,
					payStation.getAuthType().getKey());
			updateDef.addField(PayStationTable.LinkMobileHidden,
					payStation.isLinkMobileHidden());
			updateDef.addField(PayStationTable.isAirPrintStation,
					payStation.isAirPrintStation());
			updateDef.addField(PayStationTable.AutoDiscardAirPrintJobs,
					payStation.isAutoDiscardAirPrintJobs());
			updateDef.addField(PayStationTable.CoinOpUsedForNoCard,
					payStation.isCoinOpUsedForNoCard());
			updateDef.addField(PayStationTable.CoinOpUsedForNoAcc,
					payStation.isCoinOpUsedForNoAcc());
			updateDef.addField(PayStationTable.CardRegEx,
					payStation.getCardRegEx());
			updateDef.addField(PayStationTable.ColorPrimaryQueueNo,
					payStation.getColorPrimaryQueueNo());
			updateDef.addField(PayStationTable.ColorPrimaryPrintServerKey,
					payStation.getColorPrimaryPrintServerKey());
			updateDef.addField(PayStationTable.AddFundToAccount,
					payStation.isAddFundToAccount());
			updateDef.addField(PayStationTable.DisableCardSwipeField,
					payStation.isDisableCardSwipeField());
			updateDef.addField(PayStationTable.DefaultColourPrinter,
					payStation.getColourPrinterSetting().getKey());
			updateDef.addField(PayStationTable.CardPinLabel,
					payStation.getCardPinLabel());
			updateDef.addField(PayStationTable.CardPinInfo,
					payStation.getCardPinInfo());
			updateDef.addField(PayStationTable.DeptCodeLabel,
					payStation.getDeptCodeLabel());
			updateDef.addField(PayStationTable.DeptCodeInfo,
					payStation.getDeptCodeInfo());
			updateDef.addField(PayStationTable.ListPrinters,
					payStation.isListPrinters());
			updateDef.addField(PayStationTable.ReleaseCodeRequired,
					payStation.isReleaseCodeRequired());
			updateDef.addField(PayStationTable.SwipeCardMessage,
					payStation.getSwipeCardMessage());
			updateDef.addField(PayStationTable.SwipeCard,
					payStation.isDisableSwipeMessage());


			// Writes the row built above for this DTO, using PK_PAYSTATION as the table's primary
			// key.
			persistDTO(payStation, updateDef, PayStationTable.PK_PAYSTATION);

			//When deleting, the account is persisted after the pay station row
			if (payStation.isDeleted())
			{
				AccountDataBean accountData;

				accountData = new AccountDataBean(this);
				accountData.persist(payStation);
			}
		}
		finally
		{
			// Runs on success and on failure. If an exception escapes, it passes through here and
			// the cache updates below are skipped.
			end();
		}
		
		//Update the cached by name version
		String byNameCacheKey;
		
		// The same key format used by getPayStation and getPayStationByName: an account ID of
		// Lobby1 gives the key paystation{id:Lobby1}.
		byNameCacheKey = "paystation{id:" + payStation.getAccountID() + '}';
		if (payStation.isDeleted())
		{
			// A deleted station's by-name entry is dropped so later name lookups go back to the
			// database.
			getCache().remove(byNameCacheKey);
		}
		else
		{
			// A live station replaces whatever entry was stored under its account ID, so name
			// lookups see the new values.
			getCache().put(new Element(byNameCacheKey, payStation));
		}

		// The by-key cache is refreshed last, and its result is what callers receive.
		return putCachedEntity(payStation);
	}

	/**
	 * Returns every pay station with its account columns, ordered by account ID.
	 */
	public List<PayStation> getAllPayStations() throws DataAccessException
	{
		QueryDef queryDef;
		JoinDef joinDef;

		queryDef = new QueryDef(PayStationTable.Table, "ps", getDbDriver());
		queryDef.addTable(AccountTable.Table, "acct");
		// The join is a left join, so a station row is still returned when no account row matches
		// its key.
		joinDef = new JoinDef(AccountTable.Table, JoinDef.LeftJoin);
		joinDef.addParameter(AccountTable.AccountKey,
				PayStationTable.AccountKey);
		queryDef.addJoin(joinDef);
		queryDef.addSortField(AccountTable.AccountID);

		return getList(PayStation.class, queryDef.getSelectSQL());
	}

	/**
	 * Same query as getAllPayStations, narrowed to stations whose pay point key is in the given
	 * list.
	 */
	public List<PayStation> getAllPayStationsForPayPoints(ListStringData payPointKeys)
			throws DataAccessException
	{
		QueryDef queryDef;
		JoinDef joinDef;

		queryDef = new QueryDef(PayStationTable.Table, "ps", getDbDriver());
		queryDef.addTable(AccountTable.Table, "acct");
		// The list supplies its own parenthesised SQL text for the IN clause, so the values are
		// placed into the SQL string rather than bound.
		queryDef.addParameter(new QueryParameter(PayStationTable.PayPointKey,
				"IN", payPointKeys.getEntryStringForSqlWithParens()));		
		joinDef = new JoinDef(AccountTable.Table, JoinDef.LeftJoin);
		joinDef.addParameter(AccountTable.AccountKey,
				PayStationTable.AccountKey);
		queryDef.addJoin(joinDef);
		queryDef.addSortField(AccountTable.AccountID);

		return getList(PayStation.class, queryDef.getSelectSQL());
	}
	
	/**
	 * Checks the by-key cache first. On a miss it loads the single row for that account key, then
	 * stores the result in both caches.
	 */
	public PayStation getPayStation(int paystationKey) throws DataAccessException
	{
		PayStation paystation;

		paystation = getCachedEntity(PayStation.class, paystationKey);

		if (paystation == null)
		{
			QueryDef queryDef;

			queryDef = new QueryDef(PayStationTable.Table, getDbDriver());
			// Only the pay station table is queried here, so the account columns are not selected
			// on this path.
			queryDef.addParameter(PayStationTable.AccountKey, paystationKey);
			paystation = getDTO(PayStation.class, queryDef.getSelectSQL());
			
			//Add the by name cached version if it is a valid pay station
			if (paystation != null)
			{
				String byNameCacheKey;
				
				// The by-name entry is added only when a row was found, keyed the same way as in
				// persist.
				byNameCacheKey = "paystation{id:" + paystation.getAccountID() + '}';
				getCache().put(new Element(byNameCacheKey, paystation));
			}

			// Stores the loaded station in the by-key cache and returns the result of that call.
			return putCachedEntity(paystation);
		}

		return paystation;
	}
	
	/**
	 * Looks up a station by its account ID, trying the by-name cache before the database.
	 */
	public PayStation getPayStationByName(String name) throws DataAccessException
	{
		PayStation paystation;
		String byNameCacheKey;
		
		//Search cache for paystation if it exists return or query database.
		byNameCacheKey = "paystation{id:" + name + '}';
		// A cache hit returns straight away; the code below the if/else runs only after a database
		// lookup.
		Element cacheElement = getCache().get(byNameCacheKey);

		if (cacheElement != null)
		{
			return (PayStation) cacheElement.getObjectValue();
		}
		else
		{
			QueryDef queryDef;
			JoinDef joinDef;

			queryDef = new QueryDef(PayStationTable.Table, "ps", getDbDriver());
			queryDef.addTable(AccountTable.Table, "acct");
			joinDef = new JoinDef(AccountTable.Table, JoinDef.LeftJoin);
			joinDef.addParameter(AccountTable.AccountKey,
					PayStationTable.AccountKey);
			queryDef.addJoin(joinDef);
			// The name is matched against the account ID. setCaseInsensitiveSearch is enabled for
			// this query, but the cache key above uses the name exactly as passed, so Lobby1 and
			// lobby1 are cached under separate keys.
			queryDef.addParameter(AccountTable.AccountID, name);
			queryDef.setCaseInsensitiveSearch(true);
			paystation = getDTO(PayStation.class, queryDef.getSelectSQL());

		}

		// Only a found station is cached by name; a name with no row is not cached, so each later
		// call for it queries again.
		if (paystation != null)
		{
			//Add the by name cached version if it is a valid pay station
			getCache().put(new Element(byNameCacheKey, paystation));
		}
		
		// The result of putCachedEntity is not used here; the queried object is returned as is.
		putCachedEntity(paystation);

		return paystation;
	}

	/**
	 * Stations on one pay point with their account columns, sorted by account ID.
	 */
	public List<PayStation> getPayStationsByPayPoint(int payPointKey)
			throws DataAccessException
	{
		QueryDef queryDef;
		JoinDef joinDef;

		queryDef = new QueryDef(PayStationTable.Table, "ps", getDbDriver());
		queryDef.addTable(AccountTable.Table, "acct");
		queryDef.addParameter(PayStationTable.PayPointKey, payPointKey);
		joinDef = new JoinDef(AccountTable.Table, JoinDef.LeftJoin);
		joinDef.addParameter(AccountTable.AccountKey,
				PayStationTable.AccountKey);
		queryDef.addJoin(joinDef);
		queryDef.addSortField(AccountTable.AccountID);

		return getList(PayStation.class, queryDef.getSelectSQL());
	}

	/**
	 * Returns only the account IDs of stations on the given pay point whose card reader purse is
	 * the given purse.
	 */
	public List<String> getPayStationsUsingPurseByPayPoint(
			int payPointKey, int purseKey)
			throws DataAccessException
	{
		QueryDef queryDef;
		JoinDef joinDef;

		queryDef = new QueryDef(getDbDriver());
		queryDef.addTable(PayStationTable.Table, "ps");
		queryDef.addTable(AccountTable.Table, "acct");
		joinDef = new JoinDef(AccountTable.Table, JoinDef.LeftJoin);
		joinDef.addParameter(AccountTable.AccountKey,
				PayStationTable.AccountKey);
		queryDef.addJoin(joinDef);
		queryDef.addField(AccountTable.AccountID);
		queryDef.addParameter(PayStationTable.PayPointKey, payPointKey);
		queryDef.addParameter(PayStationTable.CardReaderPurseKey, purseKey);

		// getSimpleList reads the single selected column, AccountID, as strings.
		return getSimpleList(String.class, queryDef.getSelectSQL());
	}

	/**
	 * Joins each station to the purse named by its card reader purse key and keeps the stations
	 * whose purse belongs to the given class key.
	 */
	public List<PayStation> getPayStationsWithPurseFromClass(
			int classKey)
			throws DataAccessException
	{
		QueryDef queryDef;
		JoinDef joinDef;

		queryDef = new QueryDef(PayStationTable.Table, "ps", getDbDriver());
		queryDef.addTable(PurseTable.Table, "p");
		joinDef = new JoinDef(PurseTable.Table, JoinDef.LeftJoin);
		joinDef.addParameter(PayStationTable.CardReaderPurseKey,
				PurseTable.PurseKey);
		queryDef.addJoin(joinDef);
		queryDef.addParameter(PurseTable.ClassKey, classKey);

		// Only the pay station and purse tables are in this query, not the account table.
		return getList(PayStation.class, queryDef.getSelectSQL());
	}

	/**
	 * Account IDs of stations whose primary print server and queue number both match the given
	 * pair.
	 */
	public List<String> getPayStationNamesWithPrimaryQueue(int printServerKey,
			int queueNo)
			throws DataAccessException
	{
		QueryDef queryDef;
		JoinDef joinDef;
		
		queryDef = new QueryDef(this.getDbDriver());
		queryDef.addTable(PayStationTable.Table, "ps");
		queryDef.addTable(AccountTable.Table, "a");
		// This JoinDef is built without a join type, unlike the LeftJoin used by the other queries
		// here.
		joinDef = new JoinDef(AccountTable.Table);
		joinDef.addParameter(AccountTable.AccountKey, PayStationTable.AccountKey);
		queryDef.addJoin(joinDef);
		queryDef.addField(AccountTable.AccountID);
		queryDef.addParameter(PayStationTable.PrimaryPrintServerKey, printServerKey);
		queryDef.addParameter(PayStationTable.PrimaryQueueNo, queueNo);
		
		return getSimpleList(String.class, queryDef.getSelectSQL());
	}

	/**
	 * Gets the station's pay point key, from the cached station if there is one, otherwise by
	 * selecting that one column.
	 */
	public Integer getPayPointKey(int payStationKey) throws DataAccessException
	{
		PayStation paystation;

		paystation = getCachedEntity(PayStation.class, payStationKey);

		// A cached station answers without any database access.
		if (paystation != null) return paystation.getPayPointKey();
		else
		{
			QueryDef queryDef;

			queryDef = new QueryDef(this.getDbDriver());
			queryDef.addField(PayStationTable.PayPointKey);
			queryDef.addParameter(PayStationTable.AccountKey, payStationKey);

			// On a miss, only PayPointKey is selected for the given account key, and the result is
			// not put in the cache.
			return getSimpleObject(Integer.class, queryDef.getSelectSQL());
		}
	}

	/**
	 * Clears the primary print server and queue number on every station that points at the given
	 * pair.
	 */
	public void removePrimaryPrinter(int printServerKey, int queueNo)
			throws DataAccessException
	{
		UpdateDef updateDef;

		updateDef = new UpdateDef(PayStationTable.Table, this.getDbDriver());
		// Both columns are set to null together so a station is not left with a server but no
		// queue, or the reverse.
		updateDef.addField(PayStationTable.PrimaryPrintServerKey, null);
		updateDef.addField(PayStationTable.PrimaryQueueNo, null);
		// The WHERE clause needs both the server key and the queue number to match, so stations on
		// other queues of the same server keep their settings.
		updateDef.addParameter(PayStationTable.PrimaryPrintServerKey, printServerKey);
		updateDef.addParameter(PayStationTable.PrimaryQueueNo, queueNo);

		// This writes straight to the table without going through persist, so neither cache that
		// persist maintains is changed by this call.
		executeSql("Remove primary printer", updateDef.getUpdateSQL());
	}
}
