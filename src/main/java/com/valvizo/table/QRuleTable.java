/*
 * Declares the QRule table schema as public static descriptors: one TableDescriptor, a
 * FieldDescriptor for each current column, DeprecatedFieldDescriptor entries for retired columns,
 * and index and relation descriptors. Static initializers run in textual order, so every
 * descriptor already exists when the static block runs. That block wires the key field into the
 * primary key, the rule name into a unique index, and LDAPID into an index and a foreign key to
 * LDAPTable, then registers each with Table. Touching any constant runs the whole initializer
 * once, which also loads LDAPTable because the relation names LDAPTable.Table.
 */
package com.valvizo.table;

import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

/**
 * A table to hold the rules used by queues for determining job costs.
 *
 * @see com.valvizo.table.DatabaseTable
 */
public class QRuleTable extends DatabaseTable {

    /**
     * Every descriptor below passes this Table as its first argument, so it must be declared
     * before them; a static field read before its initializer has run is still null.
     */
    public static final TableDescriptor Table =
        new TableDescriptor("QRule", "Rules used by queues for determining job costs");
    /**
     * RuleID becomes the only column of PK_QRULE in the static block below.
     */
    public static final FieldDescriptor Key =
        new FieldDescriptor(Table, "RuleID", SqlDataType.getIntegerType(), true,
                            "The key for the rule");
    /**
     * The 32-character RuleName is the one column of the unique AK_QRULE index, so two rules may
     * not share a name.
     */
    public static final FieldDescriptor RuleName =
        new FieldDescriptor(Table, "RuleName", SqlDataType.getVarcharType(32), true,
                            "The name of the rule");
    public static final FieldDescriptor Description =
        new FieldDescriptor(Table, "Description", SqlDataType.getVarcharType(255), false,
                            "The description of the rule");
    /**
     * The value is free text of up to 20 characters; nothing in this class limits it to the two
     * words the description names.
     */
    public static final FieldDescriptor MatchOption =
        new FieldDescriptor(Table, "MatchOption", SqlDataType.getVarcharType(20), true,
                            "The match option of the rule, which is either 'any' or 'all'");
    /**
     * BigBytesLT and BigBytesGT hold the byte limits in a big integer column, while the deprecated
     * BytesLT and BytesGT, which have the same descriptions, use the plain integer type.
     */
    public static final FieldDescriptor BigBytesLT =
        new FieldDescriptor(Table, "BigBytesLT", SqlDataType.getBigIntegerType(), false,
                            "The specification for 'bytes less than' of the rule");
    public static final FieldDescriptor BigBytesGT =
        new FieldDescriptor(Table, "BigBytesGT", SqlDataType.getBigIntegerType(), false,
                            "The specification for 'bytes greater than' of the rule");
    /**
     * The page limits stay in integer columns and have no big-integer counterpart.
     */
    public static final FieldDescriptor PagesLT =
        new FieldDescriptor(Table, "PagesLT", SqlDataType.getIntegerType(), false,
                            "The specification for 'pages less than' of the rule");
    public static final FieldDescriptor PagesGT =
        new FieldDescriptor(Table, "PagesGT", SqlDataType.getIntegerType(), false,
                            "The specification for 'pages greater than' of the rule");
    /**
     * The three option columns are single-character varchar values passed true, whereas the
     * deprecated OversizedPaper, Color and Duplex columns with matching descriptions are booleans.
     */
    public static final FieldDescriptor OversizedPaperOption =
        new FieldDescriptor(Table, "OversizedPaperOption", SqlDataType.getVarcharType(1), true,
                            "The indicator if the rule applies to oversized paper");
    public static final FieldDescriptor ColorOption =
        new FieldDescriptor(Table, "ColorOption", SqlDataType.getVarcharType(1), true,
                            "The indicator if the rule applies to color paper");
    public static final FieldDescriptor DuplexOption =
        new FieldDescriptor(Table, "DuplexOption", SqlDataType.getVarcharType(1), true,
                            "The indicator if the rule applies to duplex paper");
    public static final FieldDescriptor UserNames =
        new FieldDescriptor(Table, "UserNames", SqlDataType.getVarcharType(255), false,
                            "The user names to which the rule applies");
    public static final FieldDescriptor GroupNames =
        new FieldDescriptor(Table, "GroupNames", SqlDataType.getTextType(), false,
                            "The group names to which the rule applies");
    public static final FieldDescriptor TitlePatterns =
        new FieldDescriptor(Table, "TitlePatterns", SqlDataType.getTextType(), false,
                            "The title patterns to which the rule applies");
    /**
     * SearchSpoolFile is the only column in this table declared with a null description.
     */
    public static final FieldDescriptor SearchSpoolFile =
        new FieldDescriptor(Table, "SearchSpoolFile", SqlDataType.getIntegerType(), false,
                            null);
    /**
     * LDAPID is both the column of IX_QRULE_LDAP and the local side of FK_QRULE_LDAP, where it is
     * paired with LDAPTable.LDAPKey.
     */
    public static final FieldDescriptor LDAPID =
        new FieldDescriptor(Table, "LDAPID", SqlDataType.getIntegerType(), false,
                            "The id of the LDAP used for the rule");
    public static final FieldDescriptor AllowLDAPOnFailure =
        new FieldDescriptor(Table, "AllowLDAPOnFailure", SqlDataType.getBooleanType(), false,
                            "Whether to assume the LDAP rule was a positive match if unable to evaluate the rule.");

