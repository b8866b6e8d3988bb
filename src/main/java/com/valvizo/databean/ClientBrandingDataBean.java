/*
 * Reads and writes client branding rows from a single table in two shapes: a BaseBranding holding
 * only key, name, the three flags and the update date, and a ClientBranding that adds colours, two
 * background images and their repeat settings. Full-row lookups build a QueryDef on the whole
 * table. Lightweight lookups list the six base columns explicitly, filter them and pass the SQL to
 * the inherited getDTO or getList. makeDTO copies a result row into whichever of the two shapes it
 * is given. persist writes through persistDTO and then keeps the client settings cache in step for
 * full brandings.
 */
package com.valvizo.databean;

import com.valvizo.cache.CacheManager;
import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.QueryParameter;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.ClientBrandingTable;
import com.valvizo.util.DateUtil;
import com.valvizo.value.ClientBranding;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.minimal.BaseBranding;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DataBean used to access a ClientBranding information.
 *
 */
public class ClientBrandingDataBean extends DataBean {

    private static final Logger log = LoggerFactory.getLogger(ClientBrandingDataBean.class);

    public ClientBrandingDataBean() {
        super();
    }

    public ClientBrandingDataBean(SqlWorkUnit sqlWorkUnit) {
        super(sqlWorkUnit);
    }

    /**
     * The two instanceof tests are deliberately separate, not else-if: a ClientBranding is also a
     * BaseBranding (the ClientBranding persist overload assigns one to the other), so it gets the
     * base columns first and then the extended ones. A plain BaseBranding stops after the first
     * block, and any other DTO type is left untouched.
     */
    @Override
    protected void makeDTO(DataTransferObject dataTransferObject,
                           ResultSet resultSet) throws SQLException {

        if (dataTransferObject instanceof BaseBranding) {
            BaseBranding base = (BaseBranding)dataTransferObject;

            base.setKey(getInt(resultSet, ClientBrandingTable.Key));
            base.setName(getString(resultSet, ClientBrandingTable.Name));
            base.setActive(getBoolean(resultSet, ClientBrandingTable.Active));
            base.setStock(getBoolean(resultSet, ClientBrandingTable.Stock));
            base.setUseVendorLogoForDarkBg(getBoolean(resultSet, ClientBrandingTable.UseVendorLogoForDarkBg));
            base.setUpdateDate(getDate(resultSet, ClientBrandingTable.UpdateDate));
        }

        // The base-only queries below select just the six base columns, so this block must stay
        // limited to ClientBranding; reading these columns for a BaseBranding would ask the row
        // for columns it does not contain.
        if (dataTransferObject instanceof ClientBranding) {
            ClientBranding branding = (ClientBranding)dataTransferObject;

            branding.setGlobalFg(getString(resultSet, ClientBrandingTable.GlobalFg));
            branding.setGlobalBg(getString(resultSet, ClientBrandingTable.GlobalBg));
            // Images are read with getImage here and written with addBinaryField in persist; the
            // two must stay paired for each image column.
            branding.setGlobalBgImage(getImage(resultSet, ClientBrandingTable.GlobalBgImage));
            // The repeat column holds the key that persist writes via
            // getGlobalBgImageRepeat().getKey(), and it is read back here as that string.
            branding.setGlobalBgImageRepeat(getString(resultSet, ClientBrandingTable.GlobalBgImageRepeat));
            branding.setPageHeaderFg(getString(resultSet, ClientBrandingTable.PageHeaderFg));
            branding.setPageHeaderBg(getString(resultSet, ClientBrandingTable.PageHeaderBg));
            branding.setPageHeaderBgImage(getImage(resultSet, ClientBrandingTable.PageHeaderBgImage));
            branding.setPageHeaderBgImageRepeat(getString(resultSet, ClientBrandingTable.PageHeaderBgImgRpt));
            branding.setHeaderLinkFg(getString(resultSet, ClientBrandingTable.HeaderLinkFg));
            branding.setHeaderLinkOnHoverFg(getString(resultSet, ClientBrandingTable.HeaderLinkOnHoverFg));
            branding.setGlobalLinkFg(getString(resultSet, ClientBrandingTable.GlobalLinkFg));
            branding.setGlobalLinkOnHoverFg(getString(resultSet, ClientBrandingTable.GlobalLinkOnHoverFg));
            branding.setButtonBorder(getString(resultSet, ClientBrandingTable.ButtonBorder));
            branding.setButtonFace(getString(resultSet, ClientBrandingTable.ButtonFace));
            branding.setButtonText(getString(resultSet, ClientBrandingTable.ButtonText));
            branding.setMajorHeaderFg(getString(resultSet, ClientBrandingTable.MajorHeaderFg));
            branding.setMajorHeaderBg(getString(resultSet, ClientBrandingTable.MajorHeaderBg));
            branding.setMajorContentBg(getString(resultSet, ClientBrandingTable.MajorContentBg));
            branding.setMajorFooterBg(getString(resultSet, ClientBrandingTable.MajorFooterBg));
            // The setter name ends in Fg while the column is MajorTabSeparator; persist uses the
            // same pairing, so a rename has to change both places together.
            branding.setMajorTabSeparatorFg(getString(resultSet, ClientBrandingTable.MajorTabSeparator));
            branding.setMinorHeaderFg(getString(resultSet, ClientBrandingTable.MinorHeaderFg));
            branding.setMinorHeaderBg(getString(resultSet, ClientBrandingTable.MinorHeaderBg));
            branding.setMinorContentFg(getString(resultSet, ClientBrandingTable.MinorContentFg));
            branding.setMinorContentBg(getString(resultSet, ClientBrandingTable.MinorContentBg));
            branding.setMinorTabSeparatorFg(getString(resultSet, ClientBrandingTable.MinorTabSeparator));
            branding.setTableHeaderFg(getString(resultSet, ClientBrandingTable.TableHeaderFg));
            branding.setTableHeaderBg(getString(resultSet, ClientBrandingTable.TableHeaderBg));
            branding.setCostSummaryFg(getString(resultSet, ClientBrandingTable.CostSummaryFg));

        }
    }

