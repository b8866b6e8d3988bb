/*
 * Describes the LDAP table's schema as static descriptors: one TableDescriptor, a FieldDescriptor
 * for each active column, a set of DeprecatedFieldDescriptor columns, and the primary-key
 * IndexDescriptor. All of them are built once, in the static block, when the class is first
 * initialized. The table descriptor is built first because every field and the index take it as
 * their owner. The block ends by adding the key column to the index and registering that index as
 * the table's primary key.
 */
package com.valvizo.table;

import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

/**
 * Has no instance state; the public static final descriptors are the whole schema of the LDAP
 * table and are exposed as constants.
 */
public class LDAPTable extends DatabaseTable
{
    /**
     * Owning descriptor for the table named LDAP; every other descriptor in this class is
     * constructed against it.
     */
    public static final TableDescriptor Table;
    /**
     * The Java name differs from the column: this descriptor is LDAPKey, but the column it creates
     * is LDAPID. It is the only column of PK_LDAP.
     */
    public static final FieldDescriptor LDAPKey;
    public static final FieldDescriptor LDAPName;
    public static final FieldDescriptor URL;
    /**
     * AuthType is a fixed-width char(10) column while AuthMethod is an integer; the SearchUserDN
     * text ties the search-and-authenticate method to AuthMethod.
     */
    public static final FieldDescriptor AuthType;
    public static final FieldDescriptor AuthMethod;
    /**
     * BaseDN and AppendBaseDN belong together; the stored text says AppendBaseDN decides whether
     * BaseDN is appended to user DNs.
     */
    public static final FieldDescriptor BaseDN;
    public static final FieldDescriptor AppendBaseDN;
    public static final FieldDescriptor SearchUserDN;
    public static final FieldDescriptor SearchUserPassword;
    public static final FieldDescriptor SearchAuthFilter;
    public static final FieldDescriptor AttrAccountID;
    public static final FieldDescriptor AttrFirstName;
    public static final FieldDescriptor AttrLastName;
    public static final FieldDescriptor AttrRefNum;
    public static final FieldDescriptor AttrEmail;
    public static final FieldDescriptor AttrCardNo;
    public static final FieldDescriptor AttrClass;
    /**
     * Integer key of a class, which the stored text says is used when no class attribute is found.
     * This table declares no relation for it, so the schema does not tie it to another table.
     */
    public static final FieldDescriptor DefaultClassKey;
    public static final FieldDescriptor CardSwipeRegEx;
    /**
     * UseAdditionalDBQuery switches on the group of fields through DBAttrCardNumber, which per
     * their descriptions hold a second database connection and an SQL query used for
     * authentication.
     */
    public static final FieldDescriptor UseAdditionalDBQuery;
    public static final FieldDescriptor DBDriverClass;
    public static final FieldDescriptor DBServer;
    public static final FieldDescriptor DBCatalog;
    public static final FieldDescriptor DBUserName;
    public static final FieldDescriptor DBPassword;
    public static final FieldDescriptor SQLQuery;
    public static final FieldDescriptor DBAttrCardNumber;
    /**
     * The two Oracle settings only apply when the configured driver is Oracle, per their stored
     * descriptions.
     */
    public static final FieldDescriptor OracleDbNameAsService;
    public static final FieldDescriptor OracleDriverType;
    public static final FieldDescriptor SearchDomainFilter;
    /**
     * Columns declared with DeprecatedFieldDescriptor rather than FieldDescriptor. Several share
     * wording with an active field: Base (varchar 65) has the same description as BaseDN (varchar
     * 255), and AttrQuotaID's description matches AttrAccountID's.
     */
    public static final DeprecatedFieldDescriptor Base;
    public static final DeprecatedFieldDescriptor QuotaAuthFilter;
    public static final DeprecatedFieldDescriptor AdminMask;
    public static final DeprecatedFieldDescriptor Username;
    public static final DeprecatedFieldDescriptor Password;
    public static final DeprecatedFieldDescriptor AttrQuotaID;
    public static final DeprecatedFieldDescriptor SearchPassword;
    public static final DeprecatedFieldDescriptor UserMask;
    /**
     * Primary-key index; it holds only LDAPKey.
     */
    public static final IndexDescriptor PK_LDAP;
    
