/*
 * Maps rows of the control center branding table to and from BaseBranding and
 * ControlCenterBranding value objects. makeDTO fills an object from one result row: it fills six
 * base columns for any BaseBranding, and fills the colour, border, image and repeat columns only
 * when the object is the full ControlCenterBranding type. persist builds an UpdateDef from the
 * same columns and passes it to the inherited persistDTO. If the saved key matches the branding
 * held in the CacheManager branding cache, persist then reloads that cached copy. The read methods
 * build QueryDefs: the key, name and whole-table lookups return full ControlCenterBranding
 * objects, while the list, check and count methods select only the six base columns and map them
 * as BaseBranding.
 */
package com.valvizo.databean;

import com.valvizo.cache.CacheManager;
import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.QueryParameter;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.ControlCenterBrandingTable;
import com.valvizo.util.DateUtil;
import com.valvizo.value.ControlCenterBranding;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.minimal.BaseBranding;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Data bean for {@link ControlCenterBranding} records.
 */
public class ControlCenterBrandingDataBean extends DataBean
{

    private final static Logger log = LoggerFactory.getLogger(ControlCenterBrandingDataBean.class);

    /********************* Constructors *********************/

    public ControlCenterBrandingDataBean()
    {
        super();
    }

    /**
     * Each constructor passes its single argument unchanged to the matching DataBean constructor,
     * so the work unit or accessor given here is whatever the inherited query and persist helpers
     * run with.
     */
    public ControlCenterBrandingDataBean(SqlWorkUnit sqlWorkUnit)
    {
        super(sqlWorkUnit);
    }

    public ControlCenterBrandingDataBean(DatabaseAccessor otherAccessor)
    {
        super(otherAccessor);
    }

    /********************* Data import method *********************/

