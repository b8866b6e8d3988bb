/*
 * Maps LDAP server definitions to and from the LDAP table. A definition holds directory connection
 * and search settings, the directory attribute names used for user fields, and an optional extra
 * database query with its own connection details. makeDTO reads a row and decodes the two stored
 * passwords with RC4. persist encodes them with the same key strings before writing. The query
 * methods return all definitions, one by key, or those tied to an active auth profile.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.JoinDef;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.AuthProfileTable;
import com.valvizo.table.LDAPTable;
import com.valvizo.types.LDAPAuthMethodType;
import com.valvizo.types.LDAPAuthType;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.LDAP;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Databean for LDAP server defs.
 */
public class LDAPDataBean extends DataBean
{
	public LDAPDataBean()
	{
		super();
	}

	public LDAPDataBean(SqlWorkUnit sqlWorkUnit)
	{
		super(sqlWorkUnit);
	}

	/**
	 * AuthType is stored as a string and resolved with findAuthType. AuthMethod is stored as an
	 * int and resolved with findByKey.
	 */
	protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException
	{
		if (dto instanceof LDAP)
		{
			LDAP ldap = (LDAP)dto;
			ldap.setKey(getInt(rs, LDAPTable.LDAPKey));
			ldap.setLdapName(getString(rs, LDAPTable.LDAPName));
			ldap.setUrl(getString(rs, LDAPTable.URL));
			ldap.setAuthType(LDAPAuthType.findAuthType(getString(rs, LDAPTable.AuthType)));
			ldap.setAuthMethodType(LDAPAuthMethodType.findByKey(getInt(rs, LDAPTable.AuthMethod)));
			ldap.setBaseDN(getString(rs, LDAPTable.BaseDN));
			ldap.setAppendBaseDN(getBoolean(rs, LDAPTable.AppendBaseDN));
			ldap.setSearchUserDN(getString(rs, LDAPTable.SearchUserDN));
			// The search user password is stored RC4-encoded. The key string passed to decode here
			// must match the one persist passes to encode, or stored passwords will not decode to
			// their original text.
			ldap.setSearchUserPassword(com.valvizo.security.crypto.RC4.decode(getString(rs, LDAPTable.SearchUserPassword), "<ldap-search-password-key>"));
			ldap.setSearchAuthFilter(getString(rs, LDAPTable.SearchAuthFilter));

			ldap.setAttrAccountID(getString(rs, LDAPTable.AttrAccountID));
			ldap.setAttrFirstName(getString(rs, LDAPTable.AttrFirstName));
			ldap.setAttrLastName(getString(rs, LDAPTable.AttrLastName));
			ldap.setAttrRefNum(getString(rs, LDAPTable.AttrRefNum));
			ldap.setAttrEmail(getString(rs, LDAPTable.AttrEmail));
			ldap.setAttrCardNo(getString(rs, LDAPTable.AttrCardNo));
			ldap.setAttrClass(getString(rs, LDAPTable.AttrClass));
			ldap.setDefaultClassKey(getInt(rs, LDAPTable.DefaultClassKey));
			ldap.setCardSwipeRegEx(getString(rs, LDAPTable.CardSwipeRegEx));

			ldap.setUseAdditionalDBQuery(getBoolean(rs, LDAPTable.UseAdditionalDBQuery));
			ldap.setDbDriverClass(getString(rs, LDAPTable.DBDriverClass));
			ldap.setServer(getString(rs, LDAPTable.DBServer));
			ldap.setCatalog(getString(rs, LDAPTable.DBCatalog));
			ldap.setUserName(getString(rs, LDAPTable.DBUserName));
			// The database password uses its own key string, which must likewise match the one
			// used in persist.
			ldap.setDbPassword(com.valvizo.security.crypto.RC4.decode(getString(rs, LDAPTable.DBPassword), "<ldap-db-password-key>"));
			ldap.setSqlQuery(getString(rs, LDAPTable.SQLQuery));
			ldap.setDbAttrCardNo(getString(rs, LDAPTable.DBAttrCardNumber));
			ldap.setOracleDbNameAsService(getBoolean(rs, LDAPTable.OracleDbNameAsService));
                        ldap.setOracleDriverType(getString(rs, LDAPTable.OracleDriverType));
                        ldap.setSearchDomainFilter(getString(rs, LDAPTable.SearchDomainFilter));
		}
	}

