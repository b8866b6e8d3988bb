/*
 * Moves key counter bookkeeping from the old user link table to the mobile user link table. It
 * deletes the counter for BreezyUserLink.LinkKey when one exists, then calls getNextKey for
 * MobileUserLink.LinkKey, passing Integer.MAX_VALUE and the next link key reported by the mobile
 * user link data bean.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.databean.KeyCounterDataBean;
import com.valvizo.databean.MobileUserLinkDataBean;
import com.valvizo.db.updater.BaseDataUpdate;
import com.valvizo.value.KeyCounter;

public class MobileKeyCounterUpdate extends BaseDataUpdate{

    public void performUpdate() throws Exception
    {
        KeyCounterDataBean keycounterData = new KeyCounterDataBean();

        KeyCounter breezyLink = keycounterData.getKeyCounter("BreezyUserLink", "LinkKey");
        if (breezyLink != null){                     // remove entry for BreezyUserLink table
            keycounterData.deleteKeyCounter("BreezyUserLink", "LinkKey");
        }

        MobileUserLinkDataBean mobileUserLinkData = new MobileUserLinkDataBean();
        int nextLinkKey = mobileUserLinkData.getNextLinkKey();
        keycounterData.getNextKey("MobileUserLink", "LinkKey", Integer.MAX_VALUE, nextLinkKey);
    }
}
