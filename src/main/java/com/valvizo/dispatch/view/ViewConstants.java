/*
 * Holds the image paths, image-button request URLs and default button colours that views refer to,
 * as public static final strings with no methods or state. Most are string literals, so Java
 * treats them as compile-time constants and copies their values into each class that reads them;
 * changing one means recompiling those readers. The four vendor logo URLs are the exception: they
 * are built once, when the class is initialized, from ViewPath and VendorLogoType. The button
 * entries are query strings against one /images/button request that carry a size, a label and
 * often an icon. The remaining entries name fixed image files.
 */
package com.valvizo.dispatch.view;

import com.valvizo.types.VendorLogoType;

/**
 * Has no instance members, so the class is read only through its static field names.
 */
public class ViewConstants {

    /**
     * Default button border, face and text colours as six hex digits with a leading '#'. The
     * colours passed in the clock URL further down omit the '#'.
     */
    public final static String DEFAULT_BUTTON_HEX_BORDER_COLOR =  "#888855";
    public final static String DEFAULT_BUTTON_HEX_FACE_COLOR =  "#EEEECC";
    public final static String DEFAULT_BUTTON_HEX_TEXT_COLOR =  "#000066";
    
    /**
     * Background image for the you-are-here element; like the other paths here, it begins with a
     * slash and names no host.
     */
    public final static String YOU_ARE_HERE_BG =  "/images/youarehere/background.png";
    
    /**
     * Spinner image path; it is a fixed file and takes no size parameters, unlike the button
     * requests below.
     */
    public final static String SPINNER_IMG =  "/images/spinner-44px.gif";
    
    /**
     * Built at class initialization rather than at compile time, because getLocation() is a method
     * call. The value is ViewPath.vendorLogoServlet's location, then '?logoType=', then the key of
     * the matching VendorLogoType; a location of /logo with a key of L would give
     * /logo?logoType=L. Because this is not a compile-time constant, readers fetch it at run time,
     * and the first read initializes ViewConstants and, through it, ViewPath.
     */
    public final static String LOGO_BIG_LIGHT = ViewPath.vendorLogoServlet.getLocation() +
            '?' + "logoType" + '=' + VendorLogoType.LargeForLightBackground.getKey();
    /**
     * Same form as LOGO_BIG_LIGHT with the large dark-background type. The four logo URLs differ
     * only in the logoType key, so a new size or background needs a matching VendorLogoType value.
     */
    public final static String LOGO_BIG_DARK = ViewPath.vendorLogoServlet.getLocation() +
            '?' + "logoType" + '=' + VendorLogoType.LargeForDarkBackground.getKey();
    /**
     * The char literals '?' and '=' are appended as characters, not added as numbers, because the
     * left operand of each + is already a String.
     */
    public final static String LOGO_SMALL_LIGHT = ViewPath.vendorLogoServlet.getLocation() +
            '?' + "logoType" + '=' + VendorLogoType.SmallForLightBackground.getKey();
    /**
     * Small logo for dark backgrounds, built the same way as the three above.
     */
    public final static String LOGO_SMALL_DARK = ViewPath.vendorLogoServlet.getLocation() +
            '?' + "logoType" + '=' + VendorLogoType.SmallForDarkBackground.getKey();
    /**
     * Fixed vendor and service logo files under /images/logo/, given as plain paths with no
     * parameters. Look files up by the string value rather than by the constant name.
     */
    public final static String LOGO_BLACKBOARD =  "/images/logo/blackboard-logo.png";
    public final static String LOGO_CARDSMITH =  "/images/logo/cardsmith-logo.png";
    public final static String LOGO_CBORD_CSGOLD_ETI =  "/images/logo/cbord-csgold-eti.png";
    public final static String LOGO_CBORD_CSGOLD_XML =  "/images/logo/cbord-csgold-xml.png";
    public final static String LOGO_CBORD_ODYSSEY =  "/images/logo/cbord-odyssey.png";
    public final static String LOGO_HEARTLAND =  "/images/logo/heartland-logo.png";
    public final static String LOGO_MULTIPLAN =  "/images/logo/multiplan-logo.png";
    public final static String LOGO_NETZCORE =  "/images/logo/netzcom-logo.png";
    public final static String LOGO_AVRO =  "/images/logo/avro-logo.png";
    public final static String LOGO_NUVISION =  "/images/logo/nuvision-logo.png";
    public final static String LOGO_PELMELIN_ONECARD =  "/images/logo/pelmelin-onecard-logo.png";
    public final static String LOGO_MICROSOFT_ACTIVEDIRECTORY =  "/images/logo/microsoft-activedirectory.png";
    public final static String LOGO_NOVELL =  "/images/logo/novell-logo.png";
    public final static String LOGO_OPENLDAP =  "/images/logo/openldap-logo.png";
    public final static String LOGO_OPENSSH =  "/images/logo/openssh.png";
    public final static String LOGO_PAYPAL =  "/images/logo/paypal-logo.png";
    public final static String LOGO_QUIKPAY =  "/images/logo/quikpay-logo.png";
    public final static String LOGO_AUTHNET =  "/images/logo/authnet-logo.png";
    public final static String LOGO_PELMELIN =  "/images/logo/pelmelin-logo.png";
    public final static String LOGO_CASHNET =  "/images/logo/cashnet-logo.png";
    public final static String LOGO_PAYFLOW =  "/images/logo/payflowpro-logo.png";
    public final static String LOGO_PAYFLOWLINK =  "/images/logo/payflow-link-logo.png";
    public final static String LOGO_OFFICIALPAYMENTS =  "/images/logo/official-payments-logo.png";
    /**
     * Terminal, database-auth and banner pictures; the last three share /images/logo/ with the
     * vendor logos.
     */
    public final static String TERMINAL_PIC =  "/images/terminal_padded.png";
    public final static String DBCONNECTAUTH_PIC =  "/images/logo/db-connect-auth.png";
    public final static String DBQUERYAUTH_PIC =  "/images/logo/db-query-auth.png";
    public final static String BANNER_PIC =  "/images/logo/banner.png";
    
