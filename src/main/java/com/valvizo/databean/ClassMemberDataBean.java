package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.JoinDef;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.ClassMemberTable;
import com.valvizo.table.PurseTable;
import com.valvizo.value.ClassMember;
import com.valvizo.value.DataTransferObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data bean for class membership rows, one for each pairing of a class key and an account key.
 */
public class ClassMemberDataBean extends DataBean
{
    public ClassMemberDataBean()
    {
    }

    public ClassMemberDataBean(SqlWorkUnit sqlWorkUnit)
    {
        super(sqlWorkUnit);
    }

    public ClassMemberDataBean(DatabaseAccessor otherAccessor)
    {
        super(otherAccessor);
    }

    @Override
    protected void makeDTO(DataTransferObject dto,
                           ResultSet rs) throws SQLException
    {

        if (dto instanceof ClassMember)
        {
            ClassMember classMember = (ClassMember) dto;
            classMember.setClassKey(getInt(rs, ClassMemberTable.ClassKey));
            classMember.setAccountKey(getInt(rs, ClassMemberTable.
                                             AccountKey));
            classMember.setIsExternal(getBoolean(rs, ClassMemberTable.IsExternal));
            classMember.setUpdateDate(getDate(rs, ClassMemberTable.UpdateDate));
            classMember.setUpdateByUserID(getString(rs, ClassMemberTable.UpdateByUserID));
        }
    }

    /**
     * Only the external flag and the audit fields are written; the class and account keys come
     * from the DTO's primary key.
     */
    public ClassMember persist(ClassMember classMember) throws
            DataAccessException
    {
        UpdateDef updateDef = new UpdateDef(ClassMemberTable.Table,  getDbDriver());
        updateDef.addField(ClassMemberTable.IsExternal,
                            classMember.isIsExternal());
        updateDef.addField(ClassMemberTable.UpdateDate,
                            classMember.getUpdateDate());
        updateDef.addField(ClassMemberTable.UpdateByUserID,
                           classMember.getUpdateByUserID());

        persistDTO(classMember, updateDef,
                                  ClassMemberTable.
                                  PK_CLASSMEMBER);
        return (classMember);
    }

    /**
     * Retrieves the class member counts, via a single grouped by query.
     * @return the class member counts, with the class keys as the map's keys
     */
    public Map<Integer, Integer> getClassMemberCountMap() throws
            DataAccessException
    {
        // Classes with no members produce no row, so callers must treat a missing key as zero.
        String sql = "select " + ClassMemberTable.ClassKey +
                ", count(*) from " + ClassMemberTable.Table + " group by " +
                ClassMemberTable.ClassKey;
        Map<Integer, Integer> results = new HashMap<Integer, Integer> ();

        try {
            // initialize the transaction (explicit)
            begin();

            // execute the SQL statement
            ResultSet rs = executeSqlQuery(sql);

            try {
                // iterate through all rows
                while (rs.next()) {
                    // add this row
                    results.put(rs.getInt(1), rs.getInt(2));
                }
            } finally {
                closeResultSet(rs);
            }
        } catch (SQLException ex) {
            throw new DataAccessException(
                    "Failed to retrieve class member counts: " + ex.getMessage(),
                    ex);
        } finally {
            // end the transaction (explicit)
            end();
        }

        return results;
    }

    /**
     * Returns the count of the number of ClassMember records having the
     * specified class key.
     * @param classKey the class key to retrieve the class member count for
     * @return the class member count
     */
    public int getClassMemberCount(int classKey) throws DataAccessException {
        // Keys are concatenated straight into the SQL text; as an int the value can only produce a
        // number there.
        String sql = " SELECT COUNT(*) FROM " + ClassMemberTable.Table +
                     " WHERE " + ClassMemberTable.ClassKey + " = " + classKey;
        int count = 0;

        try {
            begin();

            ResultSet rs = null;

            try {
                rs = executeSqlQuery(sql);
                // COUNT(*) always returns exactly one row, so the result of next() is not checked.
                rs.next();
                count = rs.getInt(1);
            }
            finally {
                closeResultSet(rs);
            }
        }
        catch (SQLException ex) {
            throw new DataAccessException(
                    "Failed to retrieve class member count: " + ex.getMessage(),
                    ex);
        }
        finally {
            end();
        }

        return count;
    }

    /**
     * Gets the number of ClassMember records having the specified key, with
     * the option to exclude a specific class key.
     * @param accountKey the account key for which to retrieve the class
       member count
     * @param excludeClassKey the class key to exclude; specify null to not
       exclude any class
     * @return the class member count
     */
    public int getClassMemberCount(int accountKey, Integer excludeClassKey)
            throws DataAccessException {
        // With excludeClassKey 7 and accountKey 5, this counts account 5's memberships in every
        // class except 7.
        String sql = " SELECT COUNT(*) FROM " + ClassMemberTable.Table +
                     " WHERE " + ClassMemberTable.AccountKey + " = " +
                     accountKey + (excludeClassKey != null? " AND " +
                     ClassMemberTable.ClassKey + " <> " + excludeClassKey: "");
        int count = 0;

        try {
            begin();

            ResultSet rs = null;

            try {
                rs = executeSqlQuery(sql);
                rs.next();
                count = rs.getInt(1);
            }
            finally {
                closeResultSet(rs);
            }
        }
        catch (SQLException ex) {
            throw new DataAccessException(
                    "Failed to retrieve class member count: " + ex.getMessage(),
                    ex);
        }
        finally {
            end();
        }

        return count;
    }


