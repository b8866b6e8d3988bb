package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

/**
 * UserSessionHistory Table Class definition
 *   
 */
public class UserSessionHistoryTable extends DatabaseTable {

    /**
     * TableDescriptor contains metadata about the table
     */
    public static final TableDescriptor Table = new TableDescriptor("UserSessionHistory", "Historical server sessions for users");
    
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
                                                 true, 
                                                 "The timestamp for when the session was ended");
    
    /**
     * Definition for the PK_USERSESSIONHISTORY primary key fields
     */
    public static final IndexDescriptor PK_USERSESSIONHISTORY = new IndexDescriptor(
                                                Table,
                                                "PK_USERSESSIONHIST");
    /**
     * Definition for the AK_USERSESSIONHISTORY alternate key fields
     */
    public static final IndexDescriptor AK_USERSESSIONHISTORY = new IndexDescriptor(
                                                Table,
                                                "AK_USERSESSIONHIST");

    /**
     * Definition for the IX_USERSESSIONHISTORY_GOPRINTUSER index fields
     */
    public static final IndexDescriptor IX_USERSESSIONHISTORY_GOPRINTUSER = new IndexDescriptor(
                                                Table,
                                                "IX_USERSESSIONHIST_GOPRINTUSER");
    /**
     * Definition for the FK_USERSESSIONHISTORY_GOPRINTUSER relation
     */
    public static final RelationDescriptor FK_USERSESSIONHISTORY_GOPRINTUSER = new RelationDescriptor(
                                                Table,
                                                "FK_USERSESSIONHIST_GOPRINTUSER",
                                                ValviZoUserTable.Table);
    
    static{
        // SessionKey alone forms the primary key. It must be added before setPrimaryKey so the
        // table never holds an empty primary key index.
        PK_USERSESSIONHISTORY.addField(SessionKey);
        
        // Set the primary key for the table
        Table.setPrimaryKey(PK_USERSESSIONHISTORY);

        // SessionID gets its own alternate key, so a session ID can appear in at most one history
        // row, separate from the numeric SessionKey.
        AK_USERSESSIONHISTORY.addField(SessionID);
        // Uniqueness is set before the index is added to the table, so the table only ever sees
        // the index in its unique form.
        AK_USERSESSIONHISTORY.setUnique(true);
        Table.addIndex(AK_USERSESSIONHISTORY);

        // This is a plain, non-unique index on UserAccountKey, so one account can own many history
        // rows. It supports lookups by user.
        IX_USERSESSIONHISTORY_GOPRINTUSER.addField(UserAccountKey);
        Table.addIndex(IX_USERSESSIONHISTORY_GOPRINTUSER);

        // Add the relation to the table 
        FK_USERSESSIONHISTORY_GOPRINTUSER.addRelation(ValviZoUserTable.AccountKey, UserAccountKey);
        // Referencing ValviZoUserTable.AccountKey above triggers that class's static
        // initialisation first. Its descriptor is therefore built before this relation links
        // UserAccountKey to it.
        Table.addRelation(FK_USERSESSIONHISTORY_GOPRINTUSER);        
    }

}