    /**
     * Operating-system logos as plain files under /images/logo/.
     */
    public final static String LOGO_WINDOWS =  "/images/logo/windows_os.png";
    public final static String LOGO_MACOSX =  "/images/logo/macosx_os.png";
    public final static String LOGO_LINUX =  "/images/logo/linux_os.png";
    public final static String LOGO_SOLARIS =  "/images/logo/solaris_os.png";
    
    /**
     * Button-sized counterparts of the operating-system logos above, told apart only by the _btn
     * suffix in the file name.
     */
    public final static String LOGO_WINDOWS_BUTTON =  "/images/logo/windows_os_btn.png";
    public final static String LOGO_MACOSX_BUTTON =  "/images/logo/macosx_os_btn.png";
    public final static String LOGO_LINUX_BUTTON =  "/images/logo/linux_os_btn.png";
    public final static String LOGO_SOLARIS_BUTTON =  "/images/logo/solaris_os_btn.png";

    /**
     * Collapse and expand images, each with a separate -white file variant.
     */
    public final static String COLLAPSE_PIC =  "/images/collapse.png";
    public final static String COLLAPSE_PIC_WHITE =  "/images/collapse-white.png";
    public final static String EXPAND_PIC =  "/images/expand.png";
    public final static String EXPAND_PIC_WHITE =  "/images/expand-white.png";
    
    /**
     * A single edit icon file, separate from the pencil image that the edit buttons below use.
     */
    public final static String IC_EDIT_BUTTOM =  "/images/ic_edit.png";
    
    public final static String ASTERISK_BULLET_PIC =  "/images/asterisk.png";

    /**
     * Status indicator images that share the _indicator.png file naming.
     */
    public final static String ONLINE_INDICATOR_PIC =  "/images/online_indicator.png";
    public final static String OFFLINE_INDICATOR_PIC =  "/images/offline_indicator.png";
    public final static String CAUTION_INDICATOR_PIC =  "/images/caution_indicator.png";

    /**
     * General-purpose icons; LOCK_PIC points to encryption.png, so here the constant name and the
     * file name differ.
     */
    public final static String CALENDAR_PIC =  "/images/calendar.png";
    public final static String CLEAR_PIC =  "/images/clear.png";
    public final static String LIST_PIC =  "/images/list.png";
    public final static String CARD_PIC =  "/images/card.png";
    public final static String LOCK_PIC =  "/images/encryption.png";
    public final static String TOOLS_PIC =  "/images/tools.png";
    
