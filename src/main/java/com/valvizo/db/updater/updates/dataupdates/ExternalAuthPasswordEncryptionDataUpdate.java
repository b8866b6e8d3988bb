/*
 * Moves the external-auth password from its deprecated column into the current password field,
 * reading each record's old column values through loadDeprecatedFields and then saving the record.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.databean.ExternalAuthDataBean;
import com.valvizo.db.updater.BaseDataUpdate;
import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.table.ExternalAuthTable;
import com.valvizo.value.ExternalAuth;

import java.util.List;
import java.util.Map;

public class ExternalAuthPasswordEncryptionDataUpdate extends BaseDataUpdate {

	@Override
	public void performUpdate() throws Exception {

		SqlWorkUnit sqlWorkUnit = getWorkUnit();
		ExternalAuthDataBean externalAuthDataBean = new ExternalAuthDataBean(sqlWorkUnit);
		List<ExternalAuth> allExternalAuths = externalAuthDataBean.getAllExternalAuths();
		
		for(ExternalAuth externalAuth : allExternalAuths){
			Map<DeprecatedFieldDescriptor, Object> oldData = loadDeprecatedFields(externalAuth, ExternalAuthTable.Table );
			// A record with no old Password entry keeps its current password, but it is still
			// persisted below like every other record.
			if(oldData.containsKey(ExternalAuthTable.Password)){
				externalAuth.setDbPassword( ( String ) oldData.get(ExternalAuthTable.Password));
			}
			externalAuthDataBean.persist(externalAuth);
		}
	}
}
