/*
 * Maps each action class name to the one subsystem that handles it, across six subsystems created
 * as public fields. The constructor builds the map once from a fixed list; when two subsystems
 * list the same action, the one earlier in the list keeps it and a warning names both.
 * determineSubSystem then resolves an action class by its name, returning null with a warning when
 * no subsystem registered it.
 */
package com.valvizo.cache;

import com.valvizo.dispatch.action.Action;
import com.valvizo.dispatch.subsystem.SubSystem;
import com.valvizo.dispatch.subsystem.type.AdminHelpSubSystem;
import com.valvizo.dispatch.subsystem.type.AdminSubSystem;
import com.valvizo.dispatch.subsystem.type.ClientHelpSubSystem;
import com.valvizo.dispatch.subsystem.type.ClientSubSystem;
import com.valvizo.dispatch.subsystem.type.LdapBrowserSubSystem;
import com.valvizo.dispatch.subsystem.type.LogViewerSubSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a memory cache that maps each action class to the SubSystem
 * it is registered with.
 *
 */
public class SubSystemCache {
    private static final Logger log = LoggerFactory.getLogger(SubSystemCache.class);

    // This map shows which SubSystem each action class belongs to
    private final ConcurrentMap<String,SubSystem> actionClassToSubSystemMap =
                     new ConcurrentHashMap<>();

    // Declare the SubSystem objects of the project here AND it is already
    // initialized here with a specific type of SubSystem class
    public final SubSystem adminSubSystem = new AdminSubSystem();
    public final SubSystem adminHelpSubSystem = new AdminHelpSubSystem();
    public final SubSystem ldapBrowserSubSystem = new LdapBrowserSubSystem();
    
    public final SubSystem clientSubSystem = new ClientSubSystem();
    public final SubSystem clientHelpSubSystem = new ClientHelpSubSystem();
    
    public final SubSystem logViewerSubSystem = new LogViewerSubSystem();


    public SubSystemCache() {
        initialize();
    }


    private void initialize() {

        // Register each SubSystem object and it's list of action classes
        List<SubSystem> subSystemList = new ArrayList<>();

        // The order of these adds decides who owns a duplicated action: one listed by both
        // adminSubSystem and clientSubSystem stays with adminSubSystem.
        subSystemList.add(this.adminSubSystem);
        subSystemList.add(this.adminHelpSubSystem);
        subSystemList.add(this.ldapBrowserSubSystem);
        
        subSystemList.add(this.clientSubSystem);
        subSystemList.add(this.clientHelpSubSystem);
        
        subSystemList.add(this.logViewerSubSystem);

        // Now build our class-to-SubSystem mapping from this master list
        buildClassToSubSystemMapping(subSystemList);
    }


    private void buildClassToSubSystemMapping(List<SubSystem> subSystemList) {

        // Clearing first makes a rebuild replace all earlier mappings rather than merge with them.
        actionClassToSubSystemMap.clear();
        
        for (SubSystem subSystem : subSystemList) {
            for (Class<? extends Action> subSystemActionClass : subSystem.getActionClasses()) {

                // Keys are Class.getName() values, so lookups match by fully qualified name, not
                // by Class identity.
                if (actionClassToSubSystemMap.containsKey( subSystemActionClass.getName() )) {
                    SubSystem otherSubSystem =
                              actionClassToSubSystemMap.get(subSystemActionClass.getName());
                    
                    // The duplicate is only logged and skipped, leaving the first mapping in
                    // place.
                    log.warn("Attempting to register action: " +
                                  subSystemActionClass.getName() +
                                  " with SubSystem: " + subSystem.getName() +
                                  " but the action is already registered with: " +
                                  otherSubSystem.getName());
                } else {
                    actionClassToSubSystemMap.put(subSystemActionClass.getName(), subSystem);
                }
            }
        }

    }


    /**
     * Returns null for an unregistered action class, so callers must handle a missing subsystem;
     * the warning is logged on every such lookup.
     */
    public SubSystem determineSubSystem(Class<? extends Action> actionClass) {

        SubSystem subSystem = actionClassToSubSystemMap.get( actionClass.getName() );
        
        if (subSystem == null) {
            log.warn("Action: " + actionClass + " was not registered for any SubSystem.");
        }

        return subSystem;
    }

}
