package com.valvizo.databean;

import com.valvizo.db.resource.QueryFactory;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ListStringData;
import com.valvizo.extended.Price;
import com.valvizo.extended.PrintJobExtended;
import com.valvizo.extended.PrintJobRedirectData;
import com.valvizo.extended.PrintJobWithUser;
import com.valvizo.extended.QRuleData;
import com.valvizo.result.NameSelectionResult;
import com.valvizo.security.crypto.RC4;
import com.valvizo.sql.CustomParameter;
import com.valvizo.sql.DatabaseDriver;
import com.valvizo.sql.JoinDef;
import com.valvizo.sql.ParameterGroup;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.QueryParameter;
import com.valvizo.sql.SortDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.system.SystemProperties;
import com.valvizo.table.AccountTable;
import com.valvizo.table.CPadTouchscreenQueueTable;
import com.valvizo.table.DequeuedJobTable;
import com.valvizo.table.MobileUserLinkTable;
import com.valvizo.table.NetZcomQueueTable;
import com.valvizo.table.PayStationQueuesTable;
import com.valvizo.table.PrintJobTable;
import com.valvizo.table.PrintQueueTable;
import com.valvizo.table.PrintServerTable;
import com.valvizo.table.QRuleTable;
import com.valvizo.types.ClaimedByUserType;
import com.valvizo.types.ClientPrintJobAuthorityType;
import com.valvizo.types.DequeueActionType;
import com.valvizo.types.SearchNameType;
import com.valvizo.util.StrUtil;
import com.valvizo.value.Account;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.ValviZoUser;
import com.valvizo.value.MobileUserLink;
import com.valvizo.value.NameSelection;
import com.valvizo.value.PriceSheet;
import com.valvizo.value.PriceSheetEntry;
import com.valvizo.value.PrintJob;
import com.valvizo.value.PrintJobDiscount;
import com.valvizo.value.PrintQueue;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides methods to fetch and update the print jobs using the data
 * in the database. If you are using a database access method in the business
 * code, use this class only.
 *
 */
public class PrintJobDataBean extends DataBean {

	private static final Logger log = LoggerFactory.getLogger(PrintJobDataBean.class);

	/**
	 * Constructor.
	 */
	public PrintJobDataBean() {
	}

	/**
	 * Constructor.
	 * 
	 * @param inSqlWorkUnit
	 *            connection to the database
	 */
	public PrintJobDataBean(final SqlWorkUnit inSqlWorkUnit) {
		super(inSqlWorkUnit);
	}

	/**
	 * Constructor.
	 * 
	 * @param accessor
	 *            Database accessor
	 */
	public PrintJobDataBean(final DatabaseAccessor accessor) {
		super(accessor);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws SQLException
	 * @see com.valvizo.databean.DataBean#makeDTO(com.valvizo.value.DataTransferObject,
	 *      java.sql.ResultSet)
	 */
	@Override
	protected void makeDTO(final DataTransferObject dto, final ResultSet rs)
			throws SQLException {

		// The three type checks are separate ifs, not else-ifs. A PrintJobExtended, which is also
		// a PrintJob, therefore gets both its joined columns and every PrintJob column.
		if (dto instanceof PrintJobExtended) {
			PrintJobExtended printJobExtended = (PrintJobExtended) dto;
			// These columns belong to the print server, queue, rule and mobile link tables. They
			// carry values only in queries that join those tables, such as the ones built by
			// QueryFactory.generatePrintJobExtended.
			printJobExtended.setPrintServerName(getString(rs,
					PrintServerTable.PrintServerName));
			printJobExtended.setPrintQueueName(getString(rs,
					PrintQueueTable.QueueName));
			printJobExtended.setAutoDiscardName(getString(rs,
					QRuleTable.RuleName));
			printJobExtended.setAutoDiscardDesc(getString(rs,
					QRuleTable.Description));
			printJobExtended.setMobileUserLinkKey(getInt(rs,
					MobileUserLinkTable.LinkKey));
			printJobExtended.setMobileUsername(getString(rs,
					MobileUserLinkTable.MobileUsername));
			printJobExtended.setMobileUserAccountKey(getInt(rs,
					MobileUserLinkTable.AccountKey));
		}

		if (dto instanceof PrintJobWithUser) {
			PrintJobWithUser printJobWithUser = (PrintJobWithUser) dto;
			// AccountID comes from the account table joined in getAllJobsByUserAfterDequeueDate.
			printJobWithUser.setAccountID(getString(rs,
					AccountTable.AccountID));
		}

		if (dto instanceof PrintJob) {
			PrintJob printJob = (PrintJob) dto;
			printJob.setKey(getInt(rs, PrintJobTable.Key));
			printJob.setPrintServerKey(getInt(rs, PrintJobTable.PrintServerKey));
			printJob.setQueueNo(getInt(rs, PrintJobTable.QueueNo));

			printJob.setOriginalQueueNo(getInt(rs, PrintJobTable.OriginalQueueNo));
			printJob.setJobNo(getInt(rs, PrintJobTable.JobNo));
			printJob.setSubmitted(getDate(rs, PrintJobTable.Submitted));

			printJob.setDequeAction(DequeueActionType.find(getString(rs,
					PrintJobTable.DequeueAction)));
			printJob.setDequeDate(getDate(rs, PrintJobTable.DequeueDate));

			printJob.setTotalCost(getPrice(rs, PrintJobTable.TotalCost));
			printJob.setAmountPaid(getPrice(rs, PrintJobTable.AmountPaid));
			printJob.setPages(getInt(rs, PrintJobTable.Pages));
			printJob.setCopies(getInt(rs, PrintJobTable.Copies));
			printJob.setProtocol(getString(rs, PrintJobTable.Protocol));
			printJob.setMachineName(getString(rs, PrintJobTable.MachineName));
			printJob.setMachineIP(getString(rs, PrintJobTable.MachineIP));
			printJob.setUserName(getString(rs, PrintJobTable.UserName));
			printJob.setDocumentTitle(getString(rs, PrintJobTable.DocumentTitle));
			printJob.setNotifyName(getString(rs, PrintJobTable.NotifyName));
			// The size is read from the BigByteSize column as a long.
			printJob.setByteSize(getLong(rs, PrintJobTable.BigByteSize));
			printJob.setDuplex(getBoolean(rs, PrintJobTable.Duplex));
			printJob.setOrientation(getChar(rs, PrintJobTable.Orientation));
			// Paper length, paper width and DequeByRule use optional reads because those columns
			// may be NULL.
			printJob.setPaperLength(getIntOptional(rs,
					PrintJobTable.PaperLength));
			printJob.setPaperWidth(getIntOptional(rs, PrintJobTable.PaperWidth));
			printJob.setPrintQuality(getChar(rs, PrintJobTable.PrintQuality));
			printJob.setColor(getBoolean(rs, PrintJobTable.Color));
			printJob.setCollated(getBoolean(rs, PrintJobTable.Collated));
			printJob.setDequeByRule(getIntOptional(rs,
					PrintJobTable.DequeByRule));

			printJob.setPointOfSaleAccountKey(getInt(rs,
					PrintJobTable.PointOfSaleAccountKey));
			printJob.setCollectTranKeyRef(getInt(rs,
					PrintJobTable.CollectTranKeyRef));
			printJob.setPaymentTranKeyRef(getInt(rs,
					PrintJobTable.PaymentTranKeyRef));
			printJob.setDequeuedAccountKey(getInt(rs,
					PrintJobTable.DequeuedAccountKey));

			printJob.setPasswd(getString(rs, PrintJobTable.Passwd));

			// TrueRuleIDs holds the rule IDs as one string. persist writes it back with
			// getAsDbString.
			printJob.setQRuleData(QRuleData.buildFrom(getString(rs,
					PrintJobTable.TrueRuleIDs)));
			printJob.setPrintProcessorException(getString(rs,
					PrintJobTable.PrintProcessorException));

			printJob.setClaimedByUser(ClaimedByUserType.find(getString(rs,
					PrintJobTable.ClaimedByUser)));
			printJob.setValviZoUsername(getString(rs,
					PrintJobTable.ValviZoUsername));
			printJob.setRefNo(getString(rs, PrintJobTable.RefNo));
			printJob.setMobileUserLinkKey(getInt(rs,
					PrintJobTable.MobileUserLinkKey));
			printJob.setDiscountApplied(getBoolean(rs,
					PrintJobTable.DiscountApplied));
			printJob.setDepartmentCode(getString(rs,
					PrintJobTable.DepartmentCode));
			printJob.setColorPages(getInt(rs, PrintJobTable.ColorPages));
			printJob.setSiteCode(getString(rs, PrintJobTable.SiteCode));
			printJob.setPageRange(getString(rs, PrintJobTable.PageRange));
		}

		if (dto instanceof NameSelection) {
			NameSelection nameSelection = (NameSelection) dto;
			// NameValue and NameType are the computed columns that the name selection queries
			// below add with custom SQL.
			nameSelection.setNameValue(getString(rs, NameSelectionResult.NameValue));
			// The type is stored as an int key and resolved with findByKey.
			nameSelection.setNameType(SearchNameType.findByKey(getInt(rs, NameSelectionResult.NameType)));

		}
	}

	/**
	 * Persists a print job to the database.
	 * 
	 * @param printJob
	 *            The print job to be persisted.
	 * @return The print job with the key. The key will be set on insert.
	 * @throws DataAccessException
	 *             If there is an error with the database.
	 */
	public PrintJob persist(final PrintJob printJob) throws DataAccessException {

		// The dequeue action, total cost, amount paid, QRuleData and claimed-by type are all
		// dereferenced below, so none of them may be null. The key is not written as a field.
		UpdateDef updateDef = new UpdateDef(PrintJobTable.Table, getDbDriver());

		updateDef.addField(PrintJobTable.PrintServerKey,
				printJob.getPrintServerKey());
		updateDef.addField(PrintJobTable.QueueNo, printJob.getQueueNo());
		updateDef.addField(PrintJobTable.OriginalQueueNo,
				printJob.getOriginalQueueNo());
		updateDef.addField(PrintJobTable.JobNo, printJob.getJobNo());
		updateDef.addField(PrintJobTable.Submitted, printJob.getSubmitted());
		updateDef.addField(PrintJobTable.DequeueAction, printJob
				.getDequeAction().getKey());
		updateDef.addField(PrintJobTable.DequeueDate, printJob
				.getDequeDate());

		// Both money values are stored as doubles.
		updateDef.addField(PrintJobTable.TotalCost, printJob.getTotalCost()
				.toDouble());
		updateDef.addField(PrintJobTable.AmountPaid, printJob.getAmountPaid()
				.toDouble());

		updateDef.addField(PrintJobTable.Pages, printJob.getPages());
		updateDef.addField(PrintJobTable.Copies, printJob.getCopies());
		updateDef.addField(PrintJobTable.Protocol, printJob.getProtocol());
		updateDef.addField(PrintJobTable.MachineName, printJob.getMachineName());
		updateDef.addField(PrintJobTable.MachineIP, printJob.getMachineIP());
		updateDef.addField(PrintJobTable.UserName, printJob.getUserName());

		// Titles over 255 characters are cut to the first 255. The caller's job object is changed
		// too, so the returned job holds the shortened title.
		if ((printJob.getDocumentTitle() != null) && (printJob.getDocumentTitle().length() > 255)) {
		    printJob.setDocumentTitle(printJob.getDocumentTitle().substring(0, 255)); // truncate
		}
		updateDef.addField(PrintJobTable.DocumentTitle, printJob
				.getDocumentTitle());
		String notifyName = null;
		// Only the text before the first '@' is stored, cut to 32 characters. A null or empty
		// notify name is stored as NULL. Unlike the title, the job object keeps its full notify
		// name.
		if ((printJob.getNotifyName() != null) && printJob.getNotifyName().length() > 0) {
		    notifyName = printJob.getNotifyName().split("\\@")[0];
	        if (notifyName.length() > 32) {
	            notifyName = notifyName.substring(0, 32); // truncate
	        }
		}
		updateDef.addField(PrintJobTable.NotifyName, notifyName);
		updateDef.addField(PrintJobTable.BigByteSize, printJob
				.getByteSize());

		updateDef.addField(PrintJobTable.Duplex, printJob.getDuplex());
		updateDef.addField(PrintJobTable.Orientation, printJob
				.getOrientation());

		updateDef.addField(PrintJobTable.PaperLength, printJob
				.getPaperLength());
		updateDef.addField(PrintJobTable.PaperWidth, printJob.getPaperWidth());

		updateDef.addField(PrintJobTable.PrintQuality, printJob
				.getPrintQuality());
		updateDef.addField(PrintJobTable.Color, printJob.isColor());
		updateDef.addField(PrintJobTable.Collated, printJob.isCollated());

		updateDef.addField(PrintJobTable.DequeByRule, printJob
				.getDequeByRule());
		updateDef.addField(PrintJobTable.PointOfSaleAccountKey, printJob
				.getPointOfSaleAccountKey());
		updateDef.addField(PrintJobTable.CollectTranKeyRef, printJob
				.getCollectTranKeyRef());
		updateDef.addField(PrintJobTable.PaymentTranKeyRef, printJob
				.getPaymentTranKeyRef());
		updateDef.addField(PrintJobTable.DequeuedAccountKey, printJob
				.getDequeuedAccountKey());

		updateDef.addField(PrintJobTable.Passwd, printJob.getPasswd());
		updateDef.addField(PrintJobTable.TrueRuleIDs, printJob
				.getQRuleData().getAsDbString());
		updateDef.addField(PrintJobTable.PrintProcessorException,
				printJob.getPrintProcessorException());
		updateDef.addField(PrintJobTable.ClaimedByUser, printJob
				.getClaimedByUser().getKey());

		updateDef.addField(PrintJobTable.ValviZoUsername, printJob
				.getValviZoUsername());
		updateDef.addField(PrintJobTable.RefNo, printJob.getRefNo());
		updateDef.addField(PrintJobTable.MobileUserLinkKey, printJob
				.getMobileUserLinkKey());
		updateDef.addField(PrintJobTable.DiscountApplied, printJob
				.getDiscountApplied());
		updateDef.addField(PrintJobTable.DepartmentCode, printJob
				.getDepartmentCode());
		updateDef.addField(PrintJobTable.ColorPages, printJob
				.getColorPages());
		updateDef.addField(PrintJobTable.SiteCode, printJob
				.getSiteCode());
		updateDef.addField(PrintJobTable.PageRange, printJob
				.getPageRange());
		// The same object is returned, so a key set during the save is visible to the caller.
		persistDTO(printJob, updateDef, PrintJobTable.PK_PRINTJOB);
		return printJob;
	}

	/**
	 * Check to see if the printJob applies to a PrinterOn user.  If so,
	 * have the PrinterOn system apply a discount to the job in the database.
	 * Then reload and return the printJob so that calculated values are
	 * up to date.
	 *
	 * This method assumes that the transaction will be committed after the
	 * method is called.
	 *
	 * @param printJob the print job the will receive discount
	 * @return a reloaded printJob with updated values
	 */
	private PrintJob applyDiscountToPrinterOnJob(final PrintJob printJob) {
		// Returns a new empty PrintJob if anything throws. Returns null if the key is found in
		// neither the current table nor the archived table.
		ListStringData listStringData = new ListStringData();
		listStringData.add(printJob.getKey());
		PrintJob updatedPrintJob = new PrintJob();	// default to empty
		try {
			if (printJob.getValviZoUsername() == null) {
				ValviZoUserDataBean valviZoUserDataBean = new ValviZoUserDataBean();
				// The job's user name is looked up as a card number to find the account. The name
				// found is set only on the in-memory job here.
				ValviZoUser valviZoUser = valviZoUserDataBean.getUserByCardNo(printJob.getUserName());
				if (valviZoUser != null) {
					printJob.setValviZoUsername(valviZoUser.getAccountID());
				}
			}
			// Check to see if the PrinterOn user gets a discount, and if so, apply it
			if (printJob.getValviZoUsername() != null) {
			    // Only this job is claimed, since the key list holds its key alone.
			    this.claimJobs(printJob.getValviZoUsername(), listStringData, ClaimedByUserType.ClaimedByPrinterOn);
			}
			// We do not commit the transaction here, because there is no guarantee that
			// we are in a transaction.
			updatedPrintJob = this.getPrintJob(printJob.getKey());
		} catch (Exception e) {
			// Exceptions end here, so the caller gets a job object or null, never an exception.
			if (log.isDebugEnabled()) {
				log.error("Exception while applying PrinterOn discount: " + e.toString());
			}
		}
		return updatedPrintJob;	// empty print job in the event of an exception
	}

	/**
	 * Check to see if the printJob applies to a discount user.  If so,
	 * have the discount system apply a discount to the job in the database.
	 *
	 *
	 * @param printJob the print job the will receive discount
	 */
	private void applyDiscount(final PrintJob printJob) {
        // Only this job's key is claimed. The ValviZo user name is taken from the first of these
        // that yields one: the existing value, the job user name as an account ID, then the notify
        // name as an account ID.
        ListStringData listStringData = new ListStringData();
        listStringData.add(printJob.getKey());
        try {
            if (StrUtil.isEmpty(printJob.getValviZoUsername())) {
                ValviZoUserDataBean valviZoUserDataBean = new ValviZoUserDataBean();
                ValviZoUser valviZoUser = valviZoUserDataBean
                        .getUserByAccountID(printJob.getUserName());
                if (valviZoUser != null) {
                    printJob.setValviZoUsername(valviZoUser.getAccountID());
                }
            }

            if (StrUtil.isEmpty(printJob.getValviZoUsername())) {
                ValviZoUserDataBean valviZoUserDataBean = new ValviZoUserDataBean();
                ValviZoUser valviZoUser = valviZoUserDataBean.getUserByAccountID(printJob.getNotifyName());
                if (valviZoUser != null) {
                    printJob.setValviZoUsername(valviZoUser.getAccountID());
                }
            }


            // Check to see if the user gets a discount, and if so,
            // apply it
            if (!StrUtil.isEmpty(printJob.getValviZoUsername())) {
                // claimJobs writes the user name and any discount to the database. The job object
                // passed in is not reloaded, so its cost and discount flag stay as they were.
                this.claimJobs(printJob.getValviZoUsername(), listStringData,
                        ClaimedByUserType.ClaimedBySystem);
            }

        } catch (Exception e) {
            // Exceptions are logged and dropped, so a failed discount never stops the caller's
            // query.
            if (log.isDebugEnabled()) {
                log.error("Exception while applying PrinterOn discount: "
                        + e.toString());
            }
        }
    }

