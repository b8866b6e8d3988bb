/*
 * Describes the "GTX" service and the launcher class name used to start it. It declares no
 * required files and cannot be remoted.
 */
package com.valvizo.node.service;

import com.valvizo.node.ServiceDescriptor;

import java.io.Serializable;

public class GTXService extends ServiceDescriptor implements Serializable {

    private static final long serialVersionUID = 6864877809510241033L;

    public GTXService() {
    }

    @Override
    public String getName() {
        return "GTX";
    }

    @Override
    public String getClassName() {
        return "com.valvizo.launcher.GTXLauncher";
    }

    public boolean isRemotable() {
        /* The GTX service must not be remoted! */
        return false;
    }
}
