/*
 * Maps pay station branding rows to and from two DTO shapes: a minimal BaseBranding holding key,
 * name, active, stock, vendor-logo flag and update date, and the full PayStationBranding, which
 * adds fonts, colors, images, sizes and column settings. Read methods build a QueryDef that
 * selects either the six base columns or the whole table, then pass the SQL to the inherited
 * getList or getDTO helpers. makeDTO turns a result row into whichever shape was requested.
 * persist writes through an UpdateDef and persistDTO, then updates the entity cache. The two
 * single-key lookups check that cache before querying.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.PrintJobColumnData;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.PayStationBrandingTable;
import com.valvizo.types.StationLogoType;
import com.valvizo.types.WallpaperOption;
import com.valvizo.util.DateUtil;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.PayStationBranding;
import com.valvizo.value.minimal.BaseBranding;

import java.awt.Color;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

/**
 * Relies on DataBean for the database driver, the typed column readers, the list and DTO helpers,
 * persistDTO, and the per-class entity cache keyed by branding key.
 */
public class PayStationBrandingDataBean extends DataBean
{
    public PayStationBrandingDataBean()
    {
        super();
    }
    
    public PayStationBrandingDataBean( SqlWorkUnit sqlWorkUnit )
    {
        super( sqlWorkUnit );
    }
    