	/**
	 * Retrieves all the print jobs from the database.
	 * 
	 * @return A List of PrintJob value objects.
	 * @throws DataAccessException
	 *             If there is an error with the database.
	 */
	public List<PrintJob> getAllPrintJobs() throws DataAccessException {

		// Both the current PrintJob table and the DequeuedJob archive are read, so archived jobs
		// are included.
		QueryDef currentQueryDef = new QueryDef(PrintJobTable.Table,
				getDbDriver());

		QueryDef dequedQueryDef = new QueryDef(DequeuedJobTable.Table,
				getDbDriver());

		QueryDef queryDef = new QueryDef(currentQueryDef, dequedQueryDef,
				getDbDriver());

		return getList(PrintJob.class, queryDef.getSelectSQL());
	}

	/**
	 * Retrieves all the current (still in valviZoQueue) jobs from the database.
	 * 
	 * @return A List of PrintJob value objects.
	 * @throws DataAccessException
	 *             If there is an error with the database.
	 */
	public List<PrintJob> getCurrentPrintJobs() throws DataAccessException {
		// Current table only; archived jobs are not returned.
		QueryDef queryDef = new QueryDef(PrintJobTable.Table, getDbDriver());
		return getList(PrintJob.class, queryDef.getSelectSQL());
	}

	/**
	 * Retrieves the current print jobs based on a list of IDs.
	 * 
	 * @param printJobKeys
	 *            PrintJob keys to match against the database.
	 * @return A List of PrintJob value objects.
	 * @throws DataAccessException
	 *             If there is an error with the database.
	 */
	public List<PrintJob> getCurrentPrintJobs(
			final ListStringData printJobKeys) throws DataAccessException {

		// Results are appended partition by partition, with no sort applied across partitions.
		List<PrintJob> cumulativeList = new ArrayList<PrintJob>();

		// Query the keys in partitions of at most 1000 entries per IN clause:
		List<ListStringData> partitions = printJobKeys
				.getPartitionedInstances(DatabaseDriver.MAX_ENTRIES_PER_QUERY);

		for (ListStringData partition : partitions) {
			QueryDef queryDef = new QueryDef(PrintJobTable.Table, getDbDriver());
			queryDef.addParameter(new QueryParameter(PrintJobTable.Key, "in",
					partition.getEntryStringForSqlWithParens()));
			cumulativeList.addAll(getList(PrintJob.class, queryDef
					.getSelectSQL()));
		}
		// Clears only the list of partitions built above.
		partitions.clear();
		return cumulativeList;
	}

	/**
	 * Retrieves the current print jobs based on a list of IDs.
	 * 
	 * @param printJobIds
	 *            PrintJob key values to match against the database for getting
	 *            user's print jobs.
	 * @param onlyNonDiscarded
	 *            <code>true</code> to get only non-discarded print jobs;
	 *            otherwise false
	 * @return A List of PrintJob value objects.
	 * @throws DataAccessException
	 *             If there is an error with the database.
	 */
	public List<PrintJob> getClientPrintJobsByIDs(
			final ListStringData printJobIds, final boolean onlyNonDiscarded)
			throws DataAccessException {

		QueryDef queryDef = new QueryDef(PrintJobTable.Table, getDbDriver());

		ParameterGroup parameterGroup = new ParameterGroup("AND");

		parameterGroup.addParameter(new QueryParameter(PrintJobTable.Key, "in",
				printJobIds.getEntryStringForSqlWithParens()));

		// Keeps only jobs whose dequeue action is still None, so printed jobs are dropped as well
		// as discarded ones.
		if (onlyNonDiscarded) {
			parameterGroup.addParameter(new QueryParameter(
					PrintJobTable.DequeueAction, DequeueActionType.None.getKey()));
		}

		queryDef.addParameter(parameterGroup);
		queryDef.addSortField(PrintJobTable.Submitted);
		return getList(PrintJob.class, queryDef.getSelectSQL());
	}

	/**
	 * Retrieves the current print jobs for the queues of the given cPad.
	 * 
	 * @param deviceKey
	 *            The unique ID of the cPad to use.
	 * @param group
	 *            <code>true</code> to get all jobs of the device's queues;
	 *            <code>false</code> to get only jobs that match the account
	 *            ID, ValviZo username or job username.
	 * @param accountID
	 *            user/CardNumber to get print jobs for
	 * @return A List of PrintJob value objects.
	 * @throws DataAccessException
	 *             If there is an error with the database.
	 */
	public List<PrintJob> getPrintJobsByCPadAccount(
			final int deviceKey, final boolean group,
			final String accountID) throws DataAccessException {

		// The inner join keeps only jobs in queues mapped to the device. The left joins keep jobs
		// that have no mobile link, with NULL account columns.
		QueryDef queryDef = new QueryDef(PrintJobTable.Table, "PJ",
				getDbDriver());

		queryDef.addTable(CPadTouchscreenQueueTable.Table, "CTQ");
		JoinDef joinDef = new JoinDef(CPadTouchscreenQueueTable.Table, JoinDef.InnerJoin);
		joinDef.addParameter(CPadTouchscreenQueueTable.PrintServerKey,
				PrintJobTable.PrintServerKey);
		joinDef.addParameter(CPadTouchscreenQueueTable.QueueNo,
				PrintJobTable.QueueNo);
		queryDef.addJoin(joinDef);

		queryDef.addTable(MobileUserLinkTable.Table, "BUL");
		joinDef = new JoinDef(MobileUserLinkTable.Table, JoinDef.LeftJoin);
		joinDef
				.addParameter(MobileUserLinkTable.LinkKey,
						PrintJobTable.MobileUserLinkKey);
		queryDef.addJoin(joinDef);

		queryDef.addTable(AccountTable.Table, "AC");
		joinDef = new JoinDef(AccountTable.Table, JoinDef.LeftJoin);
		joinDef.addParameter(AccountTable.AccountKey,
				MobileUserLinkTable.AccountKey);
		queryDef.addJoin(joinDef);

		// Only pending jobs, those whose dequeue action is None, are returned.
		queryDef.addParameter(new QueryParameter(
				CPadTouchscreenQueueTable.DeviceKey, deviceKey));
		queryDef.addParameter(new QueryParameter(PrintJobTable.DequeueAction,
				DequeueActionType.None.getKey()));

		// When group is false, a job matches if the account ID equals the linked account's ID, the
		// ValviZo user name or the job user name. The query is built case-insensitive.
		if (!group) {
			ParameterGroup usernameGroup = new ParameterGroup("OR");
			usernameGroup.addParameter(new QueryParameter(
					AccountTable.AccountID, accountID));
			usernameGroup.addParameter(new QueryParameter(
					PrintJobTable.ValviZoUsername, accountID));
			usernameGroup.addParameter(new QueryParameter(
					PrintJobTable.UserName, accountID));
			queryDef.addParameter(usernameGroup);
		}

		queryDef.addSortField(PrintJobTable.Submitted);
		queryDef.setCaseInsensitiveSearch(true);
		return getList(PrintJob.class, queryDef.getSelectSQL());
	}

	/**
	 * Retrieves the current print jobs for the queues of the given NetZcom.
	 * When discounts are active, undiscounted jobs are discounted first.
	 * 
	 * @param deviceKey
	 *            The unique ID of the NetZcom to use.
	 * @param group
	 *            <code>true</code> to get all jobs of the device's queues;
	 *            <code>false</code> to get only jobs that match the account
	 *            ID, ValviZo username or job username.
	 * @param accountID
	 *            user/CardNumber to get print jobs for
	 * @return A List of PrintJob value objects.
	 * @throws DataAccessException
	 *             If there is an error with the database.
	 */
	public List<PrintJob> getPrintJobsByNetZcomAccount(
			final int deviceKey, final boolean group,
			final String accountID) throws DataAccessException {

		QueryDef queryDef = new QueryDef(PrintJobTable.Table, "PJ",
				getDbDriver());

		// Join the NetZcom Queue that was mapped to this NetZcom device
		queryDef.addTable(NetZcomQueueTable.Table, "NZQ");
		JoinDef joinDef = new JoinDef(NetZcomQueueTable.Table, JoinDef.InnerJoin);
		joinDef.addParameter(NetZcomQueueTable.PrintServerKey,
				PrintJobTable.PrintServerKey);
		joinDef.addParameter(NetZcomQueueTable.QueueNo, PrintJobTable.QueueNo);
		queryDef.addJoin(joinDef);

		// Get mobile user link information on each print job
		queryDef.addTable(MobileUserLinkTable.Table, "MUL");
		joinDef = new JoinDef(MobileUserLinkTable.Table, JoinDef.LeftJoin);
		joinDef.addParameter(MobileUserLinkTable.LinkKey,
				PrintJobTable.MobileUserLinkKey);
		queryDef.addJoin(joinDef);

		// Get account information on the mobile user link
		queryDef.addTable(AccountTable.Table, "AC");
		joinDef = new JoinDef(AccountTable.Table, JoinDef.LeftJoin);
		joinDef.addParameter(AccountTable.AccountKey,
				MobileUserLinkTable.AccountKey);
		queryDef.addJoin(joinDef);

		queryDef.addParameter(new QueryParameter(
				NetZcomQueueTable.DeviceKey, deviceKey));
		queryDef.addParameter(new QueryParameter(PrintJobTable.DequeueAction,
				DequeueActionType.None.getKey()));

		if (!group) {
			ParameterGroup usernameGroup = new ParameterGroup("OR");
			usernameGroup.addParameter(new QueryParameter(
					AccountTable.AccountID, accountID));
			usernameGroup.addParameter(new QueryParameter(
					PrintJobTable.ValviZoUsername, accountID));
			usernameGroup.addParameter(new QueryParameter(
					PrintJobTable.UserName, accountID));
			queryDef.addParameter(usernameGroup);
		}

		queryDef.addSortField(PrintJobTable.Submitted);
		queryDef.setCaseInsensitiveSearch(true);
		// With discounts active the query runs twice. The first pass discounts the jobs that lack
		// a discount, and the second reads the rows again so the returned costs include those
		// discounts.
		if (SystemProperties.getInstance().isDiscountActive()) {
			List<PrintJob> jobList = getList(PrintJob.class, queryDef.getSelectSQL());
			for (PrintJob printJob : jobList) {
				if (!printJob.isDiscountApplied()) {
					applyDiscount(printJob);
				}
			}
		}
		return getList(PrintJob.class, queryDef.getSelectSQL());
	}

	/**
	 * Retrieves the protected print jobs for the given specified credentials
	 *
	 * @param deviceKey
	 *            The unique ID of the NetZcom to use.
	 * @param userName original username from the job
	 * @return A List of PrintJob value objects.
	 * @throws DataAccessException
	 *             If there is an error with the database.
	 */
	public List<PrintJob> getProtectedPrintJobsForNetZcom(
			final int deviceKey, final String userName) throws DataAccessException {

		QueryDef queryDef = new QueryDef(PrintJobTable.Table, "PJ",
				getDbDriver());

		// Join the NetZcom Queue that was mapped to this NetZcom device
		queryDef.addTable(NetZcomQueueTable.Table, "NZQ");
		JoinDef joinDef = new JoinDef(NetZcomQueueTable.Table, JoinDef.InnerJoin);
		joinDef.addParameter(NetZcomQueueTable.PrintServerKey,
				PrintJobTable.PrintServerKey);
		joinDef.addParameter(NetZcomQueueTable.QueueNo, PrintJobTable.QueueNo);
		queryDef.addJoin(joinDef);

		queryDef.addParameter(new QueryParameter(
				NetZcomQueueTable.DeviceKey, deviceKey));
		queryDef.addParameter(new QueryParameter(PrintJobTable.DequeueAction,
				DequeueActionType.None.getKey()));

		// Only jobs that have a release code stored are returned.
		queryDef.addParameter(
				new CustomParameter(
						PrintJobTable.Passwd.getFieldName() + " IS NOT NULL"));

        queryDef.addParameter(new QueryParameter(
                PrintJobTable.UserName, userName));

        queryDef.setCaseInsensitiveSearch(true);

		return getList(PrintJob.class, queryDef.getSelectSQL());
	}

	/**
	 * Checks whether there are protected print jobs for the given specified credentials
	 *
	 * @param deviceKey
	 *            The unique ID of the NetZcom to use.
	 * @param releaseCode ReleaseCode to get print jobs for
	 * @param userName original username from the job
	 * @return <code>true</code> if at least one matching print job exists
	 * @throws DataAccessException
	 *             If there is an error with the database.
	 */
	public boolean hasProtectedPrintJobsForNetZcom(
			final int deviceKey, final String releaseCode, final String userName) throws DataAccessException {

	    List<PrintJob> printJobList;
		QueryDef queryDef = new QueryDef(PrintJobTable.Table, "PJ",
				getDbDriver());

		// Join the NetZcom Queue that was mapped to this NetZcom device
		queryDef.addTable(NetZcomQueueTable.Table, "NZQ");
		JoinDef joinDef = new JoinDef(NetZcomQueueTable.Table, JoinDef.InnerJoin);
		joinDef.addParameter(NetZcomQueueTable.PrintServerKey,
				PrintJobTable.PrintServerKey);
		joinDef.addParameter(NetZcomQueueTable.QueueNo, PrintJobTable.QueueNo);
		queryDef.addJoin(joinDef);

		queryDef.addParameter(new QueryParameter(
				NetZcomQueueTable.DeviceKey, deviceKey));
		queryDef.addParameter(new QueryParameter(PrintJobTable.DequeueAction,
				DequeueActionType.None.getKey()));

		// Passwd is compared directly with releaseCode. Codes stored by claimJobsWithReleaseCode
		// are RC4-encoded, so such a job matches only if the value passed here is encoded the same
		// way.
		queryDef.addParameter(new QueryParameter(PrintJobTable.Passwd,
				releaseCode));
        queryDef.addParameter(new QueryParameter(PrintJobTable.UserName,
                userName));
		queryDef.setCaseInsensitiveSearch(true);
		printJobList = getList(PrintJob.class, queryDef.getSelectSQL());
		// True when at least one pending job on the device's queues matches.
		return (printJobList.size() > 0);
	}

	/**
	 * Get a list of unclaimed print job keys for a client.
	 *
	 * @param accountID
	 *            Account of the client; "GUEST" limits the match to the
	 *            machine.
	 * @param username
	 *            Job user name to match.
	 * @param ipAddress
	 *            The machine IP address to match.
	 * @param machineName
	 *            The machine name to match.
	 * @param jobAuthority
	 *            Which of user and machine are matched.
	 * @return A list of print job keys that are unclaimed.
	 * @throws DataAccessException
	 *             If there is an error with the database.
	 */
	public ListStringData getUnclaimedPrintJobKeyList(
			final String accountID, final String username,
			final String ipAddress, final String machineName,
			final ClientPrintJobAuthorityType jobAuthority)
			throws DataAccessException {

		// A null or empty account ID returns an empty list without querying.
		if (StrUtil.isEmpty(accountID)) {
			return new ListStringData();
		}

		QueryDef queryDef = QueryFactory.generatePrintJobExtended(getDbDriver());
		queryDef.setCaseInsensitiveSearch(true);
		queryDef.addParameter(new QueryParameter(
				PrintJobTable.DequeueAction, DequeueActionType.None.getKey()));

		ClientPrintJobAuthorityType clientJobAuthority = jobAuthority;

		// The guest account always matches by machine only, whatever jobAuthority says.
		if (accountID.equals(Account.GUEST_ACCOUNT_ID)) {
			clientJobAuthority = ClientPrintJobAuthorityType.IPOnly;
		}

		ParameterGroup unclaimedMatchGroup = new ParameterGroup("AND");

		unclaimedMatchGroup.addParameter(new QueryParameter(
				PrintJobTable.ClaimedByUser, ClaimedByUserType.NotClaimed));

		// The user name is added only for user-based authority and a non-empty name. If neither
		// this condition nor the machine group applies, NotClaimed is the only condition, and
		// every unclaimed pending job matches.
		if (
			(clientJobAuthority.equals(ClientPrintJobAuthorityType.UserOnly) ||
			 clientJobAuthority.equals(ClientPrintJobAuthorityType.UserAndIP))
			&&
			!StrUtil.isEmpty(username)
		   ) {
			QueryParameter nameParameter = new QueryParameter(
					PrintJobTable.UserName, username);
			unclaimedMatchGroup.addParameter(nameParameter);
		}

		if (
			(clientJobAuthority.equals(ClientPrintJobAuthorityType.IPOnly) ||
					clientJobAuthority.equals(ClientPrintJobAuthorityType.UserAndIP))
			&&
			(!StrUtil.isEmpty(ipAddress) || !StrUtil.isEmpty(machineName))
		   ) {
			// Either the IP or the machine name is enough to match. Empty values are left out of
			// the OR.
			ParameterGroup machineGroup = new ParameterGroup("OR");
			if (!StrUtil.isEmpty(ipAddress)) {
				machineGroup.addParameter(new QueryParameter(
						PrintJobTable.MachineIP, ipAddress));
			}
			if (!StrUtil.isEmpty(machineName)) {
                machineGroup.addParameter(new QueryParameter(
                        PrintJobTable.MachineName, machineName));
			}
			unclaimedMatchGroup.addParameter(machineGroup);
		}

		queryDef.addParameter(unclaimedMatchGroup);
		queryDef.addSortField(PrintJobTable.Submitted);

        // Only the keys of the matched jobs are returned, in submit order.
        List<PrintJobExtended> printJobs = getList(PrintJobExtended.class, queryDef.getSelectSQL());
        ListStringData jobKeys = new ListStringData();

        if ((printJobs != null) && !printJobs.isEmpty()) {
            for (PrintJob job : printJobs) {
                jobKeys.add(job.getKey());
            }
        }

        return jobKeys;

	}

