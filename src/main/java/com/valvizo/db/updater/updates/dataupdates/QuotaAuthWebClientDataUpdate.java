/*
 * Sets every stored client settings record to the Quota auth type. All records are loaded through
 * ClientSettingsDataBean and each is persisted in the update's work unit.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.databean.ClientSettingsDataBean;
import com.valvizo.db.updater.BaseDataUpdate;
import com.valvizo.types.ClientAuthType;
import com.valvizo.value.ClientSettings;

import java.util.List;

public class QuotaAuthWebClientDataUpdate extends BaseDataUpdate
{
	public QuotaAuthWebClientDataUpdate()
	{
	}

	@Override
	public void performUpdate() throws Exception
	{
		ClientSettingsDataBean dataBean = new ClientSettingsDataBean(getWorkUnit());
		List<ClientSettings> clientSettingsList = dataBean.getAllClientSettings();
		for(ClientSettings nextClientSettings : clientSettingsList)
		{
			// The previous auth type is not checked, so each record is overwritten; an empty list
			// leaves nothing to persist.
			nextClientSettings.setAuthType(ClientAuthType.Quota);
			dataBean.persist(nextClientSettings);
		}
	}
}
