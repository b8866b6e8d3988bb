/*
 * Reads and writes payment-card settings rows keyed by account, with AccountDataBean filling and
 * saving the general account part of the same object. makeDTO turns each selected row into a
 * PelmeLinOneCard and then hands it to AccountDataBean for the shared account fields, so every
 * load, single or list, goes through both tables. persist wraps the account save, the journal
 * unlinking and this table's write in one begin/end bracket, and where the account save falls
 * depends on whether the card is marked deleted.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.PelmeLinOneCardTable;
import com.valvizo.types.PelmeLinOneCardAccountType;
import com.valvizo.types.PelmeLinOneCardTerminalType;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.PelmeLinOneCard;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Data access for PelmeLin OneCard payment accounts; each row extends a general account record,
 * which AccountDataBean loads and saves alongside it.
 */
public class PelmeLinOneCardDataBean extends DataBean
{
    public PelmeLinOneCardDataBean()
    {
    }

    public PelmeLinOneCardDataBean(SqlWorkUnit sqlWorkUnit)
    {
        super(sqlWorkUnit);
    }

    /**
     * Rows are mapped only into PelmeLinOneCard objects; any other DTO passed in is left
     * untouched.
     */
    @Override
    protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException
    {
        if(dto instanceof PelmeLinOneCard)
        {
            PelmeLinOneCard pelmeLinOneCard = (PelmeLinOneCard)dto;
            // The card's key is read from the AccountKey column, so a card and its account share
            // one key value.
            pelmeLinOneCard.setKey(getInt(rs, PelmeLinOneCardTable.AccountKey));
            pelmeLinOneCard.setWebServiceUrl(getString(rs, PelmeLinOneCardTable.WebServiceUrl));
            pelmeLinOneCard.setTerminalID(getString(rs, PelmeLinOneCardTable.TerminalID));
            // Terminal and account types are stored as integer codes and turned back into types
            // with find; persist writes them with getCode, so the two directions must stay in
            // step.
            pelmeLinOneCard.setTerminalType(PelmeLinOneCardTerminalType.find(getInt(rs, PelmeLinOneCardTable.TerminalType)));
            pelmeLinOneCard.setAccountType(PelmeLinOneCardAccountType.find(getInt(rs, PelmeLinOneCardTable.AccountType)));
            pelmeLinOneCard.setOperatorID(getString(rs, PelmeLinOneCardTable.OperatorID));
            pelmeLinOneCard.setOperatorPassword(getString(rs, PelmeLinOneCardTable.OperatorPassword));
            pelmeLinOneCard.setPurseID(getString(rs, PelmeLinOneCardTable.PurseID));

            // After the card columns are set, the linked account bean fills in the general account
            // fields on the same object.
            AccountDataBean accountData = new AccountDataBean();
            accountData.link(this);
            accountData.populateAccountInfo(pelmeLinOneCard);
        }
    }

    public PelmeLinOneCard persist(PelmeLinOneCard pelmeLinOneCard) throws DataAccessException
    {
        try
        {
            // begin here and end in the finally block bracket every nested bean call below, and
            // end runs even when a write throws.
            begin();
            
            // A kept card has its account saved before this row is written; a deleted card first
            // has its payment-journal transactions unlinked from its key, and its account is
            // handled only after this row.
            if(!pelmeLinOneCard.isDeleted())
            {
                AccountDataBean accountData = new AccountDataBean(this);
                accountData.persist(pelmeLinOneCard);
            }
            else
            {
                PaymentJournalDataBean paymentJournalData = new PaymentJournalDataBean(this);
                paymentJournalData.unlinkTransactions(pelmeLinOneCard.getKey());
            }

            UpdateDef updateDef = new UpdateDef(PelmeLinOneCardTable.Table, getDbDriver());
            updateDef.addField(PelmeLinOneCardTable.WebServiceUrl, pelmeLinOneCard.getWebServiceUrl());
            updateDef.addField(PelmeLinOneCardTable.TerminalID, pelmeLinOneCard.getTerminalID());
            updateDef.addField(PelmeLinOneCardTable.TerminalType, pelmeLinOneCard.getTerminalType().getCode());
            updateDef.addField(PelmeLinOneCardTable.AccountType, pelmeLinOneCard.getAccountType().getCode());
            updateDef.addField(PelmeLinOneCardTable.OperatorID, pelmeLinOneCard.getOperatorID());
            updateDef.addField(PelmeLinOneCardTable.OperatorPassword, pelmeLinOneCard.getOperatorPassword());
            updateDef.addField(PelmeLinOneCardTable.PurseID, pelmeLinOneCard.getPurseID());
            persistDTO(pelmeLinOneCard, updateDef, PelmeLinOneCardTable.PK_TOUCHNETONECARD);

            if(pelmeLinOneCard.isDeleted())
            {
                AccountDataBean accountData = new AccountDataBean(this);
                accountData.persist(pelmeLinOneCard);
            }

        }
        finally
        {
            end();
        }

        return pelmeLinOneCard;
    }

    /**
     * Filters on AccountKey, the same column makeDTO reads as the card's key.
     */
    public PelmeLinOneCard getPelmeLinOneCardByAccountKey(int key) throws DataAccessException
    {
        QueryDef queryDef = new QueryDef(PelmeLinOneCardTable.Table, getDbDriver());
        queryDef.addParameter(PelmeLinOneCardTable.AccountKey, key);
        return getDTO(PelmeLinOneCard.class, queryDef.getSelectSQL());
    }
    
    public List<PelmeLinOneCard> getAllPelmeLinOneCards() throws DataAccessException {
        QueryDef queryDef = new QueryDef(PelmeLinOneCardTable.Table, getDbDriver());
        List<PelmeLinOneCard> pelmeLinOneCards = getList(PelmeLinOneCard.class, queryDef.getSelectSQL());
        // Sorting uses a plain string compare of account IDs, so "A10" comes before "A9".
        Collections.sort(pelmeLinOneCards, new Comparator<PelmeLinOneCard>() {
            @Override
            public int compare(PelmeLinOneCard c1, PelmeLinOneCard c2) {
                return c1.getAccountID().compareTo(c2.getAccountID());
            }
        });
        return pelmeLinOneCards;   
    }
    
}