    /**
     * Small and large user images, distinct from the littleuser.png icon used inside
     * BUTTON_USER_PIC.
     */
    public final static String USER_LITTLE_PIC =  "/images/littleuser.png";
    public final static String USER_BIG_PIC =  "/images/biguser.png";
    /**
     * Unlike the fixed files around it, this is a request with query parameters: a width and
     * height of 17, then four colour parameters given as six hex digits without '#', each pair
     * separated by '&'.
     */
    public final static String CLOCK_PIC =  "/images/clock?width=17&height=17&face-color=ffffff&border-color=000000&hour-hand-color=000000&minute-hand-color=000000";

    /**
     * Plain icon files directly under /images/.
     */
    public final static String PERSON_PIC =  "/images/person.png";
    public final static String MONEY_PIC =  "/images/money.png";
    public final static String KEY_PIC =  "/images/key.png";
    public final static String X_PIC =  "/images/x.png";
    public final static String WARNING_PIC =  "/images/warning.png";
    
    /**
     * Payment card network logos under /images/logo/.
     */
    public final static String VISA_LOGO_PIC =  "/images/logo/visa_logo.png";
    public final static String MASTERCARD_LOGO_PIC =  "/images/logo/mastercard_logo.png";
    public final static String AMEX_LOGO_PIC =  "/images/logo/american_express_logo.png";
    public final static String DISCOVER_LOGO_PIC =  "/images/logo/discover_logo.png";

    /**
     * Device icons, one fixed file per terminal or station model, directly under /images/.
     */
    public final static String ICON_PAYSTATION =  "/images/station.png";
    public final static String ICON_WEBCLIENT =  "/images/webclient.png";
    public final static String ICON_NETLINK_7010 =  "/images/netlink7010.png";
    public final static String ICON_NETLINK_7210 =  "/images/netlink7210.png";
    public final static String ICON_NETLINK_7030 =  "/images/netlink7030.png";
    public final static String ICON_NETLINK_7038 =  "/images/netlink7038.png";
    public final static String ICON_NETLINK_7080 =  "/images/netlink7080.png";
    public final static String ICON_NETLINK_7020 =  "/images/netlink7020.png";
    public final static String ICON_NETLINK_80_VX_520 =  "/images/netlink80VX520.png";
    public final static String ICON_NETZCOM_5800 =  "/images/netzcom5800.png";
    public final static String ICON_NETZCOM_7800 =  "/images/netzcom7800.png";
    public final static String ICON_NETZCOM_7808 =  "/images/netzcom7808.png";
    public final static String ICON_NETZCOM_7880 =  "/images/netzcom7880.png";
    public final static String ICON_NETZCOM_7830 =  "/images/netzcom7830.png";
    public final static String ICON_NETZCOM_VX_680 =  "/images/netlinkVX680.png";
    public final static String ICON_COPICODEIP =  "/images/copicode-ip.png";
    public final static String ICON_CPAD =  "/images/cpaddevice.png";
    public final static String ICON_NETZCOM_GRAND =  "/images/netzcomGRAND.png";
    public final static String ICON_NETZCOM_SWIFT =  "/images/netzcomSWIFT.png";
    public final static String ICON_RICOH_8910 =  "/images/ricoh_mfp.png";

    /**
     * Printer state images; PRINTER_LOAD_BALANCER_PIC uses the Printer-virtual file.
     */
    public final static String PRINTER_REAL_PIC =  "/images/Printer-real.png";
    public final static String PRINTER_LOAD_BALANCER_PIC =  "/images/Printer-virtual.png";
    public final static String PRINTER_DISABLED_PIC =  "/images/Printer-disabled.png";
    