    @Override
    protected void makeDTO(DataTransferObject dto, ResultSet rs)
            throws SQLException
    {

        // These are two separate if checks, not if/else, because a ControlCenterBranding is also a
        // BaseBranding (persist(ControlCenterBranding) widens one to the other). A full object
        // therefore passes both checks: it gets the six base columns here and the style columns in
        // the second block.
        if (dto instanceof BaseBranding)
        {
            BaseBranding base = (BaseBranding) dto;
            // The six columns read in this block are exactly the six fields the BaseBranding
            // queries list with addField. A base column added here must also be added to each of
            // those field lists, or a BaseBranding mapping would read a column its query never
            // selected.
            base.setKey(getInt(rs, ControlCenterBrandingTable.Key));
            base.setName(getString(rs, ControlCenterBrandingTable.Name));
            base.setActive(getBoolean(rs, ControlCenterBrandingTable.Active));
            base.setStock(getBoolean(rs, ControlCenterBrandingTable.Stock));
            base.setUseVendorLogoForDarkBg(getBoolean(rs,
                    ControlCenterBrandingTable.UseVendorLogoForDarkBg));
            // UpdateDate is read back as stored, so a stock branding keeps the date persist last
            // wrote for it.
            base.setUpdateDate(getDate(rs, ControlCenterBrandingTable.UpdateDate));
        }

        // Only the full type reaches these reads, which matters because the six-column queries
        // further down never select these columns. Calls that map a plain BaseBranding stop after
        // the first block.
        if (dto instanceof ControlCenterBranding)
        {
            ControlCenterBranding branding = (ControlCenterBranding) dto;
            branding.setGlobalFg(getString(rs, ControlCenterBrandingTable.GlobalFg));
            branding.setGlobalBg(getString(rs, ControlCenterBrandingTable.GlobalBg));
            // Image columns are read with getImage, and persist writes them back with
            // addBinaryField. The plain colour and border columns go through getString and
            // addField.
            branding.setGlobalBgImage(getImage(rs, ControlCenterBrandingTable.GlobalBgImage));
            branding.setGlobalBgImageTopLeft(getBoolean(rs,
                    ControlCenterBrandingTable.GlobalBgImageTopLeft));
            // Repeat columns are read here as strings, but persist writes
            // getGlobalBgImageRepeat().getKey() and the like. The stored value is therefore the
            // key form, and what the setter takes in must match what getKey() gives back for a
            // round trip to keep the same setting.
            branding.setGlobalBgImageRepeat(getString(rs,
                    ControlCenterBrandingTable.GlobalBgImageRepeat));
            branding.setTopLeftCornerBgImage(getImage(rs,
                    ControlCenterBrandingTable.TopLeftCornerBgImage));
            branding.setTopLeftCornerBgImageRepeat(getString(rs,
                    ControlCenterBrandingTable.TopLeftCornerBgImgRpt));
            branding.setPageHeaderFg(getString(rs, ControlCenterBrandingTable.PageHeaderFg));
            branding.setPageHeaderBg(getString(rs, ControlCenterBrandingTable.PageHeaderBg));
            branding.setPageHeaderBgImage(getImage(rs,
                    ControlCenterBrandingTable.PageHeaderBgImage));
            branding.setPageHeaderBgImageLeft(getBoolean(rs,
                    ControlCenterBrandingTable.PageHeaderBgImageLeft));
            branding.setPageHeaderBgImageRepeat(getString(rs,
                    ControlCenterBrandingTable.PageHeaderBgImgRpt));
            branding.setHeaderLinkFg(getString(rs, ControlCenterBrandingTable.HeaderLinkFg));
            branding.setHeaderLinkOnHoverFg(getString(rs,
                    ControlCenterBrandingTable.HeaderLinkOnHoverFg));
            branding.setNavMenuFg(getString(rs, ControlCenterBrandingTable.NavMenuFg));
            branding.setNavMenuBg(getString(rs, ControlCenterBrandingTable.NavMenuBg));
            branding.setNavMenuBgImage(getImage(rs, ControlCenterBrandingTable.NavMenuBgImage));
            branding.setNavMenuBgImageRepeat(getString(rs,
                    ControlCenterBrandingTable.NavMenuBgImgRpt));
            branding.setNavMenuItemFg(getString(rs, ControlCenterBrandingTable.NavMenuItemFg));
            branding.setNavMenuItemBg(getString(rs, ControlCenterBrandingTable.NavMenuItemBg));
            branding.setNavMenuItemBorder(getString(rs,
                    ControlCenterBrandingTable.NavMenuItemBorder));
            branding.setNavMenuItemBgImage(getImage(rs,
                    ControlCenterBrandingTable.NavMenuItemBgImage));
            branding.setNavMenuItemBgImageRepeat(getString(rs,
                    ControlCenterBrandingTable.NavMenuItemBgImgRpt));
            branding.setNavMenuItemOnHoverFg(getString(rs,
                    ControlCenterBrandingTable.NavMenuItemOnHoverFg));
            branding.setNavMenuItemOnHoverBg(getString(rs,
                    ControlCenterBrandingTable.NavMenuItemOnHoverBg));
            branding.setPanelSelectedButtonFg(getString(rs,
                    ControlCenterBrandingTable.PanelSelectedButtonFg));
            branding.setPanelSelectedButtonBg(getString(rs,
                    ControlCenterBrandingTable.PanelSelectedButtonBg));
            branding.setPanelSelectedButtonOnHoverFg(getString(rs,
                    ControlCenterBrandingTable.PanelSelectedButtonOnHoverFg));
            branding.setPanelSelectedButtonOnHoverBg(getString(rs,
                    ControlCenterBrandingTable.PanelSelectedButtonOnHoverBg));
            branding.setPanelSelectedButtonBorder(getString(rs,
                    ControlCenterBrandingTable.PanelSelectedButtonBorder));
            branding.setPanelSelectedButtonBgImage(getImage(rs,
                    ControlCenterBrandingTable.PanelSelectedButtonBgImage));
            branding.setPanelSelectedButtonBgImageRepeat(getString(rs,
                    ControlCenterBrandingTable.PanelSelectedButtonBgImgRpt));
            branding.setPanelDeselectedButtonFg(getString(rs,
                    ControlCenterBrandingTable.PanelDeselectedButtonFg));
            branding.setPanelDeselectedButtonBg(getString(rs,
                    ControlCenterBrandingTable.PanelDeselectedButtonBg));
            branding.setPanelDeselectedButtonBorder(getString(rs,
                    ControlCenterBrandingTable.PanelDeselectedButtonBorder));
            branding.setPanelDeselectedButtonBgImage(getImage(rs,
                    ControlCenterBrandingTable.PanelDeselectedButtonBgImage));
            branding.setPanelDeselectedButtonBgImageRepeat(getString(rs,
                    ControlCenterBrandingTable.PanelDeselectedButtonBgImgRpt));
            branding.setPanelDeselectedButtonOnHoverFg(getString(rs,
                    ControlCenterBrandingTable.PanelDeselectedButtonOnHoverFg));
            branding.setPanelDeselectedButtonOnHoverBg(getString(rs,
                    ControlCenterBrandingTable.PanelDeselectedButtonOnHoverBg));
            branding
                    .setTableOuterBorder(getString(rs, ControlCenterBrandingTable.TableOuterBorder));
            branding.setTableHeaderBorder(getString(rs,
                    ControlCenterBrandingTable.TableHeaderBorder));
            branding.setTableHeaderFg(getString(rs, ControlCenterBrandingTable.TableHeaderFg));
            branding.setTableHeaderBg(getString(rs, ControlCenterBrandingTable.TableHeaderBg));
            branding.setTableDataBorder(getString(rs, ControlCenterBrandingTable.TableDataBorder));
            branding.setTableDataFg(getString(rs, ControlCenterBrandingTable.TableDataFg));
            // There are three row background styles, each read into its own field. The mapping
            // does not enforce which one a table row uses.
            branding.setTableDataRowStyle1Bg(getString(rs,
                    ControlCenterBrandingTable.TableDataRowStyle1Bg));
            branding.setTableDataRowStyle2Bg(getString(rs,
                    ControlCenterBrandingTable.TableDataRowStyle2Bg));
            branding.setTableDataRowStyle3Bg(getString(rs,
                    ControlCenterBrandingTable.TableDataRowStyle3Bg));
            branding.setContentHeaderFg(getString(rs, ControlCenterBrandingTable.ContentHeaderFg));
            branding.setContentHeaderBg(getString(rs, ControlCenterBrandingTable.ContentHeaderBg));
            branding.setGlobalLinkFg(getString(rs, ControlCenterBrandingTable.GlobalLinkFg));
            branding.setGlobalLinkOnHoverFg(getString(rs,
                    ControlCenterBrandingTable.GlobalLinkOnHoverFg));
            // The last three columns describe plain buttons, as opposed to the panel selected and
            // deselected buttons above. persist writes them at the end of its list in the same
            // order.
            branding.setButtonBorder(getString(rs, ControlCenterBrandingTable.ButtonBorder));
            branding.setButtonFace(getString(rs, ControlCenterBrandingTable.ButtonFace));
            branding.setButtonText(getString(rs, ControlCenterBrandingTable.ButtonText));
        }

    }