    /**
     * Uses two independent instanceof checks rather than if/else. A PayStationBranding is also a
     * BaseBranding (getBaseBranding returns one as the other), so it gets both blocks, while a
     * plain BaseBranding gets only the first. That matters because the base queries select only
     * those six columns.
     */
    protected void makeDTO( DataTransferObject dto, ResultSet rs )
        throws SQLException
    {
        if ( dto instanceof BaseBranding )
        {
            BaseBranding base = ( BaseBranding )dto;
            base.setKey( getInt( rs, PayStationBrandingTable.Key ) );
            base.setName( getString( rs, PayStationBrandingTable.Name ) );
            base.setActive( getBoolean( rs, PayStationBrandingTable.Active ) );
            base.setStock( getBoolean( rs, PayStationBrandingTable.Stock ) );
            base.setUseVendorLogoForDarkBg( getBoolean( rs, PayStationBrandingTable.UseVendorLogoForDarkBg ) );
            base.setUpdateDate( getDate( rs, PayStationBrandingTable.UpdateDate ) );
        }
        
        if ( dto instanceof PayStationBranding )
        {
            PayStationBranding psb = ( PayStationBranding )dto;
            psb.setFontName( getString( rs, PayStationBrandingTable.FontName ) );
            psb.setAlternateFontName( getString( rs, PayStationBrandingTable.AltFontName ) );
            // Colors are stored as the int from Color.getRGB. new Color(int) keeps only the low 24
            // bits, so alpha is lost on read: a stored 0x80FF0000 comes back as opaque red,
            // 0xFFFF0000.
            psb.setWallpaperStartColor( new Color( getInt( rs, PayStationBrandingTable.WallpaperStartColor ) ) );
            psb.setWallpaperEndColor( new Color( getInt( rs, PayStationBrandingTable.WallpaperEndColor ) ) );
            psb.setWallpaperImage( getImage( rs, PayStationBrandingTable.WallpaperImage ) );
            // Stored strings are mapped back to their types through find; persist writes getKey()
            // for the same columns.
            psb.setWallpaperOption( WallpaperOption.find( getString( rs, PayStationBrandingTable.WallpaperOption ) ) );
            psb.setLogoType( StationLogoType.find( getString( rs, PayStationBrandingTable.LogoType ) ) );
            // The LogoImage column holds either image bytes or logo text, depending on LogoType,
            // so the type must be set before this branch reads it.
            byte logoBytes[] = getImage( rs, PayStationBrandingTable.LogoImage );
            if ( psb.getLogoType().equals( StationLogoType.Image ) )
            {
                // Image logos keep the raw bytes, and logo text is left unset.
                psb.setLogoImage( logoBytes );
            }
            else
            {
                // For a text logo, a null column leaves the logo text unset. Otherwise the bytes
                // are decoded with the platform default charset, matching getBytes() on the write
                // side.
                if ( logoBytes != null )
                {
                    psb.setLogoText( new String( logoBytes ) );
                }
            }
            psb.setInfoTextSize( getInt( rs, PayStationBrandingTable.InfoTextSize ) );
            psb.setInfoTextColor( new Color( getInt( rs, PayStationBrandingTable.InfoTextColor ) ) );
            psb.setInfoBackgroundColor( new Color( getInt( rs, PayStationBrandingTable.InfoBackgroundColor ) ) );
            psb.setInfoOpacity( getInt( rs, PayStationBrandingTable.InfoOpacity ) );
            psb.setDefaultSurfaceStartColor( new Color( getInt( rs, PayStationBrandingTable.DefaultSurfaceStartColor ) ) );
            psb.setDefaultSurfaceEndColor( new Color( getInt( rs, PayStationBrandingTable.DefaultSurfaceEndColor ) ) );
            psb.setDefaultSurfaceBorderColor( new Color( getInt( rs, PayStationBrandingTable.DefaultSurfaceBorderColor ) ) );
            psb.setNameSelectionButtonImage( getImage( rs, PayStationBrandingTable.NameSelectionButtonImage ) );
            psb.setNameSelectionTextSize( getInt( rs, PayStationBrandingTable.NameSelectionTextSize ) );
            psb.setNameSelectionTextColor( new Color( getInt( rs, PayStationBrandingTable.NameSelectionTextColor ) ) );
            psb.setActionButtonImage( getImage( rs, PayStationBrandingTable.ActionButtonImage ) );
            psb.setActionTextSize( getInt( rs, PayStationBrandingTable.ActionTextSize ) );
            psb.setActionTextColor( new Color( getInt( rs, PayStationBrandingTable.ActionTextColor ) ) );
            psb.setQuotaActionBackgroundImage( getImage( rs, PayStationBrandingTable.QuotaActionBackgroundImage ) );
            psb.setQuotaActionButtonImage( getImage( rs, PayStationBrandingTable.QuotaActionButtonImage ) );
            psb.setQuotaActionTextSize( getInt( rs, PayStationBrandingTable.QuotaActionTextSize ) );
            psb.setQuotaActionTextColor( new Color( getInt( rs, PayStationBrandingTable.QuotaActionTextColor ) ) );
            // The stored column list is a single string parsed into PrintJobColumnData; persist
            // writes it back with getAsDbString.
            psb.setDisplayColumns( new PrintJobColumnData( getString( rs, PayStationBrandingTable.DisplayColumns ) ) );
            psb.setSortColumn( getString( rs, PayStationBrandingTable.SortColumn ) );
            psb.setSortOrder( getString( rs, PayStationBrandingTable.SortOrder ) );
            
            psb.setTotalTextSize( getInt( rs, PayStationBrandingTable.TotalTextSize ) );
            psb.setTotalTextColor( new Color( getInt( rs, PayStationBrandingTable.TotalTextColor ) ) );
            psb.setTotalBackgroundColor( new Color( getInt( rs, PayStationBrandingTable.TotalBackgroundColor ) ) );
            psb.setTotalOpacity( getInt( rs, PayStationBrandingTable.TotalOpacity ) );
            
            psb.setInputButtonTextSize( getInt( rs, PayStationBrandingTable.InputButtonTextSize ) );
            psb.setInputButtonTextColor( new Color( getInt( rs, PayStationBrandingTable.InputButtonTextColor ) ) );
            psb.setInputButtonBackgroundColor( new Color( getInt( rs, PayStationBrandingTable.InputButtonBackgroundColor ) ) );
            psb.setInputButtonBorderColor( new Color( getInt( rs, PayStationBrandingTable.InputButtonBorderColor ) ) );
            
            psb.setInputSelectedTextColor( new Color( getInt( rs, PayStationBrandingTable.InputSelectedTextColor ) ) );
            psb.setInputSelectedBackgroundColor( new Color( getInt( rs, PayStationBrandingTable.InputSelectedBackgroundColor ) ) );
            psb.setInputSelectedBorderColor( new Color( getInt( rs, PayStationBrandingTable.InputSelectedBorderColor ) ) );
            
            psb.setPayPromptTextSize( getInt( rs, PayStationBrandingTable.PayPromptTextSize ) );
            psb.setPayPromptTextColor( new Color( getInt( rs, PayStationBrandingTable.PayPromptTextColor ) ) );
            psb.setPayPromptBackgroundColor( new Color( getInt( rs, PayStationBrandingTable.PayPromptBackgroundColor ) ) );
            psb.setPayPromptOpacity( getInt( rs, PayStationBrandingTable.PayPromptOpacity ) );
        }
    }
    
