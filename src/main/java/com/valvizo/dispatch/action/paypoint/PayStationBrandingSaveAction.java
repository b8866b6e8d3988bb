/*
 * Handles one form post for a pay station branding and decides from the pressed button whether to
 * delete, copy, save, or change one print job column and then save. The authorize method checks
 * access based on that button. The validate method collects every field error in one Validator,
 * and only save and copy requests get the full field checks. The execute method tries the buttons
 * in a fixed order and sends each case to a private helper. The save helper copies every form
 * field onto a new or loaded branding, applies uploads and then removals, and persists it. The
 * shared brandingKey field is rewritten after a save or copy so that the edit page opens the
 * stored record.
 */
package com.valvizo.dispatch.action.paypoint;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.PrintJobColumnData;
import com.valvizo.types.ACLCode;
import com.valvizo.types.PrintJobColumnType;
import com.valvizo.types.StationLogoType;
import com.valvizo.types.WallpaperOption;
import com.valvizo.ui.imaging.ImageUtils;
import com.valvizo.util.StrUtil;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.StringRange;
import com.valvizo.validator.Validator;
import com.valvizo.value.PayStationBranding;
import com.valvizo.value.minimal.BaseBranding;
import com.valvizo.webtags.ButtonTag;
import com.valvizo.webtags.CopyButtonTag;
import com.valvizo.webtags.DeleteButtonTag;
import com.valvizo.webtags.SaveButtonTag;

/**
 * Action that saves, copies or deletes a pay station branding and changes its print job columns.
 */
public class PayStationBrandingSaveAction extends PayStationBrandingBaseAction {

    /**
     * Suffixes appended to a print job column's key to form that column's button names; a key
     * "abc" gives buttons "abcmoveUp", "abcmoveDown", "abcenable" and "abcdisable", which
     * authorize and execute both probe.
     */
    public static final String PRINTJOB_COLUMN_MOVE_UP = "moveUp";
    public static final String PRINTJOB_COLUMN_MOVE_DOWN = "moveDown";
    public static final String PRINTJOB_COLUMN_ENABLE = "enable";
    public static final String PRINTJOB_COLUMN_DISABLE = "disable";

    /**
     * Value of an ...ImageOption parameter asking to swap in a new upload; validate then requires
     * the matching file in the request.
     */
    private final static String IMG_REPLACE = "replace";
    /**
     * Option values under which saveBranding will take an uploaded file for an image slot;
     * "delete" is not in this list, so an upload and a removal can never both apply to the same
     * slot.
     */
    private final static String[] IMG_NEW_OR_REPLACE = {"new", IMG_REPLACE};
    /**
     * Option value that clears an image slot in saveBranding; for the logo, validate rejects it
     * while the logo type is Image.
     */
    private final static String IMG_DELETE = "delete";

    /**
     * Without a logged-in token nothing is allowed; a column or copy button needs write access to
     * PAY_STATION, and any other request (save, delete, or no button) goes through the inherited
     * standard save authorization.
     */
    @Override
    public boolean authorize() {
        // The null check must come first because both branches below dereference the token's
        // membership.
        ValviZoUserToken token = getWebContext().getLoggedInUserToken();
        if (token == null) {
            return false;
        }

        // Returns at the first column type with any of its four buttons pressed; that is the same
        // set of names execute looks for.
        for (PrintJobColumnType columnType : PrintJobColumnType.getAll()) {
            if (ButtonTag.isPressed(getWebRequestData(), columnType.getKey() + PRINTJOB_COLUMN_DISABLE)
                    || ButtonTag.isPressed(getWebRequestData(), columnType.getKey() + PRINTJOB_COLUMN_ENABLE)
                    || ButtonTag.isPressed(getWebRequestData(), columnType.getKey() + PRINTJOB_COLUMN_MOVE_DOWN)
                    || ButtonTag.isPressed(getWebRequestData(), columnType.getKey() + PRINTJOB_COLUMN_MOVE_UP)) {
                return token.getMembership().hasWriteAccess(ACLCode.PAY_STATION);
            }
        }

        // Copy is checked only after the column buttons, so a request carrying both is decided by
        // the column branch, which asks for the same access anyway.
        if (CopyButtonTag.isPressed(getWebRequestData())) {
            return token.getMembership().hasWriteAccess(ACLCode.PAY_STATION);
        }

        // Delete and Save have no branch of their own here and fall through to this inherited
        // check.
        return performStandardSaveAuthorization();
    }