	/**
	 * Get a list of claimed print jobs for a client.
	 *
	 * @param accountID
	 *            Submitter name to get print jobs for.
	 * @param ipAddress
	 *            The machine IP address to match.
	 * @param machineName
	 *            The machine name to match.
	 * @param jobAuthority
	 *            Which of user and machine are matched.
	 * @param queueKeys
	 *            The list of queueKeys assigned to a CPad.
	 * @param demoCustomer
	 *            <code>true</code> to match the job user name instead of the
	 *            claiming ValviZo user.
	 * @return A list of claimed print jobs.
	 * @throws DataAccessException
	 *             If there is an error with the database.
	 */
	public List<PrintJobExtended> getClaimedPrintJobExtendedList(
			final String accountID, final String ipAddress,
			final String machineName,
			final ClientPrintJobAuthorityType jobAuthority,
			final ListStringData queueKeys, final boolean demoCustomer)
			throws DataAccessException {

		// An empty account ID returns an empty list before any query runs.
		if (StrUtil.isEmpty(accountID)) {
			return new ArrayList<PrintJobExtended>();
		}

		QueryDef queryDef = QueryFactory.generatePrintJobExtended(getDbDriver());
		queryDef.setCaseInsensitiveSearch(true);
		queryDef.addParameter(new QueryParameter(PrintJobTable.DequeueAction,
				DequeueActionType.None.getKey()));

		// The final condition is: pending AND the optional queue filter AND (claimedGroup OR
		// mobileMatchGroup).
		ParameterGroup conditionMatchGroup = new ParameterGroup("OR");

		ClientPrintJobAuthorityType clientJobAuthority = jobAuthority;

		if (accountID.equals(Account.GUEST_ACCOUNT_ID)) {
			clientJobAuthority = ClientPrintJobAuthorityType.IPOnly;
		}

		ParameterGroup claimedGroup = new ParameterGroup("AND");
		// For a demo customer, unclaimed jobs also qualify, and the job user name replaces the
		// ValviZo user name as the match.
		if (!demoCustomer) {
			claimedGroup.addParameter(new QueryParameter(PrintJobTable.ClaimedByUser, "<>",
					ClaimedByUserType.NotClaimed));
		}
		// Jobs forwarded to a station never appear here.
		claimedGroup.addParameter(new QueryParameter(PrintJobTable.ClaimedByUser, "<>",
				ClaimedByUserType.ForwardedToStation));

		QueryParameter accountParameter = null;

		if (demoCustomer) {
			accountParameter = new QueryParameter(PrintJobTable.UserName,
					accountID);
		} else {
			accountParameter = new QueryParameter(
					PrintJobTable.ValviZoUsername, accountID);
		}

		// when the queue keys are there, then add the parameter group's OR distinction for queue keys of device and cloud jobs
		if ((queueKeys !=null) && queueKeys.hasAnyData()) {
		    // This queue filter sits outside the OR groups, so it restricts both the claimed
		    // branch and the mobile branch. Jobs with the cloud machine name pass it whatever
		    // their queue.
		    ParameterGroup queueGroup = new ParameterGroup("OR");
		    queueGroup.addParameter(new QueryParameter(PrintJobTable.QueueNo, "IN", queueKeys.getEntryStringForSqlWithParens()));
		    queueGroup.addParameter(new QueryParameter(PrintJobTable.MachineName, "ValviZo Cloud"));
            queryDef.addParameter(queueGroup);
        }

		claimedGroup.addParameter(accountParameter);

		// For a demo customer the IP address is ignored. A machine name alone can still add the
		// machine group.
		if (
			(clientJobAuthority.equals(ClientPrintJobAuthorityType.IPOnly) ||
			 clientJobAuthority.equals(ClientPrintJobAuthorityType.UserAndIP))
			&&
			((!StrUtil.isEmpty(ipAddress) && !demoCustomer) || !StrUtil.isEmpty(machineName))
		   ) {
			ParameterGroup machineGroup = new ParameterGroup("OR");
			if (!StrUtil.isEmpty(ipAddress) && !demoCustomer) {
				machineGroup.addParameter(new QueryParameter(
						PrintJobTable.MachineIP, ipAddress));
			}
            // A machine name also admits jobs with the cloud machine name.
            if (!StrUtil.isEmpty(machineName)) {
                machineGroup.addParameter(new QueryParameter(
                        PrintJobTable.MachineName, machineName));
                machineGroup.addParameter(new QueryParameter(
                        PrintJobTable.MachineName, "ValviZo Cloud"));
            }
			claimedGroup.addParameter(machineGroup);
		}

		conditionMatchGroup.addParameter(claimedGroup);

		// Jobs claimed through a mobile link match on the linked account's ID. Demo customers get
		// no such branch.
		if (!demoCustomer) {
			ParameterGroup mobileMatchGroup = new ParameterGroup("AND");
			mobileMatchGroup.addParameter(new QueryParameter(PrintJobTable.ClaimedByUser, "<>",
					ClaimedByUserType.NotClaimed));
			mobileMatchGroup.addParameter(new QueryParameter(PrintJobTable.ClaimedByUser,
					"<>", ClaimedByUserType.ForwardedToStation));

			QueryParameter linkParameter = new QueryParameter(
					AccountTable.AccountID, accountID);
			mobileMatchGroup.addParameter(linkParameter);

			conditionMatchGroup.addParameter(mobileMatchGroup);
		}

		queryDef.addParameter(conditionMatchGroup);

		queryDef.addSortField(PrintJobTable.Submitted);
		return getList(PrintJobExtended.class, queryDef.getSelectSQL());
	}

	/**
	 * Retrieves the current print jobs based on the given user credentials.
	 * 
	 * @param username
	 *            username to get print jobs for
	 * @param requireClaimedAndForwarded
	 *            true if ClaimedByUser key must equal
	 *            ClaimedByUserType.ForwardedToStation
	 * @return A List of PrintJobExtended value objects.
	 * @throws DataAccessException
	 *             If there is an error with the database.
	 */
	public List<PrintJobExtended> getCurrentPrintJobsExtendedByUser(
			final String username, final boolean requireClaimedAndForwarded)
			throws DataAccessException {
		// A job matches when its ValviZo user name equals username, or when it is unclaimed and
		// its job user name equals username. Both comparisons ignore case.
		QueryDef queryDef = QueryFactory.generatePrintJobExtended(getDbDriver());
		queryDef.addParameter(PrintJobTable.DequeueAction,
				DequeueActionType.None.getKey());

		// With this flag set, the unclaimed branch cannot also hold, so only the ValviZo user name
		// match remains.
		if (requireClaimedAndForwarded) {
			queryDef.addParameter(PrintJobTable.ClaimedByUser,
					ClaimedByUserType.ForwardedToStation.getKey());
		}

		final boolean IGNORE_CASE = true;
		ParameterGroup unclaimedGroup = new ParameterGroup("AND");
		unclaimedGroup.addParameter(new QueryParameter(
				PrintJobTable.ClaimedByUser, ClaimedByUserType.NotClaimed.getKey()));
		unclaimedGroup.addParameter(new QueryParameter(
				PrintJobTable.UserName, username, IGNORE_CASE));
		ParameterGroup valviZoUsernameOrClaimedGroup = new ParameterGroup("OR");
		valviZoUsernameOrClaimedGroup.addParameter(new QueryParameter(
				PrintJobTable.ValviZoUsername, username, IGNORE_CASE));
		valviZoUsernameOrClaimedGroup.addParameter(unclaimedGroup);

		queryDef.addParameter(valviZoUsernameOrClaimedGroup);

		queryDef.addSortField(PrintJobTable.Submitted);
		return getList(PrintJobExtended.class, queryDef.getSelectSQL());
	}

	/**
	 * Retrieves the current print jobs based on the given user credentials.
	 *
	 * @param username
	 *            username to get print jobs for
	 * @return A List of PrintJobExtended value objects.
	 * @throws DataAccessException
	 *             If there is an error with the database.
	 */
	public List<PrintJobExtended> getCurrentPrintJobsExtendedByUser(
			final String username)
			throws DataAccessException {
		// Despite the group's name, no claim condition is added here. A job matches on either user
		// name column whatever its claim state.
		QueryDef queryDef = QueryFactory.generatePrintJobExtended(getDbDriver());
		queryDef.addParameter(PrintJobTable.DequeueAction,
				DequeueActionType.None.getKey());

		final boolean IGNORE_CASE = true;
		ParameterGroup unclaimedGroup = new ParameterGroup("AND");
		unclaimedGroup.addParameter(new QueryParameter(
				PrintJobTable.UserName, username, IGNORE_CASE));
		ParameterGroup valviZoUsernameOrClaimedGroup = new ParameterGroup("OR");
		valviZoUsernameOrClaimedGroup.addParameter(new QueryParameter(
				PrintJobTable.ValviZoUsername, username, IGNORE_CASE));
		valviZoUsernameOrClaimedGroup.addParameter(unclaimedGroup);

		queryDef.addParameter(valviZoUsernameOrClaimedGroup);

		queryDef.addSortField(PrintJobTable.Submitted);
		return getList(PrintJobExtended.class, queryDef.getSelectSQL());
	}

	/**
	 * Retrieves the current print jobs based on the given name selection.
	 * 
	 * @param paystationKey
	 *            the PayStation whose queues are searched
	 * @param requireClaimedAndForwarded
	 *            true if ClaimedByUser key must equal
	 *            ClaimedByUserType.ForwardedToStation
	 * @param nameSelection
	 *            the user or machine name to filter to.  Use null to get all accounts.
	 * @return A List of PrintJobExtended value objects.
	 * @throws DataAccessException
	 *             If there is an error with the database.
	 */
	public List<PrintJobExtended> getPrintJobsForNameSelection(
			final int paystationKey, final boolean requireClaimedAndForwarded,
			final NameSelection nameSelection)
			throws DataAccessException {
		// Passes null for the date, which only the AIRPRINT name type reads.
		return getPrintJobsForNameSelection(paystationKey, requireClaimedAndForwarded, nameSelection, null);
	}

	/**
	 * Retrieves the current print jobs based on the given name selection.  Optionally,
	 * filters on the given date.
	 *
	 * @param paystationKey
	 *            the PayStation whose queues are searched
	 * @param requireClaimedAndForwarded
	 *            true if ClaimedByUser key must equal
	 *            ClaimedByUserType.ForwardedToStation
	 * @param nameSelection
	 *            the user or machine name to filter to.  Use null to get all accounts.
	 * @param submittedSince date matched against the dequeue date for name type 5.
	 * @return A List of PrintJobExtended value objects.
	 * @throws DataAccessException
	 *             If there is an error with the database.
	 */
	public List<PrintJobExtended> getPrintJobsForNameSelection(
			final int paystationKey, final boolean requireClaimedAndForwarded,
			final NameSelection nameSelection, final Calendar submittedSince)
			throws DataAccessException {

		QueryDef queryDef = QueryFactory.generatePrintJobExtended(getDbDriver());

        // Join the PayStation's queues, limited to jobs that are not dequeued:
		JoinDef joinDef;
		CustomParameter joinParameter;
        // The pay station key and the pending condition sit in the inner join, so only pending
        // jobs in that station's queues are returned.
        joinDef = new JoinDef(PayStationQueuesTable.Table, JoinDef.InnerJoin);
        joinParameter = new CustomParameter("PSQ." + PayStationQueuesTable.PayStationAccountKey.getFieldName() + " = " + paystationKey);
        joinDef.addParameter(joinParameter);
        joinDef.addParameter(PayStationQueuesTable.PrintServerKey, PrintJobTable.PrintServerKey);
        joinDef.addParameter(PayStationQueuesTable.QueueNo, PrintJobTable.QueueNo);
        joinParameter = new CustomParameter("PJ." + PrintJobTable.DequeueAction.getFieldName() + " = '" + DequeueActionType.None + '\'');
        joinDef.addParameter(joinParameter);
        queryDef.addJoin(joinDef);

		if (requireClaimedAndForwarded) {
			queryDef.addParameter(PrintJobTable.ClaimedByUser,
					ClaimedByUserType.ForwardedToStation.getKey());
		}

		if (nameSelection != null) {
			// An unknown name type returns an empty list before any query runs.
			switch (nameSelection.getNameType().getKey()) {
			default:
				// if invalid name type is given, just return empty set
				return new ArrayList<PrintJobExtended>();

			case SearchNameType.MACHINE_NAME_TYPE_KEY: // machine name or IP
				QueryParameter machineName = new QueryParameter(PrintJobTable.MachineName, nameSelection.getNameValue());
				QueryParameter machineIP   = new QueryParameter(PrintJobTable.MachineIP, nameSelection.getNameValue());
				queryDef.addParameter(new ParameterGroup(machineName, "OR", machineIP));
				break;
			case SearchNameType.USER_NAME_TYPE_KEY: // ValviZo user name, job user name or linked mobile account
				QueryParameter gpUsername = new QueryParameter(PrintJobTable.ValviZoUsername, nameSelection.getNameValue());
				QueryParameter userName   = new QueryParameter(PrintJobTable.UserName, nameSelection.getNameValue());
				ParameterGroup userGroup  = new ParameterGroup("OR", new QueryParameter[] {gpUsername, userName});
				// A MobileUserLinkKey above DEFAULT_SYSTEM_ACCOUNT_KEY marks a job with a mobile
				// link. A key equal to it marks a job with none, as the guest case uses.
				QueryParameter linkKey    = new QueryParameter(PrintJobTable.MobileUserLinkKey, ">", Integer.valueOf(Account.DEFAULT_SYSTEM_ACCOUNT_KEY));
				QueryParameter accountID  = new QueryParameter(AccountTable.AccountID, nameSelection.getNameValue());
				ParameterGroup mobileGroup  = new ParameterGroup("AND", new QueryParameter[] {linkKey, accountID});
				userGroup.addParameter(mobileGroup);
				queryDef.addParameter(userGroup);
				break;
			case SearchNameType.MOBILE_USER_TYPE_KEY: // unclaimed mobile user
				QueryParameter mobileUserName = new QueryParameter(MobileUserLinkTable.MobileUsername, nameSelection.getNameValue());
				QueryParameter jobUserName    = new QueryParameter(PrintJobTable.UserName, nameSelection.getNameValue());
				ParameterGroup userJobGroup  = new ParameterGroup("OR", new QueryParameter[] {mobileUserName, jobUserName});
				queryDef.addParameter(userJobGroup);
				// Mobile users here are those whose jobs have a link but no ValviZo user name yet.
				queryDef.addParameter(new CustomParameter(PrintJobTable.ValviZoUsername.getFieldName() + " IS NULL"));
				queryDef.addParameter(new QueryParameter(PrintJobTable.MobileUserLinkKey, ">", Integer.valueOf(Account.DEFAULT_SYSTEM_ACCOUNT_KEY)));
				break;
			case SearchNameType.MOBILE_SERVICE_TYPE_KEY: // give me all, limit to mobile
				QueryParameter queryParameter = new QueryParameter(
						PrintJobTable.MobileUserLinkKey, ">", Integer.valueOf(Account.DEFAULT_SYSTEM_ACCOUNT_KEY));
				queryDef.addParameter(queryParameter);
				break;
			case SearchNameType.AIRPRINT_SERVICE_TYPE_KEY:
			    // Filters the dequeue date on submittedSince. The shorter overload passes null
			    // here.
			    queryDef.addParameter(PrintJobTable.DequeueDate, submittedSince);
			    break;
			case SearchNameType.GUEST_TYPE_KEY: // guest only
                // Guests have no mobile link and no ValviZo user name, and are matched on the job
                // user name.
                queryDef.addParameter(new QueryParameter(PrintJobTable.UserName, nameSelection.getNameValue()));
                queryDef.addParameter(new QueryParameter(PrintJobTable.MobileUserLinkKey, "=", Integer.valueOf(Account.DEFAULT_SYSTEM_ACCOUNT_KEY)));
                queryDef.addParameter(new CustomParameter(PrintJobTable.ValviZoUsername.getFieldName() + " IS NULL"));
                break;
			}
		}

		queryDef.setCaseInsensitiveSearch(true);
		// As in the NetZcom lookup, discounts are applied first and the query runs again, so the
		// returned costs include them.
		if (SystemProperties.getInstance().isDiscountActive()) {
            List<PrintJob> jobList = getList(PrintJob.class, queryDef.getSelectSQL());
            for (PrintJob printJob : jobList) {
                if (!printJob.isDiscountApplied()) {
                    applyDiscount(printJob);
                }
            }
		}
		return getList(PrintJobExtended.class, queryDef.getSelectSQL());
	}