    /**
     * Inserts or updates a base Branding. This takes either a
     *  ClientBranding or a BaseBranding
     *
     * @param base The ClientBranding or BaseBranding to persist
     * @return The persisted branding
     * @throws com.valvizo.exception.DataAccessException on error
     */
    public BaseBranding persist(BaseBranding base) throws DataAccessException {
        // Fields are collected on the UpdateDef first and handed to persistDTO together with the
        // primary key definition, which performs the insert or update described above.
        UpdateDef updateDef = new UpdateDef(ClientBrandingTable.Table, getDbDriver());

        updateDef.addField(ClientBrandingTable.Name, base.getName());
        updateDef.addField(ClientBrandingTable.Active, base.isActive());
        updateDef.addField(ClientBrandingTable.Stock, base.isStock());
        updateDef.addField(ClientBrandingTable.UseVendorLogoForDarkBg, base.isUseVendorLogoForDarkBg());

        // Stock brandings keep whatever UpdateDate they already carry; every other branding is
        // stamped with the current time. The stamp is set on the caller's object before the
        // UpdateDate field is added below, so the new value is the one written and the caller sees
        // it afterwards.
        if (base.isStock() == false) {
            //Only update timestamps if it isn't stock
            base.setUpdateDate(DateUtil.getCurrentTimestamp());
        }

        updateDef.addField(ClientBrandingTable.UpdateDate, base.getUpdateDate());

        // Remembered so the cache step after persistDTO knows whether this was a full branding
        // without repeating the type test.
        ClientBranding branding = null;
        boolean isClientBranding = false;
        if (base instanceof ClientBranding) {
            isClientBranding = true;
            branding = (ClientBranding)base;

            // Only a ClientBranding contributes the extended columns, so persisting a plain
            // BaseBranding writes just the base fields listed above.
            updateDef.addField(ClientBrandingTable.GlobalFg, branding.getGlobalFg());
            updateDef.addField(ClientBrandingTable.GlobalBg, branding.getGlobalBg());
            updateDef.addBinaryField(ClientBrandingTable.GlobalBgImage, branding.getGlobalBgImage());
            // Both repeat settings must be non-null here because their keys are read directly;
            // each stores its key string, which makeDTO reads back.
            updateDef.addField(ClientBrandingTable.GlobalBgImageRepeat, branding.getGlobalBgImageRepeat().getKey());
            updateDef.addField(ClientBrandingTable.PageHeaderFg, branding.getPageHeaderFg());
            updateDef.addField(ClientBrandingTable.PageHeaderBg, branding.getPageHeaderBg());
            updateDef.addBinaryField(ClientBrandingTable.PageHeaderBgImage, branding.getPageHeaderBgImage());
            updateDef.addField(ClientBrandingTable.PageHeaderBgImgRpt, branding.getPageHeaderBgImageRepeat().getKey());
            updateDef.addField(ClientBrandingTable.HeaderLinkFg, branding.getHeaderLinkFg());
            updateDef.addField(ClientBrandingTable.HeaderLinkOnHoverFg, branding.getHeaderLinkOnHoverFg());
            updateDef.addField(ClientBrandingTable.GlobalLinkFg, branding.getGlobalLinkFg());
            updateDef.addField(ClientBrandingTable.GlobalLinkOnHoverFg, branding.getGlobalLinkOnHoverFg());
            updateDef.addField(ClientBrandingTable.ButtonBorder, branding.getButtonBorder());
            updateDef.addField(ClientBrandingTable.ButtonFace, branding.getButtonFace());
            updateDef.addField(ClientBrandingTable.ButtonText, branding.getButtonText());
            updateDef.addField(ClientBrandingTable.MajorHeaderFg, branding.getMajorHeaderFg());
            updateDef.addField(ClientBrandingTable.MajorHeaderBg, branding.getMajorHeaderBg());
            updateDef.addField(ClientBrandingTable.MajorContentBg, branding.getMajorContentBg());
            updateDef.addField(ClientBrandingTable.MajorFooterBg, branding.getMajorFooterBg());
            updateDef.addField(ClientBrandingTable.MajorTabSeparator, branding.getMajorTabSeparatorFg());
            updateDef.addField(ClientBrandingTable.MinorHeaderFg, branding.getMinorHeaderFg());
            updateDef.addField(ClientBrandingTable.MinorHeaderBg, branding.getMinorHeaderBg());
            updateDef.addField(ClientBrandingTable.MinorContentFg, branding.getMinorContentFg());
            updateDef.addField(ClientBrandingTable.MinorContentBg, branding.getMinorContentBg());
            updateDef.addField(ClientBrandingTable.MinorTabSeparator, branding.getMinorTabSeparatorFg());
            updateDef.addField(ClientBrandingTable.TableHeaderFg, branding.getTableHeaderFg());
            updateDef.addField(ClientBrandingTable.TableHeaderBg, branding.getTableHeaderBg());
            updateDef.addField(ClientBrandingTable.CostSummaryFg, branding.getCostSummaryFg());
        }

        // Runs after every field has been added. If it throws a DataAccessException, the cache
        // calls below are never reached and the cache is left as it was.
        persistDTO(base, updateDef, ClientBrandingTable.PK_CLIENTBRANDING);

        if (isClientBranding) {
            // A branding marked deleted is evicted from the client settings cache; any other full
            // branding replaces its cache entry with the object just written. A plain BaseBranding
            // never touches the cache.
            if (branding.isDeleted()) {
                CacheManager.getClientSettingsCache().removeClientBranding(branding);
            } else {
                CacheManager.getClientSettingsCache().updateClientBrandingCache(branding);
            }
        }

        return base;
    }