    /**
     * Field checks run only for Save or Copy, so a column-button request passes with no field
     * checks; every failed check is added to the same Validator and the combined result comes from
     * checkValidator.
     */
    @Override
    public boolean validate() {

        WebRequestData webRequestData = getWebRequestData();

        Validator v = new Validator();

        // A delete needs a stored key and the inherited isAllowDelete permission; if Save is
        // pressed as well, both groups of checks run together.
        if (DeleteButtonTag.isPressed(webRequestData)) {
            v.check(!StrUtil.isEmpty(brandingKey), "Cannot delete an unsaved branding");
            v.check(isAllowDelete(), "You may not delete this branding");
        }

        // Copy gets the same field checks as Save even though copyBranding reads the stored
        // branding rather than these fields.
        if (SaveButtonTag.isPressed(webRequestData) || CopyButtonTag.isPressed(webRequestData)) {
            v.checkRequired(webRequestData.getParameter("name"), "Name must be given.");

            /////////////////////
            // BACKGROUND     //
            ////////////////////
            v.check(InputCheck.isHexColor(webRequestData.getParameter("defaultSurfaceStartColor")),
                            "Default Surface Start Color must be a valid Hex Value.");
            v.check(InputCheck.isHexColor(webRequestData.getParameter("defaultSurfaceEndColor")),
                            "Default Surface End Color must be a valid Hex Value.");
            v.check(InputCheck.isHexColor(webRequestData.getParameter("defaultSurfaceBorderColor")),
                            "Default Surface Border Color must be a valid Hex Value.");

            v.check(InputCheck.isHexColor(webRequestData.getParameter("wallpaperStartColor")),
                            "Wallpaper Start Color must be a valid Hex Value.");
            v.check(InputCheck.isHexColor(webRequestData.getParameter("wallpaperEndColor")),
                            "Wallpaper End Color must be a valid Hex Value.");

            // An upload is required only when the option is "replace"; with "new" or no option the
            // file stays optional here.
            if (webRequestData.hasParameter("wallpaperImageOption") && webRequestData.getParameter("wallpaperImageOption")
                            .equals(IMG_REPLACE)) {
                v.check(webRequestData.hasFiles()
                                        && webRequestData.getFileNames()
                                                                 .containsKey("wallpaperImage"),
                                "A new Wallpaper Image must be given.");
            }

            //////////////////////
            // LOGO           //
            /////////////////////
            StationLogoType logoType = StationLogoType.find(webRequestData.getParameter("logoType"));
            // Text logos need a logoText parameter to be present; Image logos need an image either
            // kept or uploaded, and other logo types get no logo checks.
            if (logoType.equals(StationLogoType.Text)) {
                v.check(webRequestData.hasParameter("logoText"),
                                "If Logo Type is set to Text Display, then Logo Text must be given.");
            } else if (logoType.equals(StationLogoType.Image)) {

                // When the form sends an option, "delete" is rejected outright and "replace" needs
                // a file named logoImage; any other option keeps the stored image.
                if (webRequestData.hasParameter("logoImageOption")) {
                    String logoImageOption = webRequestData.getParameter("logoImageOption");
                    v.check(!logoImageOption.equals(IMG_DELETE),
                                    "If Logo Type is set to Image Display, the Logo Image may not be removed.");
                    if (logoImageOption.equals(IMG_REPLACE)) {
                        v.check(webRequestData.hasFiles() && webRequestData.getFileNames()
                                                                                   .containsKey("logoImage"),
                                        "A new Logo Image must be given.");
                    }
                } else {
                    // With no logoImageOption in the request there is no stored image to keep, so
                    // the upload itself is required.
                    v.check(webRequestData.hasFiles() && webRequestData.getFileNames()
                                                                               .containsKey("logoImage"),
                                    "A Logo Image must be given.");
                }
            }

            //////////////////////////
            // Name Selection Page  //
            /////////////////////////
            v.check(InputCheck.isIntGreaterThanZero(webRequestData.getParameter("nameSelectionTextSize")),
                            "Name Selection Button Text Size must be greater than zero.");
            // Each text size must be an integer above zero because saveBranding parses it with
            // Integer.parseInt; the colours must pass the hex check before Hex2Color converts
            // them.
            v.check(InputCheck.isHexColor(webRequestData.getParameter("nameSelectionTextColor")),
                            "Name Selection Button Text Color must be a valid Hex Value.");
            if (webRequestData.hasParameter("nameSelectionImageOption") && webRequestData.getParameter(
                            "nameSelectionImageOption").equals(IMG_REPLACE)) {
                v.check(webRequestData.hasFiles()
                                        && webRequestData.getFileNames()
                                                                 .containsKey("nameSelectionButtonImage"),
                                "A new Name Selection Button Image must be given.");
            }

            v.check(InputCheck.isIntGreaterThanZero(webRequestData.getParameter("actionTextSize")),
                            "Main Action Button Text Size must be greater than zero.");
            v.check(InputCheck.isHexColor(webRequestData.getParameter("actionTextColor")),
                            "Main Action Button Text Color must be a valid Hex Value.");
            if (webRequestData.hasParameter("actionButtonImageOption") && webRequestData.getParameter(
                            "actionButtonImageOption").equals(IMG_REPLACE)) {
                v.check(webRequestData.hasFiles()
                                        && webRequestData.getFileNames()
                                                                 .containsKey("actionButtonImage"),
                                "A new Main Action Button Image must be given.");
            }

            ////////////////////////////////
            // Bulletin Board/Quota Area  //
            ///////////////////////////////

            if (webRequestData.hasParameter("quotaActionBackgroundImageOption") && webRequestData.getParameter(
                            "quotaActionBackgroundImageOption").equals(IMG_REPLACE)) {
                v.check(webRequestData.hasFiles()
                                        && webRequestData.getFileNames()
                                                                 .containsKey("quotaActionBackgroundImage"),
                                "A new Bulletin Board / Quota Account Area Background Image must be given.");
            }

            v.check(InputCheck.isIntGreaterThanZero(webRequestData.getParameter("quotaActionTextSize")),
                            "Bulletin Board / Quota Account Area Text Size must be greater than zero.");
            v.check(InputCheck.isHexColor(webRequestData.getParameter("quotaActionTextColor")),
                            "Bulletin Board / Quota Account Area Text Color must be a valid Hex Value.");
            if (webRequestData.hasParameter("quotaActionButtonImageOption") && webRequestData.getParameter(
                            "quotaActionButtonImageOption").equals(IMG_REPLACE)) {
                v.check(webRequestData.hasFiles() && webRequestData.getFileNames()
                                                                           .containsKey("quotaActionButtonImage"),
                                "A new Bulletin Board / Quota Account Area Button Image must be given.");
            }

            ////////////////////////////////
            // Informational Text      //
            ///////////////////////////////
            v.check(InputCheck.isIntGreaterThanZero(webRequestData.getParameter("infoTextSize")),
                            "Informational Text Text Size must be greater than zero.");
            v.check(InputCheck.isHexColor(webRequestData.getParameter("infoTextColor")),
                            "Informational Text Text Color must be a valid Hex Value.");

            v.check(InputCheck.isHexColor(webRequestData.getParameter("infoBackgroundColor")),
                            "Informational Text Background Color must be a valid Hex Value.");

            // The opacity must be an integer within 0 and 100; saveBranding still falls back to 0
            // if parsing fails.
            v.check(InputCheck.isIntWithinRange(webRequestData.getParameter("infoOpacity"), 0, 100),
                            "Informational Text Opacity must be an integer between 0 and 100.");

            ////////////////////////////////
            // Total Price              //
            ///////////////////////////////
            v.check(InputCheck.isIntGreaterThanZero(webRequestData.getParameter("totalTextSize")),
                            "Total Price Text Size must be greater than zero.");
            v.check(InputCheck.isHexColor(webRequestData.getParameter("totalTextColor")),
                            "Total Price Text Color must be a valid Hex Value.");

            v.check(InputCheck.isHexColor(webRequestData.getParameter("totalBackgroundColor")),
                            "Total Price Background Color must be a valid Hex Value.");

            // Same opacity rule as the informational area, applied to the total price area.
            v.check(InputCheck.isIntWithinRange(webRequestData.getParameter("totalOpacity"), 0, 100),
                            "Total Price Opacity must be an integer between 0 and 100.");

            ////////////////////////////////
            // Pay Prompt               //
            ///////////////////////////////
            v.check(InputCheck.isIntGreaterThanZero(webRequestData.getParameter("payPromptTextSize")),
                            "Keyboard/Input Button Text Size must be greater than zero.");
            v.check(InputCheck.isHexColor(webRequestData.getParameter("payPromptTextColor")),
                            "Keyboard/Input Button Text Color must be a valid Hex Value.");

            v.check(InputCheck.isHexColor(webRequestData.getParameter("payPromptBackgroundColor")),
                            "Keyboard/Input Button Background Color must be a valid Hex Value.");

            ////////////////////////////////
            // Keyboard/Input Button      //
            ///////////////////////////////
            v.check(InputCheck.isHexColor(webRequestData.getParameter("inputButtonBorderColor")),
                            "Keyboard/Input Button Border Color must be a valid Hex Value.");

            // The bound is an integer test against 18, so for example "17" passes and "18" fails.
            v.check(InputCheck.isIntLessThan(webRequestData.getParameter("inputButtonTextSize"), 18),
                            "Keyboard/Input Button Text Size must be less than 18.");

            v.check(InputCheck.isHexColor(webRequestData.getParameter("inputSelectedTextColor")),
                            "Keyboard/Input Button Selected Text Color must be a valid Hex Value.");

            v.check(InputCheck.isHexColor(webRequestData.getParameter("inputSelectedBackgroundColor")),
                            "Keyboard/Input Button Selected Background Color must be a valid Hex Value.");

            v.check(InputCheck.isHexColor(webRequestData.getParameter("inputSelectedBorderColor")),
                            "Keyboard/Input Button Selected Border Color must be a valid Hex Value.");

        }

        // The return value reports whether every check collected above passed.
        return checkValidator(v);
    }

