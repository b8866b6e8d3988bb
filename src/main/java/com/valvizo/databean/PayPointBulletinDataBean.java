/*
 * Reads and writes pay point bulletin links and keeps every link in one shared cached list under
 * the key "AllPayPointBulletins", so lookups can skip the database once it is loaded.
 * getAllPayPointBulletins fills that list on first use and hands out copies, and the lookups by
 * pay point, by bulletin or by both keys scan such a copy. persist writes the row through
 * persistDTO and then edits the cached list in place, so the list stays in step without a reload.
 * The static lock is shared by all instances and guards both the in-place edits and the copying.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.PayPointBulletinTable;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.PayPointBulletin;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.sf.ehcache.Element;

public class PayPointBulletinDataBean extends DataBean
{

    /** lock to prevent concurrent access during cache read/write */
    private static final Object cacheListUpdateLock = new Object();

    public PayPointBulletinDataBean()
    {
        super();
    }

    public PayPointBulletinDataBean(SqlWorkUnit sqlWorkUnit)
    {
        super(sqlWorkUnit);
    }

    /**
     * Fills the value object from the current row of the result set.
     * 
     * @param value
     *            DataTransferObject
     */
    @Override
    protected void makeDTO(DataTransferObject value, ResultSet rs)
        throws SQLException
    {
        if (value instanceof PayPointBulletin)
        {
            PayPointBulletin ppbElem = (PayPointBulletin) value;

            ppbElem.setPayPointKey(getInt(rs,
                                          PayPointBulletinTable.PayPointKey));
            ppbElem.setBulletinKey(getInt(rs,
                                          PayPointBulletinTable.BulletinKey));
            // The pay point and bulletin key pair read above is what identifies an entry later,
            // when the cached list is searched.
            ppbElem.setAllowedAtWebClient(getBoolean(rs,
                                                     PayPointBulletinTable.AllowedAtWebClient));
            ppbElem.setAllowedAtStation(getBoolean(rs,
                                                   PayPointBulletinTable.AllowedAtStation));
        }
    }

    /**
     * Persist this value object.
     * 
     * @param ppb
     *            PayPointBulletin
     */
    public PayPointBulletin persist(PayPointBulletin ppb)
        throws DataAccessException
    {
        // Only the two permission flags are added as fields here; persistDTO receives
        // PK_PAYPOINTBULLETIN alongside this update.
        UpdateDef updatePPB = new UpdateDef(PayPointBulletinTable.Table,
                                            this.getDbDriver());

        updatePPB.addField(PayPointBulletinTable.AllowedAtWebClient,
                           ppb.isAllowedAtWebClient());
        updatePPB.addField(PayPointBulletinTable.AllowedAtStation,
                           ppb.isAllowedAtStation());

        persistDTO(ppb,
                   updatePPB,
                   PayPointBulletinTable.PK_PAYPOINTBULLETIN);

        // The cached list is changed only after persistDTO returns, so a write that throws leaves
        // the list as it was.
        this.updatePayPointBulletinListCache(ppb);
        return putCachedEntity(ppb);
    }

    /**
     * Updates the payPointBulletinList cache with the specified object
     */
    private void updatePayPointBulletinListCache(PayPointBulletin ppb)
    {
        String cacheKey = "AllPayPointBulletins";
        // The lookup runs outside the lock; if the list was never loaded there is nothing to keep
        // in step, and the next getAllPayPointBulletins reads fresh rows.
        Element cacheElement = getCache().get(cacheKey);
        if (cacheElement == null)
        {
            // list not cached; skip anything further
            return;
        }

        synchronized (cacheListUpdateLock)
        {
            @SuppressWarnings("unchecked") List<PayPointBulletin> list = (List<PayPointBulletin>) cacheElement.getObjectValue();
            // see if object is in the list and replace or delete it if so
            boolean hit = false;
            for (int i = 0; i < list.size(); i++)
            {
                PayPointBulletin ppbItem = list.get(i);
                // Both keys must match. For example, pay point 3 with bulletin 7 replaces only the
                // entry holding 3 and 7, not one with 3 and 8.
                if (ppbItem.getBulletinKey() == ppb.getBulletinKey() && ppbItem.getPayPointKey() == ppb.getPayPointKey())
                {
                    // The deleted flag is read from ppb, the object being persisted.
                    if (ppb.isDeleted())
                    {
                        list.remove(i);
                    }
                    else
                    {
                        list.set(i,
                        ppb);
                    }
                    hit = true;
                    break;
                }
            }
            // A deleted object that is not in the list is ignored, and a live one is appended.
            if (!hit && !ppb.isDeleted())
            {
                // not in the list yet, so add it
                list.add(ppb);
            }
        }
    }

    /**
     * Retrieve all ppb's, from the cache if present, otherwise from the db and cache them.
     */
    public List<PayPointBulletin> getAllPayPointBulletins()
        throws DataAccessException
    {
        String cacheKey = "AllPayPointBulletins";
        Element cachedElement = getCache().get(cacheKey);

        if (cachedElement != null)
        {
            // Copying under the lock stops an in-place edit from changing the list mid-copy. The
            // copy shares its element objects with the cache, so changing a returned bulletin
            // changes the cached one.
            synchronized (cacheListUpdateLock)
            {
                return new ArrayList<PayPointBulletin>((List<PayPointBulletin>) cachedElement.getObjectValue());
            }
        }
        QueryDef queryDef = new QueryDef(PayPointBulletinTable.Table,
                                         this.getDbDriver());

        List<PayPointBulletin> list = getList(PayPointBulletin.class,
                                              queryDef.getSelectSQL());

        // Two callers that both miss may each query and put, and the later put replaces the
        // earlier list. The caller gets a copy, so adding or removing items leaves the cached list
        // alone.
        synchronized (cacheListUpdateLock)
        {
            getCache().put(new Element(cacheKey,
                                       list));
            return new ArrayList<PayPointBulletin>(list);
        }
    }

    /**
     * Get all PayPointBulletin records for a specific PayPoint. This can be slow
     * because it goes through the whole list of ppb's.
     * 
     * @param payPointKey
     *            int
     * @return List<PayPointBulletin>
     * 
     */
    public List<PayPointBulletin> getPayPointBulletinsByPayPoint(int payPointKey)
        throws DataAccessException
    {
        List<PayPointBulletin> paypoints = new ArrayList<PayPointBulletin>();

        // The scan runs over a full copy in memory, so its cost grows with the total number of
        // links; it returns an empty list when none match.
        List<PayPointBulletin> list = getAllPayPointBulletins();
        for (PayPointBulletin ppb : list)
        {
            if (ppb.getPayPointKey() == payPointKey)
            {
                paypoints.add(ppb);
            }
        }
        return paypoints;
    }

    public List<PayPointBulletin> getPayPointBulletinsByBulletin(int bulletinKey)
        throws DataAccessException
    {
        List<PayPointBulletin> paypoints = new ArrayList<PayPointBulletin>();

        List<PayPointBulletin> list = getAllPayPointBulletins();
        for (PayPointBulletin ppb : list)
        {
            if (ppb.getBulletinKey() == bulletinKey)
            {
                paypoints.add(ppb);
            }
        }
        return paypoints;
    }

    public PayPointBulletin getPayPointBulletin(int payPointKey,
            int bulletinKey)
        throws DataAccessException
    {
        // Returns the first entry matching both keys, which is the same object held in the cached
        // list, or null when none matches.
        List<PayPointBulletin> list = getAllPayPointBulletins();
        for (PayPointBulletin ppb : list)
        {
            if (ppb.getPayPointKey() == payPointKey && ppb.getBulletinKey() == bulletinKey)
            {
                return ppb;
            }
        }
        return null;
    }
}
