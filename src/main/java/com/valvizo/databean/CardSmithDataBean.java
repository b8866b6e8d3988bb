package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.CardSmithTable;
import com.valvizo.types.CardSmithEnvironmentType;
import com.valvizo.value.CardSmith;
import com.valvizo.value.DataTransferObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Data bean for CardSmith integrations
 * 
 */
public class CardSmithDataBean extends DataBean {

	public CardSmithDataBean() {
	}

	public CardSmithDataBean(SqlWorkUnit sqlWorkUnit) {
		super(sqlWorkUnit);
	}

	@Override
	protected void makeDTO(DataTransferObject dto, ResultSet rs)
			throws SQLException {

		if (dto instanceof CardSmith) {
			CardSmith cardSmith = (CardSmith) dto;
			cardSmith.setKey(getInt(rs, CardSmithTable.AccountKey));
			// The environment is stored as an int key and mapped to its type here.
			cardSmith.setEnvironment(CardSmithEnvironmentType
					.findByKey(getInt(rs, CardSmithTable.Environment)));
			cardSmith.setCardAcceptorID(getString(rs,
					CardSmithTable.CardAcceptorID));
			cardSmith.setCardAcceptorTerminalID(getString(rs,
					CardSmithTable.CardAcceptorTerminalID));
			cardSmith.setMerchantCategoryCode(getInt(rs,
					CardSmithTable.MerchantCategoryCode));

			// Inherited properties from account
			AccountDataBean accountData = new AccountDataBean();
			accountData.link(this);
			accountData.populateAccountInfo(cardSmith);
		}
	}

	/**
	 * Will insert or update depending on the state of the DTO passed in.
	 * 
	 * @param cardSmith
	 * 
	 * @return CardSmith
	 * 
	 * @throws DataAccessException
	 */
	public CardSmith persist(CardSmith cardSmith) throws DataAccessException {
		// Transactional.
		try {
			begin();
			// The account is written before the CardSmith row when saving. When deleting, payment
			// journal links are cleared first instead.
			if (!cardSmith.isDeleted()){
				AccountDataBean accountData = new AccountDataBean(this);
				accountData.persist(cardSmith);
			}else{ // cleanup related tables when deleting
				//unlink payment journal transactions from the account
            	PaymentJournalDataBean paymentJournalData = new PaymentJournalDataBean(this);
            	paymentJournalData.unlinkTransactions(cardSmith.getKey());
			}
			UpdateDef updateDef = new UpdateDef(CardSmithTable.Table,
					getDbDriver());
			// The environment must not be null, or this line throws inside the transaction.
			updateDef.addField(CardSmithTable.Environment, cardSmith.getEnvironment().getKey());
			updateDef.addField(CardSmithTable.CardAcceptorID, cardSmith.getCardAcceptorID());
			updateDef.addField(CardSmithTable.CardAcceptorTerminalID, cardSmith.getCardAcceptorTerminalID());
			updateDef.addField(CardSmithTable.MerchantCategoryCode, cardSmith.getMerchantCategoryCode());
			
			persistDTO(cardSmith, updateDef, CardSmithTable.PK_CARDSMITH);
			
			// On delete the account is persisted only after the CardSmith row is gone, keeping the
			// same order as the cPad delete.
			if (cardSmith.isDeleted()){
				AccountDataBean accountData = new AccountDataBean(this);
				accountData.persist(cardSmith);
			}
			
		} finally {
			end();
		}

		return cardSmith;
	}

	/**
	 * Get all the CardSmith entries in the database, sorted by account ID.
	 * 
	 * @return List of CardSmith settings
	 * 
	 * @throws DataAccessException
	 */
	public List<CardSmith> getAllCardSmiths() throws DataAccessException {

		QueryDef queryDef = new QueryDef(CardSmithTable.Table, getDbDriver());
		List<CardSmith> cardsmiths = getList(CardSmith.class, queryDef.getSelectSQL());
		
		// Sorted in memory by account ID because the query has no join to the account table. A
		// null account ID on the first item compared would throw.
		Collections.sort(cardsmiths,
			new Comparator<CardSmith>() {
				@Override
				public int compare(CardSmith c1, CardSmith c2) {
					return c1.getAccountID().compareTo(c2.getAccountID());
				}
			});
		
		return cardsmiths;
	}
	
	/**
     * Get the CardSmith configuration data for a particular account
     * 
     * @param accountKey Account Key in the database.
     *
     * @return The matching entry, null if none exist.
     * 
     * @throws DataAccessException Thrown by getDTO().
     */
    public CardSmith getCardSmithByAccountKey(int accountKey) throws DataAccessException {

        QueryDef queryDef = new QueryDef(CardSmithTable.Table, getDbDriver());
        queryDef.addParameter(CardSmithTable.AccountKey, accountKey);

        return getDTO(CardSmith.class, queryDef.getSelectSQL());
    }

}