    /********************* Data export method *********************/

    public BaseBranding persist(BaseBranding base) throws DataAccessException
    {
        // The key is never added as a field. Instead, the object itself and the primary-key name
        // are handed to persistDTO at the end, together with this UpdateDef.
        UpdateDef updateDef = new UpdateDef(ControlCenterBrandingTable.Table, this.getDbDriver());

        // The base columns are added on every call, whichever type is passed in, mirroring the
        // first block of makeDTO.
        updateDef.addField(ControlCenterBrandingTable.Name, base.getName());
        updateDef.addField(ControlCenterBrandingTable.Active, base.isActive());
        updateDef.addField(ControlCenterBrandingTable.Stock, base.isStock());
        updateDef.addField(ControlCenterBrandingTable.UseVendorLogoForDarkBg,
                base.isUseVendorLogoForDarkBg());

        // A stock branding keeps whatever UpdateDate it already carries. Any other save stamps the
        // current time onto the object itself, so the caller's instance sees the new date too. For
        // example, saving a non-stock branding loaded with last week's date writes and returns the
        // current timestamp, while a stock one keeps last week's date.
        if (!base.isStock())
        {
            base.setUpdateDate(DateUtil.getCurrentTimestamp());
        }

        // The date field is added for stock rows as well, so a stock row's date is rewritten with
        // the value the object was loaded with.
        updateDef.addField(ControlCenterBrandingTable.UpdateDate, base.getUpdateDate());

        // A plain BaseBranding adds only the six base fields above. Its update therefore carries
        // no style or image columns; only a full ControlCenterBranding contributes them.
        if (base instanceof ControlCenterBranding)
        {
            ControlCenterBranding branding = (ControlCenterBranding) base;

            updateDef.addField(ControlCenterBrandingTable.GlobalFg, branding.getGlobalFg());
            updateDef.addField(ControlCenterBrandingTable.GlobalBg, branding.getGlobalBg());
            // Each image uses addBinaryField, while every other column here uses addField.
            updateDef.addBinaryField(ControlCenterBrandingTable.GlobalBgImage,
                    branding.getGlobalBgImage());
            updateDef.addField(ControlCenterBrandingTable.GlobalBgImageTopLeft,
                    branding.isGlobalBgImageTopLeft());
            // Each repeat value is stored through getKey() on the getter's result. If any of the
            // five repeat getters returns null, this line or its siblings throw a
            // NullPointerException before anything reaches the database.
            updateDef.addField(ControlCenterBrandingTable.GlobalBgImageRepeat, branding
                    .getGlobalBgImageRepeat().getKey());
            updateDef.addBinaryField(ControlCenterBrandingTable.TopLeftCornerBgImage,
                    branding.getTopLeftCornerBgImage());
            updateDef.addField(ControlCenterBrandingTable.TopLeftCornerBgImgRpt, branding
                    .getTopLeftCornerBgImageRepeat().getKey());
            updateDef.addField(ControlCenterBrandingTable.PageHeaderFg, branding.getPageHeaderFg());
            updateDef.addField(ControlCenterBrandingTable.PageHeaderBg, branding.getPageHeaderBg());
            updateDef.addBinaryField(ControlCenterBrandingTable.PageHeaderBgImage,
                    branding.getPageHeaderBgImage());
            updateDef.addField(ControlCenterBrandingTable.PageHeaderBgImageLeft,
                    branding.isPageHeaderBgImageLeft());
            updateDef.addField(ControlCenterBrandingTable.PageHeaderBgImgRpt, branding
                    .getPageHeaderBgImageRepeat().getKey());
            updateDef.addField(ControlCenterBrandingTable.HeaderLinkFg, branding.getHeaderLinkFg());
            updateDef.addField(ControlCenterBrandingTable.HeaderLinkOnHoverFg,
                    branding.getHeaderLinkOnHoverFg());
            updateDef.addField(ControlCenterBrandingTable.NavMenuFg, branding.getNavMenuFg());
            updateDef.addField(ControlCenterBrandingTable.NavMenuBg, branding.getNavMenuBg());
            updateDef.addBinaryField(ControlCenterBrandingTable.NavMenuBgImage,
                    branding.getNavMenuBgImage());
            updateDef.addField(ControlCenterBrandingTable.NavMenuBgImgRpt,
                    branding.getNavMenuBgImageRepeat().getKey());
            updateDef.addField(ControlCenterBrandingTable.NavMenuItemFg, branding.getNavMenuItemFg());
            updateDef.addField(ControlCenterBrandingTable.NavMenuItemBg, branding.getNavMenuItemBg());
            updateDef.addField(ControlCenterBrandingTable.NavMenuItemBorder,
                    branding.getNavMenuItemBorder());
            updateDef.addBinaryField(ControlCenterBrandingTable.NavMenuItemBgImage,
                    branding.getNavMenuItemBgImage());
            updateDef.addField(ControlCenterBrandingTable.NavMenuItemBgImgRpt,
                    branding.getNavMenuItemBgImageRepeat().getKey());
            updateDef.addField(ControlCenterBrandingTable.NavMenuItemOnHoverFg,
                    branding.getNavMenuItemOnHoverFg());
            updateDef.addField(ControlCenterBrandingTable.NavMenuItemOnHoverBg,
                    branding.getNavMenuItemOnHoverBg());
            // The selected and deselected panel button groups each write foreground, background,
            // border, image, repeat and two hover colours, matching the reads in makeDTO.
            updateDef.addField(ControlCenterBrandingTable.PanelSelectedButtonFg,
                    branding.getPanelSelectedButtonFg());
            updateDef.addField(ControlCenterBrandingTable.PanelSelectedButtonBg,
                    branding.getPanelSelectedButtonBg());
            updateDef.addField(ControlCenterBrandingTable.PanelSelectedButtonBorder,
                    branding.getPanelSelectedButtonBorder());
            updateDef.addBinaryField(ControlCenterBrandingTable.PanelSelectedButtonBgImage,
                    branding.getPanelSelectedButtonBgImage());
            updateDef.addField(ControlCenterBrandingTable.PanelSelectedButtonBgImgRpt,
                    branding.getPanelSelectedButtonBgImageRepeat().getKey());
            updateDef.addField(ControlCenterBrandingTable.PanelSelectedButtonOnHoverFg,
                    branding.getPanelSelectedButtonOnHoverFg());
            updateDef.addField(ControlCenterBrandingTable.PanelSelectedButtonOnHoverBg,
                    branding.getPanelSelectedButtonOnHoverBg());
            updateDef.addField(ControlCenterBrandingTable.PanelDeselectedButtonFg,
                    branding.getPanelDeselectedButtonFg());
            updateDef.addField(ControlCenterBrandingTable.PanelDeselectedButtonBg,
                    branding.getPanelDeselectedButtonBg());
            updateDef.addField(ControlCenterBrandingTable.PanelDeselectedButtonBorder,
                    branding.getPanelDeselectedButtonBorder());
            updateDef.addBinaryField(ControlCenterBrandingTable.PanelDeselectedButtonBgImage,
                    branding.getPanelDeselectedButtonBgImage());
            updateDef.addField(ControlCenterBrandingTable.PanelDeselectedButtonBgImgRpt,
                    branding.getPanelDeselectedButtonBgImageRepeat().getKey());
            updateDef.addField(ControlCenterBrandingTable.PanelDeselectedButtonOnHoverFg,
                    branding.getPanelDeselectedButtonOnHoverFg());
            updateDef.addField(ControlCenterBrandingTable.PanelDeselectedButtonOnHoverBg,
                    branding.getPanelDeselectedButtonOnHoverBg());
            updateDef
                    .addField(ControlCenterBrandingTable.TableOuterBorder, branding.getTableOuterBorder());
            updateDef.addField(ControlCenterBrandingTable.TableHeaderBorder,
                    branding.getTableHeaderBorder());
            updateDef.addField(ControlCenterBrandingTable.TableHeaderFg, branding.getTableHeaderFg());
            updateDef.addField(ControlCenterBrandingTable.TableHeaderBg, branding.getTableHeaderBg());
            updateDef
                    .addField(ControlCenterBrandingTable.TableDataBorder, branding.getTableDataBorder());
            updateDef.addField(ControlCenterBrandingTable.TableDataFg, branding.getTableDataFg());
            // The three row background styles are written one column each, in the same order
            // makeDTO reads them.
            updateDef.addField(ControlCenterBrandingTable.TableDataRowStyle1Bg,
                    branding.getTableDataRowStyle1Bg());
            updateDef.addField(ControlCenterBrandingTable.TableDataRowStyle2Bg,
                    branding.getTableDataRowStyle2Bg());
            updateDef.addField(ControlCenterBrandingTable.TableDataRowStyle3Bg,
                    branding.getTableDataRowStyle3Bg());
            updateDef.addField(ControlCenterBrandingTable.ContentHeaderFg,
                    branding.getContentHeaderFg());
            updateDef.addField(ControlCenterBrandingTable.ContentHeaderBg,
                    branding.getContentHeaderBg());

            updateDef.addField(ControlCenterBrandingTable.GlobalLinkFg,
                    branding.getGlobalLinkFg());
            updateDef.addField(ControlCenterBrandingTable.GlobalLinkOnHoverFg,
                    branding.getGlobalLinkOnHoverFg());

            updateDef.addField(ControlCenterBrandingTable.ButtonBorder,
                    branding.getButtonBorder());
            updateDef.addField(ControlCenterBrandingTable.ButtonFace,
                    branding.getButtonFace());
            updateDef.addField(ControlCenterBrandingTable.ButtonText,
                    branding.getButtonText());
        }

        // The filled UpdateDef, the object and the primary-key name go to the inherited
        // persistDTO. The cache check below only runs if this call returns without throwing.
        persistDTO(base, updateDef, ControlCenterBrandingTable.PK_CONTROLCENTERBRANDING);

        // Only the branding currently held in the cache is refreshed. It is reloaded from the
        // database by key rather than replaced with the passed object, so the cache holds a full
        // record even when only a BaseBranding was saved. For example, with key 3 cached, saving
        // key 3 reloads it, saving key 5 leaves the cache untouched, and an empty cache is never
        // filled here.
        ControlCenterBranding currentBranding = CacheManager.getControlCenterBrandingCache()
                .getControlCenterBranding();

        if (currentBranding != null && currentBranding.getKey() == base.getKey())
        {
            CacheManager.getControlCenterBrandingCache().setControlCenterBranding(
                    getControlCenterBranding(base.getKey()));
        }

        // Returns the same instance that was passed in, carrying the new UpdateDate unless it is
        // stock.
        return base;
    }

