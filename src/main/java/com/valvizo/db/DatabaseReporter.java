package com.valvizo.db;

import com.valvizo.databean.QueryRunner;
import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.DatabaseDriver;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.log4j.BasicConfigurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseReporter {

    private final static Logger log = LoggerFactory.getLogger(DatabaseReporter.class);

    private final static Pattern PATTERN_FOREIGN = Pattern.compile("FK_");
    private final static String TABLE_TYPE_TABLE = "TABLE";
    private final static String TABLE_NAME = "TABLE_NAME";
    private final static String FIELD_NAME = "COLUMN_NAME";
    private final static String FIELD_DATA_TYPE_NAME = "TYPE_NAME";
    private final static String PRIMARY_KEY_NAME = "PK_NAME";

    private final static String IMPORTED_FK_NAME = "FK_NAME";
    private final static String IMPORTED_FK_FIELD_NAME = "FKCOLUMN_NAME";
    private final static String IMPORTED_PK_FIELD_NAME = "PKCOLUMN_NAME";
    private final static String IMPORTED_PK_TABLE_NAME = "PKTABLE_NAME";

    private final static String INDEX_NAME = "INDEX_NAME";
    private final static String INDEX_NON_UNIQUE = "NON_UNIQUE";
    private final static String INDEX_FIELD_NAME = "COLUMN_NAME";

    private final static QueryRunner queryRunner = new QueryRunner();

    public DatabaseReporter() {
    }


    /**
     * Gets the database schema as HTML. Used to print out a simple dump of the tables in the database.
     *
     * @return The HTML representation of the database schema. NEVER NULL.
     * @throws SQLException
     */
    public String getSchemaAsHtml() throws SQLException {
        int tableCount = 0;
        int fieldCount = 0;
        Connection c = null;
        try {
            // Unlike the generators, this report passes no schema, so tables from every schema the
            // connection can see are listed.
            String catalogName = null;
            String schemaPattern = null;
            String tableNamePattern = null;
            String[] types = new String[]{TABLE_TYPE_TABLE};
            String fieldNamePattern = null;

            c = ValviZoDataSource.getInstance().acquireConnection();
            DatabaseMetaData dbMetaData = c.getMetaData();
            ResultSet tableSet = dbMetaData.getTables(catalogName, schemaPattern, tableNamePattern, types);
            StringBuilder schemaAsHtml = new StringBuilder("\n");

            String fieldNameLabel = "Name";
            String fieldTypeLabel = "Type";

            String tableName = null;
            String fieldName = null;
            String fieldType = null;

            String unknownTableName = "(unknown table name)";
            String unknownFieldName = "(unknown field name)";
            String unknownFieldType = "(unknown field type)";


            while (tableSet.next()) {
                tableCount++;
                tableName = tableSet.getString(TABLE_NAME);
                // Metadata may return a null name. A placeholder keeps the HTML readable, and that
                // placeholder is then passed on as the column lookup pattern.
                tableName = tableName == null ? unknownTableName : tableName;
                schemaAsHtml.append("<strong>Fields For Table: ").append(tableName).append("</strong>")
                        .append("<br>\n");

                schemaAsHtml.append('\n');

                // A null column pattern returns every column of the table.
                ResultSet fieldSet = dbMetaData.getColumns(catalogName, schemaPattern, tableName, fieldNamePattern);

                schemaAsHtml.append("<table class='rep'>\n");

                // Header row.
                schemaAsHtml.append("<tr>\n");

                schemaAsHtml.append("<th class='rephead' style='padding: 2px' width='160'>");
                schemaAsHtml.append(fieldNameLabel);
                schemaAsHtml.append("</th>\n");

                schemaAsHtml.append("<th class='rephead' style='padding: 2px' width='80'>");
                schemaAsHtml.append(fieldTypeLabel);
                schemaAsHtml.append("</th>\n");

                schemaAsHtml.append("</tr>\n");

                while (fieldSet.next()) {
                    fieldCount++;

                    fieldName = fieldSet.getString(FIELD_NAME);
                    fieldName = fieldName == null ? unknownFieldName : fieldName;

                    fieldType = fieldSet.getString(FIELD_DATA_TYPE_NAME);
                    fieldType = fieldType == null ? unknownFieldType : fieldType;

                    // Data row.
                    schemaAsHtml.append("<tr>\n");

                    schemaAsHtml.append("<td style='padding: 2px'>");
                    schemaAsHtml.append(fieldName);
                    schemaAsHtml.append("</td>\n");

                    schemaAsHtml.append("<td style='padding: 2px'>");
                    schemaAsHtml.append(fieldType);
                    schemaAsHtml.append("</td>\n");

                    schemaAsHtml.append("</tr>\n");
                }

                fieldSet.close();

                schemaAsHtml.append("</table>")
                        .append("<br>\n");
            }


            tableSet.close();

            // The totals are known only after every table has been walked, so they are prepended
            // to the built HTML instead of written first.
            String counts = "Displaying " + tableCount + " tables and " + fieldCount + " fields";

            log.info(counts);

            counts = "<strong>" + counts + ":</strong><br>\n" +
                    "<br>\n";

            return counts + schemaAsHtml.toString();
        } finally {
            if (c != null) {
                ValviZoDataSource.getInstance().releaseConnection(c);
            }
        }
    }

    /**
     * Generates the table classes. Contents are static public final declarations for all tables and fields in the database.
     *
     * @return The content for all database tables. Format has the field declaration and a static block that sets up the table.
     * @throws SQLException
     */
    private String generateTableClassContent() throws SQLException {

        Connection c = null;
        try {
            String catalogName = null;
            String schemaPattern = ValviZoDataSource.getInstance().getDatabaseSchema();
            String tableNamePattern = null;
            String[] types = new String[]{TABLE_TYPE_TABLE};
            String fieldNamePattern = null;

            c = ValviZoDataSource.getInstance().acquireConnection();
            DatabaseMetaData dbMetaData = c.getMetaData();
            ResultSet tableSet = dbMetaData.getTables(catalogName, schemaPattern, tableNamePattern, types);
            StringBuilder tableClassContent = new StringBuilder("\n");
            String tableName;
            String fieldName;

            while (tableSet.next()) {
                tableName = tableSet.getString(TABLE_NAME);

                // Emits one Table declaration plus a static block that registers each column. The
                // raw table name becomes the Java identifier prefix, "orders" giving
                // "ordersTable".
                tableClassContent.append("\tpublic static final Table ").append(tableName)
                        .append("Table = new Table(\"")
                        .append(tableName)
                        .append("\", null);\n");

                tableClassContent.append("\tstatic {\n");

                ResultSet fieldSet = dbMetaData.getColumns(catalogName, schemaPattern, tableName, fieldNamePattern);

                while (fieldSet.next()) {
                    fieldName = fieldSet.getString(FIELD_NAME);
                    tableClassContent.append("\t\t").append(tableName).append("Table.addField(new Field(\"")
                            .append(fieldName)
                            .append("\", null));\n");
                }
                tableClassContent.append("\t}\n\n");

                fieldSet.close();
            }


            tableSet.close();
            return tableClassContent.toString();
        } finally {
            if (c != null) {
                ValviZoDataSource.getInstance().releaseConnection(c);
            }
        }
    }

    /**
     * Generates the base table information. This information contains minimal table and field content. No keys. No headers/footers.
     * Simply contains all table classes and their respective field class names.
     *
     * @return The database information for all of the tables as classes and fields as class names.
     * @throws DataAccessException Handles unknown errors.
     * @throws SQLException        Database errors.
     */
    private DatabaseInfo generateBaseTableInfo() throws DataAccessException, SQLException {
        DatabaseInfo databaseInfo = new DatabaseInfo();

        Connection c = null;
        try {
            String catalogName = null;
            String schemaPattern = ValviZoDataSource.getInstance().getDatabaseSchema();
            String tableNamePattern = null;
            String[] types = new String[]{TABLE_TYPE_TABLE};

            c = ValviZoDataSource.getInstance().acquireConnection();
            DatabaseMetaData dbMetaData = c.getMetaData();
            // Get all the tables for the databases.
            ResultSet tableSet = dbMetaData.getTables(catalogName, schemaPattern, tableNamePattern, types);
            String tableName;
            String tableClassName;

            while (tableSet.next()) {
                tableName = tableSet.getString(TABLE_NAME);

                // Generate the table class name. class name is the same as table name, only
                // uppercase the first letter and add Table to the end of the class name.
                char capitalTableLetter = String.valueOf(tableName.charAt(0)).toUpperCase().charAt(0);

                tableClassName = capitalTableLetter + tableName.substring(1, tableName.length()) + "Table";

                TableInfo tableInfo = new TableInfo(tableName, tableClassName);

                // Column metadata is read from an empty query result instead of
                // DatabaseMetaData.getColumns. The result set is released in finally even if
                // reading a column fails.
                ResultSet resultSet = queryRunner.getEmptyResultSet(tableName);
                try {
                    ResultSetMetaData tableMetaData = resultSet.getMetaData();

                    String fieldName;
                    String fieldClassName;
                    char capitalFieldLetter;

                    for (int column = 1; column <= tableMetaData.getColumnCount(); column++) {
                        fieldName = tableMetaData.getColumnName(column);

                        // Generate class name for the field. class name is the same as the
                        // field name except the first letter is uppercase.
                        capitalFieldLetter = String.valueOf(fieldName.charAt(0)).toUpperCase().charAt(0);

                        // No "Table" suffix for fields; "orderId" gives "OrderId". This name is
                        // stored in FieldInfo and later written into the footers as the field's
                        // variable name.
                        fieldClassName = capitalFieldLetter + fieldName.substring(1, fieldName.length());


                        FieldInfo fieldInfo = new FieldInfo(fieldName, fieldClassName);

                        // Add the field info to the table.
                        tableInfo.addFieldInfo(fieldInfo);
                    }

                    // Add the table info to the database info.
                    databaseInfo.addTable(tableInfo);
                } finally {
                    ValviZoDataSource.getInstance().release(resultSet);
                }
            }

            tableSet.close();

            log.info("Generated base content");

            return databaseInfo;
        } finally {
            if (c != null) {
                ValviZoDataSource.getInstance().releaseConnection(c);
            }
        }
    }

    /**
     * Generates a list of all data transfer objects.
     *
     * @return The list of all data transfer objects. Never <code>null</code> .
     * @throws DataAccessException   Handles problems with any unknown data.
     * @throws SQLException          Handles database errors.
     */
    public List<FileSaveInfo> generateDtoList() throws DataAccessException
            , SQLException {
        Connection c = null;
        try {
            String catalogName = null;
            String schemaPattern = ValviZoDataSource.getInstance().getDatabaseSchema();
            String tableNamePattern = null;
            String[] types = new String[]{TABLE_TYPE_TABLE};

            c = ValviZoDataSource.getInstance().acquireConnection();
            DatabaseMetaData dbMetaData = c.getMetaData();
            // Get all the tables for the databases.
            ResultSet tableSet = dbMetaData.getTables(catalogName, schemaPattern, tableNamePattern, types);


            StringBuilder fields = new StringBuilder();
            StringBuilder methods = new StringBuilder();

            StringBuilder content = new StringBuilder();
            String tableName;
            String dtoClassName;

            List<FileSaveInfo> dtoList = new ArrayList<FileSaveInfo>(50);

            char capitalClassLetter;
            boolean hasTimeStamp;

            String javaType;
            String attributeName;
            String getterName;
            String setterName;
            String fieldName;


            while (tableSet.next()) {

                tableName = tableSet.getString(TABLE_NAME);

                // Reset for each table so that the Timestamp import is added only to DTOs that
                // actually have a Timestamp field.
                hasTimeStamp = false;

                // Generate the Dto class name. class name is the same as table name, only
                // uppercase the first letter.
                capitalClassLetter = String.valueOf(tableName.charAt(0)).toUpperCase().charAt(0);

                dtoClassName = capitalClassLetter + tableName.substring(1, tableName.length());

                ResultSet resultSet = queryRunner.getEmptyResultSet(tableName);
                try {
                    ResultSetMetaData tableMetaData = resultSet.getMetaData();

                    for (int column = 1; column <= tableMetaData.getColumnCount(); column++) {
                        fieldName = tableMetaData.getColumnName(column);

                        javaType = getJavaType(tableMetaData, column);
                        attributeName = getAsVariableName(fieldName);
                        getterName = getAsGetterName(fieldName, javaType);
                        setterName = getAsSetterName(fieldName);

                        // Relies on getJavaType returning "Timestamp" for DATE, TIME and TIMESTAMP
                        // columns.
                        if (javaType.equalsIgnoreCase("timestamp")) {
                            hasTimeStamp = true;
                        }

                        fields.append("\tpublic ");
                        fields.append(javaType);
                        fields.append(' ');
                        fields.append(attributeName);
                        fields.append(";\n");

                        // Create the getter.
                        methods.append("\t/**\n");

                        if (javaType.equalsIgnoreCase("boolean")) {
                            methods.append("\t * @return if ").append(attributeName).append(".\n");
                        } else {
                            methods.append("\t * @return the ").append(attributeName).append(".\n");
                        }

                        methods.append("\t */\n");

                        methods.append("\tpublic ");
                        methods.append(javaType);
                        methods.append(' ');
                        methods.append(getterName);
                        methods.append("() {\n");

                        methods.append("\t\treturn this.");
                        methods.append(attributeName);
                        methods.append(";\n");

                        methods.append("\t}\n\n");

                        // Create the setter
                        methods.append("\t/**\n");

                        methods.append("\t * Set the ").append(attributeName).append(".\n");

                        if (javaType.equalsIgnoreCase("boolean")) {
                            methods.append("\t * @param ").append(attributeName).append(" - Set to true or false.\n");
                        } else {
                            methods.append("\t * @param ").append(attributeName).append(" - The new ")
                                    .append(attributeName).append(" to set.\n");
                        }

                        methods.append("\t */\n");


                        methods.append("\tpublic void ");
                        methods.append(setterName);
                        methods.append('(');

                        methods.append(javaType);
                        methods.append(' ');

                        methods.append(attributeName);
                        methods.append(") {\n");

                        methods.append("\t\tsetModified(this.");
                        methods.append(attributeName);
                        methods.append(", ");
                        methods.append(attributeName);
                        methods.append(");\n");

                        methods.append("\t\tthis.");
                        methods.append(attributeName);
                        methods.append(" = ");
                        methods.append(attributeName);
                        methods.append(";\n");

                        methods.append("\t}\n\n");
                    }

                    // The field and method builders accumulate across the column loop and are
                    // emptied after they are copied into the class text below.
                    fields.append('\n');
                } finally {
                    ValviZoDataSource.getInstance().release(resultSet);
                }

                // Where it all starts to come together.

                content.append("package com.valvizo.value;\n");
                content.append('\n');
                content.append("import com.ivertex.validator.*;\n");

                if (hasTimeStamp) {
                    content.append("import java.sql.Timestamp;\n");
                }

                content.append('\n');

                // Add the comments that describe the dto.
                content.append("/**\n");
                content.append(" * ").append(dtoClassName).append(" - defines the '").append(dtoClassName).append("' data transfer object.\n");
                content.append(" *\n");
                content.append(" */\n");

                content.append("public class ").append(dtoClassName).append(" extends DataTransferObject {\n\n");

                // Add all the field declarations.
                content.append(fields);
                // Cleared right after copying; this builder is shared by all tables.
                fields.delete(0, fields.length());


                // Create all of the dto's methods
                content.append("\t/**\n");
                content.append("\t * Default ").append(dtoClassName).append(" constructor, required for serialization.\n");
                content.append("\t */\n");
                content.append("\tpublic ");
                content.append(dtoClassName);
                content.append("() {\n");

                content.append("\t\tsuper();\n");

                content.append("\t}\n\n");

                content.append("\t/**\n");
                content.append("\t * @return true if this ").append(dtoClassName).append(" is using the UID field\n");
                content.append("\t * (required implementation from parent).\n");
                content.append("\t */\n");
                content.append("\tpublic boolean isUsingUid() {\n");

                content.append("\t\treturn false;\n");

                content.append("\t}\n\n");

                content.append(methods);
                methods.delete(0, methods.length());

                content.append("}\n");
                content.append('\n');


                FileSaveInfo fileSaveInfo = new FileSaveInfo(dtoClassName + ".java", content.toString());

                dtoList.add(fileSaveInfo);

                // The content builder is reused for the next table, so it is emptied once its text
                // has been captured in the FileSaveInfo.
                content.delete(0, content.length());
            }


            tableSet.close();

            log.info("Generated DTO content");

            return dtoList;
        } finally {
            if (c != null) {
                ValviZoDataSource.getInstance().releaseConnection(c);
            }
        }
    }

    /**
     * Generates a list of all data beans.
     *
     * @param tableKeyMap The primary key information, keyed by lower case table name.
     *                    Used to add the update parameters for the primary key fields.
     *
     * @return The list of all data beans. Never <code>null</code> .
     * @throws DataAccessException   Handles problems with any unknown data.
     * @throws SQLException          Handles database errors.
     */
    public List<FileSaveInfo> generateDataBeanList(Map<String, TablePrimaryKeyInfo> tableKeyMap) throws DataAccessException
            , SQLException {
        Connection c = null;
        try {
            String catalogName = null;
            String schemaPattern = ValviZoDataSource.getInstance().getDatabaseSchema();
            String tableNamePattern = null;
            String[] types = new String[]{TABLE_TYPE_TABLE};

            c = ValviZoDataSource.getInstance().acquireConnection();
            DatabaseMetaData dbMetaData = c.getMetaData();
            // Get all the tables for the databases.
            ResultSet tableSet = dbMetaData.getTables(catalogName, schemaPattern, tableNamePattern, types);


            StringBuilder content = new StringBuilder();
            StringBuilder makeDtoContent = new StringBuilder();
            StringBuilder persistContent = new StringBuilder();
            StringBuilder persistParamsContent = new StringBuilder();
            String tableName;
            String lowerCaseTableName;
            String dtoClassName;
            String tableClassName;
            String dataBeanClassName;
            String dtoVariableName;
            TablePrimaryKeyInfo tablePrimaryKeyInfo;
            char upperClassLetter;
            char lowerClassLetter;

            List<FileSaveInfo> dataBeanList = new ArrayList<FileSaveInfo>(50);

            String javaType;
            String javaTypeForDto;
            String getterName;
            String setterName;
            String fieldName;


            while (tableSet.next()) {

                tableName = tableSet.getString(TABLE_NAME);
                // The lookup key must be lowercased to match how
                // generateTableNameTablePrimaryKeyInfoMap stores table names.
                lowerCaseTableName = tableName.toLowerCase();

                tablePrimaryKeyInfo = tableKeyMap.get(lowerCaseTableName);

                // Generate the Dto class name. class name is the same as table name, only
                // uppercase the first letter.
                upperClassLetter = String.valueOf(tableName.charAt(0)).toUpperCase().charAt(0);
                lowerClassLetter = String.valueOf(tableName.charAt(0)).toLowerCase().charAt(0);

                dtoClassName = upperClassLetter + tableName.substring(1, tableName.length());

                // Used throughout the class to point to the dto instance being worked with.
                dtoVariableName = lowerClassLetter + tableName.substring(1, tableName.length());

                tableClassName = dtoClassName + "Table";
                dataBeanClassName = dtoClassName + "DataBean";

                content.append("package com.valvizo.databean;\n");
                content.append('\n');
                content.append("import com.valvizo.value.*;\n");
                content.append("import com.valvizo.table.*;\n");
                content.append("import com.valvizo.exception.DataAccessException;\n");
                content.append("import com.ivertex.sql.*;\n");
                content.append("import java.sql.*;\n");
                content.append("import java.util.List;\n");
                content.append('\n');

                // Add the comments that describe the DataBean.
                content.append("/**\n");
                content.append(" * ").append(dataBeanClassName).append(" - DataBean for the '")
                        .append(dtoClassName).append("' DTO.\n");
                content.append(" *\n");
                content.append(" */\n");
                content.append("public class ").append(dataBeanClassName).append(" extends DataBean {\n\n");




                ResultSet resultSet = queryRunner.getEmptyResultSet(tableName);
                try {
                    ResultSetMetaData tableMetaData = resultSet.getMetaData();

                    for (int column = 1; column <= tableMetaData.getColumnCount(); column++) {
                        fieldName = tableMetaData.getColumnName(column);

                        String fieldClassName = String.valueOf(fieldName.charAt(0)).toUpperCase() + fieldName.substring(1);
                        javaTypeForDto = getJavaTypeForDto(tableMetaData, column);
                        javaType = getJavaType(tableMetaData, column);
                        // The getter name depends on the Java type, so a single-character CHAR
                        // column, mapped to boolean, is read with an "is" getter.
                        getterName = getAsGetterName(fieldName, javaType);
                        setterName = getAsSetterName(fieldName);

                        makeDtoContent.append("\t\t\t");
                        makeDtoContent.append(dtoVariableName);
                        makeDtoContent.append('.');
                        makeDtoContent.append(setterName);
                        // The reader method name is "get" plus the DTO type name. CHAR(1) gives
                        // "getBoolean" and DATE gives "getDate"; an unmapped type gives
                        // "get?-UNKNOWN-?".
                        makeDtoContent.append("(get");
                        makeDtoContent.append(javaTypeForDto);
                        makeDtoContent.append("(rs, ");
                        makeDtoContent.append(tableClassName);
                        makeDtoContent.append('.');
                        // The field descriptor name is the column name with the first letter
                        // capitalised, as declared in generateHeaders.
                        makeDtoContent.append(fieldClassName);
                        makeDtoContent.append("));\n");

                        persistContent.append("\t\tupdateDef.addField(");
                        persistContent.append(tableClassName);
                        persistContent.append('.');
                        persistContent.append(fieldClassName);
                        persistContent.append(", ");
                        persistContent.append(dtoVariableName);
                        persistContent.append('.');
                        persistContent.append(getterName);
                        persistContent.append("());\n");


                        // Tables without a primary key have no entry in the key map.
                        KeyInfo keyInfo = tablePrimaryKeyInfo != null ? tablePrimaryKeyInfo.getKeyInfo(fieldName) : null;
                        // Populate the persistParams only if the field is part of the primary key.
                        if (keyInfo != null) {
                            // Create a separator to create space in the class file. Make the file look a little nicer.
                            if (persistParamsContent.length() == 0) {
                                persistParamsContent.append('\n');
                            }

                            persistParamsContent.append("\t\tupdateDef.addParameter(");
                            persistParamsContent.append(tableClassName);
                            persistParamsContent.append('.');
                            persistParamsContent.append(fieldClassName);
                            persistParamsContent.append(", ");
                            persistParamsContent.append(dtoVariableName);
                            persistParamsContent.append('.');
                            persistParamsContent.append(getAsGetterName(fieldName, javaType));
                            persistParamsContent.append("());\n");
                        }

                    }
                } finally {
                    ValviZoDataSource.getInstance().release(resultSet);
                }


                // Generate the makeDTO method.
                content.append("\tprotected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException {\n");
                content.append("\t\tif (dto instanceof ");
                content.append(dtoClassName);
                content.append(") {\n");

                content.append("\t\t\t");
                content.append(dtoClassName);
                content.append(' ');
                content.append(dtoVariableName);
                content.append(" = (");
                content.append(dtoClassName);
                content.append(") dto;\n");

                content.append(makeDtoContent.toString());

                content.append("\t\t}\n");
                content.append("\t}\n\n");


                // Generate the persist method.
                content.append("\tpublic ");
                content.append(dtoClassName);
                content.append(" persist(");
                content.append(dtoClassName);
                content.append(' ');
                content.append(dtoVariableName);
                content.append(") throws DataAccessException {\n");

                content.append("\t\tUpdateDef updateDef = new UpdateDef(");
                content.append(tableClassName);
                content.append(".Table, getDbDriver());\n");


                content.append(persistContent.toString());
                content.append(persistParamsContent.toString());


                content.append('\n');
                content.append("\t\tpersistDTO(");
                content.append(dtoVariableName);
                content.append(", updateDef);\n");

                content.append("\t\treturn ");
                content.append(dtoVariableName);
                content.append(";\n");


                content.append("\t}\n\n");


                // Generate the getAll method.
                content.append("\tpublic List getAll");
                content.append(dtoClassName);
                content.append("s() throws DataAccessException {\n");

                content.append("\t\tQueryDef queryDef = new QueryDef(");
                content.append(tableClassName);
                content.append(".Table, getDbDriver());\n");


                content.append("\t\treturn getList(");
                content.append(dtoClassName);
                content.append(".class, queryDef.getSelectSQL());\n");

                content.append("\t}\n");

                content.append("}\n\n");


                FileSaveInfo fileSaveInfo = new FileSaveInfo(dataBeanClassName + ".java", content.toString());

                dataBeanList.add(fileSaveInfo);


                // All per-table builders are reused and must be cleared together. Otherwise the
                // makeDTO, persist and key-parameter text from one table would appear in the next.
                makeDtoContent.delete(0, makeDtoContent.length());
                persistContent.delete(0, persistContent.length());
                persistParamsContent.delete(0, persistParamsContent.length());
                content.delete(0, content.length());
            }


            tableSet.close();

            log.info("Generated DTO content");

            return dataBeanList;
        } finally {
            if (c != null) {
                ValviZoDataSource.getInstance().releaseConnection(c);
            }
        }
    }

    /**
     * Gets the name in a format that will work as a variable name. From the
     * field name is takes all of the preceeding uppercase letters and changes
     * them to lowercase. It does this until it reaches a field that starts with
     * a lowercase letter.
     *
     * @param name The field name.
     * @return The formatted string.

     */
    private String getAsVariableName(String name) {
        // Starts as the input so that the catch block can fall back to returning it untouched.
        String result = name;
        int charsToChange = 0;

        try {
            char[] nameChars = name.toCharArray();
            for (char nameChar : nameChars) {
                if (!Character.isUpperCase(nameChar)) {
                    break;
                }

                charsToChange++;
            }

            // A run of capitals longer than one keeps its last capital, because that letter starts
            // the next word. "URLPath" counts 4 capitals, drops to 3 and gives "url" + "Path" =
            // "urlPath". A single leading capital ("Name" gives "name") and an all-capital name
            // ("ID" gives "id") are lowercased whole. A name starting in lowercase counts 0 and
            // drops to -1, so the substring below throws and the catch returns the name unchanged.
            if ((charsToChange != 1) && (charsToChange != name.length())) {
                // Subtract 1 from the count. If we have a string of
                // ATTRIBUTEName we want to get attributeName instead of attributeNAME.
                charsToChange--;
            }

            String front = name.substring(0, charsToChange).toLowerCase();
            String rear = name.substring(charsToChange, name.length());

            result = front + rear;
        } catch (Exception ex) {
            log.error("Error occurring while getting variable name for " + name);
            log.error("Variable name length " + name.length());
            log.error("Chars To change " + charsToChange);
        }

        return result;
    }

    /**
     * Generates the property getter name as vectorCash becomes getVectorCash.
     * Boolean fields get the "is" prefix instead.
     *
     * @param name The name to use for the getter. Ie, vectorCash becomes
     *             getVectorCash.
     * @param type The type of the field to create a getter for.
     *
     * @return The name of the getter for the field.

     */
    private String getAsGetterName(String name, String type) {
        String variableName = getAsVariableName(name);

        // Next uppercase the first letter
        char capitalLetter = String.valueOf(variableName.charAt(0)).toUpperCase().charAt(0);

        variableName = capitalLetter + variableName.substring(1, variableName.length());

        // Generate the getter name.
        String prefix = "get";

        if (type.equalsIgnoreCase("boolean")) {
            prefix = "is";
        }

        return prefix + variableName;
    }

    /**
     * Generates the property setter name as vectorCash becomes setVectorCash.
     *
     * @param name The name to use for the setter. Ie, vectorCash becomes setVectorCash.
     *
     * @return The name of the setter for the field.

     */
    private String getAsSetterName(String name) {
        String variableName = getAsVariableName(name);

        // Next uppercase the first letter
        char capitalLetter = String.valueOf(variableName.charAt(0)).toUpperCase().charAt(0);

        variableName = capitalLetter + variableName.substring(1, variableName.length());

        // Generate the setter name.
        String prefix = "set";

        return prefix + variableName;
    }

    /**
     * Sets the headers on the Database Info.
     *
     * @param databaseInfo The database information. Headers are added to the tables
     *                     in the database information. Should not be <code>null</code>.
     * @throws DataAccessException Thrown if there are any errors while setting up the headers.
     * @throws SQLException If there are any error setting up the headers that is related to the database.
     */
    private void generateHeaders(DatabaseInfo databaseInfo) throws DataAccessException, SQLException {
        Connection c = null;
        try {

            String catalogName = null;
            String schemaPattern = ValviZoDataSource.getInstance().getDatabaseSchema();
            String tableNamePattern = null;
            String[] types = new String[]{TABLE_TYPE_TABLE};

            c = ValviZoDataSource.getInstance().acquireConnection();
            DatabaseMetaData dbMetaData = c.getMetaData();
            // Get all the tables for the databases.
            ResultSet tableSet = dbMetaData.getTables(catalogName, schemaPattern, tableNamePattern, types);
            StringBuilder header = new StringBuilder();

            String tableName;
            String tableClassName;

            while (tableSet.next()) {
                tableName = tableSet.getString(TABLE_NAME);

                // Generate the table class name. class name is the same as table name, only
                // uppercase the first letter and add Table to the end of the class name.
                char capitalTableLetter = String.valueOf(tableName.charAt(0)).toUpperCase().charAt(0);

                tableClassName = capitalTableLetter + tableName.substring(1, tableName.length()) + "Table";

                // Get the table and add the header
                TableInfo tableInfo = databaseInfo.getTable(tableName);

                // If the table info is not in the database, then skip this table.
                if (tableInfo == null) {
                    continue;
                }

                header.append("package com.valvizo.table;\n");
                header.append('\n');
                header.append("import com.ivertex.sql.*;\n");
                header.append("import com.ivertex.sql.type.*;\n");
                header.append('\n');

                header.append("/**\n");
                header.append(" * ").append(tableClassName).append(" - defines the '").append(tableName).append("' database table.\n");
                header.append(" *\n");
                header.append(" */\n");
                header.append("public class ").append(tableClassName).append(" extends DatabaseTable {\n");

                header.append("\t// Table descriptor - 1 required per table class.\n");
                header.append("\tpublic static final TableDescriptor Table = new TableDescriptor(\"")
                        .append(tableName).append("\");\n");

                header.append('\n');

                String fieldName;
                String fieldClassName;
                String sqlTypeString;
                char capitalFieldLetter;
                String required;


                ResultSet resultSet = queryRunner.getEmptyResultSet(tableName);
                try {
                    ResultSetMetaData tableMetaData = resultSet.getMetaData();

                    header.append("\t// Field descriptors - 1+ required per table class.\n");

                    for (int column = 1; column <= tableMetaData.getColumnCount(); column++) {
                        fieldName = tableMetaData.getColumnName(column);

                        // Generate class name for the field. class name is the same as the
                        // field name except the first letter is uppercase.
                        capitalFieldLetter = String.valueOf(fieldName.charAt(0)).toUpperCase().charAt(0);

                        fieldClassName = capitalFieldLetter + fieldName.substring(1, fieldName.length());

                        sqlTypeString = getSqlType(tableMetaData, column);

                        // Only columns reported as not nullable are marked required; nullable and
                        // unknown nullability both give "false".
                        required = tableMetaData.isNullable(column) == ResultSetMetaData.columnNoNulls ? "true" : "false";

                        header.append("\tpublic static final FieldDescriptor ").append(fieldClassName)
                                .append(" = new FieldDescriptor(Table, \"").append(fieldName).append("\", ");
                        header.append(sqlTypeString).append(", ").append(required).append(");\n");

                    }

                    // Set the table header
                    header.append('\n');


                    // The header ends after the field descriptors and leaves the class open;
                    // generateFooters supplies the closing braces.
                    tableInfo.setHeader(header.toString());

                    // Remove all header information for the current table
                    header.delete(0, header.length());
                } finally {
                    ValviZoDataSource.getInstance().release(resultSet);
                }
            }


            tableSet.close();


            log.info("Generated header content");
        } finally {
            if (c != null) {
                ValviZoDataSource.getInstance().releaseConnection(c);
            }
        }
    }

    /**
     * Sets the footers on the Database Info. This provides the script that is used to build the table objects.
     *
     * @param databaseInfo The database information. Footers are added to the tables
     *                     in the database information. Should not be <code>null</code>.
     * @throws SQLException For an error that occurs because of the database.
     */
    private void generateFooters(DatabaseInfo databaseInfo) throws SQLException {
        Connection c = null;
        try {

            String catalogName = null;
            String schemaPattern = ValviZoDataSource.getInstance().getDatabaseSchema();
            String tableNamePattern = null;
            String[] types = new String[]{TABLE_TYPE_TABLE};

            c = ValviZoDataSource.getInstance().acquireConnection();
            DatabaseMetaData dbMetaData = c.getMetaData();
            // Get all the tables for the databases.
            ResultSet tableSet = dbMetaData.getTables(catalogName, schemaPattern, tableNamePattern, types);
            StringBuilder footer = new StringBuilder();

            String tableName;

            String primaryKeyName;
            String primaryKeyFieldName;
            Map<String, KeyInfo> primaryKeyMap;
            KeyInfo keyInfo;
            String sourceTableVariable;
            String sourceFieldVariable;
            String relatedFieldName;

            String indexName;
            String indexFieldName;
            boolean indexUnique;
            Map<String, IndexInfo> indexInfoMap;
            IndexInfo indexInfo;
            String foreignKeyName;
            String foreignKeyFieldName;
            String primaryKeyTableName;
            Map<String, KeyInfo> foreignKeyMap;
            FieldInfo foreignFieldInfo;
            String foreignTableName;
            FieldInfo relatedFieldInfo;
            Iterator<String> iterator = null;
            String key;
            String keyName;
            TableInfo tableInfo;
            StringBuilder tempIndexBuffer;
            TableInfo foreignTableInfo;
            FieldInfo fieldInfoLookup;
            FieldInfo fieldInfo;
            Iterator<FieldInfo> indexFieldNames;
            ResultSet foreignColumnsResultSet;
            ResultSet primaryColumnsResultSet;
            ResultSet indexInfoResultSet;
            

            while (tableSet.next()) {

                tableName = tableSet.getString(TABLE_NAME);

                // Tables are looked up case-insensitively in the info built earlier, which may
                // have come from a different connection and driver. Tables missing from it get no
                // footer.
                tableInfo = databaseInfo.getTable(tableName);

                if (tableInfo == null) {
                    continue;
                }


                // Start work on all foreign keys.
                foreignColumnsResultSet = dbMetaData.getImportedKeys(catalogName, schemaPattern, tableName);

                // The map's starting size only affects capacity; entries are added regardless of
                // the estimate.
                foreignKeyMap = new HashMap<String, KeyInfo>(foreignColumnsResultSet.getFetchSize() * 2);

                while (foreignColumnsResultSet.next()) {
                    foreignKeyName = foreignColumnsResultSet.getString(IMPORTED_FK_NAME);

                    // Get the foreign key field name.
                    foreignKeyFieldName = foreignColumnsResultSet.getString(IMPORTED_FK_FIELD_NAME);

                    // Get the primary key field name.
                    primaryKeyFieldName = foreignColumnsResultSet.getString(IMPORTED_PK_FIELD_NAME);

                    // Get the primary table name.
                    primaryKeyTableName = foreignColumnsResultSet.getString(IMPORTED_PK_TABLE_NAME);

                    keyInfo = new KeyInfo(foreignKeyName, foreignKeyFieldName, primaryKeyFieldName, primaryKeyTableName);

                    // Keyed by constraint name. As with primary keys, a multi-column foreign key
                    // keeps only its last column row.
                    foreignKeyMap.put(foreignKeyName, keyInfo);
                }

                foreignColumnsResultSet.close();


                // Start work on all primary keys for current table.
                primaryColumnsResultSet = dbMetaData.getPrimaryKeys(catalogName, schemaPattern, tableName);

                primaryKeyMap = new HashMap<String, KeyInfo>(primaryColumnsResultSet.getFetchSize());
                List<KeyInfo> primaryKeyFields = new ArrayList<KeyInfo>();

                while (primaryColumnsResultSet.next()) {
                    primaryKeyName = primaryColumnsResultSet.getString(PRIMARY_KEY_NAME);

                    // Get the primary key field name.
                    primaryKeyFieldName = primaryColumnsResultSet.getString(FIELD_NAME);

                    keyInfo = new KeyInfo(primaryKeyName, primaryKeyFieldName);

                    // Keyed by constraint name, so a composite key keeps only the last column read
                    // under that name. The field loop below uses the full column list instead.
                    primaryKeyMap.put(primaryKeyName, keyInfo);
                    primaryKeyFields.add(keyInfo);
                }

                primaryColumnsResultSet.close();


                // Start work on all indexes for the current table.
                indexInfoResultSet = dbMetaData.getIndexInfo(catalogName, schemaPattern, tableName, false, false);

                indexInfoMap = new HashMap<String, IndexInfo>(indexInfoResultSet.getFetchSize());

                // getIndexInfo returns one row per indexed column, so rows are grouped by
                // INDEX_NAME into a single IndexInfo. Column order within an index follows row
                // order.
                while (indexInfoResultSet.next()) {
                    indexName = indexInfoResultSet.getString(INDEX_NAME);

                    indexFieldName = indexInfoResultSet.getString(INDEX_FIELD_NAME);

                    // NON_UNIQUE is inverted so that IndexInfo stores uniqueness directly.
                    indexUnique = !(indexInfoResultSet.getBoolean(INDEX_NON_UNIQUE));

                    indexInfo = indexInfoMap.get(indexName);

                    // Looks up the column case-insensitively in the base table info to reuse its
                    // generated variable name. Columns not found there keep a null variable name,
                    // and that null is written into the generated text.
                    fieldInfoLookup = tableInfo.getFieldInfo(indexFieldName);
                    
                    if (indexInfo == null) {
                        indexInfo = new IndexInfo(indexName);
                        indexInfoMap.put(indexName, indexInfo);
                    }

                    fieldInfo = new FieldInfo(indexFieldName, null);
                    
                    if (fieldInfoLookup != null) {
                        fieldInfo.setFieldVariableName(fieldInfoLookup.getFieldVariableName());
                    }

                    indexInfo.addField(fieldInfo);
                    // Set on every row of the index. The value stored is whatever the last row
                    // reported; the rows of one index normally agree.
                    indexInfo.setUnique(indexUnique);
                }

                indexInfoResultSet.close();


                // Start with the primary keys
                if (primaryKeyMap.size() > 0) {
                    footer.append("\t// Primary key index description.\n");
                }

                // Add all primary keys to the table class.
                iterator = primaryKeyMap.keySet().iterator();
                while (iterator.hasNext()) {
                    key = iterator.next();

                    keyInfo = primaryKeyMap.get(key);

                    keyName = keyInfo.getKeyName() == null ? null : keyInfo.getKeyName().toUpperCase();

                    if (keyName != null) {
                        footer.append("\tpublic static final IndexDescriptor ");
                        footer.append(keyName);
                        footer.append(" = new IndexDescriptor(Table, \"");
                        footer.append(keyName);
                        footer.append("\");\n");
                    }
                }

                // Create the indexes. This includes anything that is not also a primary key.
                // Keys go through the process but are omitted from the indexes since they are the primary keys
                // for the table.
                tempIndexBuffer = new StringBuilder();

                iterator = indexInfoMap.keySet().iterator();
                while (iterator.hasNext()) {
                    key = iterator.next();

                    indexInfo = indexInfoMap.get(key);

                    indexName = indexInfo.getIndexName() == null ? null :
                            indexInfo.getIndexName().toUpperCase();

                    // An index whose name equals a primary key constraint name is left out,
                    // because that key was already declared in the primary key section. The lookup
                    // uses the raw name, before uppercasing, because primaryKeyMap is keyed by the
                    // raw PK_NAME.
                    if (indexName != null && primaryKeyMap.get(indexInfo.getIndexName()) == null) {
                        tempIndexBuffer.append("\tpublic static final IndexDescriptor ");
                        tempIndexBuffer.append(indexName);
                        tempIndexBuffer.append(" = new IndexDescriptor(Table, \"");
                        tempIndexBuffer.append(indexName);
                        tempIndexBuffer.append("\");\n");
                    }
                }

                if (tempIndexBuffer.length() > 0) {
                    footer.append("\n\t// Custom index description.\n");
                    footer.append(tempIndexBuffer.toString());
                }

                // Add all index descriptors for foreign keys.
                if (foreignKeyMap.size() > 0) {
                    footer.append("\n\t// Relation index description.\n");
                }

                // Add all foreign keys to the table class.
                iterator = foreignKeyMap.keySet().iterator();
                while (iterator.hasNext()) {
                    key = iterator.next();

                    keyInfo = foreignKeyMap.get(key);

                    // Only the text "FK_" is rewritten, and replaceAll rewrites every occurrence,
                    // not just a leading one. "FK_ORDER_CUSTOMER" becomes "IX_ORDER_CUSTOMER". The
                    // index descriptor therefore gets a different identifier from the
                    // RelationDescriptor, which keeps the uppercased original name.
                    keyName = keyInfo.getKeyName() == null ? null :
                            PATTERN_FOREIGN.matcher(keyInfo.getKeyName().toUpperCase()).replaceAll("IX_");

                    if (keyName != null) {
                        footer.append("\tpublic static final IndexDescriptor ");
                        footer.append(keyName);
                        footer.append(" = new IndexDescriptor(Table, \"");
                        footer.append(keyName);
                        footer.append("\");\n");
                    }
                }

                // Add all of RelationDescriptors for the Foreign keys.
                if (foreignKeyMap.size() > 0) {
                    footer.append("\n\t// Relation description.\n");
                }

                // Add all foreign keys to the table class.
                iterator = foreignKeyMap.keySet().iterator();
                while (iterator.hasNext()) {
                    key = iterator.next();

                    keyInfo = foreignKeyMap.get(key);

                    keyName = keyInfo.getKeyName() == null ? null : keyInfo.getKeyName().toUpperCase();

                    if (keyName != null) {
                        footer.append("\tpublic static final RelationDescriptor ");
                        footer.append(keyName);
                        footer.append(" = new RelationDescriptor(Table, \"");
                        footer.append(keyName);
                        footer.append("\", ");

                        // The referenced table's class name comes from the base info. If that
                        // table is not known there, the literal text "null" is appended.
                        foreignTableInfo = databaseInfo.getTable(keyInfo.getForeignTableName());

                        foreignTableName = null;
                        if (foreignTableInfo != null) {
                            foreignTableName = foreignTableInfo.getTableClassName();
                        }
                        footer.append(foreignTableName);

                        footer.append(".Table);\n");
                    }
                }

                // Start adding statically defined settings for the Indexes, Tables, etc.
                footer.append("\n\t// Declarations statically customized.");
                // The static block is always emitted, even when the table has no keys or indexes,
                // so every footer closes the class with the same structure.
                footer.append("\n\tstatic {\n");

                // Add the primary keys to the table class statically.
                for (KeyInfo primaryKeyField : primaryKeyFields) {
                    fieldInfo = tableInfo.getFieldInfo(primaryKeyField.getFieldName());

                    if (fieldInfo != null) {
                        footer.append("\t\tTable.addPrimaryKeyField(");
                        footer.append(fieldInfo.getFieldVariableName());
                        footer.append(");\n");
                    }
                }

                // Adds the index descriptor programming statically.
                iterator = indexInfoMap.keySet().iterator();
                while (iterator.hasNext()) {
                    key = iterator.next();

                    indexInfo = indexInfoMap.get(key);

                    // This check is here to prevent duplicating an IndexDescriptor as stated above
                    // in the code for Primary Keys.
                    if (indexInfo.getIndexName() != null && primaryKeyMap.get(indexInfo.getIndexName()) == null) {

                        indexFieldNames = indexInfo.getFieldIterator();

                        footer.append('\n');

                        while (indexFieldNames.hasNext()) {
                            fieldInfo = indexFieldNames.next();

                            footer.append("\t\t");
                            footer.append(indexInfo.getIndexName().toUpperCase());
                            footer.append(".addField(");
                            footer.append(fieldInfo.getFieldVariableName());
                            footer.append(");\n");
                        }

                        footer.append("\t\t");
                        footer.append(indexInfo.getIndexName().toUpperCase());
                        footer.append(".setUnique(");
                        footer.append(indexInfo.isUnique() ? "true" : "false");
                        footer.append(");\n");

                        // Add the index and descriptor to the table descriptor.
                        footer.append("\t\t");
                        footer.append("Table.addIndex(");
                        footer.append(indexInfo.getIndexName().toUpperCase());
                        footer.append(");\n");
                    }
                }

                // Add all index descriptors for the foreign keys to the static block.
                iterator = foreignKeyMap.keySet().iterator();
                while (iterator.hasNext()) {
                    key = iterator.next();

                    keyInfo = foreignKeyMap.get(key);

                    // Must use the same FK_ to IX_ rewrite as the declaration above, or the static
                    // block would name a descriptor that was never declared.
                    keyName = keyInfo.getKeyName() == null ? null :
                            PATTERN_FOREIGN.matcher(keyInfo.getKeyName().toUpperCase()).replaceAll("IX_");

                    relatedFieldInfo = tableInfo.getFieldInfo(keyInfo.getFieldName());

                    relatedFieldName = null;
                    if (relatedFieldInfo != null) {
                        relatedFieldName = relatedFieldInfo.getFieldVariableName();
                    }

                    footer.append('\n');
                    footer.append("\t\t");
                    footer.append(keyName);
                    footer.append(".addField(");
                    footer.append(relatedFieldName);
                    footer.append(");\n");

                    // Add the index and descriptor to the table descriptor.
                    footer.append("\t\t");
                    footer.append("Table.addIndex(");
                    footer.append(keyName);
                    footer.append(");\n");
                }

                // Add all relation descriptors for the foreign keys to the static block.
                iterator = foreignKeyMap.keySet().iterator();
                while (iterator.hasNext()) {
                    key = iterator.next();

                    keyInfo = foreignKeyMap.get(key);

                    footer.append('\n');
                    footer.append("\t\t");
                    // Relation identifiers are the foreign key name uppercased with no FK_
                    // rewrite, matching the RelationDescriptor declarations above.
                    footer.append(keyInfo.getKeyName().toUpperCase());

                    // The source side of the relation is resolved in the referenced table
                    // (PKTABLE_NAME and PKCOLUMN_NAME). The related side is resolved in the
                    // current table (FKCOLUMN_NAME).
                    foreignTableInfo = databaseInfo.getTable(keyInfo.getForeignTableName());

                    foreignFieldInfo = null;
                    if (foreignTableInfo != null) {
                        foreignFieldInfo = foreignTableInfo.getFieldInfo(keyInfo.getForeignFieldName());
                    }

                    sourceTableVariable = null;
                    sourceFieldVariable = null;
                    if (foreignTableInfo != null) {
                        sourceTableVariable = foreignTableInfo.getTableClassName();
                    }
                    if (foreignFieldInfo != null) {
                        sourceFieldVariable = foreignFieldInfo.getFieldVariableName();
                    }
                    footer.append(".addSourceField(");
                    footer.append(sourceTableVariable);
                    footer.append('.');
                    footer.append(sourceFieldVariable);
                    footer.append(");\n");

                    relatedFieldInfo = tableInfo.getFieldInfo(keyInfo.getFieldName());

                    relatedFieldName = null;
                    if (relatedFieldInfo != null) {
                        relatedFieldName = relatedFieldInfo.getFieldVariableName();
                    }

                    footer.append("\t\t");
                    footer.append(keyInfo.getKeyName().toUpperCase());
                    footer.append(".addRelatedField(");
                    footer.append(relatedFieldName);
                    footer.append(");\n");

                    // Add the relation and descriptor to the table descriptor.
                    footer.append("\t\t");
                    footer.append("Table.addRelation(");
                    footer.append(keyInfo.getKeyName().toUpperCase());
                    footer.append(");\n");
                }

                // The footer closes both the static block and the class that the header opened, so
                // the header must always come first in getCombinedContent.
                footer.append("\t}\n");
                footer.append("}\n");
                footer.append('\n');


                // Set the footer content for the table
                tableInfo.setFooter(footer.toString());

                // Remove all footer information for the current table
                footer.delete(0, footer.length());
            }


            tableSet.close();


            log.info("Generated footer content");
        } finally {
            if (c != null) {
                ValviZoDataSource.getInstance().releaseConnection(c);
            }
        }
    }

    /**
     * Builds a map from lowercased table name to that table's primary key columns. Keyless tables
     * are absent, which callers treat as "no key parameters".
     */
    private Map<String, TablePrimaryKeyInfo> generateTableNameTablePrimaryKeyInfoMap() throws SQLException {
        Connection c = null;
        try {

            String catalogName = null;
            String schemaPattern = ValviZoDataSource.getInstance().getDatabaseSchema();
            String tableNamePattern = null;
            String[] types = new String[]{TABLE_TYPE_TABLE};

            c = ValviZoDataSource.getInstance().acquireConnection();
            DatabaseMetaData dbMetaData = c.getMetaData();
            // Get all the tables for the databases.
            ResultSet tableSet = dbMetaData.getTables(catalogName, schemaPattern, tableNamePattern, types);
            Map<String, TablePrimaryKeyInfo> tableKeyMap = new HashMap<String, TablePrimaryKeyInfo>();

            String tableName;
            String lowerCaseTableName;
            String primaryKeyName;
            String primaryKeyFieldName;

            KeyInfo keyInfo = null;
            ResultSet primaryColumnsResultSet;
            TablePrimaryKeyInfo tablePrimaryKeyInfo = null;

            while (tableSet.next()) {                
                tableName = tableSet.getString(TABLE_NAME);
                lowerCaseTableName = tableName.toLowerCase();

                tablePrimaryKeyInfo = new TablePrimaryKeyInfo(tableName);

                // Start work on all primary keys for current table.
                primaryColumnsResultSet = dbMetaData.getPrimaryKeys(catalogName, schemaPattern, tableName);

                while (primaryColumnsResultSet.next()) {
                    primaryKeyName = primaryColumnsResultSet.getString(PRIMARY_KEY_NAME);

                    // Get the primary key field name.
                    primaryKeyFieldName = primaryColumnsResultSet.getString(FIELD_NAME);

                    keyInfo = new KeyInfo(primaryKeyName, primaryKeyFieldName);

                    // Stored by the lowercased column name, so lookups by field name ignore case.
                    tablePrimaryKeyInfo.addKeyInfo(keyInfo);

                    // The put happens inside the key loop, so a table with no primary key rows
                    // never gets a map entry. generateDataBeanList depends on that null for
                    // keyless tables. Keys are lowercased table names so that a map built on one
                    // driver can be matched against table names from another.
                    tableKeyMap.put(lowerCaseTableName, tablePrimaryKeyInfo);
                }

                // Close the primary key results set and continue on.
                primaryColumnsResultSet.close();
            }

            tableSet.close();

            log.info("Generated footer content");

            return tableKeyMap;
        } finally {
            if (c != null) {
                ValviZoDataSource.getInstance().releaseConnection(c);
            }
        }
    }

    /**
     * Tries to discover the SQL type (varchar, integer) that a field would have based on the field type.
     * This may work to some extent on most databases.
     *
     * @param resultSetMetaData The Meta data to use for the field type lookup. These
     *                          must be from an empty result set. Do not pass in a result set with data in it as it is slower and unnecessary.
     *
     * @param column       The column index that starts at 1. This is used to index into the result set meta data.
     *
     * @return The value if it can discover or "?-UNKNOWN-?" if the field is unknown.
     *
     * @exception SQLException in the rare case that an error occurrs.
     */
    public String getSqlType(ResultSetMetaData resultSetMetaData, int column) throws SQLException {
        // -1000 marks "no metadata". With a null metadata object, fieldType stays -1000, which
        // matches no Types constant, so the default gives "?-UNKNOWN-?".
        int fieldType = -1000;
        int charSize = -1000;
        int numberSize = -1000;
        int decimalSize = -1000;

        if (resultSetMetaData != null) {
            fieldType = resultSetMetaData.getColumnType(column);

            charSize = resultSetMetaData.getColumnDisplaySize(column);

            numberSize = resultSetMetaData.getPrecision(column);

            decimalSize = resultSetMetaData.getScale(column);
        }


        // Construct the type names all at once.
        String BIN_IMG_TYPE = "SqlDataType.getBinaryImageType()";
        String BOOL_TYPE = "SqlDataType.getBooleanType()";
        // Sizes are baked into the generated expression. A VARCHAR with display size 40 gives
        // "SqlDataType.getVarcharType(40)", and a NUMERIC of precision 10 and scale 2 gives
        // "SqlDataType.getNumericType(10, 2)".
        String CHAR_TYPE = "SqlDataType.getCharType(" + charSize + ')';
        String DATE_TYPE = "SqlDataType.getDateType(false)";
        String DATE_TIME_TYPE = "SqlDataType.getDateType(true)";
        String INTEGER_TYPE = "SqlDataType.getIntegerType()";
        String NUMERIC_TYPE = "SqlDataType.getNumericType(" + numberSize + ", " + decimalSize + ')';
        String SMALL_INT_TYPE = "SqlDataType.getSmallIntType()";
        String TEXT_TYPE = "SqlDataType.getTextType()";
        String VARCHAR_TYPE = "SqlDataType.getVarcharType(" + charSize + ')';
        String UNKNOWN_TYPE = "?-UNKNOWN-?";


        String typeString = null;

        // The cases are the constants of java.sql.Types.
        switch (fieldType) {
            /* The value of this constant is -7.  */
            case Types.BIT:
                typeString = UNKNOWN_TYPE;
                break;
            /* The value of this constant is 16. */
            case Types.BOOLEAN:
                typeString = UNKNOWN_TYPE;
                break;
            /* The value of this constant is -6. */
            case Types.TINYINT:
                typeString = SMALL_INT_TYPE;
                break;
            /* The value of this constant is 5. */
            case Types.SMALLINT:
                typeString = SMALL_INT_TYPE;
                break;
            /* The value of this constant is 4. */
            case Types.INTEGER:
                typeString = INTEGER_TYPE;
                break;
            /* The value of this constant is -5. */
            case Types.BIGINT:
                typeString = INTEGER_TYPE;
                break;
            /* The value of this constant is 6. */
            case Types.FLOAT:
                typeString = NUMERIC_TYPE;
                break;
            /* The value of this constant is 7. */
            case Types.REAL:
                typeString = INTEGER_TYPE;
                break;
            /* The value of this constant is 8. */
            case Types.DOUBLE:
                typeString = NUMERIC_TYPE;
                break;
            /* The value of this constant is 2. */
            case Types.NUMERIC:
                typeString = NUMERIC_TYPE;
                break;
            /* The value of this constant is 3. */
            case Types.DECIMAL:
                typeString = NUMERIC_TYPE;
                break;
            /* The value of this constant is 1. */
            case Types.CHAR:
                // Check for a single character
                typeString = CHAR_TYPE;
                // A CHAR column with a display size of 1 is treated as a boolean flag rather than
                // a one-character field. The Java-type and DTO-type mappings apply the same rule.
                if (charSize == 1) {
                    typeString = BOOL_TYPE;
                }
                break;
            /* The value of this constant is 12. */
            case Types.VARCHAR:
                typeString = VARCHAR_TYPE;
                break;
            /* The value of this constant is -1. */
            case Types.LONGVARCHAR:
                typeString = TEXT_TYPE;
                break;
            /* The value of this constant is 70. */
            case Types.DATALINK:
                typeString = UNKNOWN_TYPE;
                break;
            /* The value of this constant is 91. */
            case Types.DATE:
                typeString = DATE_TYPE;
                break;
            /* The value of this constant is 92. */
            case Types.TIME:
                typeString = DATE_TIME_TYPE;
                break;
            /* The value of this constant is 93. */
            case Types.TIMESTAMP:
                typeString = DATE_TIME_TYPE;
                break;
            /* The value of this constant is -2. */
            case Types.BINARY:
                typeString = BIN_IMG_TYPE;
                break;
            /* The value of this constant is -3. */
            case Types.VARBINARY:
                typeString = BIN_IMG_TYPE;
                break;
            /* The value of this constant is -4. */
            case Types.LONGVARBINARY:
                typeString = BIN_IMG_TYPE;
                break;
            /* The value of this constant is 0. */
            case Types.NULL:
                typeString = UNKNOWN_TYPE;
                break;
            /* The value of this constant is 1111. */
            case Types.OTHER:
                typeString = UNKNOWN_TYPE;
                break;
            /* The value of this constant is 2000. */
            case Types.JAVA_OBJECT:
                typeString = UNKNOWN_TYPE;
                break;
            /* The value of this constant is 2001. */
            case Types.DISTINCT:
                typeString = UNKNOWN_TYPE;
                break;
            /* The value of this constant is 2002. */
            case Types.STRUCT:
                typeString = UNKNOWN_TYPE;
                break;
            /* The value of this constant is 2003. */
            case Types.ARRAY:
                typeString = UNKNOWN_TYPE;
                break;
            /* The value of this constant is 2004. */
            case Types.BLOB:
                typeString = BIN_IMG_TYPE;
                break;
            /* The value of this constant is 2005. */
            case Types.CLOB:
                typeString = TEXT_TYPE;
                break;
            default:
                typeString = UNKNOWN_TYPE;
        }


        return typeString;
    }

    /**
     * Tries to discover a types java type (String, Timestamp, boolean) based on the field type.
     * This may work to some extent on most databases.
     *
     * @param resultSetMetaData The Meta data to use for the field type lookup. These
     *                          must be from an empty result set. Do not pass in a result set with data in it as it is slower and unnecessary.
     *
     * @param column       The column index that starts at 1. This is used to index into the result set meta data.
     *
     * @return The value if it can discover or "?-UNKNOWN-?" if the field is unknown.
     *
     * @exception SQLException in the rare case that an error occurs.
     */
    public String getJavaType(ResultSetMetaData resultSetMetaData, int column) throws SQLException {
        int fieldType = -1000;
        int charSize = -1000;

        if (resultSetMetaData != null) {
            fieldType = resultSetMetaData.getColumnType(column);

            charSize = resultSetMetaData.getColumnDisplaySize(column);
        }


        // Construct the type names all at once.
        String BYTE_ARRAY_TYPE = "byte[]";
        String BOOL_TYPE = "boolean";
        String CHAR_TYPE = "char";
        String TIMESTAMP_TYPE = "Timestamp";
        String INTEGER_TYPE = "int";
        String FLOAT_TYPE = "float";
        String STRING_TYPE = "String";
        String UNKNOWN_TYPE = "?-UNKNOWN-?";


        String typeString = null;

        // The cases are the constants of java.sql.Types.
        switch (fieldType) {
            /* The value of this constant is -7.  */
            case Types.BIT:
                typeString =UNKNOWN_TYPE;
                break;
            /* The value of this constant is 16. */
            case Types.BOOLEAN:
                typeString = UNKNOWN_TYPE;
                break;
            /* The value of this constant is -6. */
            case Types.TINYINT:
                typeString = INTEGER_TYPE;
                break;
            /* The value of this constant is 5. */
            case Types.SMALLINT:
                typeString = INTEGER_TYPE;
                break;
            /* The value of this constant is 4. */
            case Types.INTEGER:
                typeString = INTEGER_TYPE;
                break;
            /* The value of this constant is -5. */
            case Types.BIGINT:
                typeString = INTEGER_TYPE;
                break;
            /* The value of this constant is 6. */
            case Types.FLOAT:
                typeString = FLOAT_TYPE;
                break;
            /* The value of this constant is 7. */
            case Types.REAL:
                typeString = FLOAT_TYPE;
                break;
            /* The value of this constant is 8. */
            case Types.DOUBLE:
                typeString = FLOAT_TYPE;
                break;
            /* The value of this constant is 2. */
            case Types.NUMERIC:
                typeString = FLOAT_TYPE;
                break;
            /* The value of this constant is 3. */
            case Types.DECIMAL:
                typeString = FLOAT_TYPE;
                break;
            /* The value of this constant is 1. */
            case Types.CHAR:
                // Check for a single character
                typeString = CHAR_TYPE;
                // Same single-character rule as getSqlType: CHAR(1) gives "boolean", any other
                // CHAR gives "char".
                if (charSize == 1) {
                    typeString = BOOL_TYPE;
                }
                break;
            /* The value of this constant is 12. */
            case Types.VARCHAR:
                typeString = STRING_TYPE;
                break;
            /* The value of this constant is -1. */
            case Types.LONGVARCHAR:
                typeString = STRING_TYPE;
                break;
            /* The value of this constant is 70. */
            case Types.DATALINK:
                typeString = UNKNOWN_TYPE;
                break;
            /* The value of this constant is 91. */
            case Types.DATE:
                typeString = TIMESTAMP_TYPE;
                break;
            /* The value of this constant is 92. */
            case Types.TIME:
                typeString = TIMESTAMP_TYPE;
                break;
            /* The value of this constant is 93. */
            case Types.TIMESTAMP:
                typeString = TIMESTAMP_TYPE;
                break;
            /* The value of this constant is -2. */
            case Types.BINARY:
                typeString = BYTE_ARRAY_TYPE;
                break;
            /* The value of this constant is -3. */
            case Types.VARBINARY:
                typeString = BYTE_ARRAY_TYPE;
                break;
            /* The value of this constant is -4. */
            case Types.LONGVARBINARY:
                typeString = BYTE_ARRAY_TYPE;
                break;
            /* The value of this constant is 0. */
            case Types.NULL:
                typeString = UNKNOWN_TYPE;
                break;
            /* The value of this constant is 1111. */
            case Types.OTHER:
                typeString = UNKNOWN_TYPE;
                break;
            /* The value of this constant is 2000. */
            case Types.JAVA_OBJECT:
                typeString = UNKNOWN_TYPE;
                break;
            /* The value of this constant is 2001. */
            case Types.DISTINCT:
                typeString = UNKNOWN_TYPE;
                break;
            /* The value of this constant is 2002. */
            case Types.STRUCT:
                typeString = UNKNOWN_TYPE;
                break;
            /* The value of this constant is 2003. */
            case Types.ARRAY:
                typeString = UNKNOWN_TYPE;
                break;
            /* The value of this constant is 2004. */
            case Types.BLOB:
                typeString = BYTE_ARRAY_TYPE;
                break;
            /* The value of this constant is 2005. */
            case Types.CLOB:
                typeString = STRING_TYPE;
                break;
            default:

                typeString = UNKNOWN_TYPE;

        }


        return typeString;
    }

    /**
     * Gets the java type for a dto.
     *
     * @param resultSetMetaData The meta data to use for the field data type.
     *                          Do not pass in a result set with data. Only the meta data is used.
     *
     * @param column The column index at which the field information exists. Column indices start at 1.
     *
     * @return The type name to use when dealing with a dto, or "?-UNKNOWN-?" if the field is unknown.
     *
     * @exception SQLException when dealing with the database.
     */
    public String getJavaTypeForDto(ResultSetMetaData resultSetMetaData, int column) throws SQLException {
        int fieldType = -1000;
        int charSize = -1000;

        if (resultSetMetaData != null) {
            fieldType = resultSetMetaData.getColumnType(column);

            charSize = resultSetMetaData.getColumnDisplaySize(column);
        }


        // Construct the type names all at once.
        String BOOL_TYPE = "Boolean";
        String CHAR_TYPE = "Char";
        // The DTO type is a reader-method suffix, not a Java type. Every date and time column maps
        // to "Date", and binary types have no reader, so they map to unknown.
        String TIMESTAMP_TYPE = "Date";
        String INTEGER_TYPE = "Int";
        String FLOAT_TYPE = "Float";
        String STRING_TYPE = "String";
        String UNKNOWN_TYPE = "?-UNKNOWN-?";


        String typeString = null;

        // The cases are the constants of java.sql.Types.
        switch (fieldType) {
            /* The value of this constant is -7.  */
            case Types.BIT:
                typeString = UNKNOWN_TYPE;
                break;
            /* The value of this constant is 16. */
            case Types.BOOLEAN:
                typeString = UNKNOWN_TYPE;
                break;
            /* The value of this constant is -6. */
            case Types.TINYINT:
                typeString = INTEGER_TYPE;
                break;
            /* The value of this constant is 5. */
            case Types.SMALLINT:
                typeString = INTEGER_TYPE;
                break;
            /* The value of this constant is 4. */
            case Types.INTEGER:
                typeString = INTEGER_TYPE;
                break;
            /* The value of this constant is -5. */
            case Types.BIGINT:
                typeString = INTEGER_TYPE;
                break;
            /* The value of this constant is 6. */
            case Types.FLOAT:
                typeString = FLOAT_TYPE;
                break;
            /* The value of this constant is 7. */
            case Types.REAL:
                typeString = FLOAT_TYPE;
                break;
            /* The value of this constant is 8. */
            case Types.DOUBLE:
                typeString = FLOAT_TYPE;
                break;
            /* The value of this constant is 2. */
            case Types.NUMERIC:
                typeString = FLOAT_TYPE;
                break;
            /* The value of this constant is 3. */
            case Types.DECIMAL:
                typeString = FLOAT_TYPE;
                break;
            /* The value of this constant is 1. */
            case Types.CHAR:
                // Check for a single character
                typeString = CHAR_TYPE;
                if (charSize == 1) {
                    typeString = BOOL_TYPE;
                }
                break;
            /* The value of this constant is 12. */
            case Types.VARCHAR:
                typeString = STRING_TYPE;
                break;
            /* The value of this constant is -1. */
            case Types.LONGVARCHAR:
                typeString = STRING_TYPE;
                break;
            /* The value of this constant is 70. */
            case Types.DATALINK:
                typeString = UNKNOWN_TYPE;
                break;
            /* The value of this constant is 91. */
            case Types.DATE:
                typeString = TIMESTAMP_TYPE;
                break;
            /* The value of this constant is 92. */
            case Types.TIME:
                typeString = TIMESTAMP_TYPE;
                break;
            /* The value of this constant is 93. */
            case Types.TIMESTAMP:
                typeString = TIMESTAMP_TYPE;
                break;
            /* The value of this constant is -2. */
            case Types.BINARY:
                typeString = UNKNOWN_TYPE;
                break;
            /* The value of this constant is -3. */
            case Types.VARBINARY:
                typeString = UNKNOWN_TYPE;
                break;
            /* The value of this constant is -4. */
            case Types.LONGVARBINARY:
                typeString = UNKNOWN_TYPE;
                break;
            /* The value of this constant is 0. */
            case Types.NULL:
                typeString = UNKNOWN_TYPE;
                break;
            /* The value of this constant is 1111. */
            case Types.OTHER:
                typeString = UNKNOWN_TYPE;
                break;
            /* The value of this constant is 2000. */
            case Types.JAVA_OBJECT:
                typeString = UNKNOWN_TYPE;
                break;
            /* The value of this constant is 2001. */
            case Types.DISTINCT:
                typeString = UNKNOWN_TYPE;
                break;
            /* The value of this constant is 2002. */
            case Types.STRUCT:
                typeString = UNKNOWN_TYPE;
                break;
            /* The value of this constant is 2003. */
            case Types.ARRAY:
                typeString = UNKNOWN_TYPE;
                break;
            /* The value of this constant is 2004. */
            case Types.BLOB:
                typeString = UNKNOWN_TYPE;
                break;
            /* The value of this constant is 2005. */
            case Types.CLOB:
                typeString = STRING_TYPE;
                break;
            default:
                typeString = UNKNOWN_TYPE;
        }


        return typeString;
    }

    private void saveData(File newFile, String content) throws IOException {
        // Null arguments are reported as IOException so that callers only need to handle one
        // failure type.
        if (newFile == null) {
            throw new IOException("The file cannot be null");
        }

        if (content == null) {
            throw new IOException("The content cannot be null");
        }

        // Any existing file is deleted and recreated, so each run fully replaces earlier generated
        // output rather than appending to it.
        if (newFile.exists()) {
            newFile.delete();
        }

        newFile.createNewFile();

        FileWriter fileWriter = new FileWriter(newFile);
        fileWriter.write(content);
        fileWriter.close();

        log.info("Saved the file: " + newFile.getAbsolutePath());
    }


    private void initResources(boolean initLogging, DatabaseDriver databaseDriver) throws SQLException, ClassNotFoundException {
        if (initLogging) {
            BasicConfigurator.configure();
        }

        if (databaseDriver.equals(DatabaseDriver.JDBC_POSTGRESQL)) {
            ValviZoDataSource.getInstance().open(DatabaseDriver.JDBC_POSTGRESQL.getDriverClassName(),
                    DatabaseDriver.JDBC_POSTGRESQL.createUrl("localhost", "gs3"),
                    null, "postgres", "<db-password>");
        }

        if (databaseDriver.equals(DatabaseDriver.JDBC_ORACLE)) {
            ValviZoDataSource.getInstance().open(DatabaseDriver.JDBC_ORACLE.getDriverClassName(), DatabaseDriver.JDBC_ORACLE.createUrl("db-host.example", "valvizo"), "VALVIZO", "valvizo", "<db-password>");
        }

        log.info("Opened db: " + ValviZoDataSource.getInstance().getDatabaseDriver());
    }

    private void closeResources() throws SQLException {
        ValviZoDataSource.getInstance().close();
        log.info("Closed db: " + ValviZoDataSource.getInstance().getDatabaseDriver());
    }


    public static void main(String[] args) {
    }


    private static void createTableObjectFiles() {
        DatabaseReporter reporter = new DatabaseReporter();

        try {
            try {
                reporter.initResources(true, DatabaseDriver.JDBC_SQLSERVER);
                // Base info and headers are built on one connection and footers on another. The
                // lowercased-name lookups in DatabaseInfo are what let the two sets of metadata be
                // joined.
                DatabaseInfo databaseInfo = reporter.generateBaseTableInfo();
                // generateHeaders must run before generateFooters, because getCombinedContent
                // relies on the header opening the class that the footer closes.
                reporter.generateHeaders(databaseInfo);
                reporter.closeResources();

                reporter.initResources(false, DatabaseDriver.JDBC_POSTGRESQL);
                reporter.generateFooters(databaseInfo);
                reporter.closeResources();

                String basePath = "C:/Documents and Settings/devuser/projects/test/table";


                FileSaveInfo nextFileSaveInfo = null;
                File saveFile = null;

                List<FileSaveInfo> finalContent = databaseInfo.getAllContentAsFileSaveInfo();
                for (Object aFinalContent : finalContent) {
                    nextFileSaveInfo = (FileSaveInfo) aFinalContent;
                    saveFile = new File(basePath, nextFileSaveInfo.getFileName());
                    reporter.saveData(saveFile, nextFileSaveInfo.getContent());
                }
            } catch (Exception ex) {
                log.error("Error occurred", ex);
            }
        } finally {
            try {
                reporter.closeResources();
            } catch (Exception ex) {
                log.error("Error while closing resources", ex);
            }
        }
    }

    private static void createDtoFiles() {
        DatabaseReporter reporter = new DatabaseReporter();

        try {
            try {
                reporter.initResources(true, DatabaseDriver.JDBC_SQLSERVER);
                List<FileSaveInfo> finalContent = reporter.generateDtoList();
                reporter.closeResources();

                String basePath = "C:/Documents and Settings/devuser/projects/test/dto";


                FileSaveInfo nextFileSaveInfo = null;
                File saveFile = null;

                for (Object aFinalContent : finalContent) {
                    nextFileSaveInfo = (FileSaveInfo) aFinalContent;
                    saveFile = new File(basePath, nextFileSaveInfo.getFileName());
                    reporter.saveData(saveFile, nextFileSaveInfo.getContent());
                }
            } catch (Exception ex) {
                log.error("Error occurred", ex);
            }
        } finally {
            try {
                reporter.closeResources();
            } catch (Exception ex) {
                log.error("Error while closing resources", ex);
            }
        }
    }

    private static void createDataBeanFiles() {
        DatabaseReporter reporter = new DatabaseReporter();

        try {
            try {
                reporter.initResources(true, DatabaseDriver.JDBC_POSTGRESQL);
                // The key map is collected first, on its own connection, and passed into bean
                // generation, which runs against a separately opened data source.
                Map<String, TablePrimaryKeyInfo> tableKeyMap = reporter.generateTableNameTablePrimaryKeyInfoMap();
                reporter.closeResources();

                reporter.initResources(true, DatabaseDriver.JDBC_SQLSERVER);
                List<FileSaveInfo> finalContent = reporter.generateDataBeanList(tableKeyMap);
                reporter.closeResources();

                String basePath = "C:/Documents and Settings/devuser/projects/test/bean";


                FileSaveInfo nextFileSaveInfo = null;
                File saveFile = null;

                for (Object aFinalContent : finalContent) {
                    nextFileSaveInfo = (FileSaveInfo) aFinalContent;
                    saveFile = new File(basePath, nextFileSaveInfo.getFileName());
                    reporter.saveData(saveFile, nextFileSaveInfo.getContent());
                }
            } catch (Exception ex) {
                log.error("Error occurred", ex);
            }
        } finally {
            try {
                reporter.closeResources();
            } catch (Exception ex) {
                log.error("Error while closing resources", ex);
            }
        }
    }

    /**
     * Table info for the whole schema, keyed by lowercased table name. It is filled by
     * generateBaseTableInfo, and headers and footers are attached to it afterwards.
     */
    private static class DatabaseInfo {

        private Map<String, TableInfo> tableInfoMapping;

        public DatabaseInfo() {
            this.tableInfoMapping = new HashMap<String, TableInfo>();
        }

        public TableInfo getTable(String tableName) {
            TableInfo tableInfo = null;

            // Names are lowercased on both put and get, so "Customer" and "CUSTOMER" reach the
            // same entry. A null name yields null instead of throwing.
            if (tableName != null) {
                tableInfo = tableInfoMapping.get(tableName.toLowerCase());
            }

            return tableInfo;
        }

        public void addTable(TableInfo tableInfo) {
            // Entries without a table name are dropped without notice. A second table whose name
            // differs only in case replaces the first.
            if (tableInfo != null && tableInfo.getTableName() != null) {
                tableInfoMapping.put(tableInfo.getTableName().toLowerCase(), tableInfo);
            }
        }

        /**
         * @return All of the table content for the database along with the table class file names, sorted by table name.
         */
        public List<FileSaveInfo> getAllContentAsFileSaveInfo() {
            List<FileSaveInfo> allContent = new ArrayList<FileSaveInfo>(tableInfoMapping.size());

            // Sorted by lowercased table name, so the file list comes out in a stable order.
            List<String> sortedKeys = new ArrayList<String>(tableInfoMapping.keySet());

            Collections.sort(sortedKeys);

            String nextKey;
            TableInfo nextTableInfo;
            FileSaveInfo fileSaveInfo;

            for (Object sortedKey : sortedKeys) {
                nextKey = (String) sortedKey;

                nextTableInfo = tableInfoMapping.get(nextKey);


                fileSaveInfo = new FileSaveInfo(nextTableInfo.getTableClassName() + ".java", nextTableInfo.getCombinedContent());

                allContent.add(fileSaveInfo);
            }

            return allContent;
        }
    }

    /**
     * Per-table generated text: the header holds the class and field descriptors, and the footer
     * holds the keys, indexes and relations and closes the class.
     */
    private static class TableInfo {

        private String tableName;
        private String tableClassName;
        private Map<String, FieldInfo> fieldInfoMap;
        private String header;
        private String footer;

        public TableInfo(String tableName, String tableClassName) {
            this.tableName = tableName;
            this.tableClassName = tableClassName;
            this.fieldInfoMap = new HashMap<String, FieldInfo>();
        }

        public String getTableName() {
            return tableName;
        }

        public void setTableName(String tableName) {
            this.tableName = tableName;
        }

        public String getTableClassName() {
            return tableClassName;
        }

        public void setTableClassName(String tableClassName) {
            this.tableClassName = tableClassName;
        }

        public FieldInfo getFieldInfo(String fieldName) {
            FieldInfo fieldInfo = null;

            if (fieldName != null) {
                fieldInfo = fieldInfoMap.get(fieldName.toLowerCase());
            }

            return fieldInfo;
        }

        public void addFieldInfo(FieldInfo fieldInfo) {
            // Stored by lowercased column name to match getFieldInfo. A FieldInfo with a null name
            // throws here.
            fieldInfoMap.put(fieldInfo.getFieldName().toLowerCase(), fieldInfo);
        }

        public String getHeader() {
            return header;
        }

        public void setHeader(String header) {
            this.header = header;
        }

        public String getFooter() {
            return footer;
        }

        public void setFooter(String footer) {
            this.footer = footer;
        }

        /**
         * Header then footer. Either part may be missing, and then only the other part is
         * returned.
         */
        public String getCombinedContent() {
            StringBuilder content = new StringBuilder();

            if (header != null) {
                content.append(header);
            }

            if (footer != null) {
                content.append(footer);
            }

            return content.toString();
        }
    }

    /**
     * A column name paired with the identifier its generated FieldDescriptor is declared under.
     */
    private static class FieldInfo {

        private String fieldName;
        private String fieldVariableName;

        public FieldInfo(String fieldName, String fieldVariableName) {
            this.fieldName = fieldName;
            this.fieldVariableName = fieldVariableName;
        }

        public String getFieldName() {
            return fieldName;
        }

        public void setFieldName(String fieldName) {
            this.fieldName = fieldName;
        }

        public String getFieldVariableName() {
            return fieldVariableName;
        }

        public void setFieldVariableName(String fieldVariableName) {
            this.fieldVariableName = fieldVariableName;
        }
    }

    /**
     * One key column. Primary keys use only the name and field; foreign keys also carry the
     * referenced table and column.
     */
    private static class KeyInfo {

        private String keyName;
        private String fieldName;
        private String foreignFieldName; // Not used for primary keys.
        private String foreignTableName; // Not used for primary keys.

        public KeyInfo(String keyName, String fieldName) {
            this.keyName = keyName;
            this.fieldName = fieldName;
        }

        public KeyInfo(String keyName, String fieldName, String foreignFieldName, String foreignTableName) {
            this.keyName = keyName;
            this.fieldName = fieldName;
            this.foreignFieldName = foreignFieldName;
            this.foreignTableName = foreignTableName;
        }

        public String getKeyName() {
            return keyName;
        }

        public void setKeyName(String keyName) {
            this.keyName = keyName;
        }

        public String getFieldName() {
            return fieldName;
        }

        public void setFieldName(String fieldName) {
            this.fieldName = fieldName;
        }

        public String getForeignFieldName() {
            return foreignFieldName;
        }

        public void setForeignFieldName(String foreignFieldName) {
            this.foreignFieldName = foreignFieldName;
        }

        public String getForeignTableName() {
            return foreignTableName;
        }

        public void setForeignTableName(String foreignTableName) {
            this.foreignTableName = foreignTableName;
        }
    }

    /**
     * One index with its columns in metadata row order.
     */
    public static class IndexInfo {

        private String indexName;
        private List<FieldInfo> fields;
        private boolean unique;

        public IndexInfo(String indexName) {
            this.indexName = indexName;
            this.fields = new ArrayList<FieldInfo>();
            this.unique = false;
        }

        public String getIndexName() {
            return indexName;
        }

        public void setIndexName(String indexName) {
            this.indexName = indexName;
        }

        public List<FieldInfo> getFields() {
            // Returns a read-only snapshot, so iterating cannot change the index's fields, and
            // fields added later are not seen by the snapshot.
            return Collections.unmodifiableList(new ArrayList<FieldInfo>(fields));
        }

        public Iterator<FieldInfo> getFieldIterator() {
            return getFields().iterator();
        }

        public void addField(FieldInfo fieldInfo) {
            fields.add(fieldInfo);
        }

        public boolean isUnique() {
            return unique;
        }

        public void setUnique(boolean unique) {
            this.unique = unique;
        }
    }

    /**
     * Holds a generated file's name and full text until it is written to disk.
     */
    private static class FileSaveInfo {

        String fileName;
        String content;

        public FileSaveInfo(String fileName, String content) {
            this.fileName = fileName;
            this.content = content;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    /**
     * Primary key columns of one table, looked up by column name regardless of case.
     */
    private static class TablePrimaryKeyInfo {

        String tableName;

        Map<String, KeyInfo> keyInfoMap;

        public TablePrimaryKeyInfo(String tableName) {
            this.tableName = tableName;

            this.keyInfoMap = new HashMap<String, KeyInfo>();
        }

        public String getTableName() {
            return tableName;
        }

        public void setTableName(String tableName) {
            this.tableName = tableName;
        }

        public KeyInfo getKeyInfo(String fieldName) {
            KeyInfo keyInfo = null;

            if (fieldName != null) {
                // Null field names return null instead of throwing, so callers can pass metadata
                // values directly.
                keyInfo = keyInfoMap.get(fieldName.toLowerCase());
            }

            return keyInfo;
        }

        public void addKeyInfo(KeyInfo keyInfo) {
            // Keyed by lowercased column name, so getKeyInfo ignores case. A KeyInfo with a null
            // field name throws here.
            keyInfoMap.put(keyInfo.getFieldName().toLowerCase(), keyInfo);
        }

    }
}