    /**
     * Delete wins over Copy, and Copy over Save, when several buttons arrive in one request; a
     * column button is acted on only when none of the three is pressed.
     */
    @Override
    public Dispatchable execute() {

        WebRequestData webRequestData = getWebRequestData();

        if (DeleteButtonTag.isPressed(webRequestData)) {
            return deleteBranding(webRequestData);
        }

        if (CopyButtonTag.isPressed(webRequestData)) {
            return copyBranding(webRequestData);
        }

        if (SaveButtonTag.isPressed(webRequestData)) {
            return saveBranding(webRequestData, null);
        }

        // At most one of these flags becomes true, and columnType holds the column it applies to.
        boolean disableColumn = false;
        boolean enableColumn = false;
        boolean moveUpColumn = false;
        boolean moveDownColumn = false;
        PrintJobColumnType columnType = null;
        // Within one column type the else-if order makes disable win over enable, enable over move
        // down, and move down over move up; the loop breaks at the first type that matched.
        for (PrintJobColumnType type : PrintJobColumnType.getAll()) {
            if (ButtonTag.isPressed(getWebRequestData(), type.getKey() + PRINTJOB_COLUMN_DISABLE)) {
                disableColumn = true;
                columnType = type;
            } else if (ButtonTag.isPressed(getWebRequestData(), type.getKey() + PRINTJOB_COLUMN_ENABLE)) {
                enableColumn = true;
                columnType = type;
            } else if (ButtonTag.isPressed(getWebRequestData(), type.getKey() + PRINTJOB_COLUMN_MOVE_DOWN)) {
                moveDownColumn = true;
                columnType = type;
            } else if (ButtonTag.isPressed(getWebRequestData(), type.getKey() + PRINTJOB_COLUMN_MOVE_UP)) {
                moveUpColumn = true;
                columnType = type;
            }

            // Stopping here keeps a later pressed button on another column from overwriting the
            // first match.
            if (columnType != null) {
                break;
            }

        }

        // The current column layout comes back from the form in the displayColumns parameter, and
        // the chosen change is applied to that parsed copy rather than to the stored branding.
        PrintJobColumnData columnData = new PrintJobColumnData(webRequestData.getParameter("displayColumns"));
        if (disableColumn) {
            columnData.setDisabled(columnType);
        } else if (enableColumn) {
            columnData.setEnabled(columnType);
        } else if (moveDownColumn) {
            columnData.moveDown(columnType);
        } else if (moveUpColumn) {
            columnData.moveUp(columnType);
        } else {
            // With no recognised button the request leads to the list view and nothing is saved.
            return getDispatchable(PayStationBrandingListAction.class);
        }

        // The changed columns are saved together with every other field on the form, so a column
        // change also stores any unsaved edits in the page.
        return saveBranding(webRequestData, columnData);
    }

