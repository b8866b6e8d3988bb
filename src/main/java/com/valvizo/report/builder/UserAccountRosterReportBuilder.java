/*
 * Builds and runs the user account roster report as one SQL string. An inner query joins accounts
 * to users, class memberships, active purses, user classes and stored balances, and computes a
 * Balance per account and purse; an outer query over that derived table filters on Balance and
 * sorts. The finished SQL and report title go to the inherited createReport, which returns the
 * JasperPrint.
 */
package com.valvizo.report.builder;

import com.valvizo.exception.AppException;
import com.valvizo.extended.ListStringData;
import com.valvizo.report.ReportSourceData;
import com.valvizo.table.AccountBalanceTable;
import com.valvizo.table.AccountTable;
import com.valvizo.table.ClassMemberTable;
import com.valvizo.table.ValviZoClassTable;
import com.valvizo.table.ValviZoUserTable;
import com.valvizo.table.PurseTable;
import com.valvizo.table.TranLedgerTable;
import com.valvizo.types.AccountType;
import com.valvizo.types.ReportGroupByType;
import com.valvizo.types.ReportLayoutType;
import com.valvizo.types.ReportOrderByType;

import java.util.List;

import net.sf.jasperreports.engine.JasperPrint;

/**
 * Report builder for the user account roster report. Builds a SQL
 * statement that selects from the virtual table of users with their
 * calculated purse balance.
 *
 */

public class UserAccountRosterReportBuilder extends BaseReportBuilder {
	
	/**
	 * Passes both arguments straight to the base builder, which keeps them for createReport.
	 */
	public UserAccountRosterReportBuilder(ReportSourceData sourceData, ReportLayoutType layoutType) {
	    super(sourceData, layoutType);
    }

