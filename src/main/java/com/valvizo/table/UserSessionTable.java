package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

/**
 * User Session Table Class definition
 * This is used to track active sessions for Print Users
 *   
 */
public class UserSessionTable extends DatabaseTable {

    /**
     * TableDescriptor contains metadata about the table
     */
    public static final TableDescriptor Table = new TableDescriptor("UserSession", "Server sessions for active users");
    
    /**
     * Definition for the SessionKey field.
     */
    public static final FieldDescriptor SessionKey = new FieldDescriptor(
                                                Table, 
                                                "SessionKey", 
                                                 SqlDataType.getIntegerType(),
                                                 true, 
                                                 "The key for the session record");
    /**
     * Definition for the SessionID field.
     */
    public static final FieldDescriptor SessionID = new FieldDescriptor(
                                                Table, 
                                                "SessionID", 
                                                 SqlDataType.getVarcharType(50),
                                                 true, 
                                                 "The unique ID of the server session for the user");
    /**
     * Definition for the UserAccountKey field.
     */
    public static final FieldDescriptor UserAccountKey = new FieldDescriptor(
                                                Table, 
                                                "UserAccountKey", 
                                                 SqlDataType.getIntegerType(),
                                                 true, 
                                                 "The key for the user account");
    /**
     * Definition for the CreateDate field.
     */
    public static final FieldDescriptor CreateDate = new FieldDescriptor(
                                                Table, 
                                                "CreateDate", 
                                                 SqlDataType.getDateType(true),
                                                 true, 
                                                 "The timestamp for when the session was created");
    /**
     * Definition for the SessionEndDate field.
     */
    public static final FieldDescriptor SessionEndDate = new FieldDescriptor(
                                                Table, 
                                                "SessionEndDate", 
                                                 SqlDataType.getDateType(true),
                                                 false, 
                                                 "The timestamp for when the session was ended");
    
    /**
     * Definition for the PK_USERSESSION primary key fields
     */
    public static final IndexDescriptor PK_USERSESSION = new IndexDescriptor(
                                                Table,
                                                "PK_USERSESSION");
    /**
     * Definition for the AK_USERSESSION alternate key fields
     */
    public static final IndexDescriptor AK_USERSESSION = new IndexDescriptor(
                                                Table,
                                                "AK_USERSESSION");

    /**
     * Definition for the IX_USERSESSION_GOPRINTUSER index fields
     */
    public static final IndexDescriptor IX_USERSESSION_GOPRINTUSER = new IndexDescriptor(
                                                Table,
                                                "IX_USERSESSION_GOPRINTUSER");
    /**
     * Definition for the FK_USERSESSION_GOPRINTUSER relation
     */
    public static final RelationDescriptor FK_USERSESSION_GOPRINTUSER = new RelationDescriptor(
                                                Table,
                                                "FK_USERSESSION_GOPRINTUSER",
                                                ValviZoUserTable.Table);
    
    static{
        // Same layout as UserSessionHistoryTable. SessionEndDate differs: it passes false as the
        // fourth argument here, where the history table passes true.
        PK_USERSESSION.addField(SessionKey);
        // Set the primary key for the table
        Table.setPrimaryKey(PK_USERSESSION);

        // SessionID is unique within this table only. Nothing shown ties it to the matching row in
        // UserSessionHistoryTable.
        AK_USERSESSION.addField(SessionID);
        // The unique flag is set before addIndex, as in the history table, so the registered index
        // is complete when added.
        AK_USERSESSION.setUnique(true);
        Table.addIndex(AK_USERSESSION);

        // This index is non-unique, so a single user account may hold several rows at once.
        IX_USERSESSION_GOPRINTUSER.addField(UserAccountKey);
        Table.addIndex(IX_USERSESSION_GOPRINTUSER);

        // Add the relation to the table 
        FK_USERSESSION_GOPRINTUSER.addRelation(ValviZoUserTable.AccountKey, UserAccountKey);
        // The relation points UserAccountKey at ValviZoUserTable.AccountKey. Loading this class
        // therefore also initialises ValviZoUserTable.
        Table.addRelation(FK_USERSESSION_GOPRINTUSER);        
    }

}
