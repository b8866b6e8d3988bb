/*
 * Loads and saves Heartland payment settings, which are stored in their own table and tied
 * one-to-one to an account by the account key. Reading a row fills the Heartland fields and then
 * uses a linked AccountDataBean to add the account data to the same object. Saving runs inside
 * begin/end and orders the account write around the Heartland write. The list method sorts by
 * account ID in memory, and the single lookup selects by account key.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.HeartlandTable;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.Heartland;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HeartlandDataBean extends DataBean {

    public HeartlandDataBean() {
    }

    public HeartlandDataBean(SqlWorkUnit swu) {
        super(swu);
    }

	@Override
	protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException
	{
		if(dto instanceof Heartland)
		{
			Heartland hl = (Heartland)dto;
			// The object's key comes from the AccountKey column, so a Heartland row and its
			// account share one key.
			hl.setKey(getInt(rs, HeartlandTable.AccountKey));
            hl.setServer(getString(rs, HeartlandTable.Server));
            hl.setPort(getInt(rs, HeartlandTable.Port));
            hl.setCustomerNo(getInt(rs, HeartlandTable.CustomerNo));
            hl.setTimeout(getInt(rs, HeartlandTable.Timeout));
            hl.setTerminalID(getString(rs, HeartlandTable.TerminalID));
            hl.setBillType(getInt(rs, HeartlandTable.BillType));
            hl.setTLS(getBoolean(rs, HeartlandTable.TLS));
            hl.setAllowOfflineTrans(getBoolean(rs, HeartlandTable.AllowOffline));
            hl.setCardPresentOverride(getString(rs, HeartlandTable.CardPresentOverride));
            AccountDataBean adb = new AccountDataBean();
            // The nested account bean is linked to this bean before it fills the account fields
            // into the same Heartland object.
            adb.link(this);
            adb.populateAccountInfo(hl);
		}
	}

	public Heartland persist(Heartland value) throws DataAccessException
	{
        try
        {
            // begin and the end in the finally block bracket the whole sequence, so end runs even
            // when any step throws.
            begin();
            // Order matters because the Heartland row uses the account key. When saving, the
            // account is written before the Heartland row; when deleting, the payment journal is
            // unlinked first and the account is persisted only after the Heartland row.
            if (! value.isDeleted())
            {
                AccountDataBean adb = new AccountDataBean(this);
                adb.persist(value);
            }
            else
            {
                PaymentJournalDataBean pjdb = new PaymentJournalDataBean(this);
                // Payment-journal transactions that point at this account key are unlinked before
                // the row goes away.
                pjdb.unlinkTransactions(value.getKey());
            }
            UpdateDef ud = new UpdateDef(HeartlandTable.Table, getDbDriver());
            ud.addField(HeartlandTable.Server, value.getServer());
            ud.addField(HeartlandTable.Port, value.getPort());
            ud.addField(HeartlandTable.CustomerNo, value.getCustomerNo());
            ud.addField(HeartlandTable.TerminalID, value.getTerminalID());
            ud.addField(HeartlandTable.BillType, value.getBillType());
            ud.addField(HeartlandTable.TLS, value.isTLS());
            ud.addField(HeartlandTable.Timeout, value.getTimeout());
            ud.addField(HeartlandTable.AllowOffline, value.isAllowOfflineTrans());
            ud.addField(HeartlandTable.CardPresentOverride, value.getCardPresentOverride());

            persistDTO(value, ud, HeartlandTable.PK_HEARTLAND);

            if (value.isDeleted())
            {
                AccountDataBean adb = new AccountDataBean(this);
                adb.persist(value);
            }
        }
        finally
        {
            end();
        }

		return value;
	}

	public List<Heartland> getAllHeartlands() throws DataAccessException {
        QueryDef qd = new QueryDef(HeartlandTable.Table, getDbDriver());
        List<Heartland> heartlands = getList(Heartland.class, qd.getSelectSQL());
        // The query has no sort field, so the list is ordered here in memory by each entry's
        // account ID, using its compareTo.
        Collections.sort(heartlands, new Comparator<Heartland>()
        {
            @Override
            public int compare(Heartland b1, Heartland b2)
            {
                return (b1.getAccountID().compareTo(b2.getAccountID()));
            }
        });
        return (heartlands);
    }

    public Heartland getHeartlandByAccountKey(int accountKey) throws DataAccessException {
        QueryDef qd = new QueryDef(HeartlandTable.Table, getDbDriver());
        // The Heartland key is the account key, so this returns the settings for one account, or
        // whatever getDTO yields when none match.
        qd.addParameter(HeartlandTable.AccountKey, accountKey);
        return getDTO(Heartland.class, qd.getSelectSQL());
    }
}
