/*
 * Creates demo location 1 with a fixed name, building and floor when no location has that key; an
 * existing location 1 is left untouched and nothing is persisted.
 */
package com.valvizo.demomode.demoseeds;

import com.valvizo.databean.LocationDataBean;
import com.valvizo.db.seed.IDataSeed;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.value.Location;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocationDemoSeed implements IDataSeed {

    private static Logger log = LoggerFactory.getLogger(LocationDemoSeed.class);

    @Override
    public void runSeed(SqlWorkUnit sqlWorkUnit) {
        LocationDataBean locationDataBean = new LocationDataBean(sqlWorkUnit);
        try {
            Location demoLocation = locationDataBean.getLocationByKey(1);
            if (demoLocation == null) {
                demoLocation = new Location();
                demoLocation.setName("Demo Location");
                demoLocation.setBuilding("Building");
                demoLocation.setFloor("Floor");
                // Key 1 is the location that PrinterCatalogDemoSeed's catalog entry points to.
                demoLocation.setKey(1);
                locationDataBean.persist(demoLocation);
            }
        } catch (Exception ex) {
            // Any failure, whether in the lookup or the insert, is only logged; no exception
            // leaves the method.
            log.error("Error attempting to load demo location.", ex);
        }
    }

}
