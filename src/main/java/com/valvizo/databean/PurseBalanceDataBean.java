/*
 * Reads purse balances for accounts and computes each balance in SQL as the stored balance plus
 * the purged balance plus the net of ledger credits minus debits. The per-user queries join the
 * user, class membership, class and purse tables, and left-join the balance and ledger tables.
 * Their rows are mapped by makeDTO into PurseBalance objects, and the list is then passed to
 * PaymentManager.calculateCreditLimits. The single-purse lookups for user and cashier accounts
 * share one private query builder that differs only in account type. getAllPurseBalances runs its
 * own query between begin() and end() and keeps only the account key and balance of each row.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ListStringData;
import com.valvizo.extended.MinimalBalance;
import com.valvizo.extended.Price;
import com.valvizo.extended.PurseBalance;
import com.valvizo.payment.PaymentManager;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.table.AccountBalanceTable;
import com.valvizo.table.AccountTable;
import com.valvizo.table.ClassMemberTable;
import com.valvizo.table.ValviZoClassTable;
import com.valvizo.table.ValviZoUserTable;
import com.valvizo.table.PurseTable;
import com.valvizo.table.TranLedgerTable;
import com.valvizo.types.AccountType;
import com.valvizo.types.ClassType;
import com.valvizo.types.PayMethodType;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.ValviZoUser;
import com.valvizo.value.Purse;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Data bean class to read {@link PurseBalance} objects from the database.
 * 
 */
public class PurseBalanceDataBean extends DataBean
{

	private final static Logger log = LoggerFactory.getLogger(PurseBalanceDataBean.class);
	
	//User accounts and cashier accounts use account types of opposite polarity.
	private static final AccountType userAccountType  = AccountType.ContraAsset;
	/**
	 * Each account type's key filters the balance and ledger rows, and its polarity is multiplied
	 * into the ledger net, so the user and cashier lookups sign that net differently.
	 */
	private static final AccountType cashierAccountType = AccountType.Asset;

	/**
	 * Constructor.
	 */
	public PurseBalanceDataBean()
	{
		super();
	}

	/**
	 * Constructor.
	 * 
	 * @param sqlWorkUnit
	 *            {@link SqlWorkUnit} needed to do the work for this
	 *            PurseBalanceDataBean.
	 */
	public PurseBalanceDataBean(final SqlWorkUnit sqlWorkUnit)
	{
		super(sqlWorkUnit);
	}

	/**
	 * Constructor.
	 * 
	 * @param dbAccessor
	 *            {@link DatabaseAccessor} from which this PurseBalanceDataBean
	 *            will get the database driver and the database Connection.
	 */
	public PurseBalanceDataBean(final DatabaseAccessor dbAccessor)
	{
		super(dbAccessor);
	}

	/**
	 * Makes a {@link PurseBalance} out of the supplied {@link ResultSet}.
	 * 
	 * @throws SQLException
	 * @see DataBean#makeDTO(DataTransferObject, ResultSet)
	 */
	@Override
	protected void makeDTO(final DataTransferObject dto, final ResultSet rs)
			throws SQLException
	{
		// Only PurseBalance targets are filled; any other DTO passes through unchanged. Every
		// column read here must be present in the select list or aliases of the queries below, or
		// the getter will fail on the result set.
		if (dto instanceof PurseBalance)
		{
			final PurseBalance purseBalance = (PurseBalance) dto;
			purseBalance.setAccountKey(getInt(rs, AccountBalanceTable.AccountKey));
			// The queries do not read this from a table; they select the account type key as a
			// literal aliased to this column.
			purseBalance.setAccountType(getChar(rs, AccountBalanceTable.AccountType));
			purseBalance.setPurseKey(getInt(rs, AccountBalanceTable.PurseKey));
			purseBalance.setActive(getBoolean(rs, PurseTable.Active));
			// This is the computed sum aliased as Balance in the queries, not the raw stored
			// balance.
			purseBalance.setBalance(getPrice(rs, AccountBalanceTable.Balance));
			purseBalance.setPurgedBalance(getPrice(rs,
					AccountBalanceTable.PurgedBalance));
			purseBalance.setDisabled(getBoolean(rs, AccountBalanceTable.Disabled));
			purseBalance.setPurseName(getString(rs, PurseTable.PurseName));
			// The stored pay method is an int id that PayMethodType.findById turns into the enum
			// value.
			purseBalance.setPayMethod(PayMethodType.findById(getInt(rs, PurseTable.PayMethod)));
			// The credit limit column is read as a double and wrapped in a Price; PaymentManager
			// may recompute it later for the per-user lists.
			purseBalance.setCreditLimit(new Price(getDouble(rs, PurseTable.CreditLimit)));
		}
	}

