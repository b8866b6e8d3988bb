package com.valvizo.value;

import java.util.ArrayList;
import java.util.List;

/**
 * Counter row identified by table name plus field name rather than a single integer key; keyValue
 * holds the counter value.
 */
public class KeyCounter extends CompositeKeyDataTransferObject
{
    private static final long serialVersionUID = -2881817401679096544L;

    /**
     * The table name is used as one key. 
     */
    private String tableName;

    /**
     * The field name is the other key . 
     */
    private String fieldName;

    private int keyValue;

    /**
     * To construct a composite key representing the tableName and fieldName.
     */
    public List<Object> getKeys() {
        List<Object> keyList = new ArrayList<Object>(  );
        keyList.add( tableName );
        keyList.add( fieldName );
        return keyList;
    }

    public String getTableName() {
        return tableName;
    }
    
    public void setTableName(String tableName) {
        setModified( this.tableName, tableName );
        this.tableName = tableName;
    }
    
    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        setModified( this.fieldName, fieldName );
        this.fieldName = fieldName;
    }

    public int getKeyValue() {
        return keyValue;
    }

    /**
     * Changes to the counter value are reported through setModified like the key fields.
     */
    public void setKeyValue(int keyValue) {
        setModified( this.keyValue, keyValue );
        this.keyValue = keyValue;
    }

}