    public ControlCenterBranding persist(ControlCenterBranding branding)
            throws DataAccessException
    {
        // Widening to BaseBranding makes the call below pick the base overload. Calling
        // persist(branding) directly would resolve to this method again and recurse without end.
        BaseBranding base = branding;

        // The cast holds because persist(BaseBranding) returns the very object it was given, which
        // is a ControlCenterBranding.
        return (ControlCenterBranding) persist(base);
    }

    /********************* Data access methods *********************/

    public ControlCenterBranding getControlCenterBranding(int brandingKey)
            throws DataAccessException
    {
        // Unlike the base queries, this one lists no fields and is mapped as a full
        // ControlCenterBranding, so makeDTO runs both of its blocks on the row with this key.
        QueryDef queryDef = new QueryDef(ControlCenterBrandingTable.Table, getDbDriver());
        queryDef.addParameter(ControlCenterBrandingTable.Key, brandingKey);
        return getDTO(ControlCenterBranding.class, queryDef.getSelectSQL());
    }

    public ControlCenterBranding getControlCenterBranding(String brandingName)
            throws DataAccessException
    {
        QueryDef queryDef = new QueryDef(ControlCenterBrandingTable.Table, getDbDriver());
        // The name is matched as a filter just as the key is above. getNameCount further down
        // shows that a name can match more than one row.
        queryDef.addParameter(ControlCenterBrandingTable.Name, brandingName);
        return getDTO(ControlCenterBranding.class, queryDef.getSelectSQL());
    }

