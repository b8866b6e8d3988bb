package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.QueryParameter;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.LocationTable;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.Location;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Data access for location rows (name, building, floor) keyed by LocationKey.
 */
public class LocationDataBean extends DataBean
{
    private static final Logger log = LoggerFactory.getLogger(LocationDataBean.class);

    public LocationDataBean()
    {
        super();
    }

    public LocationDataBean(SqlWorkUnit sqlWorkUnit)
    {
        super(sqlWorkUnit);
    }

    @Override
    protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException
    {
        if (dto instanceof Location)
        {
            Location location = (Location) dto;
            location.setKey(getInt(rs, LocationTable.LocationKey));
            location.setName(getString(rs, LocationTable.Name));
            location.setBuilding(getString(rs, LocationTable.Building));
            location.setFloor(getString(rs, LocationTable.Floor));
        }
    }

    public Location persist(Location location) throws DataAccessException
    {
        UpdateDef updateDef = new UpdateDef(LocationTable.Table, getDbDriver());
        updateDef.addField(LocationTable.Name, location.getName());
        updateDef.addField(LocationTable.Building, location.getBuilding());
        updateDef.addField(LocationTable.Floor, location.getFloor());
        persistDTO(location, updateDef, LocationTable.PK_LOCATION);
        return location;
    }

    public List<Location> getAllLocations() throws DataAccessException
    {
        QueryDef queryDef = new QueryDef(LocationTable.Table, getDbDriver());
        return getList(Location.class, queryDef.getSelectSQL());
    }

    public Location getLocationByKey(int locationKey) throws DataAccessException
    {
        QueryDef queryDef = new QueryDef(LocationTable.Table, getDbDriver());
        queryDef.addParameter(LocationTable.LocationKey, locationKey);
        return getDTO(Location.class, queryDef.getSelectSQL());
    }

    /**
     * Returns only the matching location keys rather than full Location objects.
     */
    public List<Integer> searchLocations(String search) throws DataAccessException
    {
        QueryDef queryDef = new QueryDef(getDbDriver());
        queryDef.addField(LocationTable.LocationKey);

        // case-insensitive LIKE match of the location name on the lowercased search term
        search = search.toLowerCase();
        QueryParameter queryParam = new QueryParameter();
        queryParam.setLeftField(LocationTable.Name);
        queryParam.setIgnoreCase(true);
        queryParam.setEquality("like");
        // The term is used as given, so callers must supply any LIKE wildcards themselves.
        queryParam.setRightValue(search);
        queryDef.addParameter(queryParam);

        return getSimpleList(Integer.class, queryDef.getSelectSQL());
    }

    /**
     * Builds a key to Location map from every row; a duplicate key would keep the last row read.
     */
    public Map<Integer, Location> getLocationKeyToLocationMap() throws DataAccessException
    {
        List<Location> locations = getAllLocations();
        Map<Integer, Location> locationKeyToLocationMap = new HashMap<Integer, Location>();
        for (Location location : locations)
        {
            locationKeyToLocationMap.put(location.getKey(), location);
        }
        return locationKeyToLocationMap;
    }
}