    /**
     * Screenshots kept in the station-mockup folder; several come in paired withkeyboard and
     * nokeyboard files.
     */
    public final static String PAYSTATION_MOCKUP_INITIALVIEW_NAMES =  "/images/station-mockup/initialview-names.png";
    public final static String PAYSTATION_MOCKUP_SIGNIN_WITHKEYBOARD =  "/images/station-mockup/signin-withkeyboard.png";
    public final static String PAYSTATION_MOCKUP_SIGNIN_NOKEYBOARD =  "/images/station-mockup/signin-nokeyboard.png";
    public final static String PAYSTATION_MOCKUP_CARDSWIPE_WITHKEYBOARD =  "/images/station-mockup/cardswipe-signin-withkeyboard.png";
    public final static String PAYSTATION_MOCKUP_CARDSWIPE_NOKEYBOARD =  "/images/station-mockup/cardswipe-signin-nokeyboard.png";
    public final static String PAYSTATION_MOCKUP_JOBLIST =  "/images/station-mockup/joblist.png";
    public final static String PAYSTATION_MOCKUP_JOBLIST_NODISCARD =  "/images/station-mockup/joblist-nodiscard.png";
    public final static String PAYSTATION_MOCKUP_PAYMENT =  "/images/station-mockup/payment.png";
    public final static String PAYSTATION_MOCKUP_MESSAGESATEND =  "/images/station-mockup/messagesatend.png";

    
    /**
     * Text-only buttons: the /images/button request gets a width and a height in pixels and a text
     * label, with no image parameter.
     */
    public final static String BUTTON_DETAILS =  "/images/button?width=50&height=24&text=Details";
    public final static String BUTTON_OK =  "/images/button?width=30&height=24&text=Ok";
    public final static String BUTTON_CANCEL =  "/images/button?width=50&height=24&text=Cancel";
    
    /**
     * Spaces in the label are written as '+', the form encoding of a space in a query string.
     */
    public final static String BUTTON_SAVEPUBLIC_CERT_PICANDTEXT =  "/images/button?width=220&height=24&image=save_clean.png&text=Export+Your+Public+Certificate";
 
    /**
     * Two shapes recur from here on. _PIC entries are 26 by 26 and end with text= and no label.
     * _PICANDTEXT entries are 24 high and carry a label, with the width varying by entry, for
     * example 75 for Save and 120 for Close+Drawer. The clean and dirty pairs differ only in the
     * image file.
     */
    public final static String BUTTON_SAVECLEAN_PIC =  "/images/button?width=26&height=26&image=save_clean.png&text=";
    public final static String BUTTON_SAVECLEAN_PICANDTEXT =  "/images/button?width=75&height=24&image=save_clean.png&text=Save";
    public final static String BUTTON_SAVEDIRTY_PIC =  "/images/button?width=26&height=26&image=save_dirty.png&text=";
    public final static String BUTTON_SAVEDIRTY_PICANDTEXT =  "/images/button?width=75&height=24&image=save_dirty.png&text=Save";
    public final static String BUTTON_CLOSEDRAWER_PICANDTEXT =  "/images/button?width=120&height=24&image=save_clean.png&text=Close+Drawer";

    /**
     * Search buttons in the same shapes; the directory variant widens to 125 for its longer label.
     */
    public final static String BUTTON_SEARCH_PIC =  "/images/button?width=26&height=26&image=search.png&text=";
    public final static String BUTTON_SEARCH_PICANDTEXT =  "/images/button?width=75&height=24&image=search.png&text=Search";
    public final static String BUTTON_SEARCHDIRECTORIES_PICANDTEXT =  "/images/button?width=125&height=24&image=search.png&text=Search+Directory";
    
    /**
     * Add buttons using add.png; BUTTON_CREATEUSER_PICANDTEXT below reuses the same image.
     */
    public final static String BUTTON_ADD_PIC =  "/images/button?width=26&height=26&image=add.png&text=";
    public final static String BUTTON_ADD_PICANDTEXT =  "/images/button?width=75&height=24&image=add.png&text=Add";

    /**
     * Edit buttons use pencil.png, not the ic_edit.png file named earlier.
     */
    public final static String BUTTON_EDIT_PIC =  "/images/button?width=26&height=26&image=pencil.png&text=";
    public final static String BUTTON_EDIT_PICANDTEXT =  "/images/button?width=75&height=24&image=pencil.png&text=Edit";
    
    /**
     * Copy buttons in the icon-only and labelled shapes.
     */
    public final static String BUTTON_COPY_PIC =  "/images/button?width=26&height=26&image=copy.png&text=";
    public final static String BUTTON_COPY_PICANDTEXT =  "/images/button?width=75&height=24&image=copy.png&text=Copy";
    
    /**
     * User-related buttons; only the create button carries a label.
     */
    public final static String BUTTON_CREATEUSER_PICANDTEXT =  "/images/button?width=110&height=24&image=add.png&text=Create+User";
    public final static String BUTTON_USER_PIC =  "/images/button?width=26&height=26&image=littleuser.png&text=";
    public final static String BUTTON_REPORT_PIC =  "/images/button?width=26&height=26&image=report.png&text=";
    