    public List<ControlCenterBranding> getAllControlCenterBrandings() throws DataAccessException
    {
        // No parameter and no sort field are added, so every row comes back, with no ordering set
        // here, as full branding objects.
        QueryDef queryDef = new QueryDef(ControlCenterBrandingTable.Table, getDbDriver());
        return getList(ControlCenterBranding.class, queryDef.getSelectSQL());
    }

    public BaseBranding getBaseBranding(int brandingKey) throws DataAccessException
    {
        // This QueryDef is built from the driver alone, with the six base columns listed
        // explicitly. Because of that, only makeDTO's first block runs for the BaseBranding
        // result.
        QueryDef queryDef = new QueryDef(getDbDriver());
        queryDef.addField(ControlCenterBrandingTable.Key);
        queryDef.addField(ControlCenterBrandingTable.Name);
        queryDef.addField(ControlCenterBrandingTable.Active);
        queryDef.addField(ControlCenterBrandingTable.Stock);
        queryDef.addField(ControlCenterBrandingTable.UseVendorLogoForDarkBg);
        queryDef.addField(ControlCenterBrandingTable.UpdateDate);
        queryDef.addParameter(ControlCenterBrandingTable.Key, brandingKey);
        return getDTO(BaseBranding.class, queryDef.getSelectSQL());
    }

