/*
 * Migrates data by giving each NetLink the pay method of the purse named in its deprecated default
 * purse column, then saving that device. Both data beans are built on the same work unit, so the
 * reads and saves happen within one unit of work.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.databean.NetLinkDataBean;
import com.valvizo.databean.PurseDataBean;
import com.valvizo.db.updater.BaseDataUpdate;
import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.table.NetLinkTable;
import com.valvizo.value.NetLink;
import com.valvizo.value.Purse;

import java.util.List;
import java.util.Map;

public class NetLinkPurseToPayMethodDataUpdate extends BaseDataUpdate {
    /**
     * Takes each NetLink's pay method from the purse named by its deprecated default purse key.
     */
    public void performUpdate() throws Exception
    {
        NetLinkDataBean netLinkDataBean = new NetLinkDataBean( getWorkUnit() );
        PurseDataBean purseDataBean = new PurseDataBean( getWorkUnit() );

        List<NetLink> netLinkDevices = netLinkDataBean.getAllNetLinks();

        for ( NetLink netLink : netLinkDevices )
        {
            // The old purse key is read from the deprecated columns of the NetLink table for this
            // device.
            Map<DeprecatedFieldDescriptor, Object> deprecatedFields = loadDeprecatedFields( netLink, NetLinkTable.Table );

            Integer defaultPurseKey = (Integer) deprecatedFields.get( NetLinkTable.DefaultPurseKey );

            // Devices without a stored default purse keep their current pay method.
            if ( defaultPurseKey != null )
            {
                Purse defaultPurse = purseDataBean.getPurse( defaultPurseKey );

                netLink.setPayMethod( defaultPurse.getPayMethod() );
                // Only devices whose pay method was reassigned are saved.
                netLinkDataBean.persist( netLink );
            }
        }
    }
}