	/**
	 * Retrieves the current print jobs based on the given workstation.
	 * 
	 * @param workstationName
	 *            workstation (machine) to get print jobs for
	 * @param requireClaimedAndForwarded
	 *            true if ClaimedByUser key must equal
	 *            ClaimedByUserType.ForwardedToStation
	 * @return A List of PrintJobExtended value objects.
	 * @throws DataAccessException
	 *             If there is an error with the database.
	 */
	public List<PrintJobExtended> getCurrentPrintJobsExtendedByWorkstation(
			final String workstationName,
			final boolean requireClaimedAndForwarded)
			throws DataAccessException {
		QueryDef queryDef = QueryFactory.generatePrintJobExtended(getDbDriver());
		queryDef.addParameter(PrintJobTable.MachineName, workstationName);
		queryDef.addParameter(PrintJobTable.DequeueAction,
				DequeueActionType.None.getKey());

		if (requireClaimedAndForwarded) {
			queryDef.addParameter(PrintJobTable.ClaimedByUser,
					ClaimedByUserType.ForwardedToStation.getKey());
		}

		queryDef.addSortField(PrintJobTable.Submitted);
		return getList(PrintJobExtended.class, queryDef.getSelectSQL());
	}

	/**
	 * Retrieves the current print jobs based on a list of IDs which are
	 * marked for printing.
	 * 
	 * @param printJobIds
	 *            PrintJob key values to match against the database for
	 *            releasing.
	 * @return A List of PrintJob value objects.
	 * @throws DataAccessException
	 *             If there is an error with the database.
	 */
	public List<PrintJob> getCurrentPrintJobsToRelease(
			final ListStringData printJobIds) throws DataAccessException {

		// Only jobs marked Print are returned; jobs that are still pending or were discarded are
		// not.
		QueryDef queryDef = new QueryDef(PrintJobTable.Table, getDbDriver());
		queryDef.addParameter(new QueryParameter(PrintJobTable.Key, "IN",
				printJobIds.getEntryStringForSqlWithParens()));
		queryDef.addParameter(PrintJobTable.DequeueAction,
				DequeueActionType.Print);
		queryDef.addSortField(PrintJobTable.Submitted);
		return getList(PrintJob.class, queryDef.getSelectSQL());
	}

	/**
	 * Retrieve print jobs, current and archived, that have been
	 * released/discarded by the given user since the given date (all dates if
	 * none given).
	 * 
	 * @param user
	 *            the current user
	 * @param dateStart
	 *            the date starting when to consider print jobs
	 * @return the print jobs that the user has released/discarded
	 * @throws DataAccessException
	 *             error retrieving data from the database
	 */
	public List<PrintJobWithUser> getAllJobsByUserAfterDequeueDate(
			final ValviZoUser user, final Calendar dateStart)
			throws DataAccessException {
		// The archive query and the current query select the same columns plus AccountID so they
		// can be combined. dateStart is exclusive, since the comparison is '>'.
		QueryDef dequedQueryDef = new QueryDef(DequeuedJobTable.Table, "dj",
				getDbDriver());
		dequedQueryDef.addTable(AccountTable.Table, "acct");
		dequedQueryDef.addField(AccountTable.AccountID);
		dequedQueryDef.addParameter(DequeuedJobTable.DequeuedAccountKey, user
				.getKey());
		if (dateStart != null) {
			dequedQueryDef.addParameter(new QueryParameter(
					DequeuedJobTable.DequeueDate, ">", dateStart));
		}
		JoinDef dequedJoinDef = new JoinDef(AccountTable.Table, JoinDef.LeftJoin);
		dequedJoinDef.addParameter(AccountTable.AccountKey,
				DequeuedJobTable.DequeuedAccountKey);
		dequedQueryDef.addJoin(dequedJoinDef);

		QueryDef currentQueryDef = new QueryDef(PrintJobTable.Table, "pj",
				getDbDriver());
		currentQueryDef.addTable(AccountTable.Table, "acct");
		currentQueryDef.addField(AccountTable.AccountID);
		currentQueryDef.addParameter(PrintJobTable.DequeuedAccountKey, user
				.getKey());
		if (dateStart != null) {
			currentQueryDef.addParameter(new QueryParameter(
					PrintJobTable.DequeueDate, ">", dateStart));
		}
		JoinDef currentJoinDef = new JoinDef(AccountTable.Table, JoinDef.LeftJoin);
		currentJoinDef.addParameter(AccountTable.AccountKey,
				PrintJobTable.DequeuedAccountKey);
		currentQueryDef.addJoin(currentJoinDef);

		QueryDef queryDef = new QueryDef(dequedQueryDef, currentQueryDef,
				getDbDriver());
		// Newest submitted first.
		queryDef.addSortField(DequeuedJobTable.Submitted, SortDef.SORT_DESCENDING);

		return getList(PrintJobWithUser.class, queryDef.getSelectSQL());
	}

	/**
	 * Get the print jobs that the given user released/discarded since the given
	 * date.
	 * 
	 * @param user
	 *            the user submitting the jobs
	 * @param dateStart
	 *            the date to consider print jobs
	 * @param dequeueAction
	 *            the dequeue action to match (null for all)
	 * @return the list of jobs to report back to the user
	 * @throws DataAccessException
	 *             if there's an error retrieving data from the database
	 */
	public List<PrintJobExtended> getAllJobsByUserAfterDequeueDateExtended(
			final ValviZoUser user, final Calendar dateStart,
			final DequeueActionType dequeueAction) throws DataAccessException {

		// A null dequeueAction means no action filter. A null dateStart means no date filter.
		QueryDef dequedQueryDef = QueryFactory.generateDequedJobExtended(getDbDriver());
		dequedQueryDef.addParameter(DequeuedJobTable.DequeuedAccountKey,
				user.getKey());

		if (dateStart != null) {
			dequedQueryDef.addParameter(new QueryParameter(
					DequeuedJobTable.DequeueDate, ">", dateStart));
		}

		if (dequeueAction != null) {
			dequedQueryDef.addParameter(DequeuedJobTable.DequeueAction,
					dequeueAction.getKey());
		}

		QueryDef currentQueryDef = QueryFactory.generatePrintJobExtended(getDbDriver());
		currentQueryDef.addParameter(PrintJobTable.DequeuedAccountKey,
				user.getKey());

		if (dateStart != null) {
			currentQueryDef.addParameter(new QueryParameter(
					PrintJobTable.DequeueDate, ">", dateStart));
		}

		if (dequeueAction != null) {
			currentQueryDef.addParameter(PrintJobTable.DequeueAction,
					dequeueAction.getKey());
		}

		// The union is built by hand. UNION drops identical rows, so a job present unchanged in
		// both tables appears once. ORDER BY 1 DESC sorts on the first selected column.
		StringBuilder buildUnion = new StringBuilder();
		buildUnion.append("( ").append(currentQueryDef.getSelectSQL())
				.append(" )").append('\n');
		buildUnion.append(" UNION ").append('\n');
		buildUnion.append("( ").append(dequedQueryDef.getSelectSQL())
				.append(" )");
		buildUnion.append(" ORDER BY 1 DESC");
		return getList(PrintJobExtended.class, buildUnion.toString());
	}

	/**
	 * Retrieve current print jobs that have been released/discarded by the
	 * given user since the given date (all dates if none given).
	 * 
	 * @param user
	 *            the current user
	 * @param dateStart
	 *            the date starting when to consider print jobs
	 * @return the print jobs that the user has released/discarded
	 * @throws DataAccessException
	 *             error retrieving data from the database
	 */
	public List<PrintJob> getCurrentJobsByUserAfterDequeueDate(
			final ValviZoUser user, final Calendar dateStart)
			throws DataAccessException {

		QueryDef queryDef = new QueryDef(PrintJobTable.Table, getDbDriver());
		queryDef.addParameter(PrintJobTable.DequeuedAccountKey, user.getKey());
		if (dateStart != null) {
			queryDef.addParameter(new QueryParameter(
					PrintJobTable.DequeueDate, ">", dateStart));
		}

		return getList(PrintJob.class, queryDef.getSelectSQL());
	}

	/**
	 * Retrieves all the print jobs for a particular print server.
	 * 
	 * @param printServerKey
	 *            The print server key for the selected print server.
	 * @return A List of PrintJob value objects.
	 * @throws DataAccessException
	 *             If there is an error with the database.
	 */
	public List<PrintJob> getCurrentPrintJobs(final int printServerKey)
			throws DataAccessException {

		QueryDef queryDef = new QueryDef(PrintJobTable.Table, getDbDriver());
		queryDef.addParameter(PrintJobTable.PrintServerKey, printServerKey);
		return getList(PrintJob.class, queryDef.getSelectSQL());
	}

	/**
	 * Retrieves the current print jobs for a particular print server based on a
	 * list of IDs.
	 * 
	 * @param printServerKey
	 *            The print server key the print jobs are for
	 * @param printJobKeyData
	 *            PrintJob key values to match against the database.
	 * @return A List of PrintJob value objects.
	 * @throws DataAccessException
	 *             If there is an error with the database.
	 */
	public List<PrintJob> getCurrentPrintJobs(final int printServerKey,
			final ListStringData printJobKeyData) throws DataAccessException {

		DequeueActionType noDequeueAction = null;
		return getCurrentPrintJobs(printServerKey, printJobKeyData,
				noDequeueAction);
	}

	/**
     * Retrieves the current print jobs for a particular print server based on a
     * list of IDs.
     *
     * @param printServerKey
     *            The print server key the print jobs are for
     * @param printJobKeyData
     *            PrintJob key values to match against the database.
     * @param dequeueAction
     *            The particular dequeue action criteria to apply (Null=no filter)
     * @return A List of PrintJob value objects.
     * @throws DataAccessException
     *             If there is an error with the database.
     */
	public List<PrintJob> getCurrentPrintJobs(final int printServerKey,
			final ListStringData printJobKeyData,
			final DequeueActionType dequeueAction) throws DataAccessException {

		List<PrintJob> jobList;
		// A null or empty key list returns an empty list without querying.
		if ((printJobKeyData == null) || printJobKeyData.hasNoData()) {
			jobList = new ArrayList<PrintJob>(0);
		} else {
			QueryDef queryDef = new QueryDef(PrintJobTable.Table, getDbDriver());
			queryDef.addParameter(PrintJobTable.PrintServerKey, printServerKey);
			if (dequeueAction != null) {
				queryDef.addParameter(PrintJobTable.DequeueAction, dequeueAction
						.getKey());
			}
			String selectSql = queryDef.getSelectSQL();
			// The key list is appended after the generated SQL. This relies on the PrintServerKey
			// condition always being present, so the SQL already has a WHERE clause that the AND
			// can extend.
			selectSql = selectSql + " AND " + PrintJobTable.Key + " IN ("
					+ printJobKeyData.getEntryStringForSql() + ')';
			jobList = getList(PrintJob.class, selectSql);
		}
		return jobList;
	}

	/**
	 * Retrieves the current print jobs for a particular print server based on a
	 * queue.
	 * 
	 * @param printServerKey
	 *            The print server key the print jobs are for
	 * @param printQueueNo
	 *            The print queue key the print jobs are for
	 * @return A List of PrintJob value objects.
	 * @throws DataAccessException
	 *             If there is an error with the database.
	 */
	public List<PrintJob> getCurrentPrintJobs(final int printServerKey,
			final int printQueueNo) throws DataAccessException {

		QueryDef queryDef = new QueryDef(PrintJobTable.Table, getDbDriver());
		queryDef.addParameter(PrintJobTable.PrintServerKey, printServerKey);
		queryDef.addParameter(PrintJobTable.QueueNo, printQueueNo);
		return getList(PrintJob.class, queryDef.getSelectSQL());
	}

	/**
	 * Method that retrieves the number of current print jobs for a given queue
	 * and server.
	 * 
	 * @param printServerKey
	 *            The print server key the print jobs are for
	 * @param printQueueNo
	 *            The print queue key the print jobs are for
	 * @return The number of jobs in the queue for the given server
	 * @throws DataAccessException
	 *             If there is an error with the database.
	 */
	public int getCurrentPrintJobCount(final int printServerKey,
			final int printQueueNo) throws DataAccessException {

		// Counts every job on the queue, dequeued or not, unlike getCountOfActiveJobs, which
		// counts only pending ones.
		String sql = " SELECT COUNT(*) FROM " + PrintJobTable.Table + " WHERE "
				+ PrintJobTable.PrintServerKey + " = " + printServerKey
				+ " AND " + PrintJobTable.QueueNo + " = " + printQueueNo;
		Integer count = getSimpleObject(Integer.class, sql);
		return count.intValue();
	}

	/**
	 * Retrieves the pending print jobs, with extended data, of a print server.
	 *
	 * @param printServerKey
	 *            The print server key the print jobs are for
	 * @return A List of PrintJobExtended value objects.
	 * @throws DataAccessException
	 *             If there is an error with the database.
	 */
	public List<PrintJobExtended> getCurrentPrintJobsExtended(final int printServerKey)
			throws DataAccessException {

		QueryDef queryDef = QueryFactory.generatePrintJobExtended(getDbDriver());
		queryDef.addParameter(PrintJobTable.PrintServerKey, printServerKey);
		queryDef.addParameter(PrintJobTable.DequeueAction,
				DequeueActionType.None.getKey());
		// Highest job number first.
		queryDef.addSortField(PrintJobTable.JobNo, SortDef.SORT_DESCENDING);
		return getList(PrintJobExtended.class, queryDef.getSelectSQL());
	}

	/**
	 * Retrieves the pending print jobs, with extended data, based on a list of
	 * IDs.
	 *
	 * @param printJobKeyData
	 *            PrintJob key values to match against the database.
	 * @return A List of PrintJobExtended value objects; empty if no keys given.
	 * @throws DataAccessException
	 *             If there is an error with the database.
	 */
	public List<PrintJobExtended> getCurrentPrintJobsExtended(
			final ListStringData printJobKeyData) throws DataAccessException {

		// A null or empty key list logs at debug level and returns an empty list.
		if ((printJobKeyData != null) && (printJobKeyData.getEntryCount() != 0)) {
			QueryDef queryDef = QueryFactory.generatePrintJobExtended(getDbDriver());
			queryDef.addParameter(PrintJobTable.DequeueAction,
					DequeueActionType.None.getKey());
			String selectSql = queryDef.getSelectSQL();
			// The appended AND extends the WHERE clause created by the DequeueAction condition. PJ
			// is the print job alias of the generated query.
			selectSql = selectSql + " AND PJ." + PrintJobTable.Key + " IN ("
					+ printJobKeyData.getEntryStringForSql() + ')';
			return getList(PrintJobExtended.class, selectSql);
		}
		log.debug("Improper use of print job query - no jobs to find");
		return new ArrayList<PrintJobExtended>();
	}

	/**
	 * Retrieves the current print jobs, with extended data, for a particular
	 * print server based on a list of IDs.
	 *
	 * @param printServerKey
	 *            The print server key the print jobs are for
	 * @param printJobKeyData
	 *            PrintJob key values to match against the database.
	 * @param dequeueAction
	 *            The particular dequeue action criteria to apply (Null=no filter)
	 * @return A List of PrintJobExtended value objects.
	 * @throws DataAccessException
	 *             If there is an error with the database.
	 */
	public List<PrintJobExtended> getCurrentPrintJobsExtended(
			final int printServerKey, final ListStringData printJobKeyData,
			final DequeueActionType dequeueAction) throws DataAccessException {

		if ((printJobKeyData != null) && !printJobKeyData.hasNoData()) {
			QueryDef queryDef = QueryFactory.generatePrintJobExtended(getDbDriver());
			queryDef.addParameter(PrintJobTable.PrintServerKey, printServerKey);
			if (dequeueAction != null) {
				queryDef.addParameter(PrintJobTable.DequeueAction, dequeueAction
						.getKey());
			}
			String selectSql = queryDef.getSelectSQL();
			// As above, the PrintServerKey condition always supplies the WHERE clause that this
			// AND extends.
			selectSql = selectSql + " AND " + PrintJobTable.Key + " IN ("
					+ printJobKeyData.getEntryStringForSql() + ')';
			return getList(PrintJobExtended.class, selectSql);
		}
		return new ArrayList<PrintJobExtended>(0);
	}

	/**
	 * Retrieves the pending print jobs, with extended data, of a queue on a
	 * print server.
	 *
	 * @param printServerKey
	 *            The print server key the print jobs are for
	 * @param printQueueNo
	 *            The print queue key the print jobs are for
	 * @return A List of PrintJobExtended value objects.
	 * @throws DataAccessException
	 *             If there is an error with the database.
	 */
	public List<PrintJobExtended> getCurrentPrintJobsExtended(
			final int printServerKey, final int printQueueNo)
			throws DataAccessException {

		QueryDef queryDef = QueryFactory.generatePrintJobExtended(getDbDriver());
		queryDef.addParameter(PrintJobTable.PrintServerKey, printServerKey);
		queryDef.addParameter(PrintJobTable.QueueNo, printQueueNo);
		queryDef.addParameter(PrintJobTable.DequeueAction,
				DequeueActionType.None.getKey());
		queryDef.addSortField(PrintJobTable.Submitted);
		return getList(PrintJobExtended.class, queryDef.getSelectSQL());
	}

	/**
	 * Retrieves a print job by key, looking in the archived jobs when it is
	 * not a current job.
	 *
	 * @param printJobKey
	 *            the key of the print job
	 * @return the print job, or null if not found
	 * @throws DataAccessException
	 *             If there is an error with the database.
	 */
	public PrintJob getPrintJob(final int printJobKey) throws DataAccessException {
		try {
			// The archive lookup is built from this bean and runs within the same begin/end pair
			// as the current-table lookup.
			begin();
			QueryDef queryDef = new QueryDef(PrintJobTable.Table, getDbDriver());
			queryDef.addParameter(PrintJobTable.Key, printJobKey);
			PrintJob printJob = getDTO(PrintJob.class, queryDef.getSelectSQL());
			if (printJob == null) {
				DequeuedJobDataBean dequedJobData = new DequeuedJobDataBean(this);
				printJob = dequedJobData.getDequeuedPrintJob(printJobKey);
			}
			return printJob;
		} finally {
			end();
		}
	}