    /**
     * Returns an insert or updated ClientBranding.
     *
     * @param branding The ClientBranding to persist
     * @return The stored ClientBranding
     * @throws com.valvizo.exception.DataAccessException on error
     */
    public ClientBranding persist(ClientBranding branding) throws DataAccessException {
        // Widening to BaseBranding makes the call resolve to the base overload; calling
        // persist(branding) directly would choose this method again and recurse without end. The
        // cast back holds because the base overload returns the same object it was given.
        BaseBranding base = branding;
        return (ClientBranding)persist(base);
    }

    /**
     * Returns a client branding.
     *
     * @param brandingKey The branding key
     * @return The ClientBranding, or null if not found.
     * @throws com.valvizo.exception.DataAccessException on error
     */
    public ClientBranding getClientBranding(int brandingKey) throws DataAccessException {
        // A table-wide QueryDef selects every column, so makeDTO fills both the base and the
        // extended fields of the result.
        QueryDef queryDef = new QueryDef(ClientBrandingTable.Table, getDbDriver());
        queryDef.addParameter(ClientBrandingTable.Key, brandingKey);

        return getDTO(ClientBranding.class, queryDef.getSelectSQL());
    }

    /**
     * Returns a client branding by name.
     *
     * @param brandingName The branding name
     * @return The ClientBranding, or null if not found.
     * @throws com.valvizo.exception.DataAccessException on error
     */
    public ClientBranding getClientBranding(String brandingName) throws DataAccessException {
        // Matches on the exact name value; getNameCount below gives the number of rows sharing a
        // name.
        QueryDef queryDef = new QueryDef(ClientBrandingTable.Table, getDbDriver());
        queryDef.addParameter(ClientBrandingTable.Name, brandingName);

        return getDTO(ClientBranding.class, queryDef.getSelectSQL());
    }