    /**
     * Loads the stored branding by brandingKey, turns it into an unsaved record, saves it under a
     * new name and opens the new record for editing; any exception, including a key that does not
     * parse, becomes an error message on the edit page.
     */
    private Dispatchable copyBranding(WebRequestData webRequestData) {
        try {

            // A missing branding is reported as invalid usage instead of being copied.
            PayStationBranding copy = paystationManager.getBranding(Integer.parseInt(brandingKey));
            if (copy == null) {
                return invalidUsage();
            }

            // A key of -1 is the same value saveBranding treats as an unsaved branding, and
            // clearing the persistent and stock flags keeps the copy from being seen as the
            // existing or a built-in record.
            copy.setKey(-1);
            copy.setPersistent(false);
            copy.setStock(false);
            // The suffix is appended to the source name, for example "Lobby" becomes "Lobby copy".
            copy.setName(copy.getName() + " copy");

            ValviZoUserToken token = getWebContext().getLoggedInUserToken();
            // The returned object is used from here on because it carries the key assigned when it
            // was stored.
            copy = paystationManager.saveBranding(copy, token.getValviZoUser());

            // brandingKey is overwritten so the message and the edit page refer to the copy, not
            // the source.
            brandingKey = Integer.toString(copy.getKey());

            getActionMessage().addToPositiveContent('\'' + copy.getName() + "' is a new copy.");

            // Clearing the request first means the edit action sees only the new key and not the
            // form fields that were submitted with the copy button.
            webRequestData.clearParameters();
            webRequestData.setParameter("payStationBrandingKey", brandingKey);
            return getDispatchable(PayStationBrandingEditAction.class);

        } catch (Exception ex) {
            // The edit page is shown after a failure as well, with the exception attached to the
            // negative message.
            getActionMessage().addToNegativeContent("Failed to copy ReleaseStation Branding", ex);
            return getDispatchable(PayStationBrandingEditAction.class);
        }

    }

