/*
 * Describes the remotable "Agent" service, started through a launcher class named by string. It
 * lists the page count driver files and the agent files as required files.
 */
package com.valvizo.node.service;

import com.valvizo.node.ServiceDescriptor;
import com.valvizo.node.goprintfile.ValviZoFileStore;

import java.io.Serializable;

public class AgentService extends ServiceDescriptor implements Serializable {

    private static final long serialVersionUID = -6098178791832833567L;

    public AgentService() {
        addRequiredFiles(ValviZoFileStore.getPageCountDriverFiles());
        addRequiredFiles(ValviZoFileStore.getAgentFiles());
    }

    @Override
    public String getName() {
        return "Agent";
    }

    @Override
    public String getClassName() {
        return "com.valvizo.launcher.AgentLauncher";
    }

    public boolean isRemotable() {
        return true;
    }
}