    /**
     * Returns a list of DTO's that contain all of the values for all the
     * brandings
     *
     * @return All of the ClientBrandings
     * @throws com.valvizo.exception.DataAccessException on error
     */
    public List<ClientBranding> getAllClientBrandings() throws DataAccessException {
        QueryDef queryDef = new QueryDef(ClientBrandingTable.Table, getDbDriver());

        return getList(ClientBranding.class, queryDef.getSelectSQL());
    }

    /**
     * Get a base branding
     *
     * @param brandingKey The branding key
     * @return The BaseBranding, or null if not found.
     * @throws com.valvizo.exception.DataAccessException on error
     */
    public BaseBranding getBaseBranding(int brandingKey) throws DataAccessException {
        // Only the six columns that makeDTO's BaseBranding block reads are selected. Adding a base
        // field means updating this list and the identical ones in the other BaseBranding queries
        // and in isNameForBranding and getNameCount.
        QueryDef queryDef = new QueryDef(getDbDriver());
        queryDef.addField(ClientBrandingTable.Key);
        queryDef.addField(ClientBrandingTable.Name);
        queryDef.addField(ClientBrandingTable.Active);
        queryDef.addField(ClientBrandingTable.Stock);
        queryDef.addField(ClientBrandingTable.UseVendorLogoForDarkBg);
        queryDef.addField(ClientBrandingTable.UpdateDate);
        queryDef.addParameter(ClientBrandingTable.Key, brandingKey);

        return getDTO(BaseBranding.class, queryDef.getSelectSQL());
    }

    /**
     * Returns all brandings.
     *
     * @return All brandings.
     * @throws com.valvizo.exception.DataAccessException on error
     */
    public List<BaseBranding> getAllBaseBrandings() throws DataAccessException {
        QueryDef queryDef = new QueryDef(getDbDriver());
        queryDef.addField(ClientBrandingTable.Key);
        queryDef.addField(ClientBrandingTable.Name);
        queryDef.addField(ClientBrandingTable.Active);
        queryDef.addField(ClientBrandingTable.Stock);
        queryDef.addField(ClientBrandingTable.UseVendorLogoForDarkBg);
        queryDef.addField(ClientBrandingTable.UpdateDate);

        // Results come back ordered by name.
        queryDef.addSortField(ClientBrandingTable.Name);

        return getList(BaseBranding.class, queryDef.getSelectSQL());
    }


