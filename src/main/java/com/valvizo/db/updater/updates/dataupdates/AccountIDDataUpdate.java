/*
 * Fills in the account ID of every account from the deprecated AccountID column of the record
 * linked to it. For each account, the entity type picks one data bean, which loads the linked
 * record by the account key. loadDeprecatedFields then reads that record's old columns against its
 * table, and the AccountID value is cast to String and set on the account. Accounts whose type
 * matches no branch, or whose linked record is not found, keep their current ID, yet every account
 * is persisted at the end of its iteration.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.databean.AccountDataBean;
import com.valvizo.databean.BlackboardDataBean;
import com.valvizo.databean.CBORDCSGoldDataBean;
import com.valvizo.databean.CBORDOdysseyPCSDataBean;
import com.valvizo.databean.ClientSettingsDataBean;
import com.valvizo.databean.DepositStationDataBean;
import com.valvizo.databean.ValviZoUserDataBean;
import com.valvizo.databean.NetLinkDataBean;
import com.valvizo.databean.NuVisionDataBean;
import com.valvizo.databean.PayStationDataBean;
import com.valvizo.databean.PelmeLinOneCardDataBean;
import com.valvizo.db.updater.BaseDataUpdate;
import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.table.BlackboardTable;
import com.valvizo.table.CBORDCSGoldTable;
import com.valvizo.table.CBORDOdysseyPCSTable;
import com.valvizo.table.ClientSettingsTable;
import com.valvizo.table.DepositStationTable;
import com.valvizo.table.ValviZoUserTable;
import com.valvizo.table.NetLinkTable;
import com.valvizo.table.NuVisionTable;
import com.valvizo.table.PayStationTable;
import com.valvizo.table.PelmeLinOneCardTable;
import com.valvizo.types.EntityType;
import com.valvizo.value.Account;
import com.valvizo.value.Blackboard;
import com.valvizo.value.CBORDCSGold;
import com.valvizo.value.CBORDOdysseyPCS;
import com.valvizo.value.ClientSettings;
import com.valvizo.value.DepositStation;
import com.valvizo.value.ValviZoUser;
import com.valvizo.value.NetLink;
import com.valvizo.value.NuVision;
import com.valvizo.value.PayStation;
import com.valvizo.value.PelmeLinOneCard;

import java.util.List;
import java.util.Map;

public class AccountIDDataUpdate extends BaseDataUpdate {

	@Override
	public void performUpdate() throws Exception {
		// All ten data beans are built on the same work unit, so the reads of linked records and
		// the persists of accounts run in one unit of work.
		final SqlWorkUnit workUnit = getWorkUnit();
		final AccountDataBean accountDataBean = new AccountDataBean(workUnit);
		final ValviZoUserDataBean valviZoUserDataBean = new ValviZoUserDataBean(
		        workUnit);
		final BlackboardDataBean blackboardDataBean = new BlackboardDataBean(
		        workUnit);
		final CBORDOdysseyPCSDataBean cbordDataBean = new CBORDOdysseyPCSDataBean(
		        workUnit);
		final ClientSettingsDataBean clientSettingsDataBean = new ClientSettingsDataBean(
		        workUnit);
		final DepositStationDataBean depositStationDataBean = new DepositStationDataBean(
		        workUnit);
		final CBORDCSGoldDataBean csgoldDataBean = new CBORDCSGoldDataBean(
		        workUnit);
		final NetLinkDataBean netLinkDataBean = new NetLinkDataBean(workUnit);
		final NuVisionDataBean nuVisionDataBean = new NuVisionDataBean(workUnit);
		final PelmeLinOneCardDataBean pelmeLinOneCardDataBean = new PelmeLinOneCardDataBean(
		        workUnit);
		final PayStationDataBean payStationDataBean = new PayStationDataBean(
		        workUnit);

		final List<Account> accounts = accountDataBean.getAllAccounts();

		// The entity type is compared with equals against one constant per branch, so at most one
		// branch runs and only that branch's table is read for this account.
		for (final Account account : accounts) {
			if (account.getEntityType().equals(EntityType.UserEntity)) {
				final ValviZoUser user = valviZoUserDataBean
				        .getUserByAccountKey(account.getKey());

				if (user != null) {
					// The deprecated-field map is keyed by the table's DeprecatedFieldDescriptor
					// constants, so the AccountID key used below must come from the same table
					// class passed here.
					final Map<DeprecatedFieldDescriptor, Object> deprecatedFields = loadDeprecatedFields(
					        user, ValviZoUserTable.Table);
					// Only the user branch checks the map for null or emptiness and trims the
					// value. An empty map leaves the account ID unchanged, and a value such as "
					// 1234 " is stored as "1234".
					if (deprecatedFields != null
					        && deprecatedFields.size() > 0) {
						account.setAccountID(((String) deprecatedFields
						        .get(ValviZoUserTable.AccountID)).trim());
					}
				}
			} else if (account.getEntityType().equals(
			        EntityType.BlackboardEntity)) {
				// Each remaining branch repeats the same steps with its own bean and table: look
				// up the linked record by account key, skip if none is found, then copy its
				// AccountID column.
				final Blackboard blackboard = blackboardDataBean
				        .getBlackboardByAccountKey(account.getKey());

				if (blackboard != null) {
					final Map<DeprecatedFieldDescriptor, Object> deprecatedFields = loadDeprecatedFields(
					        blackboard, BlackboardTable.Table);
					// Unlike the user branch, the value here is stored without trimming, so
					// surrounding spaces are kept, and an absent AccountID entry sets the account
					// ID to null.
					account.setAccountID((String) deprecatedFields
					        .get(BlackboardTable.AccountID));
				}
			} else if (account.getEntityType().equals(
			        EntityType.CBORDOdysseyPCSEntity)) {
				final CBORDOdysseyPCS cbordOdysseyPCS = cbordDataBean
				        .getCBordByAccountKey(account.getKey());

				if (cbordOdysseyPCS != null) {
					final Map<DeprecatedFieldDescriptor, Object> deprecatedFields = loadDeprecatedFields(
					        cbordOdysseyPCS, CBORDOdysseyPCSTable.Table);
					account.setAccountID((String) deprecatedFields
					        .get(CBORDOdysseyPCSTable.AccountID));
				}
			} else if (account.getEntityType().equals(
			        EntityType.WebClientEntity)) {
				final ClientSettings clientSettings = clientSettingsDataBean
				        .getClientSettings(account.getKey());

				if (clientSettings != null) {
					final Map<DeprecatedFieldDescriptor, Object> deprecatedFields = loadDeprecatedFields(
					        clientSettings, ClientSettingsTable.Table);
					account.setAccountID((String) deprecatedFields
					        .get(ClientSettingsTable.AccountID));
				}
			} else if (account.getEntityType().equals(
			        EntityType.DepositStationEntity)) {
				final DepositStation depositStation = depositStationDataBean
				        .getDepoistStationByAccountKey(account.getKey());

				if (depositStation != null) {
					final Map<DeprecatedFieldDescriptor, Object> deprecatedFields = loadDeprecatedFields(
					        depositStation, DepositStationTable.Table);
					account.setAccountID((String) deprecatedFields
					        .get(DepositStationTable.AccountID));
				}
			} else if (account.getEntityType().equals(
			        EntityType.CBORDCSGoldEntity)) {
				final CBORDCSGold cbordCSGold = csgoldDataBean
				        .getCSGold(account.getKey());

				if (cbordCSGold != null) {
					final Map<DeprecatedFieldDescriptor, Object> deprecatedFields = loadDeprecatedFields(
					        cbordCSGold, CBORDCSGoldTable.Table);
					account.setAccountID((String) deprecatedFields
					        .get(CBORDCSGoldTable.AccountID));
				}
			} else if (account.getEntityType()
			        .equals(EntityType.NetlinkEntity)) {
				final NetLink netLink = netLinkDataBean.getNetLink(account
				        .getKey());

				if (netLink != null) {
					final Map<DeprecatedFieldDescriptor, Object> deprecatedFields = loadDeprecatedFields(
					        netLink, NetLinkTable.Table);
					account.setAccountID((String) deprecatedFields
					        .get(NetLinkTable.AccountID));
				}
			} else if (account.getEntityType().equals(
			        EntityType.NuvisionEntity)) {
				final NuVision nuVision = nuVisionDataBean
				        .getNuVisionByAccountKey(account.getKey());

				if (nuVision != null) {
					final Map<DeprecatedFieldDescriptor, Object> deprecatedFields = loadDeprecatedFields(
					        nuVision, NuVisionTable.Table);
					account.setAccountID((String) deprecatedFields
					        .get(NuVisionTable.AccountID));
				}
			} else if (account.getEntityType().equals(
			        EntityType.PayStationEntity)) {
				final PayStation payStation = payStationDataBean
				        .getPayStation(account.getKey());

				if (payStation != null) {
					final Map<DeprecatedFieldDescriptor, Object> deprecatedFields = loadDeprecatedFields(
					        payStation, PayStationTable.Table);
					account.setAccountID((String) deprecatedFields
					        .get(PayStationTable.AccountID));
				}
			} else if (account.getEntityType().equals(
			        EntityType.PelmeLinOneCardEntity)) {
				final PelmeLinOneCard pelmeLinOneCard = pelmeLinOneCardDataBean
				        .getPelmeLinOneCardByAccountKey(account.getKey());

				if (pelmeLinOneCard != null) {
					final Map<DeprecatedFieldDescriptor, Object> deprecatedFields = loadDeprecatedFields(
					        pelmeLinOneCard, PelmeLinOneCardTable.Table);
					account.setAccountID((String) deprecatedFields
					        .get(PelmeLinOneCardTable.AccountID));
				}
			}

			// Persisting sits outside the branches, so accounts of unmatched types or without a
			// linked record are written back unchanged as well.
			accountDataBean.persist(account);
		}
	}
}