	/**
	 * Retrieves a print job with extended data by key, looking in the archived
	 * jobs when it is not a current job.
	 *
	 * @param printJobKey
	 *            the key of the print job
	 * @return the print job, or null if not found
	 * @throws DataAccessException
	 *             If there is an error with the database.
	 */
	public PrintJobExtended getPrintJobExtended(final int printJobKey)
			throws DataAccessException {

		QueryDef queryDef = QueryFactory.generatePrintJobExtended(getDbDriver());
		queryDef.addParameter(PrintJobTable.Key, printJobKey);
		PrintJobExtended printJobExtended = getDTO(PrintJobExtended.class,
				queryDef.getSelectSQL());
		// Falls back to the archive when the key is not current. No begin/end pair is opened here.
		if (printJobExtended == null) {
			queryDef = QueryFactory.generateDequedJobExtended(getDbDriver());
			queryDef.addParameter(DequeuedJobTable.Key, printJobKey);
			printJobExtended = getDTO(PrintJobExtended.class,
					queryDef.getSelectSQL());
		}
		return printJobExtended;
	}

	/**
	 * Retrieves a current print job by key.
	 *
	 * @param printJobKey
	 *            the key of the print job
	 * @return the print job, or null if not found
	 * @throws DataAccessException
	 *             If there is an error with the database.
	 */
	public PrintJob getCurrentPrintJob(final int printJobKey)
			throws DataAccessException {

		QueryDef queryDef = new QueryDef(PrintJobTable.Table, getDbDriver());
		queryDef.addParameter(PrintJobTable.Key, printJobKey);
		return getDTO(PrintJob.class, queryDef.getSelectSQL());
	}

	/**
	 * Retrieves a current print job by server, queue, job number, submit date
	 * and dequeue date.
	 *
	 * @param serverKey
	 *            the print server key
	 * @param queueKey
	 *            the queue key
	 * @param jobNo
	 *            the job number
	 * @param submitDate
	 *            the date the job was submitted
	 * @param dequeuedDate
	 *            the date the job was dequeued, or null
	 * @return the print job, or null if not found
	 * @throws DataAccessException
	 *             If there is an error with the database.
	 */
	public PrintJob getCurrentPrintJob(final int serverKey, final int queueKey,
			final int jobNo, final Date submitDate, final Date dequeuedDate)
			throws DataAccessException {

		QueryDef queryDef = new QueryDef(PrintJobTable.Table, getDbDriver());
		queryDef.addParameter(PrintJobTable.PrintServerKey, serverKey);
		queryDef.addParameter(PrintJobTable.QueueNo, queueKey);
		queryDef.addParameter(PrintJobTable.JobNo, jobNo);
		queryDef.addParameter(PrintJobTable.Submitted, submitDate);
		if (dequeuedDate == null) {
			queryDef.addParameter(PrintJobTable.DequeueDate, null);
		} else {
			queryDef.addParameter(PrintJobTable.DequeueDate, dequeuedDate);
		}
		return getDTO(PrintJob.class, queryDef.getSelectSQL());
	}

	/**
	 * Retrieves a current print job by server, queue and job number.
	 *
	 * @param printServerKey
	 *            the print server key
	 * @param printQueueKey
	 *            the queue key
	 * @param printJobNo
	 *            the job number
	 * @return the print job, or null if not found
	 * @throws DataAccessException
	 *             If there is an error with the database.
	 */
	public PrintJob getCurrentPrintJob(final int printServerKey,
			final int printQueueKey, final int printJobNo)
			throws DataAccessException {

		QueryDef queryDef = new QueryDef(PrintJobTable.Table, getDbDriver());
		queryDef.addParameter(PrintJobTable.PrintServerKey, printServerKey);
		queryDef.addParameter(PrintJobTable.QueueNo, printQueueKey);
		queryDef.addParameter(PrintJobTable.JobNo, printJobNo);
		return getDTO(PrintJob.class, queryDef.getSelectSQL());
	}

	/**
	 * Moves a current print job to another server, queue and job number.
	 *
	 * @param printJobRedirectData
	 *            the source and destination of the print job
	 * @throws DataAccessException
	 *             If there is an error with the database.
	 */
	public void redirectCurrentPrintJob(
			final PrintJobRedirectData printJobRedirectData)
			throws DataAccessException {

		// Every current row with the source server, queue and job number is moved, not a single
		// job chosen by key.
		UpdateDef updateDef = new UpdateDef(PrintJobTable.Table, getDbDriver());
		updateDef.addParameter(PrintJobTable.PrintServerKey,
				printJobRedirectData.getSourcePrintServerKey());
		updateDef.addParameter(PrintJobTable.QueueNo,
				printJobRedirectData.getSourceQueueKey());
		updateDef.addParameter(PrintJobTable.JobNo,
				printJobRedirectData.getSourceJobKey());
		updateDef.addField(PrintJobTable.PrintServerKey,
				printJobRedirectData.getDestPrintServerKey());
		updateDef.addField(PrintJobTable.QueueNo,
				printJobRedirectData.getDestQueueKey());
		updateDef.addField(PrintJobTable.JobNo,
				printJobRedirectData.getDestJobKey());
		executeSql("Redirect Print Job", updateDef.getUpdateSQL());
	}

	/**
	 * Marks the given pending print jobs as dequeued.
	 *
	 * @param dequeueActionType
	 *            the dequeue action to set
	 * @param printJobKeys
	 *            the keys of the print jobs
	 * @param pointOfSaleAccountKey
	 *            the point of sale account, or Account.NO_ACCOUNT_KEY
	 * @param dequeuedAccountKey
	 *            the dequeuing account, or Account.NO_ACCOUNT_KEY
	 * @param refNo
	 *            the reference number, may be empty
	 * @throws DataAccessException
	 *             If there is an error with the database.
	 */
	public void dequeueJobs(final DequeueActionType dequeueActionType,
			final ListStringData printJobKeys, final int pointOfSaleAccountKey,
			final int dequeuedAccountKey, final String refNo)
			throws DataAccessException {

		// Update the keys in partitions of at most 1000 entries per IN clause:
		List<ListStringData> partitions = printJobKeys
				.getPartitionedInstances(DatabaseDriver.MAX_ENTRIES_PER_QUERY);

		// Each partition updates only jobs whose action is still None, so a job already dequeued
		// keeps its first action and date.
		for (ListStringData partition : partitions) {
			UpdateDef updateDef = new UpdateDef(PrintJobTable.Table, getDbDriver());
			updateDef.addField(PrintJobTable.DequeueAction,
					dequeueActionType.getKey());
			// A new timestamp is taken per partition, so jobs in different partitions can get
			// slightly different dequeue dates.
			updateDef.addField(PrintJobTable.DequeueDate, new GregorianCalendar());
			// NO_ACCOUNT_KEY leaves the stored account column unchanged. A null or empty refNo
			// does the same for RefNo.
			if (pointOfSaleAccountKey != Account.NO_ACCOUNT_KEY) {
				updateDef.addField(PrintJobTable.PointOfSaleAccountKey,
						pointOfSaleAccountKey);
			}
			if (dequeuedAccountKey != Account.NO_ACCOUNT_KEY) {
				updateDef.addField(PrintJobTable.DequeuedAccountKey,
						dequeuedAccountKey);
			}
			if ((refNo != null) && (refNo.length() > 0)) {
				updateDef.addField(PrintJobTable.RefNo, refNo);
			}
			updateDef.addParameter(PrintJobTable.DequeueAction,
					DequeueActionType.None);
			// The DequeueAction condition guarantees a WHERE clause for this appended AND.
			String sql = updateDef.getUpdateSQL() + " AND "
					+ PrintJobTable.Key.getFieldName() + " IN "
					+ partition.getEntryStringForSqlWithParens();
			executeSql("Dequeue jobs", sql);
		}
		partitions.clear();
	}

	/**
	 * Deletes all current print jobs of a queue on a print server.
	 *
	 * @param printServerKey
	 *            the print server key
	 * @param queueNo
	 *            the queue key
	 * @return the number of deleted print jobs
	 * @throws DataAccessException
	 *             If there is an error with the database.
	 */
	public int deleteCurrentJobs(final int printServerKey, final int queueNo)
			throws DataAccessException {

		// Deletes every job of the queue, pending or dequeued, and returns the count from
		// executeSql.
		UpdateDef updateDef = new UpdateDef(PrintJobTable.Table, getDbDriver());
		updateDef.addParameter(PrintJobTable.PrintServerKey, printServerKey);
		updateDef.addParameter(PrintJobTable.QueueNo, queueNo);
		return executeSql("Dequeue jobs", updateDef.getDeleteSQL());
	}

	/**
	 * Get the number of current active print jobs for the given printer server
	 * and queue.
	 *
	 * @param printServerKey
	 *            the print server to get job info from
	 * @param queueNo
	 *            the queue to get job info from
	 * @return the number of active print jobs
	 * @throws DataAccessException
	 *             if there's an error retrieving the appropriate call
	 */
	public int getCountOfActiveJobs(final int printServerKey, final int queueNo)
			throws DataAccessException {
		int count;

		try {
			begin();

			QueryDef queryDef = new QueryDef(getDbDriver());
			queryDef.setNoLockHint(true);
			queryDef.addTable(PrintJobTable.Table, "pj");

			// Counts pending jobs only. COUNT always yields one row, so rs.next() finds a row
			// here.
			String sql = "select count(*) from " + PrintJobTable.Table
				+ " where " + PrintJobTable.DequeueAction + " = '"
				+ DequeueActionType.None + '\'' + " and "
				+ PrintJobTable.PrintServerKey + " = " + printServerKey
				+ " and " + PrintJobTable.QueueNo + " = " + queueNo;
			ResultSet rs = null;
			try {
				rs = executeSqlQuery(sql);
				rs.next();
				count = rs.getInt(1);
			} catch (SQLException ex) {
				throw new DataAccessException(ex.getMessage(), ex);
			} finally {
				closeResultSet(rs);
			}
		} finally {
			end();
		}

		return count;
	}

	/**
	 * Get the number of pages of active jobs from printer
	 *
	 * @param printServerKey
	 *            the print server to get job info from
	 * @param queueNo
	 *            the queue to get job info from
	 * @return the number of pages of active print jobs
	 * @throws DataAccessException
	 */
	public int getPageCountOfActiveJobs(final int printServerKey,
			final int queueNo) throws DataAccessException {

		int pageCount;
		try {
			begin();

			QueryDef queryDef = new QueryDef(getDbDriver());
			queryDef.setNoLockHint(true);
			queryDef.addTable(PrintJobTable.Table, "pj");

			// Sums pages times copies. For example, jobs of 3 pages × 2 copies and 5 pages × 1
			// copy give 11. With no pending jobs, SUM is NULL, which getInt reads as 0.
			String sql = "select sum(" + PrintJobTable.Pages + " * "
				+ PrintJobTable.Copies + ')' + " from " + PrintJobTable.Table
				+ " where " + PrintJobTable.DequeueAction + " = '"
				+ DequeueActionType.None + '\'' + " and "
				+ PrintJobTable.PrintServerKey + " = " + printServerKey
				+ " and " + PrintJobTable.QueueNo + " = " + queueNo;
			ResultSet rs = null;
			try {
				rs = executeSqlQuery(sql);

				rs.next();
				pageCount = rs.getInt(1);
			} catch (SQLException ex) {
				throw new DataAccessException(ex.getMessage(), ex);
			} finally {
				closeResultSet(rs);
			}
		} finally {
			end();
		}

		return pageCount;
	}

	/**
	 * Retrieves distinct user names of all print jobs for a particular queue on
	 * a particular server that are not dequeued.
	 * 
	 * @param printServerKey
	 *            the print server key
	 * @param queueNo
	 *            the queue key to retrieve jobs from
	 * @return the distinct users of all print jobs
	 * @throws DataAccessException
	 *             if there's an error retrieving data
	 */
	public List<String> getDistinctCurrentUsersInQueue(
			final int printServerKey, final int queueNo)
			throws DataAccessException {

		// Each user name appears once, drawn from pending jobs only.
		QueryDef queryDef = new QueryDef(getDbDriver());
		queryDef.setNoLockHint(true);
		queryDef.addTable(PrintJobTable.Table, "pj");
		queryDef.addField(PrintJobTable.UserName);
		queryDef.setDistinct(true);
		queryDef.addParameter(PrintJobTable.PrintServerKey, printServerKey);
		queryDef.addParameter(PrintJobTable.QueueNo, queueNo);
		queryDef.addParameter(PrintJobTable.DequeueAction, DequeueActionType.None);

		return getSimpleList(String.class, queryDef.getSelectSQL());
	}

	/**
	 * Retrieves list of NameSelections based on claimed/unclaimed print jobs.
	 *
	 * @param paystationKey
	 *            the PayStation to get the selections from
	 * @param requireClaimed
	 *            if only claimed print jobs should be included.
	 * @return the name selections sorted by name value
	 * @throws DataAccessException
	 */
	public List<NameSelection> getPrintJobNameSelectionByUserName(
			final int paystationKey, final boolean requireClaimed)
			throws DataAccessException {

		// Four queries, one per kind of name. Each adds NameType then NameValue in the same order,
		// so their rows can be combined and sorted by name value.
		QueryDef claimedQuery = QueryFactory.generatePrintJobPaystation(
				getDbDriver(), paystationKey, requireClaimed);

		StringBuilder customFieldSql = new StringBuilder();
		customFieldSql.append(SearchNameType.USER_NAME_TYPE_KEY);
		claimedQuery.addField(NameSelectionResult.NameType.getFieldName(),
				customFieldSql);

		customFieldSql = new StringBuilder();
		customFieldSql.append("PJ." + PrintJobTable.ValviZoUsername.getFieldName());
		claimedQuery.addField(NameSelectionResult.NameValue.getFieldName(),
				customFieldSql);
		// Claimed jobs appear under their ValviZo user name as user-name selections.
		claimedQuery.addParameter(new CustomParameter(PrintJobTable.ValviZoUsername.getFieldName() + " IS NOT NULL"));

		// grab unclaimed jobs (guests)
        QueryDef unclaimedQuery = QueryFactory.generatePrintJobPaystation(
                getDbDriver(), paystationKey, requireClaimed);
        customFieldSql = new StringBuilder();
        customFieldSql.append(SearchNameType.GUEST_TYPE_KEY);
        unclaimedQuery.addField(NameSelectionResult.NameType.getFieldName(),
                customFieldSql);

        customFieldSql = new StringBuilder();
        customFieldSql.append("PJ." + PrintJobTable.UserName.getFieldName());
        unclaimedQuery.addField(NameSelectionResult.NameValue.getFieldName(),
                customFieldSql);
        // Guest jobs have no mobile link and no ValviZo user name, and are shown under the job
        // user name.
        unclaimedQuery.addParameter(new QueryParameter(PrintJobTable.MobileUserLinkKey, "=", Integer.valueOf(Account.DEFAULT_SYSTEM_ACCOUNT_KEY)));
        unclaimedQuery.addParameter(new CustomParameter(
                PrintJobTable.ValviZoUsername.getFieldName() + " IS NULL"));

		// grab jobs in which mobile username is linked to an account
		QueryDef linkedMobile = QueryFactory.generatePrintJobPaystation(
				getDbDriver(), paystationKey, requireClaimed);

		linkedMobile.addTable(MobileUserLinkTable.Table, "BUL");
		JoinDef joinDef = new JoinDef(MobileUserLinkTable.Table, JoinDef.InnerJoin);
		joinDef.addParameter(MobileUserLinkTable.LinkKey,
				PrintJobTable.MobileUserLinkKey);
		linkedMobile.addJoin(joinDef);

		linkedMobile.addTable(AccountTable.Table, "ACT");
		joinDef = new JoinDef(AccountTable.Table, JoinDef.InnerJoin);
		joinDef.addParameter(AccountTable.AccountKey,
				MobileUserLinkTable.AccountKey);
		linkedMobile.addJoin(joinDef);

		customFieldSql = new StringBuilder();
		customFieldSql.append(SearchNameType.USER_NAME_TYPE_KEY);
		linkedMobile.addField(NameSelectionResult.NameType.getFieldName(),
				customFieldSql);

		customFieldSql = new StringBuilder();
		customFieldSql.append("ACT." + AccountTable.AccountID.getFieldName());
		linkedMobile.addField(NameSelectionResult.NameValue.getFieldName(),
				customFieldSql);
		linkedMobile.addParameter(new QueryParameter(PrintJobTable.MobileUserLinkKey, ">", Integer.valueOf(Account.DEFAULT_SYSTEM_ACCOUNT_KEY)));
		// Linked mobile jobs appear under the linked account's ID as user-name selections.
		linkedMobile.addParameter(new QueryParameter(MobileUserLinkTable.AccountKey, "<>", Integer.valueOf(Account.DEFAULT_SYSTEM_ACCOUNT_KEY)));

		// grab jobs in which mobile username is not linked to an account
		QueryDef unlinkedMobile = QueryFactory.generatePrintJobPaystation(
				getDbDriver(), paystationKey, requireClaimed);
		unlinkedMobile.addTable(MobileUserLinkTable.Table, "BUL");
        joinDef = new JoinDef(MobileUserLinkTable.Table, JoinDef.InnerJoin);
		joinDef.addParameter(MobileUserLinkTable.LinkKey,
				PrintJobTable.MobileUserLinkKey);
		unlinkedMobile.addJoin(joinDef);

		unlinkedMobile.addTable(AccountTable.Table, "ACT");
		joinDef = new JoinDef(AccountTable.Table, JoinDef.InnerJoin);
		joinDef.addParameter(AccountTable.AccountKey,
				MobileUserLinkTable.AccountKey);
		unlinkedMobile.addJoin(joinDef);

		customFieldSql = new StringBuilder();
		customFieldSql.append(SearchNameType.MOBILE_USER_TYPE_KEY);
		unlinkedMobile.addField(NameSelectionResult.NameType.getFieldName(),
				customFieldSql);

		// For the one fixed mobile user name in this CASE, the job's own user name is shown;
		// otherwise the mobile user name is shown.
		customFieldSql = new StringBuilder();
		// PrinterOn jobs are shown by the job user name, other mobile jobs by the mobile user name
		customFieldSql.append("CASE BUL.").append(MobileUserLinkTable.MobileUsername.getFieldName()).append(" WHEN ").append("'printeron@valvizo.com'").append(" THEN ").append("PJ.").append(PrintJobTable.UserName.getFieldName()).append(" ELSE ").append("BUL.").append(MobileUserLinkTable.MobileUsername.getFieldName()).append(" END");
        unlinkedMobile.addField(NameSelectionResult.NameValue.getFieldName(),
				customFieldSql);
		unlinkedMobile.addParameter(new QueryParameter(PrintJobTable.MobileUserLinkKey, ">", Integer.valueOf(Account.DEFAULT_SYSTEM_ACCOUNT_KEY)));
		// Unlinked mobile jobs have an account key equal to the default system key and no ValviZo
		// user name.
		unlinkedMobile.addParameter(new QueryParameter(MobileUserLinkTable.AccountKey, "=", Integer.valueOf(Account.DEFAULT_SYSTEM_ACCOUNT_KEY)));
		unlinkedMobile.addParameter(new CustomParameter(
		        PrintJobTable.ValviZoUsername.getFieldName() + " IS NULL"));

		QueryDef queryDef = new QueryDef(claimedQuery, unclaimedQuery, linkedMobile,
				unlinkedMobile, getDbDriver());
		queryDef.addSortField(NameSelectionResult.NameValue);

		return getList(NameSelection.class, queryDef.getSelectSQL());
	}