    /**
     * @return all values from ControlCenterBranding table order by name
     * @throws DataAccessException
     */
    public List<BaseBranding> getAllBaseBrandings() throws DataAccessException
    {
        QueryDef queryDef = new QueryDef(getDbDriver());
        queryDef.addField(ControlCenterBrandingTable.Key);
        queryDef.addField(ControlCenterBrandingTable.Name);
        queryDef.addField(ControlCenterBrandingTable.Active);
        queryDef.addField(ControlCenterBrandingTable.Stock);
        queryDef.addField(ControlCenterBrandingTable.UseVendorLogoForDarkBg);
        queryDef.addField(ControlCenterBrandingTable.UpdateDate);
        // Sorting by name gives the list the name order promised in the comment above the method.
        queryDef.addSortField(ControlCenterBrandingTable.Name);
        return getList(BaseBranding.class, queryDef.getSelectSQL());
    }

    public List<BaseBranding> getAllBaseBrandingsExcept(int brandingKey) throws DataAccessException
    {
        QueryDef queryDef = new QueryDef(getDbDriver());
        queryDef.addField(ControlCenterBrandingTable.Key);
        queryDef.addField(ControlCenterBrandingTable.Name);
        queryDef.addField(ControlCenterBrandingTable.Active);
        queryDef.addField(ControlCenterBrandingTable.Stock);
        queryDef.addField(ControlCenterBrandingTable.UseVendorLogoForDarkBg);
        queryDef.addField(ControlCenterBrandingTable.UpdateDate);
        // The not-equal parameter takes the key as a string. For example, key 4 yields all rows
        // whose key is not 4, sorted by name, which suits offering every other branding as a
        // choice.
        queryDef.addParameter(new QueryParameter(ControlCenterBrandingTable.Key, "<>", String
                .valueOf(brandingKey)));
        queryDef.addSortField(ControlCenterBrandingTable.Name);
        return getList(BaseBranding.class, queryDef.getSelectSQL());
    }

