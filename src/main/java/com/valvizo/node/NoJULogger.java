package com.valvizo.node;

import org.slf4j.bridge.SLF4JBridgeHandler;

/**
 * Sends what libraries log through java.util.logging to slf4j, so it lands in the program's log
 * files instead of on the console.
 */
public final class NoJULogger {

    private NoJULogger() {
    }

    public static void install() {
        // The root logger's existing handlers are removed first, so records are not also printed
        // by the default console handler. The check avoids adding the bridge twice when install is
        // called more than once.
        SLF4JBridgeHandler.removeHandlersForRootLogger();
        if (!SLF4JBridgeHandler.isInstalled()) {
            SLF4JBridgeHandler.install();
        }
    }
}