	/**
	 * Retrieves list of NameSelections, one per pending print job of the
	 * PayStation's queues.
	 *
	 * @param paystationKey
	 *            the PayStation to get the selections from
	 * @param requireClaimed
	 *            not used.
	 * @return the list of name selections
	 * @throws DataAccessException
	 */
	public List<NameSelection> getPrintJobNameSelection(
			final int paystationKey, final boolean requireClaimed)
			throws DataAccessException {
	    // requireClaimed is not read. One entry is produced per pending job, unsorted and with
	    // repeats, and each linked job costs further database lookups.
	    List<PrintJob> printJobList;

		List<NameSelection> nameSelectionList = new ArrayList<NameSelection>();

		QueryDef queryDef = new QueryDef(PrintJobTable.Table, "PJ", getDbDriver());
		queryDef.addTable(PayStationQueuesTable.Table, "PSQ");

		JoinDef joinDef = new JoinDef(PayStationQueuesTable.Table, JoinDef.InnerJoin);
		CustomParameter joinParameter = new CustomParameter("PSQ."
				+ PayStationQueuesTable.PayStationAccountKey.getFieldName() + " = "
				+ paystationKey);

		joinDef.addParameter(joinParameter);
		joinDef.addParameter(PayStationQueuesTable.PrintServerKey,
				PrintJobTable.PrintServerKey);

		joinDef.addParameter(PayStationQueuesTable.PrintServerKey,
				PrintJobTable.PrintServerKey);

		joinDef.addParameter(PayStationQueuesTable.QueueNo,
				PrintJobTable.QueueNo);
		queryDef.addJoin(joinDef);

		queryDef.addParameter(new QueryParameter(PrintJobTable.DequeueAction,
				DequeueActionType.None.getKey()));
		printJobList = getList(PrintJob.class, queryDef.getSelectSQL());

		if (printJobList == null) {
		    return nameSelectionList;
		}

		for (PrintJob printJob : printJobList) {
			NameSelection nameSelection = new NameSelection();
			nameSelection.setMachineValue(printJob.getMachineName());

			// Names are resolved in this order: the ValviZo user name; else, for a linked job, the
			// link's account ID, or its mobile user name when the link has account key 0, or the
			// job user name as a guest when the link or account is not found; else the job user
			// name as a guest.
			if (!StrUtil.isEmpty(printJob.getValviZoUsername())) {
				nameSelection.setNameValue(printJob.getValviZoUsername());
				nameSelection.setNameType(SearchNameType.UserName);
			} else if (printJob.getMobileUserLinkKey() > 0) {
				MobileUserLinkDataBean mobileUserLinkDataBean = new MobileUserLinkDataBean();
				MobileUserLink mobileUserLink = mobileUserLinkDataBean
						.getMobileUserLink(printJob.getMobileUserLinkKey());

                if (mobileUserLink == null) {
                    nameSelection.setNameValue(printJob.getUserName());
                    nameSelection.setNameType(SearchNameType.GuestUser);
                } else if (mobileUserLink.getAccountKey() == 0) {
                    nameSelection.setNameValue(mobileUserLink.getMobileUsername());
                    nameSelection.setNameType(SearchNameType.MobileUser);
                } else {
                    AccountDataBean accountDataBean = new AccountDataBean();
                    Account account = accountDataBean.getAccountByAccountKey(mobileUserLink.getAccountKey());
                    if (account == null) {
                        nameSelection.setNameValue(printJob.getUserName());
                        nameSelection.setNameType(SearchNameType.GuestUser);
                    } else {
                        nameSelection.setNameValue(account.getAccountID());
                        nameSelection.setNameType(SearchNameType.UserName);
                    }
                }
			}else if (StrUtil.isEmpty(printJob.getValviZoUsername())){
                nameSelection.setNameValue(printJob.getUserName());
                nameSelection.setNameType(SearchNameType.GuestUser);
			}
			nameSelectionList.add(nameSelection);
		}

		return nameSelectionList;
	}

	/**
	 * Retrieves list of unique NameSelections based on machine names for printJobs only.
	 *
	 * @param paystationKey
	 *            the PayStation to get the selections from
	 * @param requireClaimed
	 *            if only claimed print jobs should be included.
	 * @return the name selections sorted by name value
	 * @throws DataAccessException
	 */
	public List<NameSelection> getPrintJobNameSelectionByMachineName (
			final int paystationKey, final boolean requireClaimed)
			throws DataAccessException {
	    QueryDef queryDef = QueryFactory.generatePrintJobPaystation( getDbDriver(), paystationKey, requireClaimed);
        StringBuilder caseFields = new StringBuilder();
        // Linked mobile jobs are grouped under the fixed cloud name with the mobile service type.
        // Other jobs show the machine name, or the IP when the machine name is NULL.
        caseFields.append("CASE ")
            .append(" WHEN PJ.").append(PrintJobTable.MobileUserLinkKey)
            .append(" > ").append(Account.DEFAULT_SYSTEM_ACCOUNT_KEY)
            .append(" THEN 'ValviZo Cloud'")
            .append(" ELSE ")
            .append(isNullSql("PJ." + PrintJobTable.MachineName.getFieldName(), "PJ." + PrintJobTable.MachineIP.getFieldName()))
            .append(" END");
        queryDef.addField(NameSelectionResult.NameValue.getFieldName(), caseFields);
        caseFields = new StringBuilder();
        caseFields.append("CASE ")
            .append(" WHEN PJ.").append(PrintJobTable.MobileUserLinkKey)
            .append(" > ").append(Account.DEFAULT_SYSTEM_ACCOUNT_KEY)
            .append(" THEN ").append(SearchNameType.MOBILE_SERVICE_TYPE_KEY)
            .append(" ELSE ").append(SearchNameType.MACHINE_NAME_TYPE_KEY)
            .append(" END");
        queryDef.addField(NameSelectionResult.NameType.getFieldName(), caseFields);
        queryDef.addSortField(NameSelectionResult.NameValue);
        return getList(NameSelection.class, queryDef.getSelectSQL());
	}

	/**
	 * Archive dequeued jobs in the database. This process removes data from the
	 * PrintJob table.
	 * <p>
	 * Such data is copied to the DequeuedJob table.
	 * 
	 * @param printJobKeys
	 *            list of keys of dequeued jobs to archive
	 * @param withTolerance
	 *            <code>true</code> to archive only jobs dequeued more than
	 *            30 seconds ago; otherwise <code>false</code>
	 * @throws DataAccessException
	 *             if there's an error archiving the jobs
	 */
	public void archiveDequeuedJobs(final ListStringData printJobKeys,
			final boolean withTolerance) throws DataAccessException {

		try {
			// After a first failure, the connection is reset by rollback, end and begin. The begin
			// opened during that reset is the one closed by the finally block.
			begin();
			realArchiveDequeuedJobs(printJobKeys, withTolerance);
			// The return still runs the finally block, so the successful path also calls end.
			return;
		} catch (Exception firstTryException) {
			log.warn("Error archiving print jobs, retrying after corrective action.  Error: "
					+ firstTryException.getMessage());

			// TRY AGAIN, following a failsafe attempt to delete the duplicate keys
			// in the print jobs table
			// First, reset the database connection:
			try {
				rollback();
				end();
				begin();
			} catch (DataAccessException rollbackException) {
				log.error("Error rolling back - retry will not continue: "
						+ rollbackException.getMessage(), rollbackException);
				// The rollback error is thrown in place of the first error, which is only logged.
				throw rollbackException;
			}

			// Second, attempt to remove the records that exist in both the
			// PrintJob table and the DequeuedJob table (based on Key number)
			StringBuilder deleteQuery = new StringBuilder();
			// DELETE FROM PrintJob WHERE Key IN
			// (SELECT dj.Key FROM DequeuedJob dj
			// INNER JOIN PrintJob pj
			// ON pj.PrintServerID = dj.PrintServerID
			// AND pj.QueueNo = dj.QueueNo
			// AND pj.JobNo = dj.JobNo
			// AND pj.Submitted = dj.Submitted)
			deleteQuery.append("DELETE FROM ").append(PrintJobTable.Table);
			// Removes current rows whose key belongs to an archived job with the same server,
			// queue, job number and submit time, so the retried copy does not insert them a second
			// time.
			deleteQuery.append(" WHERE ").append(PrintJobTable.Key)
					.append(" IN ").append(" ( ");
			deleteQuery.append(" SELECT dj.").append(DequeuedJobTable.Key);
			deleteQuery.append("  FROM ").append(DequeuedJobTable.Table)
					.append(" dj ");
			deleteQuery.append(" INNER JOIN ").append(PrintJobTable.Table)
					.append(" pj ");
			deleteQuery.append(" ON pj.").append(PrintJobTable.PrintServerKey)
					.append(" = ").append(" dj.").append(
							DequeuedJobTable.PrintServerKey).append(" AND pj.")
					.append(PrintJobTable.QueueNo).append(" = ").append(" dj.")
					.append(DequeuedJobTable.QueueNo).append(" AND pj.").append(
							PrintJobTable.JobNo).append(" = ").append(" dj.")
					.append(DequeuedJobTable.JobNo).append(" AND pj.").append(
							PrintJobTable.Submitted).append(" = ").append(" dj.")
					.append(DequeuedJobTable.Submitted);
			deleteQuery.append(" ) ");

			try {
				executeSql(
						"Remove dequeued job keys from PrintJob table that are duplicates",
						deleteQuery.toString());
				// The archive is retried only once. A second failure marks the work for rollback
				// and is rethrown wrapped.
				realArchiveDequeuedJobs(printJobKeys, withTolerance);
				log.info("Corrective action succeeded.");
			} catch (DataAccessException secondTryException) {
				log
						.error(
								"Error archiving print jobs even after failsafe corrective action.  Error: "
										+ secondTryException.getMessage(),
								secondTryException);
				rollbackOnEnd();
				throw new DataAccessException("Error during transaction: "
						+ secondTryException.getMessage(), secondTryException);
			}
		} finally {
			end();
		}
	}

	/**
	 * Helper method to run the real methods that perform the archiving of data
	 * 
	 * @param printJobKeys
	 *            the keys to perform on
	 * @param withTolerance
	 *            if withTolerance is turned on, will check for the dequeue date
	 *            too
	 * @throws DataAccessException
	 *             if there's an error running the SQL
	 */
	private void realArchiveDequeuedJobs(final ListStringData printJobKeys,
			final boolean withTolerance) throws DataAccessException {
		// One cutoff, 30 seconds before now, serves both statements, so the delete uses the same
		// test as the copy. At 12:00:30, only jobs dequeued before 12:00:00 qualify.
		Calendar tolerance = new GregorianCalendar();
		tolerance.add(Calendar.SECOND, -30);

		// Copy the dequeued jobs to the DequeuedJob table, then remove them
		// from the PrintJob table.
		StringBuilder dequeueJobsQuery = new StringBuilder();
		dequeueJobsQuery.append("INSERT INTO ")
				.append(DequeuedJobTable.Table);
		// SELECT pj.* relies on DequeuedJob having the same columns, in the same order, as
		// PrintJob.
		dequeueJobsQuery.append(" SELECT pj.* FROM ").append(
				PrintJobTable.Table);
		dequeueJobsQuery.append(" pj ");
		dequeueJobsQuery.append(" WHERE pj.").append(
				PrintJobTable.DequeueAction);
		dequeueJobsQuery.append(" IS NOT NULL");
		dequeueJobsQuery.append(" AND pj.").append(PrintJobTable.Key);
		dequeueJobsQuery.append(" IN ").append(
				printJobKeys.getEntryStringForSqlWithParens());

		if (withTolerance) {
			dequeueJobsQuery.append(" AND pj.").append(
					PrintJobTable.DequeueDate);
			dequeueJobsQuery.append(" < ").append(
					getDbDriver().getSqlDateTime(tolerance));
		}

		StringBuilder deleteJobsQuery = new StringBuilder();
		deleteJobsQuery.append("DELETE FROM ")
				.append(PrintJobTable.Table);
		deleteJobsQuery.append(" WHERE ").append(
				PrintJobTable.DequeueAction);
		deleteJobsQuery.append(" IS NOT NULL");
		deleteJobsQuery.append(" AND ").append(PrintJobTable.Key);
		deleteJobsQuery.append(" IN ").append(
				printJobKeys.getEntryStringForSqlWithParens());

		if (withTolerance) {
			deleteJobsQuery.append(" AND ").append(
					PrintJobTable.DequeueDate);
			deleteJobsQuery.append(" < ").append(
					getDbDriver().getSqlDateTime(tolerance));
		}

		// The copy runs first, then the delete, with matching conditions, so no job leaves
		// PrintJob without a copy in the archive.
		executeSql("archive 1: dequeue jobs", dequeueJobsQuery.toString());
		executeSql("archive 2: delete jobs", deleteJobsQuery.toString());
	}

	/**
	 * Claim the jobs within the list as belonging to the user.
	 * 
	 * @param valvizoUsername
	 *            The user claiming the job to belong to
	 * @param jobKeys
	 *            The list of jobs to claim
	 * @param claimedByUserType
	 *            how the print job was claimed
	 * @throws DataAccessException
	 *             if the update fails
	 */
	public void claimJobs(final String valvizoUsername,
			final ListStringData jobKeys,
			final ClaimedByUserType claimedByUserType)
			throws DataAccessException {
		UpdateDef updateDef;

		updateDef = new UpdateDef(PrintJobTable.Table, getDbDriver());
		updateDef.addField(PrintJobTable.ValviZoUsername, valvizoUsername);
		// Without discounts, or when forwarding to a station, one UPDATE claims all keys. With
		// discounts active in any other case, each job is updated on its own so it can carry its
		// own multiplier.
		updateDef.addField(PrintJobTable.ClaimedByUser, claimedByUserType.getKey());
		String multiplier = "1";

		if (SystemProperties.getInstance().isDiscountActive() == true) {
		    if (!claimedByUserType.equals(ClaimedByUserType.ForwardedToStation)) {
				// An empty key list with discounts active issues no update at all.
				if (jobKeys.getIntegerList().size() > 0) {
				    for (int jobKey : jobKeys.getIntegerList()) {
				        updateDef = new UpdateDef(PrintJobTable.Table,
				                getDbDriver());
				        updateDef.addField(PrintJobTable.ValviZoUsername,
				                valvizoUsername);
				        updateDef.addField(PrintJobTable.ClaimedByUser,
				                claimedByUserType.getKey());

				        multiplier = "1";
				        multiplier = getDiscountMultiplier(valvizoUsername, jobKey);
				        // A multiplier other than "1" sets the cost to the stored cost times the
				        // multiplier and flags the discount. The DiscountApplied guard applies to
				        // the whole update, so for a job already flagged nothing, not even the
				        // claim, is written.
				        if (multiplier != null && !"1".equalsIgnoreCase(multiplier)) {
				            updateDef.addField(PrintJobTable.TotalCost,
				                    PrintJobTable.TotalCost + " * " + multiplier);
				            updateDef.addField(PrintJobTable.DiscountApplied, "Y");
				            updateDef.addParameter(new QueryParameter(
				                    PrintJobTable.DiscountApplied, "!=", "Y"));
				            if (log.isDebugEnabled()) {
				                log.debug("Applying discount when job is "
				                        + claimedByUserType.getDesc() + " for "
				                        + valvizoUsername
				                        + " and the multiplier is " + multiplier);
				            }
				        }

				        updateDef.addParameter(new QueryParameter(PrintJobTable.Key, "in", "(" + jobKey + ")"));
						// Jobs with a mobile link are never claimed here, because every update
						// requires MobileUserLinkKey to equal DEFAULT_SYSTEM_ACCOUNT_KEY.
						updateDef.addParameter(PrintJobTable.MobileUserLinkKey, Account.DEFAULT_SYSTEM_ACCOUNT_KEY);
				        executeSql("Claim Print Jobs",
				                updateDef.getUpdateSQL());
					}
				    }
				} else {
					updateDef.addParameter(new QueryParameter(PrintJobTable.Key,
							"in", jobKeys.getEntryStringForSqlWithParens()));
					updateDef.addParameter(PrintJobTable.MobileUserLinkKey, Account.DEFAULT_SYSTEM_ACCOUNT_KEY);
					executeSql("Claim Print Jobs", updateDef.getUpdateSQL());
				}
		} else {
			updateDef.addParameter(new QueryParameter(PrintJobTable.Key, "in",
					jobKeys.getEntryStringForSqlWithParens()));
			updateDef.addParameter(PrintJobTable.MobileUserLinkKey, Account.DEFAULT_SYSTEM_ACCOUNT_KEY);
			executeSql("Claim Print Jobs", updateDef.getUpdateSQL());
		}
	}