    /**
     * Saves either shape and returns the object the caller should keep from then on. For a full
     * branding that is the value from putCachedEntity; for a base-only save it is the argument
     * itself.
     */
    public BaseBranding persist( BaseBranding base )
        throws DataAccessException
    {
        UpdateDef updateDef = new UpdateDef( PayStationBrandingTable.Table, getDbDriver() );
        
        updateDef.addField( PayStationBrandingTable.Name, base.getName() );
        updateDef.addField( PayStationBrandingTable.Active, base.isActive() );
        updateDef.addField( PayStationBrandingTable.Stock, base.isStock() );
        updateDef.addField( PayStationBrandingTable.UseVendorLogoForDarkBg, base.isUseVendorLogoForDarkBg() );
        
        // Only non-stock brandings are stamped with the current time. A stock branding keeps
        // whatever update date the DTO already carries, and that value is still written below.
        if ( !base.isStock() )
        {
            base.setUpdateDate( DateUtil.getCurrentTimestamp() );
        }
        updateDef.addField( PayStationBrandingTable.UpdateDate, base.getUpdateDate() );
        // When only a BaseBranding is passed, only the base columns are added, so its style
        // columns are left out of this UpdateDef.
        if ( base instanceof PayStationBranding )
        {
            PayStationBranding psb = ( PayStationBranding )base;
            updateDef.addField( PayStationBrandingTable.FontName, psb.getFontName() );
            updateDef.addField( PayStationBrandingTable.AltFontName, psb.getAlternateFontName() );
            // getRGB packs alpha into the top byte of the int, but that byte is dropped again when
            // the row is read back.
            updateDef.addField( PayStationBrandingTable.WallpaperStartColor, psb.getWallpaperStartColor().getRGB() );
            updateDef.addField( PayStationBrandingTable.WallpaperEndColor, psb.getWallpaperEndColor().getRGB() );
            updateDef.addBinaryField( PayStationBrandingTable.WallpaperImage, psb.getWallpaperImage() );
            updateDef.addField( PayStationBrandingTable.WallpaperOption, psb.getWallpaperOption().getKey() );
            updateDef.addField( PayStationBrandingTable.LogoType, psb.getLogoType().getKey() );
            // Mirrors the read side: one binary column holds image bytes for Image logos and
            // default-charset text bytes for other types.
            if ( psb.getLogoType().equals( StationLogoType.Image ) )
            {
                updateDef.addBinaryField( PayStationBrandingTable.LogoImage, psb.getLogoImage() );
            }
            else
            {
                if ( psb.getLogoText() != null )
                {
                    updateDef.addBinaryField( PayStationBrandingTable.LogoImage, psb.getLogoText().getBytes() );
                }
                else
                {
                    // The cast picks the byte[] overload of addBinaryField, so a missing logo text
                    // is sent as a null binary value rather than skipping the column.
                    updateDef.addBinaryField( PayStationBrandingTable.LogoImage, ( byte[] )null );
                }
            }
            updateDef.addField( PayStationBrandingTable.InfoTextSize, psb.getInfoTextSize() );
            updateDef.addField( PayStationBrandingTable.InfoTextColor, psb.getInfoTextColor().getRGB() );
            updateDef.addField( PayStationBrandingTable.InfoBackgroundColor, psb.getInfoBackgroundColor().getRGB() );
            updateDef.addField( PayStationBrandingTable.InfoOpacity, psb.getInfoOpacity() );
            updateDef.addField( PayStationBrandingTable.DefaultSurfaceStartColor, psb.getDefaultSurfaceStartColor().getRGB() );
            updateDef.addField( PayStationBrandingTable.DefaultSurfaceEndColor, psb.getDefaultSurfaceEndColor().getRGB() );
            updateDef.addField( PayStationBrandingTable.DefaultSurfaceBorderColor, psb.getDefaultSurfaceBorderColor().getRGB() );
            updateDef.addBinaryField( PayStationBrandingTable.NameSelectionButtonImage, psb.getNameSelectionButtonImage() );
            updateDef.addField( PayStationBrandingTable.NameSelectionTextSize, psb.getNameSelectionTextSize() );
            updateDef.addField( PayStationBrandingTable.NameSelectionTextColor, psb.getNameSelectionTextColor().getRGB() );
            updateDef.addBinaryField( PayStationBrandingTable.ActionButtonImage, psb.getActionButtonImage() );
            updateDef.addField( PayStationBrandingTable.ActionTextSize, psb.getActionTextSize() );
            updateDef.addField( PayStationBrandingTable.ActionTextColor, psb.getActionTextColor().getRGB() );
            updateDef.addBinaryField( PayStationBrandingTable.QuotaActionBackgroundImage, psb.getQuotaActionBackgroundImage() );
            updateDef.addBinaryField( PayStationBrandingTable.QuotaActionButtonImage, psb.getQuotaActionButtonImage() );
            updateDef.addField( PayStationBrandingTable.QuotaActionTextSize, psb.getQuotaActionTextSize() );
            updateDef.addField( PayStationBrandingTable.QuotaActionTextColor, psb.getQuotaActionTextColor().getRGB() );
            updateDef.addField( PayStationBrandingTable.DisplayColumns, psb.getDisplayColumns().getAsDbString() );
            updateDef.addField( PayStationBrandingTable.SortColumn, psb.getSortColumn() );
            updateDef.addField( PayStationBrandingTable.SortOrder, psb.getSortOrder() );
            
            updateDef.addField( PayStationBrandingTable.TotalTextSize, psb.getTotalTextSize() );
            updateDef.addField( PayStationBrandingTable.TotalTextColor, psb.getTotalTextColor().getRGB() );
            updateDef.addField( PayStationBrandingTable.TotalBackgroundColor, psb.getTotalBackgroundColor().getRGB() );
            updateDef.addField( PayStationBrandingTable.TotalOpacity, psb.getTotalOpacity() );
            
            updateDef.addField( PayStationBrandingTable.InputButtonTextSize, psb.getInputButtonTextSize() );
            updateDef.addField( PayStationBrandingTable.InputButtonTextColor, psb.getInputButtonTextColor().getRGB() );
            updateDef.addField( PayStationBrandingTable.InputButtonBackgroundColor, psb.getInputButtonBackgroundColor().getRGB() );
            updateDef.addField( PayStationBrandingTable.InputButtonBorderColor, psb.getInputButtonBorderColor().getRGB() );
            
            updateDef.addField( PayStationBrandingTable.InputSelectedTextColor, psb.getInputSelectedTextColor().getRGB() );
            updateDef.addField( PayStationBrandingTable.InputSelectedBackgroundColor, psb.getInputSelectedBackgroundColor().getRGB() );
            updateDef.addField( PayStationBrandingTable.InputSelectedBorderColor, psb.getInputSelectedBorderColor().getRGB() );
            
            updateDef.addField( PayStationBrandingTable.PayPromptTextSize, psb.getPayPromptTextSize() );
            updateDef.addField( PayStationBrandingTable.PayPromptTextColor, psb.getPayPromptTextColor().getRGB() );
            updateDef.addField( PayStationBrandingTable.PayPromptBackgroundColor, psb.getPayPromptBackgroundColor().getRGB() );
            updateDef.addField( PayStationBrandingTable.PayPromptOpacity, psb.getPayPromptOpacity() );
        }
        // Hands the filled UpdateDef and the primary key name to DataBean.persistDTO, before any
        // cache changes.
        persistDTO( base, updateDef, PayStationBrandingTable.PK_PAYSTATIONBRANDING );
        // Only full brandings are put into the cache here, so a full save replaces the cached
        // entry with what was just written.
        if ( base instanceof PayStationBranding )
        {
            return putCachedEntity( base );
        }
        else
        {
            // A base-only save must patch the cached full copy, if one exists. Otherwise
            // getPayStationBranding and getBaseBranding would keep serving the old name, flags and
            // date. Style fields in the cached copy are untouched because this save did not write
            // them.
            PayStationBranding cached = getCachedEntity( PayStationBranding.class, base.getKey() );
            if ( cached != null )
            {
                cached.setName( base.getName() );
                cached.setActive( base.isActive() );
                cached.setStock( base.isStock() );
                cached.setUseVendorLogoForDarkBg( base.isUseVendorLogoForDarkBg() );
                cached.setUpdateDate( base.getUpdateDate() );
            }
            return base;
        }
    }
    