	/**
	 * Gets the purse balance for the provided Purse and User.
	 * 
	 * @param user
	 * @param purse
	 * @return the purse balance or null if the purse does not exist for the user 
	 * @throws DataAccessException
	 */
	public PurseBalance getUserAccountBalance( ValviZoUser user, Purse purse ) throws DataAccessException
	{
		// Loads every active purse balance for the user and scans it linearly, matching on purse
		// key only.
		final List<PurseBalance> purses = getPurseBalancesByUser(user);
		for (final PurseBalance matchPurse : purses)
		{
			if (matchPurse.getPurseKey() == purse.getKey())
			{
				return matchPurse;
			}
		}
		// Also reached when the purse exists but is inactive, or when it belongs to a class the
		// user is not a member of, because the query filters those rows out.
		return null;
	}
	
    /**
     * Gets the purse balance for the given purse key and User.
     * 
     * @param user
     * @param purseKey
     * @return the purse balance for the provided purse or null if the purse does not exist
     * @throws DataAccessException
     */
    public PurseBalance getUserPurseBalance( ValviZoUser user, int purseKey ) throws DataAccessException{
        // Same lookup as getUserAccountBalance, but the caller supplies the purse key directly
        // instead of a Purse.
        final List< PurseBalance > purses = getPurseBalancesByUser(user);
        for( final PurseBalance matchPurse : purses ){
            if( matchPurse.getPurseKey() == purseKey ){
                return matchPurse;
            }
        }
		
        return null;
    }
	
    /**
     * Returns true when the user has no active purses in the class, because an empty list never
     * reaches the false branch.
     */
    public boolean isEachUserPurseBalanceZero( ValviZoUser user, int classKey ) throws DataAccessException{
        final List< PurseBalance > purses = getPurseBalancesByUser(user, classKey);
        for( final PurseBalance purseBalance : purses ){
            // The comparison relies on Price.equals against Price.Zero, so a computed balance that
            // only prints as zero may still count as nonzero.
            if( !purseBalance.getBalance().equals(Price.Zero) ){
                return false;
            }
        }

        return true;
    }
    
	/**
	 * Gets list of purse balances for a given user.
	 * @param user
	 * @return the user's balances for all active purses
	 * @throws DataAccessException
	 */
	public List<PurseBalance> getPurseBalancesByUser(final ValviZoUser user) throws DataAccessException
	{
	    // A null class key leaves out the class filter clause, so purses from every class the user
	    // belongs to are returned.
	    return getPurseBalancesByUser(user, null);
	}
	
