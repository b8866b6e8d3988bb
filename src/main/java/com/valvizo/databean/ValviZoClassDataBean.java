/*
 * Reads and writes class records (name, type, parent, up to five LDAP group DNs, an LDAP filter
 * and update stamps) and answers lookups over them. makeDTO turns each selected row into a
 * ValviZoClass, and persist writes one back by class key while keeping the shared class-name cache
 * in step. The query methods each build a QueryDef on the class table, adding sort fields, IN
 * lists, raw IS NULL conditions or joins to the policy and member tables. Two LDAP methods split
 * classes into those matched by group DNs and those matched only by a filter.
 */
package com.valvizo.databean;

import com.valvizo.cache.CacheManager;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ListStringData;
import com.valvizo.sql.CustomParameter;
import com.valvizo.sql.JoinDef;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.QueryParameter;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.ClassMemberTable;
import com.valvizo.table.ClassPolicyTable;
import com.valvizo.table.ValviZoClassTable;
import com.valvizo.types.ACLCode;
import com.valvizo.types.ACLPermission;
import com.valvizo.types.ClassType;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.ValviZoClass;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ValviZoClassDataBean extends DataBean {

    public ValviZoClassDataBean() {
    }

    public ValviZoClassDataBean(SqlWorkUnit swu) {
        super(swu);
    }

    public ValviZoClassDataBean(DatabaseAccessor db) {
        super(db);
    }

	@Override
	protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException
	{
		if(dto instanceof ValviZoClass)
		{
			ValviZoClass gpc = (ValviZoClass)dto;
			gpc.setKey(getInt(rs, ValviZoClassTable.ClassKey));
			gpc.setClassName(getString(rs, ValviZoClassTable.ClassName));
            // The type column stores the ClassType id string, resolved back with getById; persist
            // writes getId(), so the two must match.
            gpc.setClassType(ClassType.getById(getString(rs, ValviZoClassTable.ClassType)));
			gpc.setParentClassKey(getInt(rs, ValviZoClassTable.ParentClassKey));
			gpc.setLdapGroupDN1(getString(rs, ValviZoClassTable.LDAPGroupDN1));
			gpc.setLdapGroupDN2(getString(rs, ValviZoClassTable.LDAPGroupDN2));
			gpc.setLdapGroupDN3(getString(rs, ValviZoClassTable.LDAPGroupDN3));
			gpc.setLdapGroupDN4(getString(rs, ValviZoClassTable.LDAPGroupDN4));
			gpc.setLdapGroupDN5(getString(rs, ValviZoClassTable.LDAPGroupDN5));
			gpc.setLdapFilter(getString(rs, ValviZoClassTable.LDAPFilter));
			gpc.setUpdateDate(getDate(rs, ValviZoClassTable.UpdateDate));
			gpc.setUpdateByUserID(getString(rs, ValviZoClassTable.UpdateByUserID));
		}
	}

	public ValviZoClass persist(ValviZoClass value) throws DataAccessException
	{
		UpdateDef ud = new UpdateDef(ValviZoClassTable.Table, getDbDriver());
        ud.addField(ValviZoClassTable.ClassName, value.getClassName());
        ud.addField(ValviZoClassTable.ClassType, value.getClassType().getId());
        ud.addField(ValviZoClassTable.ParentClassKey, value.getParentClassKey());
        ud.addField(ValviZoClassTable.LDAPGroupDN1, value.getLdapGroupDN1());
        ud.addField(ValviZoClassTable.LDAPGroupDN2, value.getLdapGroupDN2());
        ud.addField(ValviZoClassTable.LDAPGroupDN3, value.getLdapGroupDN3());
        ud.addField(ValviZoClassTable.LDAPGroupDN4, value.getLdapGroupDN4());
        ud.addField(ValviZoClassTable.LDAPGroupDN5, value.getLdapGroupDN5());
        ud.addField(ValviZoClassTable.LDAPFilter, value.getLdapFilter());
        ud.addField(ValviZoClassTable.UpdateDate, value.getUpdateDate());
        ud.addField(ValviZoClassTable.UpdateByUserID, value.getUpdateByUserID());

        // The class key is added as a parameter, not a field, so it selects the row rather than
        // being written.
        ud.addParameter(ValviZoClassTable.ClassKey, value.getKey());
        // The class-name cache is changed before persistDTO runs: a deleted class has its name
        // removed, and any other class has its cached name replaced with the current one.
        if (value.isDeleted())
            CacheManager.getValviZoClassNameCache().removeClassName(value.getKey());
        else
            CacheManager.getValviZoClassNameCache().updateClassName(value.getKey(), value.getClassName());

        persistDTO(value, ud, ValviZoClassTable.PK_CLASS);
		return value;
	}

    public List<ValviZoClass> getAllClasses()
            throws DataAccessException
    {
        QueryDef qd = new QueryDef(ValviZoClassTable.Table, getDbDriver());
        // Sorting by type first and then by name keeps classes of one type together, alphabetised
        // within the group.
        qd.addSortField(ValviZoClassTable.ClassType);
        qd.addSortField(ValviZoClassTable.ClassName);
        return getList(ValviZoClass.class, qd.getSelectSQL());
    }

    public List<ValviZoClass> getAllClassesByType(ClassType type)
            throws DataAccessException
    {
        QueryDef qd = new QueryDef(ValviZoClassTable.Table, getDbDriver());
        qd.addParameter(ValviZoClassTable.ClassType, type.getId());
        qd.addSortField(ValviZoClassTable.ClassName);
        return getList(ValviZoClass.class, qd.getSelectSQL());
    }

    public List<ValviZoClass> getAllClassesByTypes(ClassType[] types)
            throws DataAccessException
    {
        // A null or empty array returns an empty list without querying, since an IN clause built
        // from nothing would be "()".
        if (types == null || types.length == 0)
            return new ArrayList<ValviZoClass>();

        QueryDef qd = new QueryDef(ValviZoClassTable.Table, getDbDriver());
        StringBuilder typesIN = new StringBuilder("(");
        // Builds the IN list by hand: for two types it becomes "(" + first + "," + second + ")",
        // where each part is that type's id passed through the driver's getSqlString. The comma
        // goes before every entry except the first.
        for (int i = 0; i < types.length; i++)
        {
            if (i != 0)
                typesIN.append(',');
            typesIN.append(getDbDriver().getSqlString(types[i].getId()));
        }
        typesIN.append(')');
        // The prepared list string is passed as the parameter value with the IN operator, not as a
        // single bound value.
        QueryParameter qp = new QueryParameter(ValviZoClassTable.ClassType, "IN", typesIN.toString());
        qd.addParameter(qp);
        qd.addSortField(ValviZoClassTable.ClassType);
        qd.addSortField(ValviZoClassTable.ClassName);
        return getList(ValviZoClass.class, qd.getSelectSQL());
    }

    public List<ValviZoClass> getClasses(ListStringData listData)
            throws DataAccessException
    {
        // Same early return as above: no entries gives an empty list and no query.
        if (listData == null || listData.getEntryCount() == 0)
            return new ArrayList<ValviZoClass>();
        QueryDef qd = new QueryDef(ValviZoClassTable.Table, getDbDriver());
        // The key list comes already bracketed from getEntryStringForSqlWithParens, so it is used
        // as the IN operand unchanged.
        qd.addParameter(new QueryParameter(ValviZoClassTable.ClassKey,
                "in",
                listData.getEntryStringForSqlWithParens()));

        return getList(ValviZoClass.class, qd.getSelectSQL());
    }

    public ValviZoClass getClassByName(String className)
            throws DataAccessException
    {
        QueryDef qd = new QueryDef(ValviZoClassTable.Table, getDbDriver());
        // Matches the exact name, and getDTO returns one class even if several share it.
        qd.addParameter(ValviZoClassTable.ClassName, className);
        return (getDTO(ValviZoClass.class, qd.getSelectSQL()));
    }

    public ValviZoClass getClassByKey(int key)
            throws DataAccessException
    {
        QueryDef qd = new QueryDef(ValviZoClassTable.Table, getDbDriver());
        qd.addParameter(ValviZoClassTable.ClassKey, key);
        return (getDTO(ValviZoClass.class, qd.getSelectSQL()));
    }

    public String getClassNameByKey(int key)
            throws DataAccessException
    {
        // No table is given to the QueryDef; the class-name field and class-key parameter carry
        // the class table, and only the name column is selected.
        QueryDef qd = new QueryDef(getDbDriver());
        qd.addField(ValviZoClassTable.ClassName);
        qd.addParameter(ValviZoClassTable.ClassKey, key);
        return (getSimpleObject(String.class, qd.getSelectSQL()));
    }

	public Map<Integer, String[]> getClassLDAPUserGroupDNs()
		throws DataAccessException
	{
		QueryDef qd = new QueryDef(ValviZoClassTable.Table, getDbDriver());
		// Only classes whose first group DN is set are selected, and each key maps to the array
		// from getNonEmptyLdapGroupDNs rather than to all five slots.
		qd.addParameter(new CustomParameter(ValviZoClassTable.LDAPGroupDN1.getFieldName() + " IS NOT NULL"));
		List<ValviZoClass> classes = getList(ValviZoClass.class, qd.getSelectSQL());
		Map<Integer, String[]> filterHash = new HashMap<Integer, String[]>();
		for (ValviZoClass gpClass:classes)
			filterHash.put(gpClass.getKey(),gpClass.getNonEmptyLdapGroupDNs());
		return filterHash;
	}

	public Map<Integer, String> getClassLDAPFilters()
		throws DataAccessException
	{
		QueryDef qd = new QueryDef(ValviZoClassTable.Table, getDbDriver());
		qd.addParameter(new CustomParameter(ValviZoClassTable.LDAPFilter.getFieldName() + " IS NOT NULL"));
		// Requiring the first group DN to be null keeps this map disjoint from the group-DN map
		// above: a class with both a DN and a filter appears only there.
		qd.addParameter(new CustomParameter(ValviZoClassTable.LDAPGroupDN1.getFieldName() + " IS NULL"));
		List<ValviZoClass> classes = getList(ValviZoClass.class, qd.getSelectSQL());
		Map<Integer, String> filterHash = new HashMap<Integer, String>();
		for (ValviZoClass gpClass:classes)
			filterHash.put(gpClass.getKey(),gpClass.getLdapFilter());
		return filterHash;
	}

    public List<ValviZoClass> getClassesByCodeAndPermission(ACLCode aclCode, ACLPermission permission)
		throws DataAccessException
	{
        // The class table gets the alias gpc and the policy table cp for the join below.
        QueryDef qd = new QueryDef(ValviZoClassTable.Table, "gpc", getDbDriver());
        qd.addTable(ClassPolicyTable.Table, "cp");

        {
            JoinDef jd = new JoinDef(ClassPolicyTable.Table, JoinDef.LeftJoin);
            jd.addParameter(
                    ValviZoClassTable.ClassKey,
                    ClassPolicyTable.ClassKey);
            qd.addJoin(jd);
        }

        // The policy code and permission conditions apply to the joined policy rows, so only
        // classes with a policy matching both are returned.
        qd.addParameter(ClassPolicyTable.ACLCode, aclCode.getId());
        qd.addParameter(ClassPolicyTable.ACLPermission, permission.getId());
        return (getList(ValviZoClass.class, qd.getSelectSQL()));
    }

	public List<Integer> getExternalAdminClassesForAccount(int key)
		throws DataAccessException
	{
        QueryDef qd = new QueryDef(getDbDriver());
        qd.addTable(ValviZoClassTable.Table, "gpc");
        qd.addField(ValviZoClassTable.ClassKey);
        // Restricts the result to ADMIN classes; the member-table conditions below further limit
        // it to the given account's external memberships.
        qd.addParameter(ValviZoClassTable.ClassType, ClassType.ADMIN.getId());

        qd.addTable(ClassMemberTable.Table, "cls");
        qd.addParameter(ClassMemberTable.AccountKey, key);
        qd.addParameter(ClassMemberTable.IsExternal, true);

        // Joins members to classes on class key, and the list holds only the selected class-key
        // column as Integers.
        JoinDef jd = new JoinDef(ClassMemberTable.Table);
        jd.addParameter(ValviZoClassTable.ClassKey, ClassMemberTable.ClassKey);
        qd.addJoin(jd);

        return (getSimpleList(Integer.class, qd.getSelectSQL()));
    }

}
