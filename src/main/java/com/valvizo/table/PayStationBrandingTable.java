package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

/**
 * This class contains metadata about the PayStationBranding table.
 **/
public class PayStationBrandingTable extends DatabaseTable {
	/**
	 * Table descriptor [PayStationBranding]
	 */
	public static final TableDescriptor Table = new TableDescriptor("PayStationBranding", "Settings that defines the ReleaseStation look and feel");

	/**
	 * Field descriptor [PayStationBranding.[PayStationBrandingKey]]
	 */
	public static final FieldDescriptor Key = new FieldDescriptor(Table, "PayStationBrandingKey", SqlDataType.getIntegerType(), true, "The unique key for the ReleaseStation branding record.");

	/**
	 * Field descriptor [PayStationBranding.[Name]]
	 */
	public static final FieldDescriptor Name = new FieldDescriptor(Table, "Name", SqlDataType.getVarcharType(50), false, "The name of the ReleaseStation Branding record.");

	/**
	 * Field descriptor [PayStationBranding.[Active]]
	 */
	public static final FieldDescriptor Active = new FieldDescriptor(Table, "Active", SqlDataType.getBooleanType(), false, "Whether this branding is active.");

	/**
	 * Field descriptor [PayStationBranding.[Stock]]
	 */
	public static final FieldDescriptor Stock = new FieldDescriptor(Table, "Stock", SqlDataType.getBooleanType(), false, "If this branding is one of the stock brandings, otherwise custom user branding");

	/**
       * Field descriptor [PayStationBranding.[UseVendorLogoForDarkBg]]
	 */
      public static final FieldDescriptor UseVendorLogoForDarkBg = new FieldDescriptor(Table, "UseVendorLogoForDarkBg", SqlDataType.getBooleanType(), false, "If this branding is to use a vendor logo fit for a dark background, otherwise use for a light background");

	/**
	 * Field descriptor [PayStationBranding.[UpdateDate]]
	 */
	public static final FieldDescriptor UpdateDate = new FieldDescriptor(Table, "UpdateDate", SqlDataType.getDateType(true), false, "The date/time this branding was last updated.");

	/**
	 * Field descriptor [PayStationBranding.[FontName]]
	 */
	public static final FieldDescriptor FontName = new FieldDescriptor(Table, "FontName", SqlDataType.getVarcharType(25), false, "The font to use on the ReleaseStation.");

	/**
	 * Field descriptor [PayStationBranding.[AltFontName]]
	 */
	public static final FieldDescriptor AltFontName = new FieldDescriptor(Table, "AltFontName", SqlDataType.getVarcharType(25), false, "The alternate font for the ReleaseStation, in case the regular font is not installed.");

	/**
	 * Field descriptor [PayStationBranding.[WallpaperStartColor]]
	 */
	public static final FieldDescriptor WallpaperStartColor = new FieldDescriptor(Table, "WallpaperStartColor", SqlDataType.getIntegerType(), false, "The starting background color to use behind any wallpaper image.");

	/**
	 * Field descriptor [PayStationBranding.[WallpaperEndColor]]
	 */
	public static final FieldDescriptor WallpaperEndColor = new FieldDescriptor(Table, "WallpaperEndColor", SqlDataType.getIntegerType(), false, "The ending background color to use behind any wallpaper image.  When different than start color a gradient is rendered.");

	/**
	 * Field descriptor [PayStationBranding.[WallpaperImage]]
	 */
	public static final FieldDescriptor WallpaperImage = new FieldDescriptor(Table, "WallpaperImage", SqlDataType.getBinaryImageType(), false, "The background wallpaper image.");

	/**
	 * Field descriptor [PayStationBranding.[WallpaperOption]]
	 */
	 public static final FieldDescriptor WallpaperOption = new FieldDescriptor(Table, "WallpaperOption", SqlDataType.getVarcharType(10), false, "The wallpaper center, stretch, or tile option.");

	/**
	 * Field descriptor [PayStationBranding.[LogoType]]
	 */
	public static final FieldDescriptor LogoType = new FieldDescriptor(Table, "LogoType", SqlDataType.getVarcharType(10), true, "The type of logo that is specified for the ReleaseStation, Text or Image.");

	/**
	 * Field descriptor [PayStationBranding.[LogoImage]]
	 */
	public static final FieldDescriptor LogoImage = new FieldDescriptor(Table, "LogoImage", SqlDataType.getBinaryImageType(), false, "The logo image for the ReleaseStation");

	/**
	 * Field descriptor [PayStationBranding.[InfoTextSize]]
	 */
	public static final FieldDescriptor InfoTextSize = new FieldDescriptor(Table, "InfoTextSize", SqlDataType.getIntegerType(), false, "The font size for informational text.");

	/**
	 * Field descriptor [PayStationBranding.[InfoTextColor]]
	 */
	public static final FieldDescriptor InfoTextColor = new FieldDescriptor(Table, "InfoTextColor", SqlDataType.getIntegerType(), false, "The text color for informational text.");