    /**
     * Returns all but a specific keyed branding
     *
     * @param brandingKey The branding key
     * @return All brandings
     * @throws DataAccessException on error
     */
    public List<BaseBranding> getAllBaseBrandingsExcept(int brandingKey) throws DataAccessException {
        QueryDef queryDef = new QueryDef(getDbDriver());
        queryDef.addField(ClientBrandingTable.Key);
        queryDef.addField(ClientBrandingTable.Name);
        queryDef.addField(ClientBrandingTable.Active);
        queryDef.addField(ClientBrandingTable.Stock);
        queryDef.addField(ClientBrandingTable.UseVendorLogoForDarkBg);
        queryDef.addField(ClientBrandingTable.UpdateDate);

        // Built as an explicit QueryParameter so a not-equal operator can be used; the key is
        // passed as text, so brandingKey 7 yields the condition key <> "7" and every other
        // branding is returned.
        queryDef.addParameter(new QueryParameter(
                ClientBrandingTable.Key, "<>", String.valueOf(brandingKey)));

        queryDef.addSortField(ClientBrandingTable.Name);

        return getList(BaseBranding.class, queryDef.getSelectSQL());
    }


    /**
     * Returns the list of all active brandings
     *
     * @return all active brandings
     * @throws com.valvizo.exception.DataAccessException on error
     */
    public List<BaseBranding> getAllActiveBaseBrandings() throws DataAccessException {
        // Same six-column selection as above, narrowed to active brandings and ordered by name.
        QueryDef queryDef = new QueryDef(getDbDriver());
        queryDef.addField(ClientBrandingTable.Key);
        queryDef.addField(ClientBrandingTable.Name);
        queryDef.addField(ClientBrandingTable.Active);
        queryDef.addField(ClientBrandingTable.Stock);
        queryDef.addField(ClientBrandingTable.UseVendorLogoForDarkBg);
        queryDef.addField(ClientBrandingTable.UpdateDate);

        queryDef.addSortField(ClientBrandingTable.Name);

        // Only rows whose Active flag is true pass this filter; inactive brandings, stock or not,
        // are left out.
        queryDef.addParameter(ClientBrandingTable.Active, true);

        return getList(BaseBranding.class, queryDef.getSelectSQL());
    }

    /**
     *
     * @param brandingKey  branding id
     * @param name  name of client branding
     * @return true if the branding with that key has that name
     */
    public boolean isNameForBranding(int brandingKey, String name )
        throws DataAccessException {
        // Both parameters must match, so the result is true only when exactly one row has this key
        // and this name. For example, if row 5 is named "Blue", (5, "Blue") yields one row and
        // true, while (5, "Red") yields none and false.
        QueryDef queryDef = new QueryDef(getDbDriver());
        queryDef.addField(ClientBrandingTable.Key);
        queryDef.addField(ClientBrandingTable.Name);
        queryDef.addField(ClientBrandingTable.Active);
        queryDef.addField(ClientBrandingTable.Stock);
        queryDef.addField(ClientBrandingTable.UseVendorLogoForDarkBg);
        queryDef.addField(ClientBrandingTable.UpdateDate);

        queryDef.addParameter(ClientBrandingTable.Key, brandingKey);
        queryDef.addParameter(ClientBrandingTable.Name, name);

        List<BaseBranding> baseBrandingList =
                getList(BaseBranding.class, queryDef.getSelectSQL());
        return (baseBrandingList.size() == 1);

    }

    /**
     * Counts the brandings whose name equals the given value by loading them as BaseBranding
     * objects and taking the list size; it returns 0 when no branding uses the name.
     */
    public int getNameCount(String name )
        throws DataAccessException {
        QueryDef queryDef = new QueryDef(getDbDriver());
        queryDef.addField(ClientBrandingTable.Key);
        queryDef.addField(ClientBrandingTable.Name);
        queryDef.addField(ClientBrandingTable.Active);
        queryDef.addField(ClientBrandingTable.Stock);
        queryDef.addField(ClientBrandingTable.UseVendorLogoForDarkBg);
        queryDef.addField(ClientBrandingTable.UpdateDate);

        queryDef.addParameter(ClientBrandingTable.Name, name);

        List<BaseBranding> baseBrandingList =
                getList(BaseBranding.class, queryDef.getSelectSQL());
        return (baseBrandingList.size());

    }
}