    /**
     * Gets list of purse balances for a given user.
     * @param user
     * @param classKey the class to restrict the purses to, or null for all classes
     * @return the user's balances for the matching active purses
     * @throws DataAccessException
     */
    public List<PurseBalance> getPurseBalancesByUser(final ValviZoUser user, final Integer classKey) throws DataAccessException
    {
		// The user's key serves as the account key and is concatenated into the SQL as an int
		// literal.
		final int accountKey = user.getKey();
	  	
		// The polarity is turned into text so it can be spliced into the balance expression as a
		// multiplier.
		final String polarity = Integer.toString(userAccountType.getPolarity());	
	
		// Each row's Balance is isnull(ab.Balance,0) + isnull(ab.PurgedBalance,0) + ((isnull(SUM
		// credit,0) - isnull(SUM debit,0)) * polarity) * 1.0. For example, with balance 10, purged
		// 2, credits 5, debits 3 and polarity -1, the result is 10 + 2 + (2 * -1) = 10. The inner
		// joins limit the purses to classes the user is a member of. The left joins keep purses
		// that have no balance row or no ledger rows, and their nulls become 0. Every
		// non-aggregated column must be listed in GROUP BY.
		String sql = new StringBuilder()
				.append("SELECT gpu.")
				.append( ValviZoUserTable.AccountKey )
				.append( ", ")
				.append( getDbDriver().getSqlString( userAccountType.getKey() ) )
				.append( " AS ")
				.append( AccountBalanceTable.AccountType )
				.append( ", p." )
				.append(		PurseTable.PurseKey)
				.append( ", p.")
				.append(		PurseTable.Active)
				.append( ", ")	
		
				.append(	isNullSql("ab." + AccountBalanceTable.Balance, 0.0F)  )
				.append( " + ").append(isNullSql("ab." + AccountBalanceTable.PurgedBalance, 0.0F))
				.append( " + (((")
				.append(	isNullSql("SUM(tl."+TranLedgerTable.Credit +')', 0.0F )  )
				.append(" - ").append(isNullSql("SUM(tl."+TranLedgerTable.Debit+')', 0.0F))
				.append(") * ").append( polarity)
				.append(')').append(" * 1.0) AS ")
				.append(AccountBalanceTable.Balance)
				
				.append( ", ab.").append( AccountBalanceTable.PurgedBalance)
				.append(", ab." ).append(AccountBalanceTable.Disabled) 
				.append(", p.").append(PurseTable.PurseName)
				.append(", p.").append( PurseTable.PayMethod)
				.append(", p.").append( PurseTable.CreditLimit)
				
				.append( " FROM ") .append(ValviZoUserTable.Table)				
				.append(" gpu ")
				.append(" INNER JOIN ").append(ClassMemberTable.Table).append( " cm " )
				.append(" ON cm.").append(ClassMemberTable.AccountKey)
				.append(" = gpu.").append(ValviZoUserTable.AccountKey)
				.append(" INNER JOIN ").append(ValviZoClassTable.Table).append( " c " )
				.append(" ON c.").append(ValviZoClassTable.ClassKey)
				.append(" = cm.").append(ClassMemberTable.ClassKey)				
				.append(" INNER JOIN ").append(PurseTable.Table).append(" p ")
				.append(" ON p.").append(PurseTable.ClassKey)
				.append(" = c.").append(ValviZoClassTable.ClassKey)				
				.append(" LEFT JOIN ").append(AccountBalanceTable.Table).append(" ab ")
				.append(" ON ab.").append( AccountBalanceTable.AccountKey)
				.append( "= gpu.").append(ValviZoUserTable.AccountKey)
				.append( " AND ab.").append(AccountBalanceTable.PurseKey).append("= p.").append(PurseTable.PurseKey)
				.append( " AND ab.").append(AccountBalanceTable.AccountType).append( "= ").append( getDbDriver().getSqlString(userAccountType.getKey()) )
				
				.append(" LEFT JOIN ").append(TranLedgerTable.Table).append(" tl")
				.append(" ON tl.").append(TranLedgerTable.AccountKey).append( "= gpu.").append(ValviZoUserTable.AccountKey)
				.append(" AND tl.").append(TranLedgerTable.PurseKey).append( "= p.").append(PurseTable.PurseKey)
				.append(" AND tl.").append(TranLedgerTable.AccountType).append( "= ").append( getDbDriver().getSqlString(userAccountType.getKey()) )
				
				.append(" WHERE gpu." ).append( ValviZoUserTable.AccountKey )
				.append( "= " ).append( accountKey)
				.append(" AND p." ).append( PurseTable.Active )
				.append( "= " ).append(getDbDriver().getSqlString(getSqlBooleanValue(true)))
                .append( classKey != null ? " AND p." + PurseTable.ClassKey + "= " + classKey : "" )
				.append( " GROUP BY gpu." ) .append( ValviZoUserTable.AccountKey )
				.append( ", p." ).append( PurseTable.PurseKey )
				.append( ", p." ).append( PurseTable.Active )
				.append( ", p." ).append( PurseTable.PurseName)
				.append( ", ab." ).append( AccountBalanceTable.Balance )
				.append( ", ab." ).append( AccountBalanceTable.PurgedBalance)
				.append( ", ab." ).append( AccountBalanceTable.Disabled)
				.append( ", c." ).append( ValviZoClassTable.ClassName)
				.append( ", p." ).append( PurseTable.PayMethod)
				.append( ", p." ).append( PurseTable.CreditLimit)
				.toString();
		
		// getList executes the SQL and builds one PurseBalance per row through makeDTO.
		final List<PurseBalance> purseBalanceList = getList(PurseBalance.class, sql);	
		// Credit limits are calculated only after the whole list has been mapped from the result
		// set.
		PaymentManager.calculateCreditLimits(user, purseBalanceList);
		
		return purseBalanceList;
	}