    /**
     * Delete.png backs the delete, cancel and, further down, clear buttons, so changing that image
     * changes all of them.
     */
    public final static String BUTTON_DELETE_PIC =  "/images/button?width=26&height=26&image=delete.png&text=";
    public final static String BUTTON_CANCEL_PICANDTEXT =  "/images/button?width=75&height=24&image=delete.png&text=Cancel";
    public final static String BUTTON_DELETE_PICANDTEXT =  "/images/button?width=75&height=24&image=delete.png&text=Delete";
    /**
     * The only entry with a color parameter, set to red, at 180 wide.
     */
    public final static String BUTTON_DELETE_ALL_PICANDTEXT =  "/images/button?width=180&height=24&image=delete.png&color=red&text=Delete All Transactions";

    /**
     * Export buttons reuse the save_clean.png image of the save buttons.
     */
    public final static String BUTTON_EXPORT_PIC =  "/images/button?width=26&height=26&image=save_clean.png&text=";
    public final static String BUTTON_EXPORT_PICANDTEXT =  "/images/button?width=75&height=24&image=save_clean.png&text=Export";
    public final static String BUTTON_CLEAR_PICANDTEXT =  "/images/button?width=75&height=24&image=delete.png&text=Clear";
    /**
     * Retry buttons use tools.png, at 80 wide for Retry All and 65 wide for Retry.
     */
    public final static String BUTTON_REPROCESS_ALL_PICANDTEXT =  "/images/button?width=80&height=24&image=tools.png&text=Retry All";
    public final static String BUTTON_REPROCESS_ONE_PICANDTEXT =  "/images/button?width=65&height=24&image=tools.png&text=Retry";

    /**
     * These list text before image in the query string, while most other entries list image first.
     */
    public final static String BUTTON_PREVIEW_PICANDTEXT =  "/images/button?width=75&height=24&text=Preview&image=search.png";
    public final static String BUTTON_RUNINQUIRY_PICANDTEXT =  "/images/button?width=95&height=24&text=Run+Inquiry&image=search.png";
    public final static String BUTTON_RUNREPORT_PICANDTEXT =  "/images/button?width=95&height=24&text=Run+Report&image=search.png";
    public final static String BUTTON_RUNSQL_PICANDTEXT =  "/images/button?width=95&height=24&text=Run+SQL&image=search.png";
    public final static String BUTTON_TEST_PICANDTEXT =  "/images/button?width=60&height=24&image=search.png&text=Test";

    /**
     * Despite its _PIC suffix, this entry carries a Reset label at 60 by 24.
     */
    public final static String BUTTON_RESET_PIC =  "/images/button?width=60&height=24&image=refresh.png&text=Reset";
    public final static String BUTTON_MAKE_CURRENT_PICANDTEXT =  "/images/button?width=100&height=24&image=link.png&text=Make+Current";

    public final static String BUTTON_ACTIVE_USERS_PICANDTEXT =  "/images/button?width=110&height=24&image=search.png&text=Show+Users";
    public final static String BUTTON_PREV_PICANDTEXT =  "/images/button?width=60&height=24&image=left.png&text=Prev";
    /**
     * The only entry with textFirst=true; it pairs right.png with Next, while Prev uses left.png
     * without that parameter.
     */
    public final static String BUTTON_NEXT_PICANDTEXT =  "/images/button?width=60&height=24&image=right.png&textFirst=true&text=Next";
    public final static String BUTTON_FINISH_PICANDTEXT =  "/images/button?width=75&height=24&image=save_clean.png&text=Finish";
    public final static String BUTTON_UPDATE_HISTORY_PICANDTEXT =  "/images/button?width=110&height=24&image=search.png&text=Show+History";

    /**
     * Icon-only tools button in the 26 by 26 shape.
     */
    public final static String BUTTON_TOOLS_PIC =  "/images/button?width=26&height=26&image=tools.png&text=";

    
    /**
     * Print server configuration buttons with widths of 150, 110 and 175; the last two place image
     * before height in the query string.
     */
    public final static String BUTTON_PRINT_SERVER_CONFIG =  "/images/button?width=150&height=24&image=pencil.png&text=Create+Config+Script";
    public final static String BUTTON_PRINT_SERVER_VERIFY =  "/images/button?width=110&image=refresh.png&height=24&text=Verify+Config";
    public final static String BUTTON_PRINT_SERVER_CONFIG_AND_RUN =  "/images/button?width=175&image=start.png&height=24&text=Save+and+Run+Config+Script";