	/**
	 * Every column except the key is written. The auth type and auth method go in as their keys,
	 * so both must be set on the object before the call.
	 */
	public LDAP persist(LDAP ldap) throws DataAccessException
	{
		UpdateDef ud = new UpdateDef(LDAPTable.Table, getDbDriver());
		ud.addField(LDAPTable.LDAPName, ldap.getLdapName());
		ud.addField(LDAPTable.URL, ldap.getUrl());
		ud.addField(LDAPTable.AuthType, ldap.getAuthType().getKey());
		ud.addField(LDAPTable.AuthMethod, ldap.getAuthMethodType().getKey());
		ud.addField(LDAPTable.BaseDN, ldap.getBaseDN());
		ud.addField(LDAPTable.AppendBaseDN, ldap.isAppendBaseDN());
		ud.addField(LDAPTable.SearchUserDN, ldap.getSearchUserDN());
		// A null search password is left out of the field list rather than written as a null
		// value.
		if (ldap.getSearchUserPassword() != null)
		{
			ud.addField(LDAPTable.SearchUserPassword, com.valvizo.security.crypto.RC4.encode(ldap.getSearchUserPassword(), "<ldap-search-password-key>"));
		}
		ud.addField(LDAPTable.SearchAuthFilter, ldap.getSearchAuthFilter());

		ud.addField(LDAPTable.AttrAccountID, ldap.getAttrAccountID());
		ud.addField(LDAPTable.AttrFirstName, ldap.getAttrFirstName());
		ud.addField(LDAPTable.AttrLastName, ldap.getAttrLastName());
		ud.addField(LDAPTable.AttrRefNum, ldap.getAttrRefNum());
		ud.addField(LDAPTable.AttrEmail, ldap.getAttrEmail());
		ud.addField(LDAPTable.AttrCardNo, ldap.getAttrCardNo());
		ud.addField(LDAPTable.AttrClass, ldap.getAttrClass());
		ud.addField(LDAPTable.DefaultClassKey, ldap.getDefaultClassKey());
		ud.addField(LDAPTable.CardSwipeRegEx, ldap.getCardSwipeRegEx());

		ud.addField(LDAPTable.UseAdditionalDBQuery, ldap.isUseAdditionalDBQuery());
		ud.addField(LDAPTable.DBDriverClass, ldap.getDbDriverClass());
		ud.addField(LDAPTable.DBServer, ldap.getServer());
		ud.addField(LDAPTable.DBCatalog, ldap.getCatalog());
		ud.addField(LDAPTable.DBUserName, ldap.getUserName());
		// The same applies to the database password: when it is null, the column is not part of
		// the write.
		if (ldap.getDbPassword() != null)
		{
			ud.addField(LDAPTable.DBPassword, com.valvizo.security.crypto.RC4.encode(ldap.getDbPassword(), "<ldap-db-password-key>"));
		}
		ud.addField(LDAPTable.SQLQuery, ldap.getSqlQuery());
		ud.addField(LDAPTable.DBAttrCardNumber, ldap.getDbAttrCardNo());
		ud.addField(LDAPTable.OracleDbNameAsService, ldap.isOracleDbNameAsService());
                ud.addField(LDAPTable.OracleDriverType, ldap.getOracleDriverType());
                ud.addField(LDAPTable.SearchDomainFilter, ldap.getSearchDomainFilter());

		// persistDTO handles the key through PK_LDAP and works on the object in place; that same
		// object is returned.
		persistDTO(ldap, ud, LDAPTable.PK_LDAP);
		return ldap;
	}

	/**
	 * No filter and no sort, so every definition is returned in whatever order the database gives.
	 */
	public List<LDAP> getAllLDAPs()
		throws DataAccessException
	{
		QueryDef qd = new QueryDef(LDAPTable.Table, getDbDriver());
		return getList(LDAP.class, qd.getSelectSQL());
	}

	/**
	 * Joins the auth profile table on AuthKey = LDAPKey and keeps rows whose profile Active column
	 * equals the driver's SQL value for true. A definition with no matching profile has no Active
	 * value to compare, so it is not returned.
	 */
	public List<LDAP> getAllActiveLDAPs()
		throws DataAccessException
	{
		QueryDef qd = new QueryDef(LDAPTable.Table, "ldap", getDbDriver());
		qd.addTable(AuthProfileTable.Table, "auth");
		JoinDef jd = new JoinDef(AuthProfileTable.Table, JoinDef.LeftJoin);
		jd.addParameter(AuthProfileTable.AuthKey, LDAPTable.LDAPKey);
		qd.addJoin(jd);
		qd.addParameter(AuthProfileTable.Active, getSqlBooleanValue(true));
		return getList(LDAP.class, qd.getSelectSQL());
	}

	/**
	 * Looks up a single definition by LDAPKey through getDTO.
	 */
	public LDAP getLDAP(int ldapKey)
		throws DataAccessException
	{
		QueryDef qd = new QueryDef(LDAPTable.Table, getDbDriver());
		qd.addParameter(LDAPTable.LDAPKey, ldapKey);
		return getDTO(LDAP.class, qd.getSelectSQL());
	}
}