    // Deprecated columns
    public static final DeprecatedFieldDescriptor BytesLT =
        new DeprecatedFieldDescriptor(Table, "BytesLT", SqlDataType.getIntegerType(), false,
                            "The specification for 'bytes less than' of the rule");
    /**
     * The deprecated descriptors are still bound to Table, but none of them is used in an index or
     * relation below.
     */
    public static final DeprecatedFieldDescriptor BytesGT =
        new DeprecatedFieldDescriptor(Table, "BytesGT", SqlDataType.getIntegerType(), false,
                            "The specification for 'bytes greater than' of the rule");
    public static final DeprecatedFieldDescriptor OversizedPaper =
        new DeprecatedFieldDescriptor(Table, "OversizedPaper", SqlDataType.getBooleanType(), true,
                            "The indicator if the rule applies to oversized paper");
    public static final DeprecatedFieldDescriptor Color =
        new DeprecatedFieldDescriptor(Table, "Color", SqlDataType.getBooleanType(), true,
                            "The indicator if the rule applies to color paper");
    public static final DeprecatedFieldDescriptor Duplex =
        new DeprecatedFieldDescriptor(Table, "Duplex", SqlDataType.getBooleanType(), true,
                            "The indicator if the rule applies to duplex paper");

    // Indices
    public static final IndexDescriptor PK_QRULE =
        new IndexDescriptor(Table, "PK_QRULE");
    /**
     * Only AK_QRULE gets a setUnique call in the static block; IX_QRULE_LDAP keeps whatever
     * uniqueness IndexDescriptor starts with.
     */
    public static final IndexDescriptor AK_QRULE =
        new IndexDescriptor(Table, "AK_QRULE");
    public static final IndexDescriptor IX_QRULE_LDAP =
        new IndexDescriptor(Table, "IX_QRULE_LDAP");

    // Relations
    public static final RelationDescriptor FK_QRULE_LDAP =
        new RelationDescriptor(Table, "FK_QRULE_LDAP", LDAPTable.Table);

    static {
        // Fields are added to each index before that index is registered with Table.
        PK_QRULE.addField(Key);
        // The primary key is registered through setPrimaryKey, not addIndex.
        Table.setPrimaryKey(PK_QRULE);

        AK_QRULE.addField(RuleName);
        AK_QRULE.setUnique(true);
        Table.addIndex(AK_QRULE);

        IX_QRULE_LDAP.addField(LDAPID);
        Table.addIndex(IX_QRULE_LDAP);

        // addRelation takes the referenced column first and the local column second:
        // LDAPTable.LDAPKey, then this table's LDAPID.
        FK_QRULE_LDAP.addRelation(LDAPTable.LDAPKey, LDAPID);
        Table.addRelation(FK_QRULE_LDAP);
  }

}