	/**
	 * Claims the jobs within the list as belonging to the user, also modifies
	 * the Print-Job user name.
	 * 
	 * @param valvizoUsername
	 *            The user claiming the job to belong to
	 * @param jobKeys
	 *            The list of jobs to claim
	 * @param claimedByUserType
	 *            how the print job was claimed
	 * @param newUsername
	 *            Submitter's name to replace the existing user name of the
	 *            job.
	 * @throws DataAccessException
	 *             if the update fails
	 */
	public void claimJobsWithNewUsername(final String valvizoUsername,
			final ListStringData jobKeys,
			final ClaimedByUserType claimedByUserType, final String newUsername)
			throws DataAccessException {

		UpdateDef updateDef;

		updateDef = new UpdateDef(PrintJobTable.Table, getDbDriver());
		updateDef.addField(PrintJobTable.ValviZoUsername, valvizoUsername);
		updateDef.addField(PrintJobTable.ClaimedByUser, claimedByUserType.getKey());

		// An empty newUsername leaves the job user name as it is.
		if (!StrUtil.isEmpty(newUsername)) {
			updateDef.addField(PrintJobTable.UserName, newUsername);
		}

		String multiplier = "1";
		// Unlike claimJobs, per-job discounting also runs for ForwardedToStation, and an empty key
		// list simply issues nothing.
		if (SystemProperties.getInstance().isDiscountActive() == true) {
		    for (int jobKey : jobKeys.getIntegerList()) {
				multiplier = "1";
		        updateDef = new UpdateDef(PrintJobTable.Table, getDbDriver());
		        updateDef.addField(PrintJobTable.ValviZoUsername, valvizoUsername);
		        updateDef.addField(PrintJobTable.ClaimedByUser, claimedByUserType.getKey());
		        if (!StrUtil.isEmpty(newUsername)) {
		            updateDef.addField(PrintJobTable.UserName, newUsername);
		        }
				multiplier = getDiscountMultiplier(valvizoUsername, jobKey);
				if (multiplier != null && !"1".equalsIgnoreCase(multiplier)) {
					updateDef.addField(PrintJobTable.TotalCost, PrintJobTable.TotalCost + " * " + multiplier);
					updateDef.addField(PrintJobTable.DiscountApplied, "Y");
					updateDef.addParameter(new QueryParameter(PrintJobTable.DiscountApplied, "!=", "Y"));

					if (log.isDebugEnabled()) {
						log.debug("Applying discount when job is "
								+ claimedByUserType.getDesc() + " for "
								+ valvizoUsername + " and the multiplier is "
								+ multiplier);
					}
				}
				updateDef.addParameter(new QueryParameter(PrintJobTable.Key, "in", "(" + jobKey + ")"));
				updateDef.addParameter(PrintJobTable.MobileUserLinkKey, Account.DEFAULT_SYSTEM_ACCOUNT_KEY);
				executeSql("Claim Print Jobs", updateDef.getUpdateSQL());
			}
		} else {
			updateDef.addParameter(new QueryParameter(PrintJobTable.Key, "in", jobKeys.getEntryStringForSqlWithParens()));
			updateDef.addParameter(PrintJobTable.MobileUserLinkKey, Account.DEFAULT_SYSTEM_ACCOUNT_KEY);
			executeSql("Claim Print Jobs", updateDef.getUpdateSQL());
		}
	}

	/**
	 * Claim the jobs within the list as belonging to the user. Also, the
	 * PrintJob record will be updated with the encoded release code.
	 * 
	 * @param valvizoUsername
	 *            The user claiming the job to belong to
	 * @param jobKeys
	 *            The list of jobs to claim
	 * @param claimedByUserType
	 *            how the print job was claimed
	 * @param releaseCode
	 *            The releaseCode to be stored.
	 * @throws DataAccessException
	 *             if the update fails
	 */
	public void claimJobsWithReleaseCode(final String valvizoUsername,
                 final ListStringData jobKeys,
                 final ClaimedByUserType claimedByUserType,
                 final String releaseCode)
	    throws DataAccessException {

		UpdateDef updateDef;

		updateDef = new UpdateDef(PrintJobTable.Table, getDbDriver());
		updateDef.addField(PrintJobTable.ValviZoUsername, valvizoUsername);
		updateDef.addField(PrintJobTable.ClaimedByUser, claimedByUserType.getKey());
		// The release code is stored RC4-encoded with the configured key, not as plain text.
		updateDef.addField(PrintJobTable.Passwd, RC4.encode(releaseCode,
            SystemProperties.getInstance().getSm7EncryptionKey()));

		String multiplier = "1";
		if (SystemProperties.getInstance().isDiscountActive() == true) {
		    if (!claimedByUserType.equals(ClaimedByUserType.ForwardedToStation)) {
		        // This if has no braces and governs only the for loop.
		        if (jobKeys.getIntegerList().size() > 0)
		        for (int jobKey : jobKeys.getIntegerList()) {
					multiplier = "1";
		            updateDef = new UpdateDef(PrintJobTable.Table, getDbDriver());
		            updateDef.addField(PrintJobTable.ValviZoUsername, valvizoUsername);
		            updateDef.addField(PrintJobTable.ClaimedByUser, claimedByUserType.getKey());
		            updateDef.addField(PrintJobTable.Passwd, RC4.encode(releaseCode,
		                SystemProperties.getInstance().getSm7EncryptionKey()));
					multiplier = getDiscountMultiplier(valvizoUsername, jobKey);

					if (multiplier != null && !"1".equalsIgnoreCase(multiplier)) {
		                updateDef.addField(PrintJobTable.TotalCost, PrintJobTable.TotalCost + " * " + multiplier);
		                updateDef.addField(PrintJobTable.DiscountApplied, "Y");
						updateDef.addParameter(new QueryParameter(PrintJobTable.DiscountApplied, "!=", "Y"));

		                if (log.isDebugEnabled()) {
		                    log.debug("Applying discount when job is " + claimedByUserType.getDesc() + " for " + valvizoUsername +" and the multiplier is " + multiplier);
		                }
		            }
		            updateDef.addParameter(new QueryParameter(PrintJobTable.Key, "in", "(" + jobKey + ")"));
					updateDef.addParameter(PrintJobTable.MobileUserLinkKey, Account.DEFAULT_SYSTEM_ACCOUNT_KEY);
		            executeSql("Claim Print Jobs", updateDef.getUpdateSQL());
		        }
		    } else {
                updateDef.addParameter(new QueryParameter(PrintJobTable.Key, "in", jobKeys.getEntryStringForSqlWithParens()));
				updateDef.addParameter(PrintJobTable.MobileUserLinkKey, Account.DEFAULT_SYSTEM_ACCOUNT_KEY);
                executeSql("Claim Print Jobs", updateDef.getUpdateSQL());
		    }
		} else {
			updateDef.addParameter(new QueryParameter(PrintJobTable.Key, "in", jobKeys.getEntryStringForSqlWithParens()));
			updateDef.addParameter(PrintJobTable.MobileUserLinkKey, Account.DEFAULT_SYSTEM_ACCOUNT_KEY);
            executeSql("Claim Print Jobs", updateDef.getUpdateSQL());
		}
	}

	/**
	 * Set the title of all jobs for a given user (for the given dequeue
	 * action).
	 * 
	 * @param user
	 *            the user to update
	 * @param title
	 *            the titles to use
	 * @param dequeueActionType
	 *            the dequeue action type to match.
	 * @throws DataAccessException
	 *             if there's en error running the update
	 */
	public void setDequeueTitles(final ValviZoUser user, final String title,
			final DequeueActionType dequeueActionType)
			throws DataAccessException {
		UpdateDef updateDef;
		QueryParameter queryParam;

		updateDef = new UpdateDef(PrintJobTable.Table, getDbDriver());
		updateDef.addField(PrintJobTable.DocumentTitle, title);
		updateDef.addParameter(PrintJobTable.DequeuedAccountKey, user.getKey());

		// A null action means every job that is no longer pending, through the inverted None
		// condition.
		if (dequeueActionType != null) {
			queryParam = new QueryParameter(PrintJobTable.DequeueAction,
					dequeueActionType.getKey());
		} else {
			queryParam = new QueryParameter(PrintJobTable.DequeueAction,
					DequeueActionType.None.getKey());
			queryParam.setInverse(true);
		}

		updateDef.addParameter(queryParam);
		executeSql("Clear Print Job Titles", updateDef.getUpdateSQL());

		// The same title change is applied to the archive table as a separate statement.
		updateDef = new UpdateDef(DequeuedJobTable.Table, getDbDriver());
		updateDef.addField(DequeuedJobTable.DocumentTitle, title);
		updateDef.addParameter(DequeuedJobTable.DequeuedAccountKey, user
				.getKey());

		if (dequeueActionType != null) {
			queryParam = new QueryParameter(DequeuedJobTable.DequeueAction,
					dequeueActionType.getKey());
		} else {
			queryParam = new QueryParameter(DequeuedJobTable.DequeueAction,
					DequeueActionType.None.getKey());
			queryParam.setInverse(true);
		}

		updateDef.addParameter(queryParam);
		executeSql("Clear Dequeued Job Titles", updateDef.getUpdateSQL());
	}

	/**
	 * Reassigns all the print jobs associated with this account. The print jobs
	 * are set to have their session accounts as the deleted user account.
	 *
	 * @param accountKey
	 *            the account being deleted
	 * @throws DataAccessException
	 *             if there's a problem updating the data
	 */
	public void setAsDeletedAccount(final int accountKey)
			throws DataAccessException {

		UpdateDef updateDef = new UpdateDef(PrintJobTable.Table,
				getDbDriver());
		// Only current jobs are reassigned; archived jobs keep the old account key.
		updateDef.addField(PrintJobTable.DequeuedAccountKey,
				Account.DEFAULT_DELETED_USER_ACCOUNT_KEY);
		updateDef.addParameter(PrintJobTable.DequeuedAccountKey, accountKey);
		executeSql("Update deleted account print jobs", updateDef
				.getUpdateSQL());
	}

	/**
	 * Reassigns all the print jobs associated with this account. The print
	 * jobs are set to have their session accounts as the deleted device account.
	 * @param accountKey the account being deleted
	 * @throws DataAccessException if there's a problem updating the data
	 */
	public void setAsDeletedDevice(final int accountKey)
			throws DataAccessException {

		UpdateDef updateDef = new UpdateDef(PrintJobTable.Table,
				getDbDriver());
		// As with deleted accounts, archived jobs are left unchanged.
		updateDef.addField(PrintJobTable.DequeuedAccountKey,
				Account.DEFAULT_DELETED_DEVICE_ACCOUNT_KEY);
		updateDef.addParameter(PrintJobTable.DequeuedAccountKey, accountKey);
		executeSql("Update deleted device account print jobs", updateDef
				.getUpdateSQL());
	}

	/**
	 * Retrieves the current print jobs for the queues of the given NetZcom,
	 * also matching the machine name.
	 *
	 * @param deviceKey
	 *            The unique ID of the device to use.
	 * @param group
	 *            <code>true</code> to get all jobs of the device's queues;
	 *            <code>false</code> to get only jobs that match the account
	 *            ID, ValviZo username, job username or machine name.
	 * @param accountID
	 *            user to get print jobs for
	 * @return A List of PrintJob value objects.
	 * @throws DataAccessException
	 *             If there is an error with the database.
	 */
	public List<PrintJob> getPrintJobsByMachineName(
			final int deviceKey, final boolean group,
			final String accountID) throws DataAccessException {

		QueryDef queryDef = new QueryDef(PrintJobTable.Table, "PJ",
				getDbDriver());

		// Join the NetZcom Queue that was mapped to this NetZcom device
		queryDef.addTable(NetZcomQueueTable.Table, "NZQ");
		JoinDef joinDef = new JoinDef(NetZcomQueueTable.Table, JoinDef.InnerJoin);
		joinDef.addParameter(NetZcomQueueTable.PrintServerKey,
				PrintJobTable.PrintServerKey);
		joinDef.addParameter(NetZcomQueueTable.QueueNo, PrintJobTable.QueueNo);
		queryDef.addJoin(joinDef);

		// Get mobile user link information on each print job
		queryDef.addTable(MobileUserLinkTable.Table, "MUL");
		joinDef = new JoinDef(MobileUserLinkTable.Table, JoinDef.LeftJoin);
		joinDef.addParameter(MobileUserLinkTable.LinkKey,
				PrintJobTable.MobileUserLinkKey);
		queryDef.addJoin(joinDef);

		// Get account information on the mobile user link
		queryDef.addTable(AccountTable.Table, "AC");
		joinDef = new JoinDef(AccountTable.Table, JoinDef.LeftJoin);
		joinDef.addParameter(AccountTable.AccountKey,
				MobileUserLinkTable.AccountKey);
		queryDef.addJoin(joinDef);

		queryDef.addParameter(new QueryParameter(
				NetZcomQueueTable.DeviceKey, deviceKey));
		queryDef.addParameter(new QueryParameter(PrintJobTable.DequeueAction,
				DequeueActionType.None.getKey()));

		// Unlike getPrintJobsByNetZcomAccount, the machine name is also matched, and no discount
		// is applied.
		if (!group) {
			ParameterGroup usernameGroup = new ParameterGroup("OR");
			usernameGroup.addParameter(new QueryParameter(
					AccountTable.AccountID, accountID));
			usernameGroup.addParameter(new QueryParameter(
					PrintJobTable.ValviZoUsername, accountID));
			usernameGroup.addParameter(new QueryParameter(
					PrintJobTable.UserName, accountID));
			usernameGroup.addParameter(new QueryParameter(
					PrintJobTable.MachineName, accountID));
			queryDef.addParameter(usernameGroup);
		}

		queryDef.addSortField(PrintJobTable.Submitted);
		queryDef.setCaseInsensitiveSearch(true);

		return getList(PrintJob.class, queryDef.getSelectSQL());
	}


   /**
     * Calculates the discount multiplier for the given user and print job.
     *
     * @param valvizoUsername the ValviZo user (or card number) claiming the job
     * @param jobKey the key of the print job
     * @return a multipler, defaulting to "1"
     */
	public synchronized String getDiscountMultiplier(
			final String valvizoUsername, final Integer jobKey) {
        //calculate multiplier

        String multiplier = "1";

        try {
            // "1" is returned when discounts are off, when the name is null or is the guest
            // account in any case, when no card number is found, or when the job is not found, is
            // already discounted or has an excluded claim type. It is also returned whenever an
            // exception is thrown.
            if (SystemProperties.getInstance().isDiscountActive() == true && valvizoUsername != null && !Account.GUEST_ACCOUNT_ID.equalsIgnoreCase(valvizoUsername)) {

                ValviZoUserDataBean valviZoUserDataBean = new ValviZoUserDataBean();
                ValviZoUser valviZoUser = valviZoUserDataBean.getUserByAccountID(valvizoUsername);

                String cardNumber = null;
                // A card number starting with '<' counts as no card.
                if (valviZoUser != null && valviZoUser.getCardNo() != null && !valviZoUser.getCardNo().startsWith("<")) {
                    cardNumber = valviZoUser.getCardNo();
                    if (log.isDebugEnabled()) {
                        if (StrUtil.isEmpty(cardNumber)) {
                            log.debug("Calculating discount: Found ValviZoUser "
                                + valviZoUser.getAccountID()
                                + " but no card number found");
                        } else {
                            log.debug("Calculating discount: Found ValviZoUuser "
                                + valviZoUser.getAccountID()
                                + " and the card number is " + cardNumber);
                        }
                    }
                } else {

                    if (log.isDebugEnabled()) {
                        log.debug("Calculating discount: No discount found for the print-job name "
                            + valvizoUsername);
                    }
                    // When no usable account card is found, a numeric name is itself used as the
                    // card number.
                    if (StrUtil.isNumeric(valvizoUsername)) {
                            cardNumber = valvizoUsername;
                    }
                }

                if (!StrUtil.isEmpty(cardNumber)) {
                    PrintJobDataBean dataBean = new PrintJobDataBean();
                    PrintJob printJob = dataBean.getPrintJob(jobKey);

                    if (printJob != null && !StrUtil.isEmpty(multiplier) && (printJob.getClaimedByUser() != ClaimedByUserType.ClaimedByPrinterOn) && !printJob.isDiscountApplied()) {
                        // calculate the discount from the price sheet of the job's original queue
                        PrintQueueDataBean printQueueDataBean = new PrintQueueDataBean();
                        // The price sheet of the job's original queue is used, so a redirected job
                        // keeps the discounts of the queue it was submitted to.
                        PrintQueue printQueue = printQueueDataBean.getPrintQueue(printJob.getPrintServerKey(), printJob.getOriginalQueueNo());

                        PriceSheetDataBean priceSheetDataBean = new PriceSheetDataBean();
                        PriceSheet priceSheet = priceSheetDataBean.getPriceSheet(printQueue.getPriceSheetID());

                        PriceSheetEntryDataBean priceSheetEntryDataBean = new PriceSheetEntryDataBean();
                        List<PriceSheetEntry> priceSheetEntries = priceSheetEntryDataBean.getPriceSheetEntries(priceSheet.getKey());

                        multiplier = getPriceSheetMultiplier(multiplier, priceSheetEntries, cardNumber);

                        if (log.isDebugEnabled()) {

                            log.debug("Calculating discount: Original QueueNo + " + printJob.getOriginalQueueNo() + " " + printQueue.getQueueName()
                                + " , PriceSheetID " + printQueue.getPriceSheetID() + " " + priceSheet.getName() + " and the multiplier is " + multiplier + " for card number " + cardNumber);
                        }
                    }
                } else {
                    if (log.isDebugEnabled()) {
                        log.debug("Calculating discount: No Card Number Found and the multiplier is " + multiplier);
                    }
                }
            }
        } catch (Exception e) {

        }
        return multiplier;
    }