	/**
	 * This variant uses the user account type, so the ledger net is signed with the user polarity.
	 */
	public PurseBalance getPurseBalanceForAccount(final int accountKey, final int purseKey) throws DataAccessException {
		return getPurseBalanceForAccount(accountKey, purseKey, userAccountType);
	}
	/**
	 * This variant uses the cashier account type, so the same query filters balance and ledger
	 * rows by the cashier type key and uses the cashier polarity.
	 */
	public PurseBalance getPurseBalanceForCashier(final int accountKey, final int purseKey) throws DataAccessException {
		return getPurseBalanceForAccount(accountKey, purseKey, cashierAccountType);
	}

	/**
	 * Starts from the account table and does not require class membership. The purse key is used
	 * as a literal in every join, and the WHERE clause keeps only rows whose purse matches and is
	 * active.
	 */
	private PurseBalance getPurseBalanceForAccount(final int accountKey, final int purseKey, final AccountType accountType) throws DataAccessException {
		final String polarity = Integer.toString(accountType.getPolarity());

		// The balance expression is the same as in getPurseBalancesByUser, for example 10 + 2 +
		// ((5 - 3) * polarity) * 1.0. Because the WHERE clause tests p.Active and p.PurseKey, the
		// LEFT JOIN to the purse table behaves like an inner join.
		String sql = new StringBuilder()
				.append("SELECT acct.")
				.append( AccountTable.AccountKey )
				.append( ", ")
				.append( getDbDriver().getSqlString( accountType.getKey() ) )
				.append( " AS ")
				.append( AccountBalanceTable.AccountType )
				.append( ", p." )
				.append(		PurseTable.PurseKey)
				.append( ", p.")
				.append(		PurseTable.Active)
				.append( ", ")

				.append(	isNullSql("ab." + AccountBalanceTable.Balance, 0.0F)  )
				.append( " + ").append(isNullSql("ab." + AccountBalanceTable.PurgedBalance, 0.0F))
				.append( " + (((")
				.append(	isNullSql("SUM(tl."+TranLedgerTable.Credit +')', 0.0F )  )
				.append(" - ").append(isNullSql("SUM(tl."+TranLedgerTable.Debit+')', 0.0F))
				.append(") * ").append( polarity)
				.append(')').append(" * 1.0) AS ")
				.append(AccountBalanceTable.Balance)

				.append( ", ab.").append( AccountBalanceTable.PurgedBalance)
				.append(", ab." ).append(AccountBalanceTable.Disabled)
				.append(", p.").append(PurseTable.PurseName)
				.append(", p.").append( PurseTable.PayMethod)
				.append(", p.").append( PurseTable.CreditLimit)

				.append( " FROM ") .append(AccountTable.Table)
				.append(" acct ")
				.append(" LEFT JOIN ")
				.append(AccountBalanceTable.Table)
				.append(" ab ")
				.append(" ON ab.").append( AccountBalanceTable.AccountKey)
				.append( "= acct.").append(AccountTable.AccountKey)
				.append( " AND ab.").append(AccountBalanceTable.AccountType).append("= ").append( getDbDriver().getSqlString(accountType.getKey()) )
				.append( " AND ab.").append(AccountBalanceTable.PurseKey).append("= ").append(purseKey)

				.append(" LEFT JOIN ").append(PurseTable.Table)
				.append(" p ")
				.append(" ON p.").append(PurseTable.PurseKey).append( " = ").append(purseKey)

				.append(" LEFT JOIN ").append(TranLedgerTable.Table)
				.append(" tl")
				.append(" ON tl.").append(TranLedgerTable.AccountKey).append( "= acct.").append(AccountTable.AccountKey)
				.append(" AND tl.").append(TranLedgerTable.AccountType).append( "= ").append( getDbDriver().getSqlString(accountType.getKey()) )
				.append(" AND tl.").append(TranLedgerTable.PurseKey).append( "= ").append(purseKey)

				.append(" WHERE acct." ).append( AccountTable.AccountKey )
				.append( " = " ).append(Integer.toString(accountKey))
				.append(" AND p." ).append( PurseTable.Active )
				.append( " = " ).append(getDbDriver().getSqlString(getSqlBooleanValue(true)))
				.append( " AND p." ).append(PurseTable.PurseKey).append(" = ").append(purseKey)
				.append( " GROUP BY acct." ) .append( ValviZoUserTable.AccountKey )
				.append( ", p." ).append( PurseTable.PurseKey )
				.append( ", p." ).append( PurseTable.Active )
				.append( ", p." ).append( PurseTable.PurseName)
				.append( ", ab." ).append( AccountBalanceTable.Balance )
				.append( ", ab." ).append( AccountBalanceTable.PurgedBalance)
				.append( ", ab." ).append( AccountBalanceTable.Disabled)
				.append( ", p." ).append( PurseTable.PayMethod)
				.append( ", p." ).append( PurseTable.CreditLimit)
				.toString();

		// getDTO maps the single expected row through makeDTO; credit limits are not recalculated
		// on this path.
		return getDTO(PurseBalance.class, sql);
	}

