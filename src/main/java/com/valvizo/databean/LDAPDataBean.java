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

	protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException
	{
		if (dto instanceof LDAP)
		{
			LDAP object = (LDAP)dto;
			object.setKey(getInt(rs, LDAPTable.LDAPKey));
			object.setLdapName(getString(rs, LDAPTable.LDAPName));
			object.setUrl(getString(rs, LDAPTable.URL));
			object.setAuthType(LDAPAuthType.findAuthType(getString(rs, LDAPTable.AuthType)));
			object.setAuthMethodType(LDAPAuthMethodType.findByKey(getInt(rs, LDAPTable.AuthMethod)));
			object.setBaseDN(getString(rs, LDAPTable.BaseDN));
			object.setAppendBaseDN(getBoolean(rs, LDAPTable.AppendBaseDN));
			object.setSearchUserDN(getString(rs, LDAPTable.SearchUserDN));
			object.setSearchUserPassword(com.valvizo.security.crypto.RC4.decode(getString(rs, LDAPTable.SearchUserPassword), "<ldap-search-password-key>"));
			object.setSearchAuthFilter(getString(rs, LDAPTable.SearchAuthFilter));

			object.setAttrAccountID(getString(rs, LDAPTable.AttrAccountID));
			object.setAttrFirstName(getString(rs, LDAPTable.AttrFirstName));
			object.setAttrLastName(getString(rs, LDAPTable.AttrLastName));
			object.setAttrRefNum(getString(rs, LDAPTable.AttrRefNum));
			object.setAttrEmail(getString(rs, LDAPTable.AttrEmail));
			object.setAttrCardNo(getString(rs, LDAPTable.AttrCardNo));
			object.setAttrClass(getString(rs, LDAPTable.AttrClass));
			object.setDefaultClassKey(getInt(rs, LDAPTable.DefaultClassKey));
			object.setCardSwipeRegEx(getString(rs, LDAPTable.CardSwipeRegEx));

			object.setUseAdditionalDBQuery(getBoolean(rs, LDAPTable.UseAdditionalDBQuery));
			object.setDbDriverClass(getString(rs, LDAPTable.DBDriverClass));
			object.setServer(getString(rs, LDAPTable.DBServer));
			object.setCatalog(getString(rs, LDAPTable.DBCatalog));
			object.setUserName(getString(rs, LDAPTable.DBUserName));
			object.setDbPassword(com.valvizo.security.crypto.RC4.decode(getString(rs, LDAPTable.DBPassword), "<ldap-db-password-key>"));
			object.setSqlQuery(getString(rs, LDAPTable.SQLQuery));
			object.setDbAttrCardNo(getString(rs, LDAPTable.DBAttrCardNumber));
			object.setOracleDbNameAsService(getBoolean(rs, LDAPTable.OracleDbNameAsService));
                        object.setOracleDriverType(getString(rs, LDAPTable.OracleDriverType));
                        object.setSearchDomainFilter(getString(rs, LDAPTable.SearchDomainFilter));
		}
	}

	public LDAP persist(LDAP object) throws DataAccessException
	{
		UpdateDef ud = new UpdateDef(LDAPTable.Table, getDbDriver());
		ud.addField(LDAPTable.LDAPName, object.getLdapName());
		ud.addField(LDAPTable.URL, object.getUrl());
		ud.addField(LDAPTable.AuthType, object.getAuthType().getKey());
		ud.addField(LDAPTable.AuthMethod, object.getAuthMethodType().getKey());
		ud.addField(LDAPTable.BaseDN, object.getBaseDN());
		ud.addField(LDAPTable.AppendBaseDN, object.isAppendBaseDN());
		ud.addField(LDAPTable.SearchUserDN, object.getSearchUserDN());
		if (object.getSearchUserPassword() != null)
		{
			ud.addField(LDAPTable.SearchUserPassword, com.valvizo.security.crypto.RC4.encode(object.getSearchUserPassword(), "<ldap-search-password-key>"));
		}
		ud.addField(LDAPTable.SearchAuthFilter, object.getSearchAuthFilter());

		ud.addField(LDAPTable.AttrAccountID, object.getAttrAccountID());
		ud.addField(LDAPTable.AttrFirstName, object.getAttrFirstName());
		ud.addField(LDAPTable.AttrLastName, object.getAttrLastName());
		ud.addField(LDAPTable.AttrRefNum, object.getAttrRefNum());
		ud.addField(LDAPTable.AttrEmail, object.getAttrEmail());
		ud.addField(LDAPTable.AttrCardNo, object.getAttrCardNo());
		ud.addField(LDAPTable.AttrClass, object.getAttrClass());
		ud.addField(LDAPTable.DefaultClassKey, object.getDefaultClassKey());
		ud.addField(LDAPTable.CardSwipeRegEx, object.getCardSwipeRegEx());

		ud.addField(LDAPTable.UseAdditionalDBQuery, object.isUseAdditionalDBQuery());
		ud.addField(LDAPTable.DBDriverClass, object.getDbDriverClass());
		ud.addField(LDAPTable.DBServer, object.getServer());
		ud.addField(LDAPTable.DBCatalog, object.getCatalog());
		ud.addField(LDAPTable.DBUserName, object.getUserName());
		if (object.getDbPassword() != null)
		{
			ud.addField(LDAPTable.DBPassword, com.valvizo.security.crypto.RC4.encode(object.getDbPassword(), "<ldap-db-password-key>"));
		}
		ud.addField(LDAPTable.SQLQuery, object.getSqlQuery());
		ud.addField(LDAPTable.DBAttrCardNumber, object.getDbAttrCardNo());
		ud.addField(LDAPTable.OracleDbNameAsService, object.isOracleDbNameAsService());
                ud.addField(LDAPTable.OracleDriverType, object.getOracleDriverType());
                ud.addField(LDAPTable.SearchDomainFilter, object.getSearchDomainFilter());

		persistDTO(object, ud, LDAPTable.PK_LDAP);
		return object;
	}

	public List<LDAP> getAllLDAPs()
		throws DataAccessException
	{
		QueryDef qd = new QueryDef(LDAPTable.Table, getDbDriver());
		return getList(LDAP.class, qd.getSelectSQL());
	}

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

	public LDAP getLDAP(int ldapKey)
		throws DataAccessException
	{
		QueryDef qd = new QueryDef(LDAPTable.Table, getDbDriver());
		qd.addParameter(LDAPTable.LDAPKey, ldapKey);
		return getDTO(LDAP.class, qd.getSelectSQL());
	}
}
