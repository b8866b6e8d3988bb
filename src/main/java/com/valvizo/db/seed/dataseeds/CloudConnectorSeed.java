/*
 * Gives each mobile service account whose queue server number is below 1 the key of the first
 * print server that getAllPrintServers returns, then persists that account. Both data beans are
 * built without the SqlWorkUnit passed to runSeed, and a failure is logged only at debug level.
 */
package com.valvizo.db.seed.dataseeds;

import com.valvizo.databean.MobileServiceDataBean;
import com.valvizo.databean.PrintServerDataBean;
import com.valvizo.db.seed.IDataSeed;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.value.MobileServiceAccount;
import com.valvizo.value.PrintServer;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloudConnectorSeed implements IDataSeed {
    private static final Logger log = LoggerFactory.getLogger(CloudConnectorSeed.class);
    private MobileServiceDataBean mobileServiceDataBean ;

    @Override
    public void runSeed(SqlWorkUnit sqlWorkUnit) {
        try{
            mobileServiceDataBean = new MobileServiceDataBean();
            List<MobileServiceAccount> serviceAccountList = mobileServiceDataBean.getAllMobileServiceAccounts();
            PrintServerDataBean printServerDataBean = new PrintServerDataBean();
            // With no print servers, get(0) throws before the loop starts, so no account is
            // updated and only the debug log records it.
            PrintServer printServer = printServerDataBean.getAllPrintServers().get(0);
            for(MobileServiceAccount account : serviceAccountList){
                // For example, 0 or -1 is replaced with the server key, while 1 or higher is left
                // as it is.
                if(account.getMobileQueueServerNo() < 1){
                    account.setMobileQueueServerNo(printServer.getKey());
                    mobileServiceDataBean.persist(account);
                }
            }
        }
        catch(Exception e){
            if(log.isDebugEnabled())log.debug("Exception when updating Server Info of the Cloud Connector: "+e.toString());
        }
    }
}
