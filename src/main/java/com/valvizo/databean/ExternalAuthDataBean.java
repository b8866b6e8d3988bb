/*
 * Maps rows of the external-authentication table to ExternalAuth objects and writes them back.
 * makeDTO fills every field from one result-set row and decodes the stored database password.
 * persist builds an UpdateDef with the same columns, encodes the password first, and hands the row
 * to persistDTO under the table's primary-key name. The two lookups build a QueryDef on the same
 * table and return either every row or the row with one key. Each row goes through makeDTO on the
 * way in.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.security.crypto.RC4;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.ExternalAuthTable;
import com.valvizo.types.AuthenticationType;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.ExternalAuth;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class ExternalAuthDataBean extends DataBean {

    public ExternalAuthDataBean() {
    }

    public ExternalAuthDataBean(SqlWorkUnit swu) {
        super(swu);
    }

	@Override
	protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException
	{
		// Any other DTO type is left untouched, so this bean only fills ExternalAuth objects.
		if(dto instanceof ExternalAuth)
		{
			ExternalAuth ea = (ExternalAuth)dto;
			ea.setKey(getInt(rs, ExternalAuthTable.Key));
			// The stored integer is turned back into an AuthenticationType through findByKey;
			// persist writes getKey(), so the two must stay inverse.
			ea.setAuthType(AuthenticationType.findByKey(getInt(rs, ExternalAuthTable.AuthType)));
			ea.setCmd(getString(rs, ExternalAuthTable.Cmd));
			ea.setUserLookupCmd(getString(rs, ExternalAuthTable.UserLookupCmd));
			ea.setDbDriverClass(getString(rs, ExternalAuthTable.DBDriverClass));
			ea.setServer(getString(rs, ExternalAuthTable.Server));
			ea.setCatalog(getString(rs, ExternalAuthTable.Catalog));
			ea.setUserName(getString(rs, ExternalAuthTable.UserName));
			// The column holds the password in encoded form. It is decoded here with the same key
			// literal that persist uses to encode it, so changing the literal in only one place
			// makes existing passwords unreadable.
			String pass = getString(rs, ExternalAuthTable.DBPassword);
			pass = RC4.decode(pass, "RC4_KEY_PLACEHOLDER");
			ea.setDbPassword(pass);
			ea.setPwEncryptType(getString(rs, ExternalAuthTable.PWEncryptType));
			ea.setSqlQuery(getString(rs, ExternalAuthTable.SQLQuery));
			ea.setSqlLookupQuery(getString(rs, ExternalAuthTable.SQLLookupQuery));
			// The AttrQuotaID column carries the account-ID attribute; persist writes the same
			// pairing, so renaming one side alone splits the mapping.
			ea.setAttrAccountID(getString(rs, ExternalAuthTable.AttrQuotaID));
			ea.setAttrFirstName(getString(rs, ExternalAuthTable.AttrFirstName));
	        ea.setAttrLastName(getString(rs, ExternalAuthTable.AttrLastName));
	        ea.setAttrClass(getString(rs, ExternalAuthTable.AttrClass));
	        ea.setAttrRefNum(getString(rs, ExternalAuthTable.AttrRefNum));
	        ea.setAttrEmail(getString(rs, ExternalAuthTable.AttrEmail));
	        ea.setDefaultClassKey(getInt(rs, ExternalAuthTable.DefaultClassKey));
	        ea.setAttrCardNo(getString(rs, ExternalAuthTable.AttrCardNumber));
	        ea.setName(getString(rs, ExternalAuthTable.Name));
            ea.setCardSwipeRegEx(getString(rs, ExternalAuthTable.CardSwipeRegEx));
            ea.setOracleDbNameAsService(getBoolean(rs, ExternalAuthTable.OracleDbNameAsService));
            ea.setOracleDriverType(getString(rs, ExternalAuthTable.OracleDriverType));
		}
	}

	public ExternalAuth persist(ExternalAuth value) throws DataAccessException
	{
		UpdateDef ud = new UpdateDef(ExternalAuthTable.Table, getDbDriver());
		// The auth type must be set before persisting, since its key is read here without a null
		// check.
		ud.addField(ExternalAuthTable.AuthType, value.getAuthType().getKey());
		ud.addField(ExternalAuthTable.Cmd, value.getCmd());
		ud.addField(ExternalAuthTable.UserLookupCmd, value.getUserLookupCmd());
		ud.addField(ExternalAuthTable.DBDriverClass, value.getDbDriverClass());
		ud.addField(ExternalAuthTable.Server, value.getServer());
		ud.addField(ExternalAuthTable.Catalog, value.getCatalog());
		ud.addField(ExternalAuthTable.UserName, value.getUserName());
        // A null password leaves the DBPassword column out of the update entirely rather than
        // writing a null or an encoded empty value.
        if (value.getDbPassword() != null)
        {
            String pass = RC4.encode(value.getDbPassword(), "RC4_KEY_PLACEHOLDER");
		    ud.addField(ExternalAuthTable.DBPassword, pass);
        }
		ud.addField(ExternalAuthTable.PWEncryptType, value.getPwEncryptType());
		ud.addField(ExternalAuthTable.SQLQuery, value.getSqlQuery());
		ud.addField(ExternalAuthTable.SQLLookupQuery, value.getSqlLookupQuery());
		ud.addField(ExternalAuthTable.AttrQuotaID, value.getAttrAccountID());
		ud.addField(ExternalAuthTable.AttrFirstName, value.getAttrFirstName());
        ud.addField(ExternalAuthTable.AttrLastName, value.getAttrLastName());
        ud.addField(ExternalAuthTable.AttrClass, value.getAttrClass());
        ud.addField(ExternalAuthTable.AttrRefNum, value.getAttrRefNum());
        ud.addField(ExternalAuthTable.AttrEmail, value.getAttrEmail());
        ud.addField(ExternalAuthTable.DefaultClassKey, value.getDefaultClassKey());
        ud.addField(ExternalAuthTable.AttrCardNumber, value.getAttrCardNo());
        ud.addField(ExternalAuthTable.Name, value.getName());
        ud.addField(ExternalAuthTable.CardSwipeRegEx, value.getCardSwipeRegEx());
        ud.addField(ExternalAuthTable.OracleDbNameAsService, value.isOracleDbNameAsService());
        ud.addField(ExternalAuthTable.OracleDriverType, value.getOracleDriverType());

		// persistDTO receives the filled UpdateDef and the primary-key name; the same value object
		// is returned to the caller.
		persistDTO(value, ud, ExternalAuthTable.PK_EXTERNALAUTH);
		return value;
	}

	public List<ExternalAuth> getAllExternalAuths() throws DataAccessException {
        QueryDef qd = new QueryDef(ExternalAuthTable.Table, getDbDriver());
        return getList(ExternalAuth.class, qd.getSelectSQL());
    }

    public ExternalAuth getExternalAuth(int key) throws DataAccessException {
        QueryDef qd = new QueryDef(ExternalAuthTable.Table, getDbDriver());
        // Filters on the key column, so getDTO yields the single configuration with that key.
        qd.addParameter(ExternalAuthTable.Key, key);
        return getDTO(ExternalAuth.class, qd.getSelectSQL());
    }

}
