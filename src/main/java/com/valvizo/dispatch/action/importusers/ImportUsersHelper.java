/*
 * Imports user accounts from a CSV file using the column mapping stored under the name "Default",
 * and reads or updates that mapping's import directory and watch-file flag. importUsers makes two
 * passes over the rows. The first pass only records account IDs and card numbers so duplicates are
 * known before anything is saved. The second pass builds or updates each user, resolves class and
 * ZPay keys by name, saves the user, adds class membership and posts an opening balance for new
 * users, all in one SqlWorkUnit. Bad rows are recorded on the CSVFile and skipped instead of
 * stopping the import. createClient separately creates one user from ClientInformation, and
 * scheduleCSV is a process-wide flag kept apart from the stored mapping.
 */
package com.valvizo.dispatch.action.importusers;

import com.valvizo.accounting.TransactionBuilder;
import com.valvizo.csv.CSVFile;
import com.valvizo.databean.AccountImportDataBean;
import com.valvizo.databean.ClassMemberDataBean;
import com.valvizo.databean.ValviZoClassDataBean;
import com.valvizo.databean.ValviZoUserDataBean;
import com.valvizo.databean.PurseDataBean;
import com.valvizo.databean.ZPayCustomerDataBean;
import com.valvizo.databean.ZPayGroupDataBean;
import com.valvizo.databean.ZPayRegionDataBean;
import com.valvizo.databean.ZPayResellerDataBean;
import com.valvizo.databean.ZPaySiteDataBean;
import com.valvizo.databean.ZPayVendorDataBean;
import com.valvizo.exception.AppException;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.Price;
import com.valvizo.security.crypto.MD5Base64;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.AccessLevel;
import com.valvizo.types.AccountType;
import com.valvizo.types.LedgerTranType;
import com.valvizo.types.PayMethodType;
import com.valvizo.types.PayReasonType;
import com.valvizo.types.PayStationType;
import com.valvizo.user.ValviZoUserManager;
import com.valvizo.util.StrUtil;
import com.valvizo.validator.InputCheck;
import com.valvizo.value.Account;
import com.valvizo.value.AccountImport;
import com.valvizo.value.ValviZoClass;
import com.valvizo.value.ValviZoUser;
import com.valvizo.value.Purse;
import com.valvizo.value.ZPayCustomer;
import com.valvizo.value.ZPayGroup;
import com.valvizo.value.ZPayRegion;
import com.valvizo.value.ZPayReseller;
import com.valvizo.value.ZPaySite;
import com.valvizo.value.ZPayVendor;
import com.branevia.netzcom.ClientInformation;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportUsersHelper {

	/**
	 * When the mapping's import type equals this value, users that already exist are skipped
	 * entirely instead of being updated.
	 */
	public final static String IMPORT_TYPE_ADD = "importAdd";
	/**
	 * When the mapping's scheduled-quotas value equals this, true is passed as the last argument
	 * of updateClassMember for each imported membership.
	 */
	public final static String RUN_SCHEDULE_QUOTAS = "runScheduleQuotas";
	/**
	 * Every read and write of the import mapping in this class goes through this one name.
	 */
	public final static String DEFAULT_ACCOUNT_MAPPING = "Default";
	/**
	 * Computed once at class load; true when the os.name property contains "indow", as in "Windows
	 * 10".
	 */
	public static final boolean IS_WINDOWS = System.getProperty("os.name").contains("indow");
	
	public static final boolean SCHEDULE_ON_FLAG = true;
	public static final boolean SCHEDULE_OFF_FLAG = false;
	/**
	 * Volatile, so a value set on one thread is seen by others; starts true and is separate from
	 * the watch-file flag stored in the mapping.
	 */
	private static volatile boolean scheduleCSV = true;
	protected static final Logger log = LoggerFactory.getLogger(ImportUsersHelper.class);

	/**
	 * Any failure to load the Default mapping yields null here, which reads as not scheduled.
	 */
	public static boolean isImportUsersScheduled() {
		boolean isScheduled = false;

		AccountImport accountImport = getDefaultAccountImport();

		if (accountImport != null && accountImport.getWatchFile()) {

			isScheduled = true;

		}

		return isScheduled;
	}

	public static boolean getIsScheduleCSV() {
		return scheduleCSV;
	}

	public static void setScheduleCSV(boolean isSchedule) {
		scheduleCSV = isSchedule;
	}

	/**
	 * exists() is also true for a plain file, so a saved path naming a file passes this check as
	 * well.
	 */
	public static boolean isValidDirectoryName(){
		boolean isValid = false;
		String savedPathString = null;

		AccountImport accountImport = ImportUsersHelper.getDefaultAccountImport();

		if (accountImport != null) {

			savedPathString = accountImport.getImportDirName();

			if (savedPathString != null) {
				File newDir = new File(savedPathString);
				isValid = newDir.exists(); 
			}
		}

		return isValid;
	}

	/**
	 * A null name gives false without touching the file system.
	 */
	public static boolean isValidDirectoryName(String dirName){
		boolean isValid = false;

		if (dirName != null) {

			File newDir = new File(dirName);
			isValid = newDir.exists(); 

		}

		return isValid;
	}
	
	/**
	 * Stores the name only when the mapping loads and dirName is non-null; the directory is not
	 * checked for existence here.
	 */
	public static boolean updateCSVDir(String dirName) {
		boolean isUpdated = false;

		AccountImport accountImport = ImportUsersHelper.getDefaultAccountImport();

		if (accountImport != null) {
			if (dirName != null) {

				accountImport.setImportDirName(dirName);

				isUpdated = saveAccountImportMap(accountImport);

			}
		}

		return isUpdated;
	}

	/**
	 * Exceptions are logged and swallowed, so callers get null on failure and must check for it.
	 */
	public static AccountImport getDefaultAccountImport() {

		AccountImportDataBean accountImportDataBean = new AccountImportDataBean();
		AccountImport accountImport = null;

		try {
			accountImport = accountImportDataBean.getAccountImportByName(DEFAULT_ACCOUNT_MAPPING);

		} catch (Exception e) {
			log.error("ImportUsersHelper: Unable to retrieve Account Mapping.");
		}

		return accountImport;

	}

	/**
	 * True only if persist returns without throwing; the exception itself is not logged.
	 */
	public static boolean saveAccountImportMap(AccountImport accountImport) {

		boolean isUpdated = false;
		AccountImportDataBean accountImportDataBean = new AccountImportDataBean();

		try {

			accountImportDataBean.persist(accountImport);
			isUpdated = true;

		} catch (Exception e) {
			log.error("ImportUsersHelper: Unable to save Account Import Map.");
		}

		return isUpdated;

	}

	/**
	 * False when the Default mapping cannot be loaded or the save fails.
	 */
	public static boolean updateWatchFile(boolean watchFile) {

		boolean isUpdated = false;

		AccountImport accountImport = getDefaultAccountImport();

		if (accountImport != null) {

			accountImport.setWatchFile(watchFile);

			isUpdated = saveAccountImportMap(accountImport);

		}
		return isUpdated;

	}

	/**
	 * accountID is the ID of the user running the import, stored as the updater of every imported
	 * user. The result has resultFlag set true only when the whole loop and summary complete; any
	 * exception that escapes a row marks the work unit for rollback and puts the exception and its
	 * message in the result.
	 */
	public static ImportUsersResult importUsers(AccountImport accountImport, CSVFile csvFile, String accountID) {
		// These two values are read before the try block, so a null mapping, import type or quota
		// setting is thrown to the caller instead of being reported in the result.
		boolean addOnly = accountImport.getImportType().equals(IMPORT_TYPE_ADD) ? true : false;
		boolean runScheduledQuotas = accountImport.getScheduledQuotas().equals(RUN_SCHEDULE_QUOTAS) ? true : false;

		// User saves, class memberships, purse lookups and transactions all share this unit, so an
		// exception escaping the loop rolls back every row saved so far, not just the current one.
		SqlWorkUnit workUnit = SqlWorkUnit.requiresNew();

		ValviZoUserDataBean valvizoUserData = new ValviZoUserDataBean(workUnit);
		ValviZoUserManager valvizoUserManager = new ValviZoUserManager();

		ValviZoClassDataBean valviZoClassData = new ValviZoClassDataBean(workUnit);
		ClassMemberDataBean classMemberData = new ClassMemberDataBean(workUnit);
		List<ValviZoUser> newUserList = new ArrayList<ValviZoUser>();
		List<Boolean> updatedUserCheckList = new ArrayList<Boolean>();
		ImportUsersResult importUsersResult = new ImportUsersResult();

		try {
			// Optional columns are tested against -1 below to mean not mapped; the account ID
			// index is never tested, and a failed read of it is caught per row instead.
			int accountIdIndex = csvFile.getFieldNo(accountImport.getAccountID());
			int firstNameIndex = csvFile.getFieldNo(accountImport.getFirstName());
			int lastNameIndex = csvFile.getFieldNo(accountImport.getLastName());
			int emailIndex = csvFile.getFieldNo(accountImport.getEmail());
			int cardNoIndex = csvFile.getFieldNo(accountImport.getCardNo());
			int passwordIndex = csvFile.getFieldNo(accountImport.getPassword());
			int refNumIndex = csvFile.getFieldNo(accountImport.getRefNo());
			int classIndex = csvFile.getFieldNo(accountImport.getClassName());
			int balanceIndex = csvFile.getFieldNo(accountImport.getBalance());

			int siteIndex = csvFile.getFieldNo(accountImport.getSite());
			int groupIndex = csvFile.getFieldNo(accountImport.getGroup());
			int regionIndex = csvFile.getFieldNo(accountImport.getRegion());
			int customerIndex = csvFile.getFieldNo(accountImport.getCustomer());
			int resellerIndex = csvFile.getFieldNo(accountImport.getReseller());
			int vendorIndex = csvFile.getFieldNo(accountImport.getVendor());
			int accessIndex = csvFile.getFieldNo(accountImport.getAccess());

			if (csvFile == null) {
				throw new AppException("CSV Data was lost.");
			}

			log.info("Importing users from CSV File");

            //Make sure the designated account for imported users exists before
            //we manipulate balances
            ensureImportAccountExists();

            workUnit.begin();

			int importCount = 0;
			int balanceAppliedCount = 0;
			
			// First pass: no database access, only bookkeeping. If the IDs read A, B, A, the
			// second A is marked duplicate, and in the second pass both A rows are rejected
			// against that mark while B imports.
			for(int i=0; i<csvFile.getRowCount(); i++) {

				String accountIdTemp = null;
				try {
					accountIdTemp = csvFile.getValue(i, accountIdIndex);
				} catch (Exception ex) {
					// Row numbers in issue messages are 1-based, hence i + 1.
					csvFile.putRecordsWithIssue("Row : " + (i + 1) +  (" Missing field: Account ID : "), csvFile.getRecord(i));
					continue;
				}

				// Blank IDs are reported only here; the second pass skips them without a second
				// report.
				if(StrUtil.isEmpty(accountIdTemp)) {
					csvFile.putRecordsWithIssue("Row : " + (i + 1) +  (" Missing Account ID "), csvFile.getRecord(i));
					continue;
				}
				else if (csvFile.isAccountIDAlreadyProcessed(accountIdTemp)) {
					csvFile.putDuplicateAccountID(accountIdTemp);
				}
				else {
					csvFile.updateAccountID(accountIdTemp);
				}

				// The continue statements in this block come at the end of the loop body, so they
				// only skip the card bookkeeping for this row; its account ID is already recorded.
				if ( cardNoIndex != -1) {
					String cardNumberTemp = null;
					try {
						cardNumberTemp = csvFile.getValue(i, cardNoIndex);
					} catch (Exception ex) {
						continue;
					}

					String cardNumberTemp1 = csvFile.getValue(i, cardNoIndex);

					if (StrUtil.isEmpty(cardNumberTemp)) {
						continue;
					}
					else if (csvFile.isCardNumberAlreadyProcessed(cardNumberTemp)) {
						csvFile.putDuplicateCardNumber(cardNumberTemp);
					}
					else {
						csvFile.updateCardNumber(cardNumberTemp);
					}
				}
			}

			// Second pass: builds, validates and saves one user per row.
			for (int record=0; record<csvFile.getRowCount(); record++) {

				String accountId = null;
				try {
					// A row whose ID cannot be read was already reported in the first pass.
					accountId = csvFile.getValue(record, accountIdIndex);
				} catch (Exception ex) {
					continue;
				}

				if (log.isDebugEnabled() && SystemProperties.getInstance().isExtremeLoggingEnabled()) {				
					log.info("Importing Account ID: " + accountId + " as Record: " + (record + 1));
				}
				// Skip blank account ID's
				if(accountId != null && accountId.length() != 0) {
					ValviZoUser user = valvizoUserData.getUserByAccountID(accountId);

					boolean newUser = false;
					boolean newMembership = false;

					// In add-only mode an existing user is neither changed, counted nor reported.
					// Otherwise an existing user is updated in place from whichever columns are
					// mapped.
					if (!((user != null) && addOnly)) {
						if (user == null) {
							newUser = true;
							user = new ValviZoUser();
						}

						user.setAccountID(accountId);

						// A failed read reports the row and continues before any save, so the
						// partly filled user object for this row is dropped.
						if (firstNameIndex != -1) {
							try {
								user.setFirstName(csvFile.getValue(record, firstNameIndex));
							} catch (Exception ex) {
								csvFile.putRecordsWithIssue("Row : " + (record + 1) +  (" Missing field: first-name :"), csvFile.getRecord(record));
								continue;
							}
						}

						if (lastNameIndex != -1) {
							try {
								user.setLastName(csvFile.getValue(record, lastNameIndex));
							} catch (Exception ex) {
								csvFile.putRecordsWithIssue("Row : " + (record + 1) +  (" Missing field: last-name: "), csvFile.getRecord(record));
								continue;
							}
						}

						if (emailIndex != -1) {
							try {
								String tempEmail = null;
								tempEmail = csvFile.getValue(record, emailIndex);
								// An empty email clears any email an existing user had; a
								// malformed one rejects the whole row.
								if (StrUtil.isEmpty(tempEmail)) {
									user.setEmail(null);
								} else if (!InputCheck.isValidEmailAddress(tempEmail)) {
									csvFile.putRecordsWithIssue("Row : " + (record + 1) +  (" Invalid email : " + tempEmail), csvFile.getRecord(record));
									continue;
								} else {
									user.setEmail(tempEmail);
								}
							} catch (Exception ex) {
								csvFile.putRecordsWithIssue("Row : " + (record + 1) +  (" Missing field: email : "), csvFile.getRecord(record));
								continue;
							}
						}

						if (cardNoIndex != -1) {
							try {
								user.setCardNo(csvFile.getValue(record, cardNoIndex));
							} catch (Exception ex) {
								csvFile.putRecordsWithIssue("Row : " + (record + 1) +  (" Missing field: card-number: "), csvFile.getRecord(record));
								continue;
							}
						}

						// Example: a cell of "  " trims to empty, so the mapping's default
						// password is used; if that is blank too, an existing user keeps the
						// stored password. The stored value is the MD5Base64 of the trimmed text.
						String userPassword = "";

						if (passwordIndex != -1) {
							try {
								userPassword = csvFile.getValue(record, passwordIndex);
							} catch (Exception passwordException) {
								csvFile.putRecordsWithIssue("Row : " + (record + 1) +  (" Missing field: password: "), csvFile.getRecord(record));
								continue;
							}
						}

						// If there is no password value in the imported file, use the default
						if (userPassword.trim().length() == 0) {
							userPassword = accountImport.getDefaultPassword();
						}
						
						// If there is no default password value either, don't set the user password
						if (userPassword.trim().length() != 0) {
							user.setPassword(MD5Base64.encode(userPassword.trim()));
						}

						String userRefNum = "";

						if (refNumIndex != -1) {
							try {
								userRefNum = csvFile.getValue(record, refNumIndex);
							} catch (Exception ex) {
								csvFile.putRecordsWithIssue("Row : " + (record + 1) +  (" Missing field: ref-number: "), csvFile.getRecord(record));
								continue;
							}
						}

						// Unlike the password, the reference number is always set, taking the
						// default when the cell is blank.
						if (userRefNum.trim().length() == 0) {
							userRefNum = accountImport.getDefaultRefNo();
						}
						
						user.setRefNo(userRefNum);

						// -1 marks no class found; an unknown class name falls back to the default
						// class key exactly like an unmapped column.
						int classKey = -1;

						if (classIndex != -1) {
							String className = null;
							ValviZoClass valviZoClass = null;
							try {
								className = csvFile.getValue(record, classIndex);

								// The lookup sits inside the try, so a lookup failure is also
								// reported as a missing class field.
								valviZoClass = valviZoClassData.getClassByName(className);
							} catch (Exception ex) {
								csvFile.putRecordsWithIssue("Row : " + (record + 1) +  (" Missing field: class-key: "), csvFile.getRecord(record));
								continue;
							}

							if (valviZoClass != null) {
								classKey = valviZoClass.getKey();
							}
						}

						if (classKey == -1) {
							classKey = accountImport.getDefaultClassKey();
						}

						// Site, group, region, customer, reseller and vendor share one pattern: an
						// unreadable cell rejects the row, while a failed lookup or unknown name
						// is ignored and leaves the user's current key unchanged.
						if (siteIndex != -1) {

							String site = null;
							try {
								site = csvFile.getValue(record, siteIndex);
							} catch (Exception ex) {
								csvFile.putRecordsWithIssue("Row : " + (record + 1) +  (" Missing field: site: "), csvFile.getRecord(record));
								continue;
							}

							try{
								ZPaySite zPaySite = new ZPaySiteDataBean().getZPaySiteByName(site);

								if (zPaySite != null) {

									user.setSiteKey(zPaySite.getSiteKey());

								}
							}catch(Exception e){}
						}

						if (groupIndex != -1) {
							String group = null;
							try {
								group = csvFile.getValue(record, groupIndex);
							} catch (Exception ex) {
								csvFile.putRecordsWithIssue("Row : " + (record + 1) +  (" Missing field: group: "), csvFile.getRecord(record));
								continue;
							}

							try{
								ZPayGroup zPaygroup = new ZPayGroupDataBean().getZPayGroupByName(group);

								if (zPaygroup != null) {

									user.setGroupKey(zPaygroup.getGroupKey());

								}
							}catch(Exception e){}
						}

						if (regionIndex != -1) {
							String region = null;
							try {
								region = csvFile.getValue(record, regionIndex);
							} catch (Exception ex) {
								csvFile.putRecordsWithIssue("Row : " + (record + 1) +  (" Missing field: region: "), csvFile.getRecord(record));
								continue;
							}

							try{
								ZPayRegion zPayRegion = new ZPayRegionDataBean().getZPayRegionByName(region);

								if (zPayRegion != null) {

									user.setRegionKey(zPayRegion.getRegionKey());

								}
							}catch(Exception e){}
						}

						if (customerIndex != -1) {
							String customer = null;
							try {
								customer = csvFile.getValue(record, customerIndex);
							} catch (Exception ex) {
								csvFile.putRecordsWithIssue("Row : " + (record + 1) +  (" Missing field: customer: "), csvFile.getRecord(record));
								continue;
							}

							try{
								ZPayCustomer zPayCustomer = new ZPayCustomerDataBean().getZPayCustomerByName(customer);

								if (zPayCustomer != null) {

									user.setCustomerKey(zPayCustomer.getCustomerKey());

								}
							}catch(Exception e){}
						}

						if (resellerIndex != -1) {
							String reseller = null;
							try {
								reseller = csvFile.getValue(record, resellerIndex);
							} catch (Exception ex) {
								csvFile.putRecordsWithIssue("Row : " + (record + 1) +  (" Missing field: reseller: "), csvFile.getRecord(record));
								continue;
							}

							try{
								ZPayReseller zPayReseller = new ZPayResellerDataBean().getZPayResellerByName(reseller);

								if (zPayReseller != null) {

									user.setResellerKey(zPayReseller.getResellerKey());

								}
							}catch(Exception e){}
						}

						if (vendorIndex != -1) {
							String vendor = null;
							try {
								vendor = csvFile.getValue(record, vendorIndex);
							} catch (Exception ex) {
								csvFile.putRecordsWithIssue("Row : " + (record + 1) +  (" Missing field: vendor: "), csvFile.getRecord(record));
								continue;
							}

							try{
								ZPayVendor zPayVendor = new ZPayVendorDataBean().getZPayVendorByName(vendor);

								if (zPayVendor != null) {

									user.setVendorKey(zPayVendor.getVendorKey());

								}
							}catch(Exception e){}
						}

						// The value is upper-cased before AccessLevel.find; an empty cell or any
						// lookup exception leaves the access level as it was.
						if (accessIndex != -1) {
							String access = null;
							try {
								access = csvFile.getValue(record, accessIndex);
							} catch (Exception ex) {
								csvFile.putRecordsWithIssue("Row : " + (record + 1) +  (" Missing field: access: "), csvFile.getRecord(record));
								continue;
							}
							
							try{
								if (null != access && access.length() > 0) {
									access = access.toUpperCase();
									user.setAccessLevel(AccessLevel.find(access));
								}
							}catch(Exception e){}
						}

						// Will be invalid user if importing
						// If person is being updated, this will still be valid ID
						user.setUpdateByUserID(accountID);
						user.setUpdateDate(new Timestamp(System.currentTimeMillis()));

						// We only save the user if both account and card numbers are unique.
						// Add the record to the export list of error records if user cannot be persisted
						//   for any reason, to help users resolve the issue later.
						boolean savedUser = false;
						// Looks up any stored user already holding this card number, before the
						// duplicate checks decide whether the row is saved.
						ValviZoUser userByCardNumber = null;
						if (!StrUtil.isEmpty(user.getCardNo())) {
							userByCardNumber = valvizoUserData.getUserByCardNo(user.getCardNo());
						}

						// Check if the user should be processed
						if (csvFile.isDuplicateAccountID(user.getAccountID())) {
							csvFile.putRecordsWithIssue("Row : " + (record + 1) +  (" Duplicate Account ID " + user.getAccountID() + ": "), csvFile.getRecord(record));
						} else if (!StrUtil.isEmpty(user.getCardNo())) {

							if (csvFile.isDuplicateCardNumber(user.getCardNo())) {
								csvFile.putRecordsWithIssue("Row : " + (record + 1) +  (" Duplicate Card Number " + user.getCardNo() + " : "), csvFile.getRecord(record));
							} else {
								try {
									// If the persisted user has the same card number as the 
									//   CSV user, remove the persisted user's card number before persisting the CSV user.
									if (userByCardNumber != null) {
										userByCardNumber.setCardNo(null);
										userByCardNumber = valvizoUserData.persist(userByCardNumber);
									}

									user = valvizoUserData.persist(user);
									savedUser = true; 
								} catch (Exception exSave) {
									// Only this row is dropped; the work unit is not rolled back,
									// so earlier rows and any card cleared just above stay in it.
									csvFile.putRecordsWithIssue("Row : " + (record + 1) + " Exception saving user : " + exSave.getMessage(), csvFile.getRecord(record));
									continue;
								}
							}
						} else {
							
							try {
								// If the persisted user has the same card number as the 
								//   CSV user, remove the persisted user's card number before persisting the CSV user.
								if (userByCardNumber != null) {
									userByCardNumber.setCardNo(null);
									userByCardNumber = valvizoUserData.persist(userByCardNumber);
								}	

								user = valvizoUserData.persist(user);
								savedUser = true; 
							} catch (Exception exSave) {
								csvFile.putRecordsWithIssue("Row : " + (record + 1) + " Exception saving user : " + exSave.getMessage(), csvFile.getRecord(record));
								continue;
							}
						}
						if (savedUser) {

							// classKey can still be -1 when the mapping has no usable default
							// class, in which case no membership is written.
							if (classKey != -1) {
								if (!classMemberData.hasClassMember(user.getKey(), classKey)) {
									newMembership = true;
								}

								valvizoUserManager.updateClassMember(user.getKey(), classKey, accountID, false, workUnit, runScheduledQuotas);
							}

							// These two lists stay parallel: the same index refers to the same
							// saved user, and the flag is true when this import created that user.
							newUserList.add(user);
							updatedUserCheckList.add(newUser);

							PurseDataBean purseDataBean = new PurseDataBean(workUnit);

							// The purse is chosen by the user's class, possibly the default one,
							// and the mapping's balance pay method.
							Purse purse = purseDataBean.getPurseByClassAndPayMethod(classKey, 
									PayMethodType.findById(accountImport.getBalancePayMethod()));

							// Opening balances are posted only for newly created users, when the
							// balance column is mapped and a purse exists; existing users'
							// balances are never touched.
							if ( (balanceIndex != -1) && (purse != null) && newUser) {
								String balanceStr = "0";
								Price userBalance = new Price();
								// On a bad cell the row is listed as an issue, yet the user stays
								// saved and counted; userBalance keeps the value from new Price(),
								// and the greaterThan test decides whether anything is posted.
								try {
									balanceStr = csvFile.getValue(record, balanceIndex);
									userBalance = new Price(balanceStr);
								} catch (Exception ex) {
									csvFile.putRecordsWithIssue("Row : " + (record + 1) +  (" Missing field: balance: "), csvFile.getRecord(record));
								}

								// Example: a cell of "-5.00" is not greater than 0, so nothing is
								// posted, but the user still counts as imported.
								if (userBalance.greaterThan(new Price(0))) {
									TransactionBuilder tranBuilder = new TransactionBuilder(workUnit);

									// A paired entry: the new user's key is credited and the
									// import opening-balance account debited, with the same purse,
									// amount and description; both are saved together in the work
									// unit.
									tranBuilder.postCreditTransaction(user.getKey(), AccountType.ContraAsset, purse.getKey(), userBalance, "User Import", LedgerTranType.IMPORT_USER_DEPOSIT, "Transferred balance for new user " + user.getAccountID() + '.', PayReasonType.PAY_REASON_DEPOSIT, PayStationType.PAY_STN_ADMIN_TRANSFER, "Account");
									tranBuilder.postDebitTransaction(Account.DEFAULT_IMPORT_USER_OPENING_BALANCE_KEY, AccountType.ContraAsset, purse.getKey(), userBalance, "User Import", LedgerTranType.IMPORT_USER_DEPOSIT, "Transferred balance for new user " + user.getAccountID() + '.',PayReasonType.PAY_REASON_DEPOSIT, PayStationType.PAY_STN_ADMIN_TRANSFER, "Account");

									balanceAppliedCount++;

									tranBuilder.saveTransactions();
								}
							}
							importCount++;
						}
					}
				}
			}

			if (csvFile.isAnyRecordWithIssue()) {
				// The TreeMap sorts issues by key text, so "Row : 10" is logged before "Row : 2".
				Map<String, String[]> recordsWithIssues = new TreeMap<String, String[]>(csvFile.getRecordsWithIssues());

				log.info("The following records were not imported due to the issues listed below: ");

				for (String key : recordsWithIssues.keySet()) {
					log.info("\t" + key + " : " + Arrays.toString(recordsWithIssues.get(key)));
				}
			}

			// Example: one import and no balances gives "1 user successfully imported from CSV. No
			// beginning balances posted."; three balances gives "... Beginning balances posted for
			// 3 accounts".
			String userLabel = "users";

			if (importCount == 1) {
				userLabel = "user";
			}

			String msg = importCount + " " + userLabel + " successfully imported from CSV.";

			if (balanceAppliedCount == 0) {
				msg += " No beginning balances posted.";
			} else {
				msg += " Beginning balances posted for " + balanceAppliedCount + " account" + (balanceAppliedCount == 1 ? "" : "s");
			}

			log.debug(msg);

			importUsersResult.setNewUserList(newUserList);
			importUsersResult.setUpdatedUserCheckList(updatedUserCheckList);
			importUsersResult.setMsg(msg);
			importUsersResult.setResultFlag(true);
		} catch (Exception ex) {
			// resultFlag is not set to true on this path, and the message carries the exception's
			// own text.
			workUnit.rollbackOnEnd();
			importUsersResult.setMsg("Error importing users: " + ex.getMessage());
			importUsersResult.setImportException(ex);
		} finally {
			try {
				// end() runs on both paths; on failure it follows the rollbackOnEnd call above.
				workUnit.end();
			} catch (Exception ex) {
				log.info("Error closing work unit: " + ex.getMessage(), ex);
			}
		}

		return importUsersResult;
	}

    /**
     * Creates the user record keyed by the import opening-balance account if it is missing:
     * inactive, empty password, fixed labels. Only DataAccessException is caught and logged; any
     * other exception reaches importUsers' catch and fails the import.
     */
    private static void ensureImportAccountExists() {
        try {
            ValviZoUserDataBean valvizoUserData = new ValviZoUserDataBean();
            ValviZoUser importedUsersAccount = valvizoUserData.getUserByAccountKey(Account.DEFAULT_IMPORT_USER_OPENING_BALANCE_KEY);

            if (importedUsersAccount == null) {
                importedUsersAccount = new ValviZoUser();
                importedUsersAccount.setKey(Account.DEFAULT_IMPORT_USER_OPENING_BALANCE_KEY);
                importedUsersAccount.setAccountID("User Import");
                importedUsersAccount.setFirstName("User Import");
                importedUsersAccount.setLastName("User Import");
                importedUsersAccount.setActive(false);
                importedUsersAccount.setPassword("");
                importedUsersAccount.setUpdateByUserID("User Import");
                
                valvizoUserData.persist(importedUsersAccount);
            }
        } catch (DataAccessException e) {
            log.warn("Failed to verify that imported users suspense account exists", e);
        }
    }

	/**
	 * Returns null when the key matches no class or the lookup throws; the failure is logged as a
	 * warning.
	 */
	public static String getDefaultClassName(int defaultClassKey) {
		String defaultClassName = null;
		ValviZoClassDataBean classDataBean = new ValviZoClassDataBean();
		List<ValviZoClass> classList = null;
		boolean found = false;
		try {
			ValviZoClass gpClass = classDataBean.getClassByKey(defaultClassKey);
			if (gpClass != null) {
				defaultClassName = gpClass.getClassName();
			}
		} catch (Exception ex) {
			log.warn("Failed to obtain default ValviZo class name", ex);
		}

		return defaultClassName;
	}

	/**
	 * Creates a user only when no user has this client ID, the ID is non-blank and a PIN is given;
	 * otherwise, or on DataAccessException, it returns false. The client ID serves as both account
	 * ID and card number, and the trimmed PIN's MD5Base64 becomes the password.
	 */
	public static Boolean createClient(ClientInformation clientInformation, String deviceName) {
		boolean result = false;

		try {

			SqlWorkUnit workUnit = SqlWorkUnit.requiresNew();
			ValviZoUserDataBean valvizoUserData = new ValviZoUserDataBean(workUnit);

			// The existence check runs before the blank-ID check, so a null client ID is passed to
			// this lookup.
			ValviZoUser user = valvizoUserData.getUserByAccountID(clientInformation.getClientID());

			if (user != null) {
				return result;
			}

			user = new ValviZoUser();

			if (clientInformation.getClientID() == null || clientInformation.getClientID().trim().length() == 0) {
				return result;
			} else {
				user.setAccountID(clientInformation.getClientID());
				user.setCardNo(clientInformation.getClientID());
			}

			if (clientInformation.getCardPIN() == null || clientInformation.getCardPIN().trim().length() == 0) {
				return result;
			} else {
				user.setPassword(MD5Base64.encode(clientInformation.getCardPIN().trim()));
			}

			// The device name, not a user ID, is recorded as the updater.
			user.setUpdateByUserID(deviceName);
			user.setUpdateDate(new Timestamp(System.currentTimeMillis()));
			user.setFirstName(clientInformation.getFirstName());
			user.setLastName(clientInformation.getLastName());

			user = valvizoUserData.persist(user);

			if (user != null) {

				result = true;
				ValviZoUserManager valvizoUserManager = new ValviZoUserManager();
				// Membership is added for class key 2, with the new user's own account ID as
				// updater and true as the last argument.
				valvizoUserManager.updateClassMember(user.getKey(), 2, user.getAccountID(), false, workUnit, true);

			}

		} catch (DataAccessException e) {

			// Only DataAccessException is caught here; the method then returns false.
			log.warn("Failed to create user from netZCom ", e);
		}

		return result;
	}
}
