package com.valvizo.sql;

import com.valvizo.sql.type.BooleanSqlDataType;
import com.valvizo.sql.type.CharSqlDataType;
import com.valvizo.sql.type.DateSqlDataType;
import com.valvizo.sql.type.SqlDataType;
import com.valvizo.sql.type.TextSqlDataType;
import com.valvizo.sql.type.VarcharSqlDataType;

/**
 * Describes a field in a database table
 */
public class FieldDescriptor {
    /**
     * Used by the four-argument constructor, so fields are optional unless stated otherwise.
     */
    public static final boolean DEFAULT_REQUIRED = false;

    private TableDescriptor table = null;
    private String fieldName = null;
    private SqlDataType sqlDataType = null;
    private boolean required = DEFAULT_REQUIRED;
    private String fieldDescription = null;
    private String defaultValue = null;

    /**
     * Creates a field descriptor
     *
     * @param table            table the field belongs to
     * @param fieldName        field name
     * @param sqlDataType      storage data type for the column
     * @param fieldDescription description
     */
    public FieldDescriptor(TableDescriptor table, String fieldName, SqlDataType sqlDataType, String fieldDescription) {
        this(table, fieldName, sqlDataType, DEFAULT_REQUIRED, fieldDescription);
    }

    /**
     * Creates a field descriptor
     *
     * @param table            table the field belongs to
     * @param fieldName        field name
     * @param sqlDataType      storage data type for the column
     * @param required         true if field is required, false otherwise
     * @param fieldDescription description
     */
    public FieldDescriptor(TableDescriptor table, String fieldName, SqlDataType sqlDataType, boolean required,
                           String fieldDescription) {
        this(table, fieldName, sqlDataType, required, null, fieldDescription);
    }

    /**
     * Creates a field descriptor
     *
     * @param table            table the field belongs to
     * @param fieldName        field name
     * @param sqlDataType      storage data type for the column
     * @param required         true if field is required, false otherwise
     * @param defaultValue     value to apply to column if value is missing ("SQL default constraint")
     * @param fieldDescription description
     */
    public FieldDescriptor(TableDescriptor table, String fieldName, SqlDataType sqlDataType, boolean required,
                           String defaultValue, String fieldDescription) {
        this.table = table;
        this.fieldName = fieldName;
        this.sqlDataType = sqlDataType;
        this.required = required;
        this.defaultValue = defaultValue;
        this.fieldDescription = fieldDescription;
        // Registers the field as a side effect of construction. The table must be non-null and the
        // object is published before any subclass constructor body runs.
        this.table.addField(this);
    }

    public TableDescriptor getTable() {
        return table;
    }

    public void setTable(TableDescriptor table) {
        this.table = table;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldDescription() {
        return fieldDescription;
    }

    public void setFieldDescription(String fieldDescription) {
        this.fieldDescription = fieldDescription;
    }

    public int pos() {
        // One-based column position, as used by JDBC. For the first registered field, index 0
        // gives 1; a field not found gives 0 if getFieldIndex returns -1.
        return table.getFieldIndex(this) + 1;
    }

    public SqlDataType getSqlDataType() {
        return sqlDataType;
    }

    public void setSqlDataType(SqlDataType sqlDataType) {
        this.sqlDataType = sqlDataType;
    }

    /**
     * Returns true if the field is a character field
     */
    public boolean isCharacterField() {
        if (sqlDataType == null)
            return false;
        else if (sqlDataType.getClass().equals(CharSqlDataType.class) || sqlDataType.getClass().equals(BooleanSqlDataType.class)
                || sqlDataType.getClass().equals(VarcharSqlDataType.class) || sqlDataType.getClass().equals(TextSqlDataType.class)
                || sqlDataType.getClass().equals(DateSqlDataType.class))
            return true;
        else
            return false;
    }

    /**
     * Returns the character size of a character or varchar field
     */
    public int getCharFieldSize() {
        // Returns 0 for a null type and for every type other than char or exact varchar.
        if (sqlDataType == null)
            return 0;
        else if (sqlDataType instanceof CharSqlDataType)
            return ((CharSqlDataType) sqlDataType).getCharSize();
        else if (sqlDataType.getClass().equals(VarcharSqlDataType.class))
            return ((VarcharSqlDataType) sqlDataType).getVarcharSize();
        else
            return 0;
    }

    /**
     * Returns true if the field is a date field with no time information
     */
    public boolean isDateNoTimeField() {
        if (sqlDataType == null)
            return false;
        else if (sqlDataType.getClass().equals(DateSqlDataType.class) && !((DateSqlDataType) sqlDataType).isWithTime())
            return true;
        else
            return false;
    }

    /**
     * Returns true if the field is a date field with time information
     */
    public boolean isDateTimeField() {
        if (sqlDataType == null)
            return false;
        else if (sqlDataType.getClass().equals(DateSqlDataType.class) && ((DateSqlDataType) sqlDataType).isWithTime())
            return true;
        else
            return false;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public String toString() {
        // The bare field name, without table alias; JoinDef relies on this when appending the
        // right-hand field.
        return fieldName;
    }
}