    /**
     * Fixed files in an /images/button/ directory: the slash after button marks a plain path,
     * whereas the question mark in the entries above starts a query.
     */
    public final static String BUTTON_FAR_BACK_PIC =  "/images/button/far_back.png";
    public final static String BUTTON_BACK_PIC =  "/images/button/back.png";
    public final static String BUTTON_FORWARD_PIC =  "/images/button/forward.png";
    public final static String BUTTON_FAR_FORWARD_PIC =  "/images/button/far_forward.png";

    /**
     * Icon-only buttons in the 26 by 26 shape, each differing only in its image file.
     */
    public final static String BUTTON_REFRESH_PIC =  "/images/button?width=26&height=26&image=refresh.png&text=";
    public final static String BUTTON_LIST_PIC =  "/images/button?width=26&height=26&image=list.png&text=";
    public final static String BUTTON_START_PIC =  "/images/button?width=26&height=26&image=start.png&text=";
    public final static String BUTTON_STOP_PIC =  "/images/button?width=26&height=26&image=stop.png&text=";
    public final static String BUTTON_LEFT_PIC =  "/images/button?width=26&height=26&image=left.png&text=";
    public final static String BUTTON_RIGHT_PIC =  "/images/button?width=26&height=26&image=right.png&text=";
    public final static String BUTTON_FIRST_PIC =  "/images/button?width=26&height=26&image=first.png&text=";
    public final static String BUTTON_LAST_PIC =  "/images/button?width=26&height=26&image=last.png&text=";
    public final static String BUTTON_MOVEUP_PIC =  "/images/button?width=26&height=26&image=moveup.png&text=";
    public final static String BUTTON_MOVEDOWN_PIC =  "/images/button?width=26&height=26&image=movedown.png&text=";

    /**
     * The colour picker button is 25 wide and 24 high rather than the 26 by 26 of the other
     * icon-only buttons.
     */
    public final static String BUTTON_COLORPICKER_PIC =  "/images/button?width=25&height=24&image=colorpicker.png&text=";
    
    /**
     * Icon-only link button; link.png also appears in BUTTON_MAKE_CURRENT_PICANDTEXT.
     */
    public final static String BUTTON_LINK_PIC =  "/images/button?width=26&height=26&image=link.png&text=";

    /**
     * Help screenshots shown beside setup instructions, as plain files under /images/.
     */
    public final static String HELP_PAYPAL_API_CERT_PIC =  "/images/paypalapicert.png";
    public final static String HELP_PAYPAL_API_SIG_PIC =  "/images/paypalapisig.png";
    public final static String HELP_PAYPAL_NOTIFY_SETTINGS_PIC =  "/images/paypalnotifysettings.png";
    public final static String HELP_PAYPAL_DEVCENTRAL_PIC =  "/images/paypaltestdevcentral.png";
    public final static String HELP_PAYPAL_SANDBOX_PIC =  "/images/paypaltestsandbox.png";
    public final static String HELP_PAYPAL_LOGIN_PIC =  "/images/paypaltestlogin.png";
    public final static String HELP_CREDIT_CARD_HISTORY_PIC =  "/images/creditcardhistory-help.png";
    
    /**
     * Step images numbered 1 to 6 under /images/instructions/, where the number in each file name
     * gives the step's order.
     */
    public final static String STOCK_PRINTER_INSTRUCTIONS_WINDOWS_1 =  "/images/instructions/win_printer_1.png";
    public final static String STOCK_PRINTER_INSTRUCTIONS_WINDOWS_2 =  "/images/instructions/win_printer_2.png";
    public final static String STOCK_PRINTER_INSTRUCTIONS_WINDOWS_3 =  "/images/instructions/win_printer_3.png";
    public final static String STOCK_PRINTER_INSTRUCTIONS_WINDOWS_4 =  "/images/instructions/win_printer_4.png";
    public final static String STOCK_PRINTER_INSTRUCTIONS_WINDOWS_5 =  "/images/instructions/win_printer_5.png";
    public final static String STOCK_PRINTER_INSTRUCTIONS_WINDOWS_6 =  "/images/instructions/win_printer_6.png";

    
}