    /**
     * @return all active branding values from ControlCenterBranding table order by name
     * @throws DataAccessException
     */
    public List<BaseBranding> getAllActiveBaseBrandings() throws DataAccessException
    {
        QueryDef queryDef = new QueryDef(getDbDriver());
        queryDef.addField(ControlCenterBrandingTable.Key);
        queryDef.addField(ControlCenterBrandingTable.Name);
        queryDef.addField(ControlCenterBrandingTable.Active);
        queryDef.addField(ControlCenterBrandingTable.Stock);
        queryDef.addField(ControlCenterBrandingTable.UseVendorLogoForDarkBg);
        queryDef.addField(ControlCenterBrandingTable.UpdateDate);
        queryDef.addSortField(ControlCenterBrandingTable.Name);
        // The Active flag must be true, so inactive rows are left out of this name-sorted list.
        queryDef.addParameter(ControlCenterBrandingTable.Active, true);
        return getList(BaseBranding.class, queryDef.getSelectSQL());
    }

    public boolean isNameForBranding(int brandingKey, String name) throws DataAccessException
    {
        QueryDef queryDef = new QueryDef(getDbDriver());
        queryDef.addField(ControlCenterBrandingTable.Key);
        queryDef.addField(ControlCenterBrandingTable.Name);
        queryDef.addField(ControlCenterBrandingTable.Active);
        queryDef.addField(ControlCenterBrandingTable.Stock);
        queryDef.addField(ControlCenterBrandingTable.UseVendorLogoForDarkBg);
        queryDef.addField(ControlCenterBrandingTable.UpdateDate);
        // Both the key and the name must match. A row that has this key but a different name, or a
        // key that does not exist, gives an empty list.
        queryDef.addParameter(ControlCenterBrandingTable.Key, brandingKey);
        queryDef.addParameter(ControlCenterBrandingTable.Name, name);
        List<BaseBranding> baseBrandingList = getList(BaseBranding.class, queryDef.getSelectSQL());
        // The result is true only for exactly one matching row. Zero rows give false, and so would
        // more than one.
        return (baseBrandingList.size() == 1);
    }

    public int getNameCount(String name) throws DataAccessException
    {
        QueryDef queryDef = new QueryDef(getDbDriver());
        queryDef.addField(ControlCenterBrandingTable.Key);
        queryDef.addField(ControlCenterBrandingTable.Name);
        queryDef.addField(ControlCenterBrandingTable.Active);
        queryDef.addField(ControlCenterBrandingTable.Stock);
        queryDef.addField(ControlCenterBrandingTable.UseVendorLogoForDarkBg);
        queryDef.addField(ControlCenterBrandingTable.UpdateDate);
        // Only the name is filtered, so the count covers every branding with exactly this name,
        // whatever its key or active state.
        queryDef.addParameter(ControlCenterBrandingTable.Name, name);
        List<BaseBranding> baseBrandingList = getList(BaseBranding.class, queryDef.getSelectSQL());
        // The result is the number of rows fetched, for example 0 when the name is unused and 2
        // when two brandings share it.
        return baseBrandingList.size();
    }

}
