/*
 * Routes Jetty's internal log calls to one slf4j logger, so Jetty output lands in the
 * application's log. Every logger Jetty asks for is this same instance, and debug output follows
 * the slf4j debug level. The warn methods drop or downgrade a few known TLS and socket messages
 * caused by clients breaking off connections.
 */
package com.valvizo.node.web;

import java.net.SocketException;

import javax.net.ssl.SSLException;

import org.eclipse.jetty.util.log.Logger;
import org.slf4j.LoggerFactory;

public class JettyLogger implements Logger {

    private static final org.slf4j.Logger log = LoggerFactory.getLogger(JettyLogger.class);

    @Override
    public String getName() {
        return "JettyLogger";
    }

    @Override
    public Logger getLogger(String name) {
        // Returning this makes every Jetty component write through the single "JettyLogger"
        // output, whatever name it asks for.
        return this;
    }

    @Override
    public boolean isDebugEnabled() {
        // Jetty checks this before building debug messages, so it follows the level configured for
        // slf4j.
        return log.isDebugEnabled();
    }

    /**
     * The level is owned by the slf4j configuration, so Jetty's requests to change it have no
     * effect.
     */
    @Override
    public void setDebugEnabled(boolean enabled) {
    }

    @Override
    public void debug(Throwable throwable) {
        if (log.isDebugEnabled()) {
            log.debug(throwable.toString(), throwable);
        }
    }

    @Override
    public void debug(String message, Object... args) {
        if (log.isDebugEnabled()) {
            // Jetty messages carry {} placeholders, which slf4j fills from the args.
            log.debug(message, args);
        }
    }

    @Override
    public void debug(String message, long value) {
        if (log.isDebugEnabled()) {
            // Only the message text is written; the long argument does not appear in the output.
            log.debug(message);
        }
    }

    @Override
    public void debug(String message, Throwable throwable) {
        if (log.isDebugEnabled()) {
            log.debug(message, throwable);
        }
    }

    @Override
    public void info(String message, Object... args) {
        log.info(message, args);
    }

    @Override
    public void info(Throwable throwable) {
        log.info(throwable.toString(), throwable);
    }

    @Override
    public void info(String message, Throwable throwable) {
        log.info(message, throwable);
    }

    @Override
    public void warn(String message, Throwable throwable) {
        // Records whether one of the known handshake or reset cases below was already handled at
        // debug level, so it is not logged again as a warning.
        boolean logged = false;
        if (message != null) {
            // Renegotiation denials and "Ignoring extra content" messages are dropped at every
            // level.
            if (message.startsWith("TLS renegotiate denied:")
                    || message.startsWith("Ignoring extra content")) {
                return;
            }
        }
        if (throwable instanceof SSLException) {
            // Known handshake interruptions are only logged at debug level
            String text = throwable.getMessage();
            // For example, a client that drops out during the TLS handshake raises an SSLException
            // with one of these texts. It is logged at debug level, or not at all when debug is
            // off.
            if ("Unexpected end of handshake data".equals(text)) {
                if (log.isDebugEnabled()) {
                    log.debug(message, throwable);
                }
                logged = true;
            } else if ("Remote host closed connection during handshake".equals(text)) {
                if (log.isDebugEnabled()) {
                    log.debug(message, throwable);
                }
                logged = true;
            }
        } else if (throwable instanceof SocketException) {
            // Write errors on reset connections are only logged at debug level
            String text = throwable.getMessage();
            // The message must match exactly; a SocketException with any other text falls through
            // to a normal warning.
            if ("Connection reset by peer: socket write error".equals(text)) {
                if (log.isDebugEnabled()) {
                    log.debug(message, throwable);
                }
                logged = true;
            }
        }

        if (!logged) {
            String text = "";
            if (throwable != null && throwable.getMessage() != null) {
                text = throwable.getMessage();
            }
            // This catches denials reported in the throwable rather than the message. For example,
            // message "x" with cause text "TLS renegotiate denied: ..." is dropped.
            if ((message != null && message.startsWith("TLS renegotiate denied:"))
                    || text.startsWith("TLS renegotiate denied:")) {
                return;
            } else {
                log.warn(message, throwable);
            }
        }
    }

    @Override
    public void warn(Throwable throwable) {
        log.warn(throwable.toString(), throwable);
    }

    @Override
    public void warn(String message, Object... args) {
        if (message.startsWith("TLS renegotiate denied:")
                || message.startsWith("Ignoring extra content")) {
            // Renegotiation and extra content warnings are dropped
        } else {
            log.warn(message, args);
        }
    }

    @Override
    public void ignore(Throwable throwable) {
        if (log.isDebugEnabled()) {
            // Ignored exceptions appear only as a one-line debug entry, without a stack trace.
            log.debug("ignore " + throwable.toString());
        }
    }
}
