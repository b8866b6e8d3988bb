/*
 * Describes the remotable "Station" service and its launcher class name. When constructed, it
 * registers the connector driver files and the station files as required files for the service.
 */
package com.valvizo.node.service;

import com.valvizo.node.ServiceDescriptor;
import com.valvizo.node.goprintfile.ValviZoFileStore;

import java.io.Serializable;

public class StationService extends ServiceDescriptor implements Serializable {

    private static final long serialVersionUID = -691950962186051747L;

    public StationService(){
        addRequiredFiles(ValviZoFileStore.getConnectorDriverFiles());
        addRequiredFiles(ValviZoFileStore.getStationFiles());
    }

    @Override
    public String getName() {
        return "Station";
    }

    @Override
    public String getClassName() {
        return "com.valvizo.station.launcher.StationLauncher";
    }

    public boolean isRemotable() {
        return true;
    }
}
