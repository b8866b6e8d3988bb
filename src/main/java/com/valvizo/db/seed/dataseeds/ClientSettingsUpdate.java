/*
 * Removes every space from the account ID of each stored client settings row that contains one,
 * and persists only the rows it changed. runSeed ignores the SqlWorkUnit it receives; the work
 * goes through a ClientSettingsDataBean made with its no-argument constructor when the seed object
 * is created.
 */
package com.valvizo.db.seed.dataseeds;

import com.valvizo.databean.ClientSettingsDataBean;
import com.valvizo.db.seed.IDataSeed;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.value.ClientSettings;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientSettingsUpdate implements IDataSeed {
    private static final Logger log = LoggerFactory.getLogger(ClientSettingsUpdate.class);
    ClientSettingsDataBean clientSettingsDataBean = new ClientSettingsDataBean();

    @Override
    public void runSeed(SqlWorkUnit sqlWorkUnit) {
        removeSpaceFromLocationID();
    }

    private void removeSpaceFromLocationID(){
        try{
        List<ClientSettings> clientSettingsList = clientSettingsDataBean.getAllClientSettings();
        if(clientSettingsList != null && clientSettingsList.size() > 0){
            for(ClientSettings clientSettings : clientSettingsList){
                if ((clientSettings.getAccountID() != null) && (clientSettings.getAccountID().contains(" "))){
                    // For example, "AB 12 3" becomes "AB123"; the pattern is a single literal
                    // space, so tabs and other whitespace stay.
                    clientSettings.setAccountID(clientSettings.getAccountID().replaceAll(" ", ""));
                    clientSettings = clientSettingsDataBean.persist(clientSettings);
                }
            }
        }
        }catch(Exception e){
            // Any failure stops the remaining rows, and it is logged only when debug logging is
            // enabled.
            if(log.isDebugEnabled()) log.debug("Exception at removeSpaceFromLocationID: "+e.toString());
        }
    }
}
