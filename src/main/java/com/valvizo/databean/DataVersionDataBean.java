/*
 * Maps DataVersion objects to DataVersionTable rows identified by a version key string. makeDTO
 * fills a DTO from a row, and getVersion selects by key through getDTO. persist hands an UpdateDef
 * to the keyless persistDTO, which inserts, updates or deletes according to the DTO's persistent,
 * modified and deleted flags and leaves the revision untouched.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.DataVersionTable;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.DataVersion;

import java.sql.ResultSet;
import java.sql.SQLException;

public class DataVersionDataBean extends DataBean {

	public DataVersionDataBean() {
  }

	public DataVersionDataBean(SqlWorkUnit sqlWorkUnit) {
		super(sqlWorkUnit);
	}

  @Override
  protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException {
  	// Any other DTO type is left unchanged.
  	if (dto instanceof DataVersion) {
  		DataVersion dataVersion = (DataVersion)dto;
  		dataVersion.setVersion(getInt(rs, DataVersionTable.Version));
  		dataVersion.setVersionKey(getString(rs, DataVersionTable.VersionKey));
  	}
  }
  
  public DataVersion persist(DataVersion dataVersion) throws DataAccessException {
  	UpdateDef updateDef = new UpdateDef(DataVersionTable.Table, getDbDriver());
  	updateDef.addField(DataVersionTable.Version, dataVersion.getVersion());
  	updateDef.addField(DataVersionTable.VersionKey, dataVersion.getVersionKey());
  	// The keyless persistDTO adds no key parameter, so this versionKey condition is what picks the
  	// row for an update or delete.
  	updateDef.addParameter(DataVersionTable.VersionKey, dataVersion.getVersionKey());
  	
  	persistDTO(dataVersion, updateDef);
  	
  	return dataVersion;
  }

  public DataVersion getVersion(String versionKey) throws DataAccessException {
  	QueryDef queryDef = new QueryDef(DataVersionTable.Table, getDbDriver());
    queryDef.addParameter(DataVersionTable.VersionKey, versionKey);

  	return getDTO(DataVersion.class, queryDef.getSelectSQL());
  }
}