	/**
	 * Field descriptor [PayStationBranding.[InfoBackgroundColor]]
	 */
	public static final FieldDescriptor InfoBackgroundColor = new FieldDescriptor(Table, "InfoBackgroundColor", SqlDataType.getIntegerType(), false, "The background color for informational text.");

	/**
	 * Field descriptor [PayStationBranding.[InfoOpacity]]
	 */
	public static final FieldDescriptor InfoOpacity = new FieldDescriptor(Table, "InfoOpacity", SqlDataType.getIntegerType(), false, "The opacity % (0-100) for informational text.");

	/**
	 * Field descriptor [PayStationBranding.[DefaultSurfaceStartColor]]
	 */
	public static final FieldDescriptor DefaultSurfaceStartColor = new FieldDescriptor(Table, "DefaultSurfaceStartColor",
			SqlDataType.getIntegerType(), false, "The starting background color to use for button surfaces when no image is supplied.");

	/**
	 * Field descriptor [PayStationBranding.[DefaultSurfaceEndColor]]
	 */
	public static final FieldDescriptor DefaultSurfaceEndColor = new FieldDescriptor(Table, "DefaultSurfaceEndColor", SqlDataType.getIntegerType(), false,
			"The ending background color to use for button surfaces when no image is supplied.");

	/**
	 * Field descriptor [PayStationBranding.[DefaultSurfaceBorderColor]]
	 */
	public static final FieldDescriptor DefaultSurfaceBorderColor = new FieldDescriptor(Table, "DefaultSurfaceBorderColor", SqlDataType.getIntegerType(), false,
			"The border color to use for button surfaces when no image is supplied.");

	/**
	 * Field descriptor [PayStationBranding.[NameSelectionButtonImage]]
	 */
	public static final FieldDescriptor NameSelectionButtonImage = new FieldDescriptor(Table, "NameSelectionButtonImage", SqlDataType.getBinaryImageType(), false,
			"The button image for the large name selection buttons.");

	/**
	 * Field descriptor [PayStationBranding.[NameSelectionTextSize]]
	 */
	public static final FieldDescriptor NameSelectionTextSize = new FieldDescriptor(Table, "NameSelectionTextSize", SqlDataType.getIntegerType(), false,
			"The font size for name selection buttons.");

	/**
	 * Field descriptor [PayStationBranding.[NameSelectionTextColor]]
	 */
	public static final FieldDescriptor NameSelectionTextColor = new FieldDescriptor(Table, "NameSelectionTextColor", SqlDataType.getIntegerType(), false,
			"The text color for name selection buttons.");

	/**
	 * Field descriptor [PayStationBranding.[ActionButtonImage]]
	 */
	public static final FieldDescriptor ActionButtonImage = new FieldDescriptor(Table, "ActionButtonImage", SqlDataType.getBinaryImageType(), false,
			"The button image for the main action buttons at the bottom of the ReleaseStation screen.");

	/**
	 * Field descriptor [PayStationBranding.[ActionTextSize]]
	 */
	public static final FieldDescriptor ActionTextSize = new FieldDescriptor(Table, "ActionTextSize", SqlDataType.getIntegerType(), false, "The font size for the main action buttons.");

	/**
	 * Field descriptor [PayStationBranding.[ActionTextColor]]
	 */
	public static final FieldDescriptor ActionTextColor = new FieldDescriptor(Table, "ActionTextColor", SqlDataType.getIntegerType(), false,
			"The text color for the main action buttons.");

	/**
	 * Field descriptor [PayStationBranding.[QuotaActionBackgroundImage]]
	 */
	public static final FieldDescriptor QuotaActionBackgroundImage = new FieldDescriptor(Table, "QuotaActionBackgroundImage", SqlDataType.getBinaryImageType(), false,
			"The background image for the bulletin board and quota account display area.");

	/**
	 * Field descriptor [PayStationBranding.[QuotaActionButtonImage]]
	 */
	public static final FieldDescriptor QuotaActionButtonImage = new FieldDescriptor(Table, "QuotaActionButtonImage", SqlDataType.getBinaryImageType(), false,
			"The button image for the quota action buttons at the top of the ReleaseStation screen.");

	/**
	 * Field descriptor [PayStationBranding.[QuotaActionTextSize]]
	 */
	public static final FieldDescriptor QuotaActionTextSize = new FieldDescriptor(Table, "QuotaActionTextSize", SqlDataType.getIntegerType(), false,
			"The font size for the quota action buttons.");

	/**
	 * Field descriptor [PayStationBranding.[QuotaActionTextColor]]
	 */
	public static final FieldDescriptor QuotaActionTextColor = new FieldDescriptor(Table, "QuotaActionTextColor", SqlDataType.getIntegerType(), false,
			"The text color for the quota action buttons.");

	 /**
	  * Field descriptor [PayStationBranding]
	  */
	 public static final FieldDescriptor DisplayColumns = new FieldDescriptor(Table, "DisplayColumns", SqlDataType.getVarcharType(255), false,
	 		"The columns that will be displayed to the user for listings");

	 /**
	  * Field descriptor [PayStationBranding]
	  */
	 public static final FieldDescriptor SortColumn = new FieldDescriptor(Table, "SortColumn", SqlDataType.getVarcharType(30), false, "The column to be sorted.");

