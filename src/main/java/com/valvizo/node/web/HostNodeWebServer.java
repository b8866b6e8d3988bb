/*
 * Starts an embedded Jetty server that serves the node control web application over HTTPS only, on
 * the port that SystemProperties gives. start() builds the whole stack in this order: a bounded
 * thread pool, a TLS context backed by a keystore, one connector, and a single web application
 * context mounted at the root. The keystore is generated on first run if it is absent. The context
 * exposes the NodeDescriptorManager as an attribute. stop() shuts down the Server that start()
 * stored in the server field, so start() must run first; that field is the only state the two
 * methods share.
 */
package com.valvizo.node.web;

import com.valvizo.node.NodeDescriptorManager;
import com.valvizo.system.SystemProperties;
import com.valvizo.tls.DefaultCertificateGenerator;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

import org.eclipse.jetty.server.ConnectionFactory;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.server.handler.HandlerCollection;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.eclipse.jetty.webapp.WebAppContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HostNodeWebServer {

    private static Logger log = LoggerFactory.getLogger(HostNodeWebServer.class);

    /**
     * Passed unchanged to the web application as the "NodeDescriptorManager" context attribute,
     * which the servlets read back to reach node information.
     */
    private final NodeDescriptorManager nodeDescriptorManager;
    /**
     * Null until start() assigns it; stop() relies on it being set.
     */
    private Server server;

    public HostNodeWebServer(NodeDescriptorManager nodeDescriptorManager) {
        this.nodeDescriptorManager = nodeDescriptorManager;
    }

    public void start()
            throws Exception {
        // Create a Server instance.
        QueuedThreadPool threadPool = new QueuedThreadPool();
        // Caps the pool at ten threads, so concurrent requests beyond what those threads can
        // handle wait for a free thread.
        threadPool.setMaxThreads(10);

        server = new Server(threadPool);
        // Registers a JVM shutdown hook, so the server stops when the process exits even if stop()
        // is never called.
        server.setStopAtShutdown(true);        

        // The same port is used both for the connector and as the secure port in the HTTP
        // configuration below.
        final int port = SystemProperties.getInstance().getNodeListenerPort();
        String warPath = SystemProperties.getInstance().getNodeWebRoot();

        // HTTPS Configuration
        SystemProperties sysProps = SystemProperties.getInstance();
        String keyPassword = sysProps.getTLSKeyPassword();
        String keyStoreFilename = sysProps.getGTXTLSKeystoreFilename();
        File keyFile = new File(keyStoreFilename);
        // With no keystore at the configured path, a self-signed certificate is written there.
        // Later runs reuse that file, and Jetty opens it with the configured key password.
        if (!keyFile.exists()) {
            log.info("Generating self-signed TLS Certificate to "
                    + keyFile.getCanonicalPath() + " on first run...");
            new DefaultCertificateGenerator()
                    .generateDefaultCertificate(keyFile);
        }

        // HTTPS SSL Context Factory
        SslContextFactory.Server secureContext = new SslContextFactory.Server();
        secureContext.setKeyStorePath(keyFile.getAbsolutePath());
        secureContext.setKeyStorePassword(keyPassword);
        // Selects TLS 1.2 for the SSL context, and the next line removes the SSL protocol family
        // from what Jetty will negotiate.
        secureContext.setProtocol("TLSv1.2");
        secureContext.addExcludeProtocols(new String[]{"SSL", "SSLv2", "SSLv3"});
        // Disables the listed RC4, DES, 3DES, NULL, anonymous and export suites; any suite not
        // named here stays enabled if the JVM offers it.
        secureContext.setExcludeCipherSuites(new String[]{
                    "SSL_RSA_WITH_RC4_128_SHA",
                    "SSL_RSA_WITH_3DES_EDE_CBC_SHA",
                    "SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA",
                    "SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA",
                    "SSL_RSA_WITH_RC4_128_MD5",
                    "SSL_DH_anon_WITH_RC4_128_MD5",
                    "SSL_DH_anon_WITH_3DES_EDE_CBC_SHA",
                    "SSL_RSA_WITH_NULL_SHA",
                    "SSL_RSA_WITH_NULL_MD5",
                    "SSL_RSA_WITH_DES_CBC_SHA",
                    "SSL_DHE_RSA_WITH_DES_CBC_SHA",
                    "SSL_DHE_DSS_WITH_DES_CBC_SHA",
                    "SSL_DH_anon_WITH_DES_CBC_SHA",
                    "SSL_RSA_EXPORT_WITH_RC4_40_MD5",
                    "SSL_DH_anon_EXPORT_WITH_RC4_40_MD5",
                    "SSL_RSA_EXPORT_WITH_DES40_CBC_SHA",
                    "SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA",
                    "SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA",
                    "SSL_DH_anon_EXPORT_WITH_DES40_CBC_SHA"});

        // Node HTTPS configuration
        HttpConfiguration nodeHttpsConfig = new HttpConfiguration();
        nodeHttpsConfig.setSecureScheme("https");
        nodeHttpsConfig.setSecurePort(port);
        // Sets a 32 KB response buffer and 8 KB limits on request and response headers; Jetty
        // rejects a request whose headers exceed the limit.
        nodeHttpsConfig.setOutputBufferSize(32768);
        nodeHttpsConfig.setRequestHeaderSize(8192);
        nodeHttpsConfig.setResponseHeaderSize(8192);
        // The server version header is sent, while the Date header is left out.
        nodeHttpsConfig.setSendServerVersion(true);
        nodeHttpsConfig.setSendDateHeader(false);

        // Node HTTPS connector
        ServerConnector nodeConnector = new ServerConnector(server, secureContext,
                new ConnectionFactory[]{new HttpConnectionFactory(nodeHttpsConfig)});
        // The value is in milliseconds, so a connection that stays idle for thirty seconds is
        // closed by Jetty.
        nodeConnector.setPort(port);
        nodeConnector.setIdleTimeout(30000L);

        // Add the connector to the server
        server.addConnector(nodeConnector);

        // Create temporary folder for the web application
        File tempWebFolder = new File(SystemProperties.getTempDirectory(), "ncweb");
        // The same folder under the system temp directory is reused on every start as Jetty's work
        // area for this web application.
        tempWebFolder.mkdirs();

        // Configure the web application
        WebAppContext webapp = new WebAppContext();
        // An optional webdefault.xml in the home directory replaces Jetty's built-in defaults
        // descriptor; without that file, Jetty's own defaults apply.
        if (new File(SystemProperties.getHomeDirectory(), "webdefault.xml").exists()) {
            webapp.setDefaultsDescriptor(new File(SystemProperties.getHomeDirectory(),
                    "webdefault.xml").getAbsolutePath());
        }
        webapp.setTempDirectory(tempWebFolder);
        webapp.setContextPath("/");
        webapp.setWar(warPath);
        // An empty URLClassLoader parented on the current context loader gives the web application
        // its own loader layer while it still sees the host's classes.
        URLClassLoader classLoader = new URLClassLoader(new URL[0],
                Thread.currentThread().getContextClassLoader());
        webapp.setClassLoader(classLoader);
        // With parent priority false, classes are looked up in the web application before the
        // parent loader, apart from the classes Jetty always takes from the server.
        webapp.setParentLoaderPriority(false);
        // SystemProperties decides whether the WAR is unpacked into the temp folder before it is
        // served.
        webapp.setExtractWAR(SystemProperties.getInstance().getExtractWAR());

        // Attach node manager to the context, allowing it to be used to access
        // information about the node
        webapp.setAttribute("NodeDescriptorManager",
                this.nodeDescriptorManager);

        // Tells Jetty which container jars to scan for tag libraries and fragments: the servlet
        // API, JSTL and taglibs jars on the host class path.
        webapp.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern",
                ".*/[^/]*servlet-api-[^/]*\\.jar$|.*/javax.servlet.jsp.jstl-.*\\.jar$|.*/[^/]*taglibs.*\\.jar$");

        // The handler chain is handler collection, then context collection, then the single webapp
        // at "/", so every request path reaches the webapp.
        ContextHandlerCollection contexts = new ContextHandlerCollection();
        contexts.addHandler(webapp);

        HandlerCollection handlers = new HandlerCollection();
        handlers.setHandlers(new Handler[]{contexts});

        server.setHandler(handlers);

        // Binds the connector and deploys the webapp; this throws if the port is taken or the
        // keystore cannot be opened.
        server.start();
    }

    public void stop()
            throws Exception {
        // Stops the connector and the webapp built by start().
        server.stop();
    }
}