	/**
	 * Build the report and return the JasperPrint object ready for
	 * exporting or display in the report viewer.
	 */
    public JasperPrint buildReport(ReportOrderByType orderBy, ReportGroupByType groupBy, boolean activeUsers,
		    											String minBalance, String maxBalance, List<Integer> purseKeys) throws AppException {		
		
        // Each alias is used both where its table is declared and in every column reference to it,
        // so renaming one means changing both. "tl" appears only inside the correlated Balance
        // subquery.
        final String TranLedgerAlias          = "tl";
        final String PurseAlias               = "purse";
        final String AccountAlias             = "acct";
        final String ValviZoUserAlias         = "u";
        final String ClassMemberAlias         = "cm";
        final String ClassAlias               = "cl";   

        final String AccountBalanceAlias      = "ab";

        // The computed column gets this alias so the outer query can filter and sort on it. SQL
        // does not let a WHERE refer to a SELECT alias at the same level, which is why the query
        // is nested.
        final String CalculatedBalanceFieldName = "Balance";

        final StringBuilder selectAndJoin = new StringBuilder();

        // The outer column list names inner columns literally. It only works while the table
        // constants (AccountTable.AccountID and the others) resolve to exactly these names.
        selectAndJoin.append("SELECT AccountKey, AccountID, RefNo, LastName, FirstName, Email, ClassName, ")
        			 .append("PurseKey, PurseName, PayMethod, ")
        			 .append(CalculatedBalanceFieldName)
                     .append(" FROM (");
        
        /* SELECT */
        selectAndJoin.append("SELECT ");
        // Inner columns are written as alias.column with no AS, so each result column keeps the
        // plain table column name that the outer list expects.
        selectAndJoin.append(AccountAlias).append('.').append(AccountTable.AccountKey).append(", ");
        selectAndJoin.append(AccountAlias).append('.').append(AccountTable.AccountID).append(", ");
        selectAndJoin.append(AccountAlias).append('.').append(AccountTable.RefNo).append(", ");
        selectAndJoin.append(ValviZoUserAlias).append('.').append(ValviZoUserTable.LastName).append(", ");
        selectAndJoin.append(ValviZoUserAlias).append('.').append(ValviZoUserTable.FirstName).append(", ");
        selectAndJoin.append(ValviZoUserAlias).append('.').append(ValviZoUserTable.Email).append(", ");
        selectAndJoin.append(ClassAlias).append('.').append(ValviZoClassTable.ClassName).append(", ");
        selectAndJoin.append(PurseAlias).append('.').append(PurseTable.PurseKey).append(", ");
        selectAndJoin.append(PurseAlias).append('.').append(PurseTable.PurseName).append(", ");
        selectAndJoin.append(PurseAlias).append('.').append(PurseTable.PayMethod).append(", ");
        
        /* Balance.*/
        selectAndJoin.append("coalesce(").append(AccountBalanceAlias).append('.').append(AccountBalanceTable.Balance).append(",0) + ");
        // Balance is the stored balance plus the purged balance plus the ledger net. Each part is
        // wrapped in coalesce, so an account and purse with no balance row and no ledger rows gets
        // 0 instead of NULL.
        selectAndJoin.append("coalesce(").append(AccountBalanceAlias).append('.').append(AccountBalanceTable.PurgedBalance).append(",0) + ");
        // The correlated subquery adds Credit minus Debit over ledger rows for the same account,
        // the same purse and the ContraAsset account type. Example: credits of 20 and 5 with a
        // debit of 8 give 17.
        selectAndJoin.append("coalesce((select sum(").append(TranLedgerTable.Credit).append('-').append(TranLedgerTable.Debit).append(") FROM ")
    				 .append(TranLedgerTable.Table).append(' ').append(TranLedgerAlias)
    				 .append(" WHERE ").append(TranLedgerAlias).append('.').append(TranLedgerTable.AccountKey).append(" = ")
    				 .append(AccountAlias).append('.').append(AccountTable.AccountKey).append(" AND ")
    				 .append(TranLedgerAlias).append('.').append(TranLedgerTable.PurseKey).append(" = ")
    				 .append(PurseAlias).append('.').append(PurseTable.PurseKey).append(" AND ")
    				 .append(TranLedgerAlias).append('.').append(TranLedgerTable.AccountType).append(" = ")
    				 .append(getDbDriver().getSqlString(AccountType.ContraAsset.getKey()));
        // This closes the coalesce around the ledger subquery, so a NULL sum (no matching rows)
        // counts as 0.
        selectAndJoin.append("),0) AS ").append(CalculatedBalanceFieldName);
        selectAndJoin.append(" FROM ").append(AccountTable.Table).append(' ').append(AccountAlias);

        /* JOIN */
        selectAndJoin.append(" INNER JOIN ").append(ValviZoUserTable.Table).append(' ').append(ValviZoUserAlias);
        selectAndJoin.append(" ON ");
        // Each account yields one row per user joined to it, and then one row per class
        // membership.
        selectAndJoin.append(AccountAlias).append('.').append(AccountTable.AccountKey).append(" = ")
                     .append(ValviZoUserAlias).append('.').append(ValviZoUserTable.AccountKey);
        
        /* Join: class member. */
        selectAndJoin.append(" INNER JOIN ").append(ClassMemberTable.Table).append(' ').append(ClassMemberAlias);
        selectAndJoin.append(" ON ");
        selectAndJoin.append(AccountAlias).append('.').append(AccountTable.AccountKey).append(" = ")
                .append(ClassMemberAlias).append('.').append(ClassMemberTable.AccountKey);
        
        /* Join: active purse on purse.ClassKey = classmember.ClassKey */
        selectAndJoin.append(" INNER JOIN ").append(PurseTable.Table).append(' ').append(PurseAlias);
        selectAndJoin.append(" ON ");
        // Purses are reached through the member's class, not through the account. An account gets
        // one row for each active purse of each class it belongs to.
        selectAndJoin.append(ClassMemberAlias).append('.').append(ClassMemberTable.ClassKey).append(" = ")
                         .append(PurseAlias).append('.').append(PurseTable.ClassKey);
        selectAndJoin.append(" AND ");
        selectAndJoin.append(PurseAlias).append('.').append(PurseTable.Active).append(" = 'Y'");
        
        /* Join: user class on class.ClassKey = classmember.ClassKey */
        selectAndJoin.append(" INNER JOIN ").append(ValviZoClassTable.Table).append(' ').append(ClassAlias);
        selectAndJoin.append(" ON ");
        selectAndJoin.append(ClassMemberAlias).append('.').append(ClassMemberTable.ClassKey).append(" = ")
                     .append(ClassAlias).append('.').append(ValviZoClassTable.ClassKey);
        selectAndJoin.append(" AND ");
        // The inner join drops any membership whose class type is not 'U'.
        selectAndJoin.append(ClassAlias).append('.').append(ValviZoClassTable.ClassType).append(" = 'U'");
        
        /* Join: account balance.*/
        selectAndJoin.append(" LEFT JOIN ").append(AccountBalanceTable.Table).append(' ').append(AccountBalanceAlias);
        selectAndJoin.append(" ON ");
        selectAndJoin.append(AccountAlias).append('.').append(AccountTable.AccountKey).append(" = ")
                .append(AccountBalanceAlias).append('.').append(AccountBalanceTable.AccountKey);
        selectAndJoin.append(" AND ");
        selectAndJoin.append(PurseAlias).append('.').append(PurseTable.PurseKey).append(" = ")
                .append(AccountBalanceAlias).append('.').append(AccountBalanceTable.PurseKey);
        selectAndJoin.append(" AND ");
        selectAndJoin.append(AccountBalanceAlias).append('.').append(AccountBalanceTable.AccountType).append(" = ")
             .append(getDbDriver().getSqlString(AccountType.ContraAsset.getKey()));
        
        /* Add active account option. */ 
        if (activeUsers) {
            // This clause is placed inside the derived table, so it filters users before Balance
            // is computed.
            selectAndJoin.append("WHERE ").append(ValviZoUserAlias).append('.').append(ValviZoUserTable.Active)
            	.append(" = 'Y'");
        }
        
        /* Add the list of purse keys to get */
        if (purseKeys.size() > 0) {                                 // If purse keys to select
            // Picks AND or WHERE depending on whether the active-user clause has already opened a
            // WHERE.
            if (activeUsers)
                selectAndJoin.append(" AND ");
            else
                selectAndJoin.append("WHERE ");

            // The purse keys are rendered into the text after IN. When purseKeys is empty, no
            // purse filter is added and every active purse is included.
            final ListStringData purseKeyData = new ListStringData();
            purseKeyData.addList(purseKeys);
            final String purseListForSql = purseKeyData.getEntryStringForSqlWithParens();
            selectAndJoin.append(PurseAlias).append('.').append(PurseTable.PurseKey);
            selectAndJoin.append(" IN ").append(purseListForSql);
        }

        // A derived table needs an alias, and the outer WHERE and ORDER BY work on this one.
        selectAndJoin.append(") subq");
        
        /**************************	   	BUILD WHERE *************************/
        final StringBuilder whereCondition   = new StringBuilder();
        // Only minBalance is set, so it becomes a lower bound. Double.parseDouble rejects
        // non-numeric text with NumberFormatException and writes back the parsed value, for
        // example "5" becomes 5.0.
        if (maxBalance.length() == 0 && (minBalance.length() >  0)  ) {          	  	
        	if ( ! (whereCondition.length() ==0) )    {
        		whereCondition.append(" AND ");
        	}
        	whereCondition.append(CalculatedBalanceFieldName).append(" >= ").append(Double.parseDouble(minBalance));
        }
        // Only maxBalance is set, so it becomes an upper bound, parsed the same way.
        if ((minBalance.length() == 0) && maxBalance.length() > 0 ) {          	              	
        	if ( ! (whereCondition.length() ==0) )    {
        		 whereCondition.append(" AND ");
        		}
        	whereCondition.append(CalculatedBalanceFieldName).append(" <= ").append(Double.parseDouble(maxBalance));        	
        }
        // Both bounds are set. Each string is parsed to compare the two, but the raw strings are
        // what go into the SQL.
        if (minBalance.length() >  0  && maxBalance.length() > 0) {
        	final double min = Double.parseDouble(minBalance);
        	final double max = Double.parseDouble(maxBalance);
        	// If min is below max, min is the lower bound. Otherwise min becomes the upper bound,
        	// so reversed input still makes a range. Example: min "50" and max "10" give Balance
        	// <= 50 AND Balance >= 10.
        	if (min < max) {          	  	
        		if ( ! (whereCondition.length() ==0) )    {
    		 		whereCondition.append(" AND ");
    			}
        		whereCondition.append(CalculatedBalanceFieldName).append(" >= ").append(minBalance);
        	}else {
        		if ( ! (whereCondition.length() ==0) )    {
        			whereCondition.append(" AND ");
        		}
        		whereCondition.append(CalculatedBalanceFieldName).append(" <= ").append(minBalance);
        
        	}
        	// This mirrors the min test for max. With equal values, say 20 and 20, both else
        	// branches run and the result is Balance <= 20 AND Balance >= 20, an exact match.
        	if (max > min) {          	  	
	        	if ( ! (whereCondition.length() ==0) )    {
	        		whereCondition.append(" AND ");
	        	}
	        	whereCondition.append(CalculatedBalanceFieldName).append(" <= ").append(maxBalance);
	        }else {
	        	if ( ! (whereCondition.length() ==0) )    {
	          	  whereCondition.append(" AND ");
	        	}
	        	whereCondition.append(CalculatedBalanceFieldName).append(" >= ").append(maxBalance);
	        
	        }        	
        }
        
        /*********************  BUILD OrderBy     *************************/
        final StringBuilder orderByCondition  = new StringBuilder();
        
        // Grouping columns come first so the report's groups are contiguous. The two group types
        // use the same pair of columns in opposite order.
        if  (groupBy != null) {
        	if (groupBy.equals(ReportGroupByType.UserClassType)) {
        		orderByCondition.append("ClassName").append(", ");
        		orderByCondition.append("PayMethod");
        	}else if (groupBy.equals(ReportGroupByType.PaymethodType)) {
        		orderByCondition.append("PayMethod").append(", ");
        		orderByCondition.append("ClassName");
        	}
        }
        
       // The chosen order column follows any grouping columns after a comma. Example: grouping by
       // UserClassType and ordering by User gives "ClassName, PayMethod, LastName".
       if  (orderBy != null) {
    	   if (orderBy.equals(ReportOrderByType.AccountId)) {
    		   if ( !(orderByCondition.length() == 0) ) {
    			   orderByCondition.append(", ");
    		   }
        		orderByCondition.append("AccountID");
    	   } else if (orderBy.equals(ReportOrderByType.User)) {
    		   if ( !(orderByCondition.length() == 0) ) {
    			   orderByCondition.append(", ");
    		   }
        		orderByCondition.append("LastName");
        	}else if (orderBy.equals(ReportOrderByType.Balance)) {
        		if ( ! (orderByCondition.length() ==0) )    {
        			orderByCondition.append(", ");
        		}
        		orderByCondition.append(CalculatedBalanceFieldName);
        	}
      }       
	 
        /* BUILD FINAL SQL STATEMENT */
       final StringBuilder completeSQL = new StringBuilder(); 
       // WHERE and ORDER BY are only added when non-empty. Without filters or sorting the
       // statement is just the outer SELECT over subq.
       completeSQL.append(selectAndJoin);
       if (!(whereCondition.length() == 0)) {	    	  
    	 	completeSQL.append(" WHERE ");
    	 	completeSQL.append(whereCondition);
       }
       if (!(orderByCondition.length() == 0)) {
    	   	completeSQL.append(" ORDER BY ");
    	   	completeSQL.append(orderByCondition);
       }
      
        /* Create the report from the SQL */
        return createReport("User Account Roster Report", completeSQL.toString());
    }
}
