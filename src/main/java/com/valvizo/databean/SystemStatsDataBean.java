/*
 * Maps rows of the system statistics table to SystemStats objects and writes samples back. makeDTO
 * copies the measure id, sample time, count and money amount from a result row. persist builds an
 * UpdateDef holding the count and money columns, passes it with the table's key to persistDTO and
 * returns the object it was given.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.SystemStatsTable;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.SystemStats;

import java.sql.ResultSet;
import java.sql.SQLException;

public class SystemStatsDataBean extends DataBean {
    public SystemStatsDataBean() {
    }


    public SystemStatsDataBean(SqlWorkUnit sqlWorkUnit) {
        super(sqlWorkUnit);
    }


    /**
     * A dto of any other type is left unchanged; the money column is read through getPrice.
     */
    protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException {
        if (dto instanceof SystemStats) {
            SystemStats systemStats = (SystemStats)dto;
            systemStats.setMeasureId(getInt(rs, SystemStatsTable.MeasureId));
            systemStats.setSampleTime(getDate(rs, SystemStatsTable.SampleTime));
            systemStats.setSampleCount(getInt(rs, SystemStatsTable.SampleCount));
            systemStats.setSampleMoney(getPrice(rs, SystemStatsTable.SampleMoney));
        }
    }


    /**
     * Inserts the sample; measure id and sample time are its key.
     */
    public SystemStats persist(SystemStats systemStats) throws DataAccessException {
        UpdateDef updateDef = new UpdateDef(SystemStatsTable.Table,
                                            getDbDriver());

        // Measure id and sample time are not added to updateDef; persistDTO receives them only
        // through systemStats and PK_SYSTEM_STATS.
        updateDef.addField(SystemStatsTable.SampleCount,
                           systemStats.getSampleCount());
        updateDef.addField(SystemStatsTable.SampleMoney,
                           systemStats.getSampleMoney());

        persistDTO(systemStats, updateDef, SystemStatsTable.PK_SYSTEM_STATS);
        return systemStats;
    }
}
