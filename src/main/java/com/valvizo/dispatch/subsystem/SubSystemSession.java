package com.valvizo.dispatch.subsystem;

import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.dispatch.view.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * Session data that gets stored on a per subsystem basis. The object contains a map of subsystem names to their session data
 * objects.
 */
public class SubSystemSession {

    /** The map of subsystems to the currently saved session data objects. */
    private final Map<String, SubSystemSessionData> subSystemNameToSessionDataMap = new HashMap<String, SubSystemSessionData>();

    /**
     * Clear the session data back to its default state, discarding any current data.
     */
    public void clear() {
        subSystemNameToSessionDataMap.clear();
    }

    /**
     * Get and if not present create the session data for a {@link SubSystem}.
     * 
     * @param subSystem the sub system
     * @return the sub system session data
     */
    private SubSystemSessionData getOrCreateSessionData(final SubSystem subSystem) {
        // Session data is keyed by the subsystem name, so every instance of one subsystem class
        // shares one entry.
        SubSystemSessionData sessionData;
        sessionData = subSystemNameToSessionDataMap.get(subSystem.getName());
        // The first write for a subsystem creates its entry; later writes reuse it, so the view
        // and the request data stay together.
        if (sessionData == null) {
            sessionData = new SubSystemSessionData();
            subSystemNameToSessionDataMap.put(subSystem.getName(), sessionData);
        }
        return sessionData;
    }

    /**
     * Get the previous WebRequestData associated to a SubSystem.
     * 
     * @param subSystem the sub system
     * @return the previous WebRequestData, or null
     */
    public WebRequestData getPreviousWebRequestData(final SubSystem subSystem) {
        WebRequestData webRequestData;
        // Unlike the setters, this lookup never creates an entry, so reading an unknown subsystem
        // leaves the map unchanged and yields null.
        SubSystemSessionData sessionData = subSystemNameToSessionDataMap.get(subSystem.getName());
        if (sessionData != null) {
            webRequestData = sessionData.getPreviousWebRequestData();
        }
        else {
            webRequestData = null;
        }
        return webRequestData;
    }

    /**
     * Get the previous WebView associated to a SubSystem.
     * 
     * @param subSystem the sub system
     * @return the previous web view, or null
     */
    public WebView getPreviousWebView(final SubSystem subSystem) {
        WebView view;
        // This is a read-only lookup; a subsystem with no stored data gives null rather than an
        // empty entry.
        final SubSystemSessionData sessionData = subSystemNameToSessionDataMap.get(subSystem.getName());
        if (sessionData != null) {
            view = sessionData.getPreviousWebView();
        }
        else {
            view = null;
        }
        return view;
    }

    /**
     * Set the WebRequestData of a subsystem inside a session map.
     * 
     * @param subSystem the sub system
     * @param webRequestData the web request data
     */
    public void setPreviousWebRequestData(final SubSystem subSystem, final WebRequestData webRequestData) {
        // Storing null still creates the entry, so clear() is the only way to remove a subsystem's
        // slot.
        final SubSystemSessionData sessionData = getOrCreateSessionData(subSystem);
        sessionData.setPreviousWebRequestData(webRequestData);
    }

    /**
     * Set the WebView of a subsystem inside a session map.
     * 
     * @param subSystem the sub system
     * @param previousWebView the previous web view
     */
    public void setPreviousWebView(final SubSystem subSystem, final WebView previousWebView) {
        final SubSystemSessionData sessionData = getOrCreateSessionData(subSystem);
        sessionData.setPreviousWebView(previousWebView);
    }

}