    /**
     * Selects only the six base columns, sorted by name, so no image or style data is loaded.
     * Results come straight from the database; the cache is neither read nor filled.
     */
    public List<BaseBranding> getAllBaseBrandings()
        throws DataAccessException
    {
        QueryDef queryDef = new QueryDef( getDbDriver() );
        queryDef.addField( PayStationBrandingTable.Key );
        queryDef.addField( PayStationBrandingTable.Name );
        queryDef.addField( PayStationBrandingTable.Active );
        queryDef.addField( PayStationBrandingTable.Stock );
        queryDef.addField( PayStationBrandingTable.UseVendorLogoForDarkBg );
        queryDef.addField( PayStationBrandingTable.UpdateDate );
        queryDef.addSortField( PayStationBrandingTable.Name );
        return getList( BaseBranding.class, queryDef.getSelectSQL() );
    }
    
    public List<BaseBranding> getAllActiveBaseBrandings()
        throws DataAccessException
    {
        QueryDef queryDef = new QueryDef( getDbDriver() );
        queryDef.addField( PayStationBrandingTable.Key );
        queryDef.addField( PayStationBrandingTable.Name );
        queryDef.addField( PayStationBrandingTable.Active );
        queryDef.addField( PayStationBrandingTable.Stock );
        queryDef.addField( PayStationBrandingTable.UseVendorLogoForDarkBg );
        queryDef.addField( PayStationBrandingTable.UpdateDate );
        queryDef.addSortField( PayStationBrandingTable.Name );
        // Same query as getAllBaseBrandings, with an added Active = true condition, so inactive
        // brandings are left out.
        queryDef.addParameter( PayStationBrandingTable.Active, true );
        return getList( BaseBranding.class, queryDef.getSelectSQL() );
    }
    