    /**
     * Generates a list of MinimalBalance objects for the given purse and list of account keys.
     *
     * @param purse
     * @param userAccountKeysData
     * @return the balances of the user accounts for the purse
     * @throws DataAccessException
     */
    public List< MinimalBalance > getAllPurseBalances(final Purse purse, final ListStringData userAccountKeysData) throws DataAccessException{
		// The joins are nested: the purse ON binds to the class join, the class ON binds to the
		// membership join, and the final ON binds the membership join to the user. The ledger and
		// balance joins always use the ContraAsset type key, whichever constant the class holds.
		final String fromClause =
			" FROM "
			+ ValviZoUserTable.Table + " gpu "
			+ "  INNER JOIN " + ClassMemberTable.Table + " cm "
			+ " INNER JOIN " + ValviZoClassTable.Table + " gpc "
			+ " INNER JOIN " + PurseTable.Table + " p ON p." + PurseTable.ClassKey + " = gpc. " + ValviZoClassTable.ClassKey
			+ " ON gpc." + ValviZoClassTable.ClassKey + " = cm." + ClassMemberTable.ClassKey
			+ "\tLEFT JOIN " + TranLedgerTable.Table + " tl ON tl." + TranLedgerTable.AccountKey + " = cm." + ClassMemberTable.AccountKey
			+ "\t\t\t\t\t\t\tAND tl." + TranLedgerTable.PurseKey + " = p." + PurseTable.PurseKey
			+ "\t\t\t\t\t\t\tAND tl." + TranLedgerTable.AccountType + " = " + getDbDriver().getSqlString(AccountType.ContraAsset.getKey()) + " "
			+ "\tLEFT JOIN " + AccountBalanceTable.Table + " ab ON ab." + AccountBalanceTable.AccountKey + " = cm." + ClassMemberTable.AccountKey
			+ "\t\t\t\t\t\t\tAND ab." + AccountBalanceTable.PurseKey + " = p." + PurseTable.PurseKey
			+ "\t\t\t\t\t\t\tAND ab." + AccountBalanceTable.AccountType + " = " + getDbDriver().getSqlString(AccountType.ContraAsset.getKey()) + " "
			+ "ON cm." + ClassMemberTable.AccountKey + " = gpu." + ValviZoUserTable.AccountKey;


        // Unlike the per-user queries, this expression has no polarity multiplier. For example,
        // with credits 5, debits 3, balance 10 and purged 2, it gives (5 - 3) + 10 + 2 = 14.
        final String balanceAmt = "(SUM(" + isNullSql( "tl." + TranLedgerTable.Credit, 0.0F ) + ") -  SUM("
        	+ isNullSql( "tl." + TranLedgerTable.Debit, 0.0F ) + ") + "
        	+ isNullSql( "ab." + AccountBalanceTable.Balance, 0.0F ) + " + "
        	+ isNullSql( "ab." + AccountBalanceTable.PurgedBalance, 0.0F ) + ')';

		// Restricts the rows to the given purse and to classes of the USERS type. An empty key
		// list adds no IN clause, so every member of the purse's classes is included. Rows are
		// sorted by the Balance alias.
		final String sqlWhereContraAsset =
			" WHERE p." + PurseTable.PurseKey + " =" +  purse.getKey()
		    + " AND gpc." + ValviZoClassTable.ClassType + " = " + getDbDriver().getSqlString(ClassType.USERS.getId())
			+ (userAccountKeysData.hasNoData() ? "" :
				" AND gpu." + ValviZoUserTable.AccountKey + " IN (" + userAccountKeysData.getEntryStringForSql() + ')'
			)
			+ " GROUP BY gpu." + ValviZoUserTable.AccountKey
			+ ", ab." + AccountBalanceTable.Balance + ", ab." + AccountBalanceTable.PurgedBalance
			+ " ORDER BY " + AccountBalanceTable.Balance;

        // The selected names AccountKey and Balance must match the column labels read from the
        // result set below.
        final String sqlUserBalance = "SELECT gpu.AccountKey"
        						+ ", " + balanceAmt + " AS Balance "
        						+ fromClause + sqlWhereContraAsset;


        final List< MinimalBalance > balances = new ArrayList< MinimalBalance >();


        try{
        	log.info("Retrieving all balances for purse " + purse.getPurseName());

        	// begin() must precede the query, and the outer finally always pairs it with end(),
        	// even when the query throws.
        	begin();


            final ResultSet balanceResults = executeSqlQuery( sqlUserBalance );
            try{
                while( balanceResults.next() ){
                    final int userAccountKey = balanceResults.getInt( "AccountKey" );
                    // The balance is read as a float before it is wrapped in a Price, so precision
                    // is limited to float.
                    final Price balance = new Price( balanceResults.getFloat( "Balance" ) );

                    // The purse key comes from the argument rather than the row, because every row
                    // belongs to the same purse.
                    balances.add( new MinimalBalance( userAccountKey, purse.getKey(), balance ) );
                }
            } finally{
                // The inner finally closes the result set even when reading a row throws, and it
                // runs before end().
                closeResultSet( balanceResults );
            }
        } catch( SQLException ex ){
            // SQL failures are rethrown as DataAccessException with the cause kept; end() still
            // runs afterwards.
            throw new DataAccessException( "Failed to retrieve purse balance for all accounts: " + ex.getMessage(), ex );
        } finally{
            end();
        }

        // Empty when no user in the selected classes belongs to the purse.
        return balances;
    }
}
