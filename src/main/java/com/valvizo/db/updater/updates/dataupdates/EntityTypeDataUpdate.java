/*
 * Assigns an entity type to every account by finding which kind of record refers to it, then saves
 * each account back. All eleven data beans are built on the one work unit from getWorkUnit, so
 * every lookup and every save goes through it. For each account the lookups run in a fixed order,
 * and the first one that returns a record decides the type.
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
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.types.EntityType;
import com.valvizo.value.Account;

import java.util.List;

public class EntityTypeDataUpdate extends BaseDataUpdate {

	@Override
	public void performUpdate() throws Exception {

		SqlWorkUnit workUnit = getWorkUnit();

		AccountDataBean accountDataBean = new AccountDataBean(workUnit);
		ValviZoUserDataBean userDataBean = new ValviZoUserDataBean(workUnit);
		BlackboardDataBean blackboardDataBean = new BlackboardDataBean(workUnit);
		CBORDOdysseyPCSDataBean cbordDataBean = new CBORDOdysseyPCSDataBean(workUnit);
		ClientSettingsDataBean clientSettingsDataBean = new ClientSettingsDataBean(workUnit);
		DepositStationDataBean depositStationDataBean = new DepositStationDataBean(workUnit);
		CBORDCSGoldDataBean csgoldDataBean = new CBORDCSGoldDataBean(workUnit);
		NetLinkDataBean netLinkDataBean = new NetLinkDataBean(workUnit);
		NuVisionDataBean nuVisionDataBean = new NuVisionDataBean(workUnit);
		PelmeLinOneCardDataBean pelmeLinOneCardDataBean = new PelmeLinOneCardDataBean(workUnit);
		PayStationDataBean payStationDataBean = new PayStationDataBean(workUnit);

		// The whole account list is loaded at once, and each account can then cost up to ten
		// lookups, one per other bean, before a match is found.
		List<Account> accounts = accountDataBean.getAllAccounts();

		// The order of the checks sets the priority: an account that both a user record and a
		// blackboard record refer to becomes UserEntity, and the later checks are never made.
		for (Account account : accounts)
		{
			if (userDataBean.getUserByAccountKey(account.getKey()) != null)
			{
				account.setEntityType(EntityType.UserEntity);
				account.setModified(true);
			}
			else if (blackboardDataBean.getBlackboardByAccountKey(account.getKey()) != null)
				account.setEntityType(EntityType.BlackboardEntity);
			else if (cbordDataBean.getCBordByAccountKey(account.getKey()) != null)
				account.setEntityType(EntityType.CBORDOdysseyPCSEntity);
			else if (clientSettingsDataBean.getClientSettings(account.getKey()) != null)
				account.setEntityType(EntityType.WebClientEntity);
			else if (depositStationDataBean.getDepoistStationByAccountKey(account.getKey()) != null)
				account.setEntityType(EntityType.DepositStationEntity);
			else if (csgoldDataBean.getCSGold(account.getKey()) != null)
				account.setEntityType(EntityType.CBORDCSGoldEntity);
			else if (netLinkDataBean.getNetLink(account.getKey()) != null)
				account.setEntityType(EntityType.NetlinkEntity);
			else if (nuVisionDataBean.getNuVisionByAccountKey(account.getKey()) != null)
				account.setEntityType(EntityType.NuvisionEntity);
			else if (pelmeLinOneCardDataBean.getPelmeLinOneCardByAccountKey(account.getKey()) != null)
				account.setEntityType(EntityType.PelmeLinOneCardEntity);
			else if (payStationDataBean.getPayStation(account.getKey()) != null)
				account.setEntityType(EntityType.PayStationEntity);


			// Reached for every account, including one that matches no lookup; such an account
			// keeps the entity type it was loaded with and is still passed to persist.
			accountDataBean.persist(account);

		}

	}

}
