package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.ClientAutoPrintersTable;
import com.valvizo.value.ClientAutoPrinters;
import com.valvizo.value.DataTransferObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DataBean used to access a ClientAutoPrinters information.
 *
 */
public class ClientAutoPrintersDataBean extends DataBean {

    private static final Logger log = LoggerFactory.getLogger(ClientAutoPrintersDataBean.class);

    public ClientAutoPrintersDataBean() {
        super();
    }

    public ClientAutoPrintersDataBean(SqlWorkUnit sqlWorkUnit) {
        super(sqlWorkUnit);
    }

    @Override
    protected void makeDTO(DataTransferObject dataTransferObject, ResultSet resultSet)
    throws SQLException {
        if (dataTransferObject instanceof ClientAutoPrinters) {
            ClientAutoPrinters clientAutoPrinters = (ClientAutoPrinters)dataTransferObject;
            clientAutoPrinters.setClientSettingsKey(getInt(resultSet, ClientAutoPrintersTable.ClientSettingsKey));
            clientAutoPrinters.setPrinterCatalogKey(getInt(resultSet, ClientAutoPrintersTable.PrinterCatalogKey));
        }
    }

    /**
     * Inserts or updates a ClientAutoPrinters.
     *
     * @param clientAutoPrinters The ClientAutoPrinters to persist
     * @return The persisted ClientAutoPrinters
     * @throws com.valvizo.exception.DataAccessException on error
     */
    public ClientAutoPrinters persist(ClientAutoPrinters clientAutoPrinters) throws DataAccessException {
        // No fields are added, since both columns form the primary key and persistDTO works from
        // that key alone.
        UpdateDef updateDef = new UpdateDef(ClientAutoPrintersTable.Table, getDbDriver());

        persistDTO(clientAutoPrinters, updateDef, ClientAutoPrintersTable.PK_CLIENTAUTOPRINTERS);

        return clientAutoPrinters;
    }

    /**
     * Returns all ClientAutoPrinters.
     *
     * @return Returns all ClientAutoPrinters
     * @throws com.valvizo.exception.DataAccessException on error
     */
    public List<ClientAutoPrinters> getAllClientAutoPrinters() throws DataAccessException {
        QueryDef queryDef = new QueryDef(ClientAutoPrintersTable.Table, getDbDriver());

        return getList(ClientAutoPrinters.class, queryDef.getSelectSQL());
    }

    /**
     * Gets all ClientAutoPrinters for a client settings key.
     *
     * @param clientSettingsKey The client settings key
     * @return Returns all ClientAutoPrinters for a client settings key
     * @throws DataAccessException on error
     */
    public List<ClientAutoPrinters> getClientAutoPrinters(int clientSettingsKey) throws DataAccessException {
        QueryDef queryDef = new QueryDef(ClientAutoPrintersTable.Table, getDbDriver());
        queryDef.addParameter(ClientAutoPrintersTable.ClientSettingsKey, clientSettingsKey);

        return getList(ClientAutoPrinters.class, queryDef.getSelectSQL());
    }

    /**
     * Removes all ClientAutoPrinters for a client settings key.
     *
     * @param clientSettingsKey The client settings key to remove.
     * @return delete count
     * @throws DataAccessException on error
     */
    public int deleteClientAutoPrinters(int clientSettingsKey) throws DataAccessException {
        UpdateDef updateDef = new UpdateDef(ClientAutoPrintersTable.Table, getDbDriver());
        updateDef.addParameter(ClientAutoPrintersTable.ClientSettingsKey, clientSettingsKey);

        // Returns the number of rows removed, which is zero when the settings key has none.
        return executeSql("Delete ClientAutoPrinters", updateDef.getDeleteSQL());
    }
}