    /**
     * Builds a branding from the form (a new object when brandingKey is empty or "-1", otherwise
     * the stored one), stores it, and reopens it in the edit page; columnData, when not null,
     * replaces the displayColumns parameter, and any exception along the way becomes an error
     * message.
     */
    private Dispatchable saveBranding(WebRequestData webRequestData, PrintJobColumnData columnData) {
        try {
            PayStationBranding branding;

            // "-1" is the key copyBranding gives an unsaved copy, so both it and an empty key lead
            // to a fresh object.
            if (StrUtil.isEmpty(brandingKey) || brandingKey.equals(Integer.toString(-1))) {
                branding = new PayStationBranding();
            } else {
                branding = paystationManager.getBranding(Integer.parseInt(brandingKey));
            }

            //////////////////////
            // OVERVIEW        //
            /////////////////////

            branding.setName(webRequestData.getParameter("name"));
            // Active is a checkbox, so its mere presence in the request means true and its absence
            // means false.
            branding.setActive(webRequestData.hasParameter("active"));

            // A null columnData means a plain save, so the layout is parsed from the form exactly
            // as submitted.
            if (columnData == null) {
                branding.setDisplayColumns(new PrintJobColumnData(webRequestData.getParameter("displayColumns")));
            } else {
                branding.setDisplayColumns(columnData);
            }
            branding.setSortColumn(webRequestData.getParameter("sortColumn"));
            branding.setSortOrder(webRequestData.getParameter("sortOrder"));

            branding.setFontName(webRequestData.getParameter("fontName"));
            branding.setAlternateFontName(webRequestData.getParameter("alternateFontName"));

            //////////////////////
            // LOGO           //
            /////////////////////
            StationLogoType logoType = StationLogoType.find(webRequestData.getParameter("logoType"));
            // The logo type from the form is stored first but may be changed to Image later if a
            // logo file is uploaded.
            branding.setLogoType(logoType);

            // Only Text reads a value here; Image data is filled in by the upload section further
            // down.
            if (logoType.equals(StationLogoType.Text)) {
                branding.setLogoText(webRequestData.getParameter("logoText"));
            } else if (logoType.equals(StationLogoType.Image)) {
                //handled below with images
            }

            // Boolean.valueOf gives true only for "true" in any letter case; a missing parameter
            // or any other value gives false.
            branding.setUseVendorLogoForDarkBg(Boolean.valueOf(webRequestData.getParameter("useVendorLogoForDarkBg")));

            /////////////////////
            // BACKGROUND     //
            ////////////////////
            branding.setWallpaperStartColor(ImageUtils.Hex2Color(webRequestData.getParameter("wallpaperStartColor")));
            branding.setWallpaperEndColor(ImageUtils.Hex2Color(webRequestData.getParameter("wallpaperEndColor")));
            branding.setWallpaperOption(WallpaperOption.find(webRequestData.getParameter("wallpaperOption")));

            branding.setDefaultSurfaceStartColor(ImageUtils.Hex2Color(webRequestData.getParameter(
                            "defaultSurfaceStartColor")));
            branding.setDefaultSurfaceEndColor(ImageUtils.Hex2Color(
                            webRequestData.getParameter("defaultSurfaceEndColor")));
            branding.setDefaultSurfaceBorderColor(ImageUtils.Hex2Color(webRequestData.getParameter(
                            "defaultSurfaceBorderColor")));

            //////////////////////////
            // Name Selection Page  //
            /////////////////////////
            branding.setNameSelectionTextSize(Integer.parseInt(webRequestData.getParameter("nameSelectionTextSize")));
            branding.setNameSelectionTextColor(ImageUtils.Hex2Color(webRequestData.getParameter(
                            "nameSelectionTextColor")));

            // Integer.parseInt throws on a blank or non-numeric size, and that exception is caught
            // by the outer catch, so nothing is saved in that case.
            branding.setActionTextSize(Integer.parseInt(webRequestData.getParameter("actionTextSize")));
            branding.setActionTextColor(ImageUtils.Hex2Color(webRequestData.getParameter("actionTextColor")));

            /////////////////////////////
            // Bulletin Area/Quota     //
            //////////////////////////////
            branding.setQuotaActionTextSize(Integer.parseInt(webRequestData.getParameter("quotaActionTextSize")));
            branding.setQuotaActionTextColor(ImageUtils.Hex2Color(webRequestData.getParameter("quotaActionTextColor")));

            /////////////////////////////
            // Keyboard/InputButton    //
            //////////////////////////////
            branding.setInputButtonTextSize(Integer.parseInt(webRequestData.getParameter("inputButtonTextSize")));
            branding.setInputButtonTextColor(ImageUtils.Hex2Color(webRequestData.getParameter("inputButtonTextColor")));
            branding.setInputButtonBackgroundColor(ImageUtils.Hex2Color(webRequestData.getParameter("inputButtonBackgroundColor")));
            branding.setInputButtonBorderColor(ImageUtils.Hex2Color(webRequestData.getParameter("inputButtonBorderColor")));

            branding.setInputSelectedTextColor(ImageUtils.Hex2Color(
                            webRequestData.getParameter("inputSelectedTextColor")));
            branding.setInputSelectedBackgroundColor(ImageUtils.Hex2Color(
                            webRequestData.getParameter("inputSelectedBackgroundColor")));
            branding.setInputSelectedBorderColor(ImageUtils.Hex2Color(
                            webRequestData.getParameter("inputSelectedBorderColor")));

            /////////////////////////////
            // Informational Text      //
            //////////////////////////////
            branding.setInfoTextSize(Integer.parseInt(webRequestData.getParameter("infoTextSize")));
            branding.setInfoTextColor(ImageUtils.Hex2Color(webRequestData.getParameter("infoTextColor")));
            branding.setInfoBackgroundColor(ImageUtils.Hex2Color(webRequestData.getParameter("infoBackgroundColor")));
            // Unlike the text sizes, an unparseable opacity falls back to 0 instead of stopping
            // the save; for example "" or "50%" stores 0.
            try {
                branding.setInfoOpacity(Integer.parseInt(webRequestData.getParameter("infoOpacity")));
            } catch (NumberFormatException nfe) {
                branding.setInfoOpacity(0);
            }

            /////////////////////////////
            // Total Price Area        //
            //////////////////////////////

            branding.setTotalTextSize(Integer.parseInt(webRequestData.getParameter("totalTextSize")));
            branding.setTotalTextColor(ImageUtils.Hex2Color(webRequestData.getParameter("totalTextColor")));
            branding.setTotalBackgroundColor(ImageUtils.Hex2Color(webRequestData.getParameter("totalBackgroundColor")));

            try {
                branding.setTotalOpacity(Integer.parseInt(webRequestData.getParameter("totalOpacity")));
            } catch (NumberFormatException nfe) {
                branding.setTotalOpacity(0);
            }

            /////////////////////////////
            // Pay Prompt Area        //
            //////////////////////////////
            branding.setPayPromptTextSize(Integer.parseInt(webRequestData.getParameter("payPromptTextSize")));
            branding.setPayPromptTextColor(ImageUtils.Hex2Color(webRequestData.getParameter("payPromptTextColor")));
            branding.setPayPromptBackgroundColor(ImageUtils.Hex2Color(webRequestData.getParameter(
                            "payPromptBackgroundColor")));

            // payPromptOpacity has no check in validate, so this fallback to 0 is the only
            // handling it gets.
            try {
                branding.setPayPromptOpacity(Integer.parseInt(webRequestData.getParameter("payPromptOpacity")));
            } catch (NumberFormatException nfe) {
                branding.setPayPromptOpacity(0);
            }

            ///////////////////////////////////
            // Handle                        //
            // IMAGES                        //
            //////////////////////////////////
            if (webRequestData.hasFiles()) {
                // Each image slot is filled only when the request has files, its option is "new"
                // or "replace", and a file exists under the slot's name; otherwise the loaded
                // branding keeps whatever image it already had.
                if (webRequestData.hasParameter("logoImageOption") && StringRange.isInList(IMG_NEW_OR_REPLACE,
                                webRequestData.getParameter("logoImageOption")) && webRequestData.getFileNames()
                                                                                           .containsKey("logoImage")) {
                    webRequestData.getFileName("logoImage");
                    byte[] contents = webRequestData.getFileContentsAsBytes("logoImage");

                    // An uploaded logo switches the logo type to Image even if the form chose
                    // another type.
                    branding.setLogoType(StationLogoType.Image);
                    branding.setLogoImage(contents);
                }

                // The remaining slots use the same rule with their own option and file names; only
                // the logo changes another field.
                if (webRequestData.hasParameter("wallpaperImageOption") && StringRange.isInList(IMG_NEW_OR_REPLACE,
                                webRequestData.getParameter("wallpaperImageOption")) && webRequestData.getFileNames()
                                                                                                .containsKey(
                                                                                                                "wallpaperImage")) {
                    webRequestData.getFileName("wallpaperImage");
                    byte[] contents = webRequestData.getFileContentsAsBytes("wallpaperImage");
                    branding.setWallpaperImage(contents);
                }

                if (webRequestData.hasParameter("nameSelectionImageOption") && StringRange.isInList(IMG_NEW_OR_REPLACE,
                                webRequestData.getParameter("nameSelectionImageOption")) && webRequestData.getFileNames()
                                                                                                    .containsKey(
                                                                                                                    "nameSelectionButtonImage")) {
                    webRequestData.getFileName("nameSelectionButtonImage");
                    byte[] contents = webRequestData.getFileContentsAsBytes("nameSelectionButtonImage");

                    branding.setNameSelectionButtonImage(contents);
                }

                if (webRequestData.hasParameter("actionButtonImageOption") && StringRange.isInList(IMG_NEW_OR_REPLACE,
                                webRequestData.getParameter("actionButtonImageOption")) && webRequestData.getFileNames()
                                                                                                  .containsKey(
                                                                                                                  "actionButtonImage")) {
                    webRequestData.getFileName("actionButtonImage");
                    byte[] contents = webRequestData.getFileContentsAsBytes("actionButtonImage");

                    branding.setActionButtonImage(contents);
                }

                if (webRequestData.hasParameter("quotaActionBackgroundImageOption") && StringRange.isInList(
                                IMG_NEW_OR_REPLACE,
                                webRequestData.getParameter("quotaActionBackgroundImageOption")) && webRequestData.getFileNames()
                                                                                                           .containsKey(
                                                                                                                           "quotaActionBackgroundImage")) {
                    webRequestData.getFileName("quotaActionBackgroundImage");
                    byte[] contents = webRequestData.getFileContentsAsBytes("quotaActionBackgroundImage");

                    branding.setQuotaActionBackgroundImage(contents);
                }

                if (webRequestData.hasParameter("quotaActionButtonImageOption") && StringRange.isInList(
                                IMG_NEW_OR_REPLACE,
                                webRequestData.getParameter("quotaActionButtonImageOption")) && webRequestData.getFileNames()
                                                                                                       .containsKey(
                                                                                                                       "quotaActionButtonImage")) {
                    webRequestData.getFileName("quotaActionButtonImage");
                    byte[] contents = webRequestData.getFileContentsAsBytes("quotaActionButtonImage");

                    branding.setQuotaActionButtonImage(contents);
                }
            }

            //deletes
            if (webRequestData.hasParameter("logoImageOption") && webRequestData.getParameter("logoImageOption")
                            .equals(IMG_DELETE)) {
                // Removals run after uploads, and because "delete" is not one of the upload
                // options, a slot is either replaced or cleared, never both.
                branding.setLogoImage(null);
            }
            // The other image slots are cleared the same way when their option is "delete".
            if (webRequestData.hasParameter("wallpaperImageOption") && webRequestData.getParameter("wallpaperImageOption")
                            .equals(IMG_DELETE)) {
                branding.setWallpaperImage(null);
            }
            if (webRequestData.hasParameter("nameSelectionImageOption") && webRequestData.getParameter(
                            "nameSelectionImageOption").equals(IMG_DELETE)) {
                branding.setNameSelectionButtonImage(null);
            }
            if (webRequestData.hasParameter("actionButtonImageOption") && webRequestData.getParameter(
                            "actionButtonImageOption").equals(IMG_DELETE)) {
                branding.setActionButtonImage(null);
            }
            if (webRequestData.hasParameter(
                            "quotaActionBackgroundImageOption") && webRequestData.getParameter(
                            "quotaActionBackgroundImageOption").equals(IMG_DELETE)) {
                branding.setQuotaActionBackgroundImage(null);
            }
            if (webRequestData.hasParameter(
                            "quotaActionButtonImageOption") && webRequestData.getParameter(
                            "quotaActionButtonImageOption").equals(IMG_DELETE)) {
                branding.setQuotaActionButtonImage(null);
            }
            ValviZoUserToken token = getWebContext().getLoggedInUserToken();
            // The result of saveBranding is used from here on, since a new branding only gets its
            // real key when stored.
            branding = paystationManager.saveBranding(branding, token.getValviZoUser());

            // The key is written to both the field and the request parameter so the edit action
            // opens the stored record, which matters most for a brand-new branding.
            brandingKey = Integer.toString(branding.getKey());
            webRequestData.setParameter("payStationBrandingKey", brandingKey);

            getActionMessage().addToPositiveContent('\'' + branding.getName() + "' has been saved.");

            // The remembered view points at the edit action with this branding's key and is
            // labelled with its name.
            getWebContext().getSession().rememberView(getActionURI(PayStationBrandingEditAction.class,
                                                                    "payStationBrandingKey=" + brandingKey),
                            "ReleaseStation Branding: " + branding.getName());

            // Success and failure both go to the edit page; only the action message tells them
            // apart.
            return getDispatchable(PayStationBrandingEditAction.class);
        } catch (Exception ex) {
            getActionMessage().addToNegativeContent("Failed to save ReleaseStation Branding", ex);
            return getDispatchable(PayStationBrandingEditAction.class);
        }
    }

    /**
     * Deletes by brandingKey and goes to the list on success; on any exception, such as a key that
     * does not parse, it stays on the edit page and the message includes the key.
     */
    private Dispatchable deleteBranding(WebRequestData webRequestData) {
        try {

            // The manager returns the removed branding, and only its name is used, in the
            // confirmation message.
            BaseBranding deletedBranding = paystationManager.deleteBranding(Integer.parseInt(brandingKey));

            getActionMessage().addToPositiveContent('\'' + deletedBranding.getName() + "' has been deleted.");

            return getDispatchable(PayStationBrandingListAction.class);
        } catch (Exception ex) {
            // The raw key is added to the message because the branding's name may not be available
            // when deletion fails.
            getActionMessage().addToNegativeContent("Failed to delete ReleaseStation Branding " + brandingKey, ex);
            return getDispatchable(PayStationBrandingEditAction.class);
        }
    }
}
