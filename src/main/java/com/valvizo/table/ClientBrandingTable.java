/*
 * Builds the ClientBranding table definition out of static descriptors: one shared
 * TableDescriptor, a FieldDescriptor for each column, and two IndexDescriptors. Each descriptor is
 * built against the same Table object, so all columns and indexes belong to one definition. Java
 * runs static initializers in the order they are written. Table therefore exists before any
 * column, and the columns and indexes exist before the closing static block wires the indexes into
 * the table. The class holds no instance state.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

/**
 * Every member is a public static constant, so callers reach the schema as
 * ClientBrandingTable.Name and so on without creating an instance.
 */
public class ClientBrandingTable extends DatabaseTable {

    /**
     * Every field and index below receives this object, so it must stay first. Static initializers
     * run in textual order, and a forward reference by simple name inside an initializer does not
     * compile.
     */
    public static final TableDescriptor Table = new TableDescriptor("ClientBranding",
            "Settings that defines the web client look and feel");

    /**************************************************************************/
    // Table column definitions
    /**************************************************************************/
    public static final FieldDescriptor Key = new FieldDescriptor(Table, "BrandingKey",
            SqlDataType.getIntegerType(), true, "The unique key that identifies a branding");
    /**
     * Key and Name are the only two columns here whose fourth constructor argument is true. Name
     * is capped at 50 characters and is the sole field of the unique index AK_CLIENTBRANDING_NAME,
     * so two rows cannot share a name even though Key is the primary key.
     */
    public static final FieldDescriptor Name = new FieldDescriptor(Table, "Name",
            SqlDataType.getVarcharType(50), true, "The unique name that identifies a branding");
    /**
     * Active, Stock and UseVendorLogoForDarkBg are the table's three boolean columns. None of them
     * belongs to an index declared here.
     */
    public static final FieldDescriptor Active = new FieldDescriptor(Table, "Active",
            SqlDataType.getBooleanType(), false, "Whether this branding is active.");
    public static final FieldDescriptor Stock = new FieldDescriptor(Table, "Stock",
            SqlDataType.getBooleanType(), false,
            "If this branding is one of the stock brandings, otherwise custom user branding");
    public static final FieldDescriptor UseVendorLogoForDarkBg = new FieldDescriptor(Table,
            "UseVendorLogoForDarkBg", SqlDataType.getBooleanType(), false,
            "If this branding is to use a vendor logo fit for a dark background, otherwise use for a light background");
    /**
     * This is the only date-typed column in the table, and it is declared with getDateType(true).
     */
    public static final FieldDescriptor UpdateDate = new FieldDescriptor(Table, "UpdateDate",
            SqlDataType.getDateType(true), false, "The date/time this branding was last updated.");
    /**
     * Apart from the two image columns, every column from here to the end is varchar(30). Colour
     * and repeat values are therefore stored as text of at most 30 characters.
     */
    public static final FieldDescriptor GlobalFg = new FieldDescriptor(Table, "GlobalFg",
            SqlDataType.getVarcharType(30), false, "The global foreground color for all areas of the application");
    public static final FieldDescriptor GlobalBg = new FieldDescriptor(Table, "GlobalBg",
            SqlDataType.getVarcharType(30), false, "The global background color for all areas of the application");
    /**
     * GlobalBgImage and PageHeaderBgImage are the only binary image columns. Each one is followed
     * by a varchar(30) column that holds its repeat type.
     */
    public static final FieldDescriptor GlobalBgImage = new FieldDescriptor(Table,
            "GlobalBgImage", SqlDataType.getBinaryImageType(), false, "The global background image.");
    public static final FieldDescriptor GlobalBgImageRepeat = new FieldDescriptor(Table,
            "GlobalBgImageRepeat", SqlDataType.getVarcharType(30), false,
            "The repeat type of the global background image.");
    public static final FieldDescriptor PageHeaderFg = new FieldDescriptor(Table,
            "PageHeaderFg", SqlDataType.getVarcharType(30), false,
            "The page header foreground color of the application");
    public static final FieldDescriptor PageHeaderBg = new FieldDescriptor(Table,
            "PageHeaderBg", SqlDataType.getVarcharType(30), false,
            "The page header background color of the application");
    public static final FieldDescriptor PageHeaderBgImage = new FieldDescriptor(Table,
            "PageHeaderBgImage", SqlDataType.getBinaryImageType(), false,
            "The page header background image.");
    /**
     * The repeat column is abbreviated as PageHeaderBgImgRpt, unlike GlobalBgImageRepeat. Any SQL
     * or name lookup must use this exact spelling.
     */
    public static final FieldDescriptor PageHeaderBgImgRpt = new FieldDescriptor(Table,
            "PageHeaderBgImgRpt", SqlDataType.getVarcharType(30), false,
            "The repeat type of the page header background image.");
    /**
     * Header links and global links each have a plain colour and a hover colour, which gives four
     * link colour columns in all.
     */
    public static final FieldDescriptor HeaderLinkFg = new FieldDescriptor(Table,
            "HeaderLinkFg", SqlDataType.getVarcharType(30), false,
            "The foreground color of links in the header area");
    public static final FieldDescriptor HeaderLinkOnHoverFg = new FieldDescriptor(Table,
            "HeaderLinkOnHoverFg", SqlDataType.getVarcharType(30), false,
            "The foreground color of links in the header area upon hover");
    public static final FieldDescriptor GlobalLinkFg = new FieldDescriptor(Table,
            "GlobalLinkFg", SqlDataType.getVarcharType(30), false,
            "The foreground color of the links in the application");
    public static final FieldDescriptor GlobalLinkOnHoverFg = new FieldDescriptor(Table,
            "GlobalLinkOnHoverFg", SqlDataType.getVarcharType(30), false,
            "The foreground color of the links in the application upon hover");
    /**
     * The three button columns cover border, face and text. No hover variant exists for buttons.
     */
    public static final FieldDescriptor ButtonBorder = new FieldDescriptor(Table,
            "ButtonBorder", SqlDataType.getVarcharType(30), false,
            "The color of the button border");
    public static final FieldDescriptor ButtonFace = new FieldDescriptor(Table,
            "ButtonFace", SqlDataType.getVarcharType(30), false, "The color of the button face");
    public static final FieldDescriptor ButtonText = new FieldDescriptor(Table,
            "ButtonText", SqlDataType.getVarcharType(30), false, "The color of the button text");
    /**
     * The Major group has header foreground and background, content background, footer background
     * and a tab separator, but no content foreground. The Minor group has both MinorContentFg and
     * MinorContentBg, so the two groups are not symmetric.
     */
    public static final FieldDescriptor MajorHeaderFg = new FieldDescriptor(Table,
            "MajorHeaderFg", SqlDataType.getVarcharType(30), false,
            "The foreground color of the major header");
    public static final FieldDescriptor MajorHeaderBg = new FieldDescriptor(Table,
            "MajorHeaderBg", SqlDataType.getVarcharType(30), false,
            "The background color of the major header");
    public static final FieldDescriptor MajorContentBg = new FieldDescriptor(Table,
            "MajorContentBg", SqlDataType.getVarcharType(30), false,
            "The background color of the major content");
    public static final FieldDescriptor MajorFooterBg = new FieldDescriptor(Table,
            "MajorFooterBg", SqlDataType.getVarcharType(30), false,
            "The background color of the major footer");
    public static final FieldDescriptor MajorTabSeparator = new FieldDescriptor(Table,
            "MajorTabSeparator", SqlDataType.getVarcharType(30), false,
            "The (foreground) color of the major tab separator");
    public static final FieldDescriptor MinorHeaderFg = new FieldDescriptor(Table,
            "MinorHeaderFg", SqlDataType.getVarcharType(30), false,
            "The foreground color of the minor header");
    public static final FieldDescriptor MinorHeaderBg = new FieldDescriptor(Table,
            "MinorHeaderBg", SqlDataType.getVarcharType(30), false,
            "The background color of the minor header");
    public static final FieldDescriptor MinorContentFg = new FieldDescriptor(Table,
            "MinorContentFg", SqlDataType.getVarcharType(30), false,
            "The foreground color of the minor content");
    public static final FieldDescriptor MinorContentBg = new FieldDescriptor(Table,
            "MinorContentBg", SqlDataType.getVarcharType(30), false,
            "The background color of the minor content");
    public static final FieldDescriptor MinorTabSeparator = new FieldDescriptor(Table,
            "MinorTabSeparator", SqlDataType.getVarcharType(30), false,
            "The (foreground) color of the minor tab separator");
    /**
     * The data table header colours and the cost summary colour stand outside the Major and Minor
     * groups.
     */
    public static final FieldDescriptor TableHeaderFg = new FieldDescriptor(Table,
            "TableHeaderFg", SqlDataType.getVarcharType(30), false,
            "The foreground color of the data table header in the minor body");
    public static final FieldDescriptor TableHeaderBg = new FieldDescriptor(Table,
            "TableHeaderBg", SqlDataType.getVarcharType(30), false,
            "The background color of the data table header in the minor body");
    public static final FieldDescriptor CostSummaryFg = new FieldDescriptor(Table,
            "CostSummaryFg", SqlDataType.getVarcharType(30), false,
            "The foreground color of the cost summary text");

    /**************************************************************************/
    // Table index definitions
    /**************************************************************************/
    public static final IndexDescriptor PK_CLIENTBRANDING = new IndexDescriptor(
            Table, "PK_CLIENTBRANDING");
    /**
     * This index is registered through addIndex rather than setPrimaryKey. Key stays the primary
     * key, and Name gets a separate unique index.
     */
    public static final IndexDescriptor AK_CLIENTBRANDING_NAME = new IndexDescriptor(
            Table, "AK_CLIENTBRANDING_NAME");
    static {
        // The primary key index is filled with Key and flagged unique before it is handed to the
        // table.
        PK_CLIENTBRANDING.addField(Key);
        PK_CLIENTBRANDING.setUnique(true);
        Table.setPrimaryKey(PK_CLIENTBRANDING);

        // Name is the index's only field, and setUnique(true) makes duplicate branding names
        // invalid.
        AK_CLIENTBRANDING_NAME.addField(Name);
        AK_CLIENTBRANDING_NAME.setUnique(true);
        Table.addIndex(AK_CLIENTBRANDING_NAME);
    }
}