    /**
     * Builds a list of all external classes for which the provided acount is
     * an external member.
     * @param accountKey the key of the account to use when defining external membership
     * @return list of classes for which the account is an external member. list contains
     *         only classKeys.
     */
    public List<Integer> getExternalClassKeys(int accountKey) throws
            DataAccessException
    {
       // Only entries flagged external are returned, so an account's regular memberships are left
       // out.
       QueryDef queryDef = new QueryDef( getDbDriver());
       queryDef.addField(ClassMemberTable.ClassKey);
       queryDef.addParameter(ClassMemberTable.AccountKey, accountKey);
       queryDef.addParameter(ClassMemberTable.IsExternal, true);
       return (getSimpleList(Integer.class,
                             queryDef.getSelectSQL()));
    }

    /**
     * Gets all class members (their classes, really) associated with the given
     * account.
     * @param accountKey the account key
     * @return the class members
     */
    public List<ClassMember> getClassMembers(int accountKey) throws
            DataAccessException {
        QueryDef queryDef = new QueryDef(ClassMemberTable.Table,
                getDbDriver());
        queryDef.addParameter(ClassMemberTable.AccountKey, accountKey);
        return getList(ClassMember.class, queryDef.getSelectSQL());
    }

    /**
     * Retrieves a ClassMember instance for the given keys.
     * @param accountKey the account key for which to retrieve membership
     * @param classKey the class key
     * @return the class member for the given keys, or null if it wasn't found
     */
    public ClassMember getClassMember(int accountKey, int classKey) throws
            DataAccessException {
        QueryDef queryDef = new QueryDef(ClassMemberTable.Table,
                getDbDriver());
        queryDef.addParameter(ClassMemberTable.AccountKey, accountKey);
        queryDef.addParameter(ClassMemberTable.ClassKey, classKey);
        return getDTO(ClassMember.class, queryDef.getSelectSQL());
    }

    /**
     * Returns whether a specific class member exists for the given account.
     * @param accountKey the account key
     * @param classKey the class key for which to check membership
     * @return whether the class member exists
     */
    public boolean hasClassMember(int accountKey, int classKey) throws
            DataAccessException {
        // An existence check that fetches the matching class keys and tests whether the list is
        // non-empty.
        QueryDef queryDef = new QueryDef( getDbDriver());
        queryDef.addField(ClassMemberTable.ClassKey);
        queryDef.addParameter(ClassMemberTable.AccountKey, accountKey);
        queryDef.addParameter(ClassMemberTable.ClassKey, classKey);
        return (getSimpleList(Integer.class,
                             queryDef.getSelectSQL()).size() > 0);
    }

    /**
     * True when the account belongs to the class that owns the given purse, found by joining Purse
     * to ClassMember on the class key.
     */
    public boolean hasClassMemberForPurse(int accountKey, int purseKey) throws
    DataAccessException {
QueryDef queryDef = new QueryDef( getDbDriver());
queryDef.addTable(ClassMemberTable.Table, "cm");
queryDef.addTable(PurseTable.Table, "p");
queryDef.addField(ClassMemberTable.ClassKey);
queryDef.addParameter(ClassMemberTable.AccountKey, accountKey);
queryDef.addParameter(PurseTable.PurseKey,purseKey);
JoinDef classMemberPurseJoin = new JoinDef(PurseTable.Table, JoinDef.InnerJoin);
classMemberPurseJoin.addParameter(PurseTable.ClassKey,
        ClassMemberTable.ClassKey);
queryDef.addJoin(classMemberPurseJoin);
return (getSimpleList(Integer.class,
         queryDef.getSelectSQL()).size() > 0);
}

    /**
     * Deletes a class member records.
     * @param classKey the class key to delete
     * @param accountKey the account key to delete
     */
    public void deleteClassMember(int classKey,
                                  int accountKey) throws DataAccessException {
        // The UpdateDef is used only for its WHERE clause; both keys are required, so exactly one
        // membership is deleted.
        UpdateDef updateDef = new UpdateDef(ClassMemberTable.Table,  getDbDriver());
        updateDef.addParameter(ClassMemberTable.ClassKey,
                               classKey);
        updateDef.addParameter(ClassMemberTable.AccountKey,
                               accountKey);
        executeSql("Delete Class Member",
        		    updateDef.getDeleteSQL());
    }



}