    public List<PayStationBranding> getAllPayStationBrandings()
        throws DataAccessException
    {
        // Built from the table itself rather than from listed fields, so every column, images
        // included, is read. The cache is bypassed here as well.
        QueryDef queryDef = new QueryDef( PayStationBrandingTable.Table, getDbDriver() );
        queryDef.addSortField( PayStationBrandingTable.Name );
        return getList( PayStationBranding.class, queryDef.getSelectSQL() );
    }
    
    public List<PayStationBranding> getAllActivePayStationBrandings()
        throws DataAccessException
    {
        QueryDef queryDef = new QueryDef( PayStationBrandingTable.Table, getDbDriver() );
        queryDef.addSortField( PayStationBrandingTable.Name );
        // Full rows, limited to active brandings and sorted by name.
        queryDef.addParameter( PayStationBrandingTable.Active, true );
        return getList( PayStationBranding.class, queryDef.getSelectSQL() );
    }
    
    public PayStationBranding getPayStationBranding( int paystationBrandingKey )
        throws DataAccessException
    {
        // A cache hit returns the shared cached object, so changes a caller makes to it are seen
        // by later lookups of the same key.
        PayStationBranding branding = getCachedEntity( PayStationBranding.class, paystationBrandingKey );
        if ( branding != null )
        {
            return branding;
        }
        
        QueryDef queryDef = new QueryDef( PayStationBrandingTable.Table, getDbDriver() );
        queryDef.addParameter( PayStationBrandingTable.Key, paystationBrandingKey );
        // On a miss, the full row is read by key and cached, so later calls for this key skip the
        // query.
        branding = getDTO( PayStationBranding.class, queryDef.getSelectSQL() );
        
        return putCachedEntity( branding );
    }
    
