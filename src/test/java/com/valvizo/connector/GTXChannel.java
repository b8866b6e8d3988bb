package com.valvizo.connector;

import com.valvizo.xmlrpc.ConnectorToGTXClientBean;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

/**
 * The GTX side that connectors and devices reach through ConnectorToGTXClientBean.getInstance(), for tests: settings objects
 * looked up by key (getXxxByAccountKey), next keys, and whatever the test answers by method name; everything else the GTX's
 * own in-process channel when the test has set {@link #gtx} (on a database it opened), else null/0/false.
 */
final class GTXChannel {
    /**
     * The proxy answers a call with one of these settings only when the call has exactly one
     * argument equal to the key and the setting is an instance of the method's return type, so a
     * key serves only getters of its own kind.
     */
    static final Map<Integer, Object> settings = new ConcurrentHashMap<>();
    static final Map<String, Function<Object[], Object>> answers = new ConcurrentHashMap<>();
    static volatile ConnectorToGTXChannel gtx;
    private static final AtomicInteger nextKey = new AtomicInteger();

    static void install() throws ReflectiveOperationException {
        set(Proxy.newProxyInstance(GTXChannel.class.getClassLoader(), new Class<?>[] { ConnectorToGTXChannel.class }, (p, m, a) -> {
            // A test's answer for a method name comes before everything else, including getNextKey
            // and the settings.
            if (answers.containsKey(m.getName())) return answers.get(m.getName()).apply(a);
            // Keys run 1, 2, 3 and so on for the life of the JVM; uninstall does not reset the
            // counter.
            if (m.getName().equals("getNextKey")) return nextKey.incrementAndGet();
            Object setting = a != null && a.length == 1 ? settings.get(a[0]) : null;
            if (m.getReturnType().isInstance(setting)) return setting;
            if (gtx != null) {
                try {
                    return m.invoke(gtx, a);
                } catch (InvocationTargetException e) {
                    // Rethrows the channel's own exception, so callers see the same type as from a
                    // real channel.
                    throw e.getCause();
                }
            }
            Class<?> t = m.getReturnType();
            // A proxy cannot return null for a primitive result, so boolean and int get false and
            // 0; every other type gets null.
            return t == boolean.class ? Boolean.FALSE : t == int.class ? 0 : null;
        }));
    }

    /** back to no channel, as before the GTX starts */
    static void uninstall() throws ReflectiveOperationException {
        set(null);
        gtx = null;
        settings.clear();
        answers.clear();
    }

    private static void set(Object channel) throws ReflectiveOperationException {
        // Replaces the static behind ConnectorToGTXClientBean.getInstance(), so code under test
        // reaches this proxy without being told about it.
        Field instance = ConnectorToGTXClientBean.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, channel);
    }
}
