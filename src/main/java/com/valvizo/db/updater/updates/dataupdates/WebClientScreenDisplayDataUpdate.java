/*
 * Passes the updater's work unit to a client settings data bean and asks it to enable four
 * WebClient screen settings; choosing and saving them is left to that bean.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.databean.ClientSettingsDataBean;
import com.valvizo.db.updater.BaseDataUpdate;
import com.valvizo.sql.SqlWorkUnit;

/**
 * Enables the four new WebClient screen settings.
 */
public class WebClientScreenDisplayDataUpdate extends BaseDataUpdate
{
	@Override
	public void performUpdate() throws Exception
	{
		SqlWorkUnit workUnit = getWorkUnit();
		ClientSettingsDataBean csdb = new ClientSettingsDataBean(workUnit);
		csdb.enableFourNewWebClientScreenSettings();
	}
}
