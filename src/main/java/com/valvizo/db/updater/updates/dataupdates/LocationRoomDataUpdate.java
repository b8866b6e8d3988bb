/*
 * Folds the deprecated room value into each location's name and saves only the locations it
 * changes.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.databean.LocationDataBean;
import com.valvizo.db.updater.BaseDataUpdate;
import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.table.LocationTable;
import com.valvizo.value.Location;

import java.util.List;
import java.util.Map;

public class LocationRoomDataUpdate extends BaseDataUpdate {

	@Override
	public void performUpdate() throws Exception {

		LocationDataBean locationDataBean = new LocationDataBean( getWorkUnit() );
		List<Location> locations = locationDataBean.getAllLocations();
		for(Location location : locations ){
			Map<DeprecatedFieldDescriptor, Object> deprecatedFields = loadDeprecatedFields( location, LocationTable.Table );
			String room = (String) deprecatedFields.get(LocationTable.Room);
			// The contains check stops reruns from appending the room twice: name Library with
			// room 101 becomes Library 101, and a second run finds 101 already in the name and
			// skips it.
			if( room != null && !location.getName().contains( room ) ){
				location.setName( location.getName() + " " + room );
				locationDataBean.persist(location);
			}
		}
	}

}