	 /**
	  * Field descriptor [PayStationBranding]
	  */
	 public static final FieldDescriptor SortOrder = new FieldDescriptor(Table, "SortOrder", SqlDataType.getVarcharType(10), false, "The sort order (ascending or descending).");

	 /**
	  * Field descriptor [PayStationBranding]
	  */
	 public static final FieldDescriptor TotalTextSize = new FieldDescriptor(Table, "TotalTextSize", SqlDataType.getIntegerType(), false, "The font size for total price text.");

	 /**
	  * Field descriptor [PayStationBranding]
	  */
	 public static final FieldDescriptor TotalTextColor = new FieldDescriptor(Table, "TotalTextColor", SqlDataType.getIntegerType(), false, "The text color for total price text.");

	 /**
	  * Field descriptor [PayStationBranding]
	  */
	 public static final FieldDescriptor TotalBackgroundColor = new FieldDescriptor(Table, "TotalBackgroundColor", SqlDataType.getIntegerType(), false, "The background color for total price text.");

	 /**
	  * Field descriptor [PayStationBranding]
	  */
	 public static final FieldDescriptor TotalOpacity = new FieldDescriptor(Table, "TotalOpacity", SqlDataType.getIntegerType(), false, "The opacity % (0-100) for total price text.");

	 /**
	  * Field descriptor [PayStationBranding]
	  */
	 public static final FieldDescriptor InputButtonTextSize = new FieldDescriptor(Table, "InputButtonTextSize", SqlDataType.getIntegerType(), false, "The font size for input buttons used in the on-screen keyboard.");

	 /**
	  * Field descriptor [PayStationBranding]
	  */
	 public static final FieldDescriptor InputButtonTextColor = new FieldDescriptor(Table, "InputButtonTextColor", SqlDataType.getIntegerType(), false, "The text color for input buttons used in the on-screen keyboard.");

	 /**
	  * Field descriptor [PayStationBranding]
	  */
	 public static final FieldDescriptor InputButtonBackgroundColor = new FieldDescriptor(Table, "InputButtonBackgroundColor", SqlDataType.getIntegerType(), false, "The background color for input buttons used in the on-screen keyboard.");

	 /**
	  * Field descriptor [PayStationBranding]
	  */
	 public static final FieldDescriptor InputButtonBorderColor = new FieldDescriptor(Table, "InputButtonBorderColor", SqlDataType.getIntegerType(), false, "The border color for input buttons used in the on-screen keyboard.");

	 /**
	  * Field descriptor [PayStationBranding]
	  */
	 public static final FieldDescriptor InputSelectedTextColor = new FieldDescriptor(Table, "InputSelectedTextColor", SqlDataType.getIntegerType(), false, "The text color for selected input buttons used in the on-screen keyboard.");

	 /**
	  * Field descriptor [PayStationBranding]
	  */
	 public static final FieldDescriptor InputSelectedBackgroundColor = new FieldDescriptor(Table, "InputSelectedBackgroundColor", SqlDataType.getIntegerType(), false, "The background color for selected input buttons used in the on-screen keyboard.");

	 /**
	  * Field descriptor [PayStationBranding]
	  */
	 public static final FieldDescriptor InputSelectedBorderColor = new FieldDescriptor(Table, "InputSelectedBorderColor", SqlDataType.getIntegerType(), false, "The border color for selected input buttons used in the on-screen keyboard.");

	 /**
	  * Field descriptor [PayStationBranding]
	  */
	 public static final FieldDescriptor PayPromptTextSize = new FieldDescriptor(Table, "PayPromptTextSize", SqlDataType.getIntegerType(), false, "The font size for payment prompt text.");

	 /**
	  * Field descriptor [PayStationBranding]
	  */
	 public static final FieldDescriptor PayPromptTextColor = new FieldDescriptor(Table, "PayPromptTextColor", SqlDataType.getIntegerType(), false, "The text color for payment prompt text.");

	 /**
	  * Field descriptor [PayStationBranding]
	  */
	 public static final FieldDescriptor PayPromptBackgroundColor = new FieldDescriptor(Table, "PayPromptBackgroundColor", SqlDataType.getIntegerType(), false, "The background color for payment prompt text.");

	 /**
	  * Field descriptor [PayStationBranding]
	  */
	 public static final FieldDescriptor PayPromptOpacity = new FieldDescriptor(Table, "PayPromptOpacity", SqlDataType.getIntegerType(), false, "The opacity % (0-100) for payment prompt text.");

    /**
	 * Primary Key Index [PayStationBranding].[PK_PAYSTATIONBRANDING]
	 */
	public static final IndexDescriptor PK_PAYSTATIONBRANDING = new IndexDescriptor(Table, "PK_PAYSTATIONBRANDING");

	/**
	 * Static initializer to link the table columns to the indices
	 */
	static {
		// PayStationBranding Columns to Primary Index
		PK_PAYSTATIONBRANDING.addField(Key);

		// Add Primary Index to the Table Definition
		Table.setPrimaryKey(PK_PAYSTATIONBRANDING);
	}
}