    public BaseBranding getBaseBranding( int paystationBrandingKey )
        throws DataAccessException
    {
        // The cache holds only full brandings, so a hit returns a complete PayStationBranding
        // typed as a BaseBranding.
        PayStationBranding branding = getCachedEntity( PayStationBranding.class, paystationBrandingKey );
        if ( branding != null )
        {
            return branding;
        }
        
        // On a miss, only the six base columns are read by key. The result is not cached, so
        // repeated misses query again.
        QueryDef queryDef = new QueryDef( getDbDriver() );
        
        queryDef.addField( PayStationBrandingTable.Key );
        queryDef.addField( PayStationBrandingTable.Name );
        queryDef.addField( PayStationBrandingTable.Active );
        queryDef.addField( PayStationBrandingTable.Stock );
        queryDef.addField( PayStationBrandingTable.UseVendorLogoForDarkBg );
        queryDef.addField( PayStationBrandingTable.UpdateDate );
        queryDef.addParameter( PayStationBrandingTable.Key, paystationBrandingKey );
        
        return getDTO( BaseBranding.class, queryDef.getSelectSQL() );
    }
    
    /**
     * Goes through getBaseBranding, so a cached full branding answers without a query. Returns
     * null when that lookup yields null.
     */
    public Timestamp getPayStationBrandingUpdateDate( int paystationBrandingKey )
        throws DataAccessException
    {
        BaseBranding branding = getBaseBranding( paystationBrandingKey );
        if ( branding != null )
        {
            return branding.getUpdateDate();
        }
        return null;
    }
    
    /**
     * Reports true only when exactly one row matches both the key and the name. If the key belongs
     * to a branding with a different name, or no row has that key, the list is empty and the
     * result is false.
     */
    public boolean isNameForBranding( int brandingKey, String name )
        throws DataAccessException
    {
        QueryDef queryDef = new QueryDef( getDbDriver() );
        queryDef.addField( PayStationBrandingTable.Key );
        queryDef.addField( PayStationBrandingTable.Name );
        queryDef.addField( PayStationBrandingTable.Active );
        queryDef.addField( PayStationBrandingTable.Stock );
        queryDef.addField( PayStationBrandingTable.UseVendorLogoForDarkBg );
        queryDef.addField( PayStationBrandingTable.UpdateDate );
        queryDef.addParameter( PayStationBrandingTable.Key, brandingKey );
        queryDef.addParameter( PayStationBrandingTable.Name, name );
        // Full base rows are read just to count them; only the size of the list is used.
        List<BaseBranding> baseBrandingList = getList( BaseBranding.class, queryDef.getSelectSQL() );
        return baseBrandingList.size() == 1;
    }
    
    /**
     * Counts rows whose name equals the given name, whether active or not: 0 means the name is
     * unused, and 2 means two brandings already share it.
     */
    public int getNameCount( String name )
        throws DataAccessException
    {
        QueryDef queryDef = new QueryDef( getDbDriver() );
        queryDef.addField( PayStationBrandingTable.Key );
        queryDef.addField( PayStationBrandingTable.Name );
        queryDef.addField( PayStationBrandingTable.Active );
        queryDef.addField( PayStationBrandingTable.Stock );
        queryDef.addField( PayStationBrandingTable.UseVendorLogoForDarkBg );
        queryDef.addField( PayStationBrandingTable.UpdateDate );
        // Only the name is matched, so the branding being edited is counted too. A caller renaming
        // branding 5 to its own current name gets 1, not 0.
        queryDef.addParameter( PayStationBrandingTable.Name, name );
        List<BaseBranding> baseBrandingList = getList( BaseBranding.class, queryDef.getSelectSQL() );
        return baseBrandingList.size();
    }
}
