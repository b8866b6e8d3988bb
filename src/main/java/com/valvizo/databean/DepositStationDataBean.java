/*
 * Persists and reads DepositStation records, each keyed by an account key and carrying a
 * description. persist runs in one begin/end span and orders an AccountDataBean write around the
 * station row written by the primary-key persistDTO. The read methods build DTOs from QueryDef
 * selects through makeDTO.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.DepositStationTable;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.DepositStation;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class DepositStationDataBean extends DataBean {

  public DepositStationDataBean() {
    super();
  }
  
  public DepositStationDataBean(SqlWorkUnit workUnit) {
    super(workUnit);
  }

  @Override
  protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException {
  	if (dto instanceof DepositStation) {
  		DepositStation depositStation = (DepositStation)dto;
  		// The station's key comes from the AccountKey column, so station and account share one key
  		// value.
  		depositStation.setKey(getInt(rs, DepositStationTable.AccountKey));
  		depositStation.setDescription(getString(rs, DepositStationTable.Description));
  	}
  }

  public DepositStation persist(DepositStation depositStation) throws DataAccessException {
    try {
      begin();
  		// On insert or update the account is persisted before the station row; on delete the order
  		// is reversed below.
  		if (!depositStation.isDeleted()) { // on inserts & updates
    		AccountDataBean accountData = new AccountDataBean(this);
    		accountData.persist(depositStation);
  		}

      UpdateDef updateDef = new UpdateDef(DepositStationTable.Table, getDbDriver());
      updateDef.addField(DepositStationTable.Description, depositStation.getDescription());

      // With a single-field key, an insert uses getKey, or a generated key when isUsingInvalidKey
      // is true; update and delete match on getKey.
      persistDTO(depositStation, updateDef, DepositStationTable.PK_DEPOSITSTATION);

  		if (depositStation.isDeleted()) { // on a delete
    		AccountDataBean accountData = new AccountDataBean(this);
    		accountData.persist(depositStation);  		
  		}
    } finally {
      end();
    }
    
  	return depositStation;
  }

  public DepositStation getDepoistStationByAccountKey(int key) throws DataAccessException {
  	QueryDef queryDef = new QueryDef(DepositStationTable.Table, getDbDriver());
  	queryDef.addParameter(DepositStationTable.AccountKey, key);
  	
  	// Returns null when no row matches.
  	return getDTO(DepositStation.class, queryDef.getSelectSQL());
  }

  public List<DepositStation> getAllDepositStations() throws DataAccessException {
  	QueryDef queryDef = new QueryDef(DepositStationTable.Table, getDbDriver());
  	
  	return getList(DepositStation.class, queryDef.getSelectSQL());
  }
}