    static {
        // Must run first. The later constructors refer to LDAPTable.Table by qualified name, which
        // the compiler allows before assignment, so moving this line down would hand them null
        // instead of causing a compile error.
        Table = new TableDescriptor("LDAP", "LDAPs in the system");
        // Arguments follow one order throughout: owning table, column name, SQL type, a boolean
        // flag, then a description. The column name string, not the Java field name, is what the
        // descriptor carries.
        LDAPKey = new FieldDescriptor(LDAPTable.Table, "LDAPID", SqlDataType.getIntegerType(), true, "The key for the LDAP");
        LDAPName = new FieldDescriptor(LDAPTable.Table, "LDAPName", SqlDataType.getVarcharType(40), true, "The name for the LDAP profile.");
        // The descriptions say what is stored; for example, URL holds hostname[:port] rather than
        // a full URL.
        URL = new FieldDescriptor(LDAPTable.Table, "URL", SqlDataType.getVarcharType(255), true, "The server hostname[:port] of the LDAP repository.");
        AuthType = new FieldDescriptor(LDAPTable.Table, "AuthType", SqlDataType.getCharType(10), true, "The authentication type used for LDAP.");
        AuthMethod = new FieldDescriptor(LDAPTable.Table, "AuthMethod", SqlDataType.getIntegerType(), true, "The authentication method used.");
        BaseDN = new FieldDescriptor(LDAPTable.Table, "BaseDN", SqlDataType.getVarcharType(255), true, "The Base DN of the LDAP repository.");
        AppendBaseDN = new FieldDescriptor(LDAPTable.Table, "AppendBaseDN", SqlDataType.getBooleanType(), false, "Indicates if the Base DN should be appended to User DNs");
        SearchUserDN = new FieldDescriptor(LDAPTable.Table, "SearchUserDN", SqlDataType.getVarcharType(255), false, "The search account User DN.  Used for any search operations including fetching Base DNs and search-and-authenticate AuthMethod.");
        SearchUserPassword = new FieldDescriptor(LDAPTable.Table, "SearchUserPassword", SqlDataType.getVarcharType(255), false, "The search account password. This field is encrypted.");
        SearchAuthFilter = new FieldDescriptor(LDAPTable.Table, "SearchAuthFilter", SqlDataType.getVarcharType(255), false, "The LDAP search filter used to find accounts for authentication using the search-and-authenticate method.");
        // AttrAccountID through AttrClass hold the names of attributes to read from LDAP entries,
        // not user values. Of these, only AttrAccountID is given the true flag, alongside LDAPKey,
        // LDAPName, URL, AuthType, AuthMethod and BaseDN.
        AttrAccountID = new FieldDescriptor(LDAPTable.Table, "AttrAccountID", SqlDataType.getVarcharType(50), true, "The 'Account ID' attribute name in LDAP.");
        AttrFirstName = new FieldDescriptor(LDAPTable.Table, "AttrFirstName", SqlDataType.getVarcharType(50), false, "The 'first name' attribute name in LDAP.");
        AttrLastName = new FieldDescriptor(LDAPTable.Table, "AttrLastName", SqlDataType.getVarcharType(50), false, "The 'last name' attribute name in LDAP.");
        AttrRefNum = new FieldDescriptor(LDAPTable.Table, "AttrRefNum", SqlDataType.getVarcharType(50), false, "The 'reference number' attribute name in LDAP.");
        AttrEmail = new FieldDescriptor(LDAPTable.Table, "AttrEmail", SqlDataType.getVarcharType(50), false, "The 'email' attribute name in LDAP.");
        AttrCardNo = new FieldDescriptor(LDAPTable.Table, "AttrCardNo", SqlDataType.getVarcharType(50), false, "The 'card number' attribute name for LDAP");
        AttrClass = new FieldDescriptor(LDAPTable.Table, "AttrClass", SqlDataType.getVarcharType(50), false, "The 'class' attribute name in LDAP used to default the user's first class membership from LDAP data.");
        DefaultClassKey = new FieldDescriptor(LDAPTable.Table, "DefaultClassKey", SqlDataType.getIntegerType(), false, "The default class the user is made a member of if no Class attribute is found.");
        CardSwipeRegEx = new FieldDescriptor(LDAPTable.Table, "CardSwipeRegEx", SqlDataType.getVarcharType(255), false, "Regular Expression used to parse card swipe data.");
        UseAdditionalDBQuery = new FieldDescriptor(LDAPTable.Table, "UseAdditionalDBQuery", SqlDataType.getBooleanType(), false, "The option to use additional database query.");
        DBDriverClass = new FieldDescriptor(LDAPTable.Table, "DBDriverClass", SqlDataType.getVarcharType(100), false, "The class for the database driver used for auth");
        DBServer = new FieldDescriptor(LDAPTable.Table, "DBServer", SqlDataType.getVarcharType(30), false, "The server responsible for the auth");
        DBCatalog = new FieldDescriptor(LDAPTable.Table, "DBCatalog", SqlDataType.getVarcharType(30), false, "The catalog of the database used for auth");
        DBUserName = new FieldDescriptor(LDAPTable.Table, "DBUserName", SqlDataType.getVarcharType(50), false, "The username by which to allow auth to occur");
        DBPassword = new FieldDescriptor(LDAPTable.Table, "DBPassword", SqlDataType.getVarcharType(80), false, "The password by which to allow auth to occur. This field is encrypted.");
        // SQLQuery is the widest column here at varchar(4000); the other text columns range from
        // 10 to 255 characters.
        SQLQuery = new FieldDescriptor(LDAPTable.Table, "SQLQuery", SqlDataType.getVarcharType(4000), false, "The SQL query used to retrieve the user");
        // Another name mismatch: DBAttrCardNumber maps to the column DBAttrCardNo.
        DBAttrCardNumber = new FieldDescriptor(LDAPTable.Table, "DBAttrCardNo", SqlDataType.getVarcharType(50), false, "The 'card number' attribute name used by the auth system");
        OracleDbNameAsService = new FieldDescriptor(LDAPTable.Table, "OracleDbNameAsService", SqlDataType.getBooleanType(), false, "If using service (preferred) or if using SID (optional setting, only applicable when Oracle is the driver).");
        OracleDriverType = new FieldDescriptor(LDAPTable.Table, "OracleDriverType", SqlDataType.getVarcharType(12), false, "The driver type, such as OCIx or THIN (optional setting, only applicable if Oracle is the driver).");
        SearchDomainFilter = new FieldDescriptor(LDAPTable.Table, "SearchDomainFilter", SqlDataType.getVarcharType(255), false, "The LDAP search domain filter used to map the SSO domain to the correct authentication connector for the account based on the windows domain name");
        // Deprecated descriptors use the same argument order and the same owning table as the
        // active ones.
        Base = new DeprecatedFieldDescriptor(LDAPTable.Table, "Base", SqlDataType.getVarcharType(65), true, "The Base DN of the LDAP repository.");
        QuotaAuthFilter = new DeprecatedFieldDescriptor(LDAPTable.Table, "QuotaAuthFilter", SqlDataType.getVarcharType(150), false, "The LDAP search filter ");
        AdminMask = new DeprecatedFieldDescriptor(LDAPTable.Table, "AdminMask", SqlDataType.getVarcharType(100), false, "The admin user's mask");
        Username = new DeprecatedFieldDescriptor(LDAPTable.Table, "Username", SqlDataType.getVarcharType(50), false, "The admin user name");
        Password = new DeprecatedFieldDescriptor(LDAPTable.Table, "Password", SqlDataType.getVarcharType(50), false, "The admin password");
        AttrQuotaID = new DeprecatedFieldDescriptor(LDAPTable.Table, "AttrQuotaID", SqlDataType.getVarcharType(50), true, "The 'Account ID' attribute name for LDAP");
        SearchPassword = new DeprecatedFieldDescriptor(LDAPTable.Table, "SearchPassword", SqlDataType.getVarcharType(50), false, "The search account password.");
        UserMask = new DeprecatedFieldDescriptor(LDAPTable.Table, "UserMask", SqlDataType.getVarcharType(255), false, "The user mask for the authenticate-only method.");
        // The index is created empty under the name PK_LDAP; its column is added on the next line.
        PK_LDAP = new IndexDescriptor(LDAPTable.Table, "PK_LDAP");
        // Adding LDAPKey before setPrimaryKey means the table receives an index that already holds
        // its column.
        LDAPTable.PK_LDAP.addField(LDAPTable.LDAPKey);
        // This is the table's only index; no secondary indexes or relations are registered.
        LDAPTable.Table.setPrimaryKey(LDAPTable.PK_LDAP);
    }
}