    /**
     * Return the multiplier based on the prefix of the cardnumber
     *
     * @param multiplier the multiplier to apply the discount to
     * @param priceSheetEntries entries parsed to calculate the multiplier
     * @param cardNumber card number to be matched with the card prefixes
     * @return a new multipler, based on the discount tables and the card number
     */
    public synchronized String getPriceSheetMultiplier(final String multiplier,
            final List<PriceSheetEntry> priceSheetEntries,
            final String cardNumber) {

        // Prefixes are bucketed by length after removing '*' and trimming. A later entry with the
        // same prefix replaces an earlier one.
        Map<String, PrintJobDiscount> discountMap6Char = new Hashtable<String, PrintJobDiscount>();
        Map<String, PrintJobDiscount> discountMap5Char = new Hashtable<String, PrintJobDiscount>();
        Map<String, PrintJobDiscount> discountMap4Char = new Hashtable<String, PrintJobDiscount>();
        Map<String, PrintJobDiscount> discountMap3Char = new Hashtable<String, PrintJobDiscount>();
        Map<String, PrintJobDiscount> discountMap2Char = new Hashtable<String, PrintJobDiscount>();
        Map<String, PrintJobDiscount> discountMap1Char = new Hashtable<String, PrintJobDiscount>();

        for (PriceSheetEntry priceSheetEntry : priceSheetEntries) {
            PrintJobDiscount printJobDiscount = new PrintJobDiscount();

            printJobDiscount.setDiscountPercentage(priceSheetEntry.getDiscountPercentage());

            String pattern = priceSheetEntry.getCardPrefix();

            pattern = pattern.replace("*", "").trim();

            String id = pattern;

            printJobDiscount.setPrefix(pattern);
            switch (pattern.length()) {
                case 6:
                    discountMap6Char.put(id, printJobDiscount);
                    break;
                case 5:
                    discountMap5Char.put(id, printJobDiscount);
                    break;
                case 4:
                    discountMap4Char.put(id, printJobDiscount);
                    break;
                case 3:
                    discountMap3Char.put(id, printJobDiscount);
                    break;
                case 2:
                    discountMap2Char.put(id, printJobDiscount);
                    break;
                // Prefixes of length 0 or longer than 6 also land here, but they never equal a
                // one-character lookup key, so they never match.
                default:
                    discountMap1Char.put(id, printJobDiscount);
            }
        }

        BigDecimal discountPercentage = new BigDecimal(100);
        boolean found = false;

        String prefix = null;
        PrintJobDiscount printJobDiscount = null;
        // The longest matching card prefix wins
        if (cardNumber != null && cardNumber.length() > 6) {
            // Only card numbers longer than 6 characters are checked; a card number of exactly 6
            // characters gets no discount.
            String firstSixChar = cardNumber.substring(0, 6);

            if (!found && discountMap6Char.containsKey(firstSixChar)) {
                printJobDiscount = discountMap6Char.get(firstSixChar);
                found = true;
                prefix = firstSixChar;
                discountPercentage = discountPercentage.subtract(new BigDecimal(printJobDiscount.getDiscountPercentage()));
            }

            if (!found && discountMap5Char.containsKey(firstSixChar.substring(0, 5))) {
                printJobDiscount = discountMap5Char.get(firstSixChar.substring(0, 5));
                found = true;
                prefix = firstSixChar.substring(0, 5);
                discountPercentage = discountPercentage.subtract(new BigDecimal(printJobDiscount.getDiscountPercentage()));
            }
            if (!found && discountMap4Char.containsKey(firstSixChar.substring(0, 4))) {
                printJobDiscount = discountMap4Char.get(firstSixChar.substring(0, 4));
                found = true;
                prefix = firstSixChar.substring(0, 4);
                discountPercentage = discountPercentage.subtract(new BigDecimal(printJobDiscount.getDiscountPercentage()));
            }
            if (!found && discountMap3Char.containsKey(firstSixChar.substring(0, 3))) {
                printJobDiscount = discountMap3Char.get(firstSixChar.substring(0, 3));
                found = true;
                prefix = firstSixChar.substring(0, 3);
                discountPercentage = discountPercentage.subtract(new BigDecimal(printJobDiscount.getDiscountPercentage()));
            }
            if (!found && discountMap2Char.containsKey(firstSixChar.substring(0, 2))) {
                printJobDiscount = discountMap2Char.get(firstSixChar.substring(0, 2));
                found = true;
                prefix = firstSixChar.substring(0, 2);
                discountPercentage = discountPercentage.subtract(new BigDecimal(printJobDiscount.getDiscountPercentage()));
            }
            if (!found && discountMap1Char.containsKey(firstSixChar.substring(0, 1))) {
                printJobDiscount = discountMap1Char.get(firstSixChar.substring(0, 1));
                found = true;
                prefix = firstSixChar.substring(0, 1);
                discountPercentage = discountPercentage.subtract(new BigDecimal(printJobDiscount.getDiscountPercentage()));
            }
        }

        // For example, prefix "1234*" at 20 percent with card 12345678 gives (100 − 20) / 100 × 1
        // = "0.8". With no match the result is exactly "1", which is the value callers compare
        // against.
        String newMultiplier = discountPercentage.divide(new BigDecimal(100)).multiply(new BigDecimal(multiplier)).toString();

        if (log.isDebugEnabled()) {

            if (found)
                log.debug("Discount for the card number " + cardNumber + " based on card-prefix of " + prefix + " and the multiplier is " + newMultiplier);
            else
                log.debug("No discount found for card number " + cardNumber + " based on card-prefix.  and the multiplier is " + newMultiplier);
        }
        return newMultiplier;
    }


    /**
     * Collects job numbers, not print job keys.
     */
    public ListStringData getStringJobList(List<? extends PrintJob> jobList) {
        ListStringData jobKeyData = new ListStringData();

        for (PrintJob printJob : jobList) {
            jobKeyData.add(printJob.getJobNo());
        }
        return jobKeyData;
    }

    public void ensureDiscounted(
                String cardNumber,
                String accountID,
                List<? extends PrintJob> jobList) {

        // Each undiscounted job with a multiplier other than "1" gets its cost multiplied, is
        // flagged and is saved by persist. A failure is logged and the loop moves on to the next
        // job. accountID is not read.
        for (PrintJob job : jobList) {
            if (!job.isDiscountApplied()) {
                String multiplier = getDiscountMultiplierForPrintJob(cardNumber, job);

                if (multiplier != null && !"1".equalsIgnoreCase(multiplier)) {
                    try {
                                for (PrintJob printJob : jobList) {
                                    // The identity comparison finds the same object as the outer
                                    // loop, so only that job is changed.
                                    if (printJob == job && !printJob.isDiscountApplied()) {
                                        Price printJobCost = printJob.getTotalCost();

                                        // The multiplier string is parsed as a float, for example
                                        // "0.8", and applied to the job's total cost.
                                        printJobCost = printJobCost.multiply(Float.parseFloat(multiplier));

                                        printJob.setTotalCost(printJobCost);
                                        printJob.setDiscountApplied(true);

                                         persist(printJob);

                                        if (log.isDebugEnabled()) {
                                            log.debug("Applying discount for " + cardNumber + " and the multiplier is " + multiplier);
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                log.debug("Exception while applying discount: " + ex.getMessage());
                            }


                }
            }
        }

    }

    /**
     * Same lookup as in getDiscountMultiplier, but the card number is given directly and there is
     * no claim-type check. Any exception yields "1".
     */
    private String getDiscountMultiplierForPrintJob(String cardNumber, PrintJob printJob) {
        String multiplier = "1";
        if (printJob != null && !StrUtil.isEmpty(multiplier) && !printJob.isDiscountApplied()) {
            try {
                // calculate the discount from the price sheet of the job's original queue
                PrintQueueDataBean printQueueDataBean = new PrintQueueDataBean();
                PrintQueue printQueue = printQueueDataBean.getPrintQueue(printJob.getPrintServerKey(), printJob.getOriginalQueueNo());

                PriceSheetDataBean priceSheetDataBean = new PriceSheetDataBean();
                PriceSheet priceSheet = priceSheetDataBean.getPriceSheet(printQueue.getPriceSheetID());

                PriceSheetEntryDataBean priceSheetEntryDataBean = new PriceSheetEntryDataBean();
                List<PriceSheetEntry> priceSheetEntries = priceSheetEntryDataBean.getPriceSheetEntries(priceSheet.getKey());

                multiplier = getPriceSheetMultiplier(multiplier, priceSheetEntries, cardNumber);

                if (log.isDebugEnabled()) {

                    log.debug("Calculating discount: Original QueueNo + " + printJob.getOriginalQueueNo() + " " + printQueue.getQueueName()
                        + " , PriceSheetID " + printQueue.getPriceSheetID() + " " + priceSheet.getName() + " and the multiplier is " + multiplier + " for card number " + cardNumber);
                }

            } catch (Exception e) {

            }
        }
        return multiplier;
    }


    /**
     * Retrieves the key of the newest unclaimed cloud print job matching the
     * given user, machine and document.
     *
     * @param loginName user name to get print jobs for
     * @param ipAddress not used
     * @param machineName machine name of the print job
     * @param documentTitle document title of the print job
     * @return the key of the newest matching print job, or no keys if none found.
     * @throws DataAccessException If there is an error with the database.
     */
    public ListStringData getUnclaimedCloudPrintJobKeyList(
            final String loginName, final String ipAddress,
            final String machineName,
            final String documentTitle)
            throws DataAccessException {

        // At most one key is returned: that of the highest-keyed unclaimed job matching the user,
        // machine and title. ipAddress is not read, and a query error yields an empty list.
        QueryDef queryDef = new QueryDef(PrintJobTable.Table, getDbDriver());
        queryDef.setCaseInsensitiveSearch(true);

        queryDef.addParameter(PrintJobTable.ClaimedByUser, ClaimedByUserType.NotClaimed);
        queryDef.addParameter(PrintJobTable.UserName, loginName);
        queryDef.addParameter(PrintJobTable.MachineName, machineName);
        queryDef.addParameter(PrintJobTable.DocumentTitle, documentTitle);

        queryDef.addSortField(PrintJobTable.Key, SortDef.SORT_DESCENDING);

        List<PrintJob> printJobs = null;

        String sqlString = null;

        try {
            sqlString = queryDef.getSelectSQL().toString();
            printJobs = getList(PrintJob.class, queryDef.getSelectSQL());
        } catch (Exception exe) {
            if (log.isDebugEnabled()) {
                log.debug("Exception while trying to get Print Jobs for Cloud Printing and the SQL: " + sqlString);
            }
        }
        ListStringData jobKeys = new ListStringData();

        if (printJobs != null && printJobs.size() > 0) {
            jobKeys.add(printJobs.get(0).getKey());
            if (log.isDebugEnabled()) {
                log.debug("There are " + printJobs.size() + " jobs found for login " + loginName + ", machine " + machineName  + ", document name " + documentTitle + ".");
            }
        } else {
            if (log.isDebugEnabled()) {
                log.debug("There are no jobs found for login " + loginName + ", machine " + machineName  + ", document name " + documentTitle + ".");
            }
        }

        return jobKeys;

    }

    /**
	 * Get the last maximum print job id that is not claimed for a particular
	 * queue and server.
	 *
	 * @param serverKey
	 *            The print server key the print jobs are for
	 * @param printQueueKey
	 *            The print queue key the print jobs are for
	 * @return The highest unclaimed print job id, or 0 if none found
	 * @throws DataAccessException
	 *             If there is an error with the database.
	 */
	public int getLastMaxJobID(final int serverKey, final int printQueueKey) throws DataAccessException {

		// Stays 0 when nothing is found or the query fails.
		int maxId = 0;

		StringBuilder sql = new StringBuilder();
		// Table and column names are written literally here rather than taken from PrintJobTable.
		sql.append("SELECT MAX(PrintJobID) FROM PrintJob WHERE  ");
		sql.append("PrintServerID = " + serverKey);
		sql.append(" AND QueueNo = " + printQueueKey);
		sql.append(" AND ClaimedByUser ='N'");

		try {
			List<Integer> listOfIDs = getSimpleList(Integer.class, sql.toString());
			if (listOfIDs != null && listOfIDs.size() > 0) {
				maxId = listOfIDs.get(0).intValue();
			}
		} catch (Exception ex) {
			if (log.isDebugEnabled()) {
			}
		}

		return maxId;
	}

	/**
	 * Retrieves all the current unclaimed print jobs for a particular print
	 * server based on a queue.
	 *
	 * @param printServerKey
	 *            The print server key the print jobs are for
	 * @param printQueueNo
	 *            The print queue key the print jobs are for
	 * @return A List of PrintJob value objects.
	 * @throws DataAccessException
	 *             If there is an error with the database.
	 */
	public List<PrintJob> getCurrentUnClaimedPrintJobs(final int printServerKey,
			final int printQueueNo) throws DataAccessException {

		QueryDef queryDef = new QueryDef(PrintJobTable.Table, getDbDriver());
		queryDef.addParameter(PrintJobTable.PrintServerKey, printServerKey);
		queryDef.addParameter(PrintJobTable.QueueNo, printQueueNo);
		// Unclaimed and still pending.
		queryDef.addParameter(PrintJobTable.ClaimedByUser, ClaimedByUserType.NotClaimed);
		queryDef.addParameter(PrintJobTable.DequeueAction, DequeueActionType.None);
		return getList(PrintJob.class, queryDef.getSelectSQL());
	}

    /**
     * Deletes all print jobs with the given print job key values.
     *
     * @param printJobKeys
     *            the ids to delete on
     */
    public void deleteDequeueJobs(ListStringData printJobKeys) {
        // Deletes by key whatever the job's state. Errors are only logged at debug level.
        try {
            UpdateDef updateDef = new UpdateDef(PrintJobTable.Table, getDbDriver());
            updateDef.addParameter(new QueryParameter(PrintJobTable.Key, "IN", printJobKeys.getEntryStringForSqlWithParens()));
            executeSql("Delete duplicate dequeued jobs", updateDef.getDeleteSQL());
        } catch (Exception e) {
            if (log.isDebugEnabled()) {
                log.debug("Exception when trying to delete print job keys: " + printJobKeys);
            }
        }
    }

    /**
     * Delete duplicate keys that exist between PrintJob & Dequeued tables
     */
    public void deleteDuplicateKeys() {
        try {
            String sqlSelectString = "select count(*) FROM " + PrintJobTable.Table + " WHERE " + PrintJobTable.Key
                + " IN (SELECT " + DequeuedJobTable.Key + " FROM " + DequeuedJobTable.Table + ")";
            String sqlDeleteString = "DELETE FROM " + PrintJobTable.Table + " WHERE " + PrintJobTable.Key
                + " IN (SELECT " + DequeuedJobTable.Key + " FROM " + DequeuedJobTable.Table + ")";

            new QueryRunner(sqlWorkUnit);
            int count = 0;
            try {
                begin();
                ResultSet rs = null;
                try {
                    rs = executeSqlQuery(sqlSelectString);
                    rs.next();
                    count = rs.getInt(1);
                    // The delete runs only when the count shows duplicates. Every error ends in
                    // the outer catch and is logged at debug level.
                    if (count > 0) {
                        if (log.isDebugEnabled()) {
                            log.debug("There are " + count + " duplicate entries in Dequeued Table");
                        }
                        try {
                            executeSqlQuery(sqlDeleteString);
                        } catch (Exception e) {
                        }
                    }
                } finally {
                    closeResultSet(rs);
                }

            } catch (SQLException ex) {
                throw new DataAccessException("Failed to retrieve transaction count: " + ex.getMessage(), ex);
            } finally {
                end();
            }
        } catch (Exception e) {
            if (log.isDebugEnabled()) {
                log.debug("Exception when trying to delete duplicate keys:" + e.toString());
            }
        }
    }

    /**
     * Retrieves the current print jobs of a site with a key greater than the
     * given last print job key.
     *
     * @param lastPrintJobKey
     *            lastPrintJobKey to get print jobs for
     * @param siteCode
     *            the site code to match
     * @return A List of PrintJob value objects.
     * @throws DataAccessException
     *             If there is an error with the database.
     */
    public List<PrintJob> getAllPrintJobs(
            final int lastPrintJobKey, final String siteCode)
            throws DataAccessException {
        QueryDef queryDef = new QueryDef(PrintJobTable.Table, getDbDriver());
        // Matches keys strictly greater than lastPrintJobKey. No sort is applied, so a caller
        // paging forward must take the largest key from the result itself.
        QueryParameter queryParameter = new QueryParameter(PrintJobTable.Key, ">", Integer.valueOf(lastPrintJobKey));
        queryDef.addParameter(PrintJobTable.SiteCode, siteCode);
        queryDef.addParameter(queryParameter);

        return getList(PrintJob.class, queryDef.getSelectSQL());
    }
}
