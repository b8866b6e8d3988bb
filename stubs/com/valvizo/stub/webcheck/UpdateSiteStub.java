/* Stand-in for the vendor's update site, which cannot be had here: an HTTP server on the loopback address that answers
 * the web update check (any path, the query ignored) with one WebCheck package from a version to a newer one, and serves
 * that package's file under /download/. Written from the reading side of the check (ASPXMLWebCheckURL). The setting
 * webcheck.url points the check at it (http://127.0.0.1:PORT/webcheck).
 * Usage: java com.valvizo.stub.webcheck.UpdateSiteStub PORT [TARGET_VERSION]   (offers this build's version -> TARGET_VERSION, default 99.0) */
package com.valvizo.stub.webcheck;

import com.sun.net.httpserver.HttpServer;
import com.valvizo.system.Version;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class UpdateSiteStub implements Closeable {
    private final HttpServer server;

    public static void main(String[] args) throws Exception {
        String target = args.length > 1 ? args[1] : "99.0";
        UpdateSiteStub stub = new UpdateSiteStub(Integer.parseInt(args[0]), Version.getFullVersion(), target, "Update to " + target,
                ("update " + target).getBytes(StandardCharsets.UTF_8));
        System.out.println("UpdateSiteStub on " + stub.url() + " offers " + Version.getFullVersion() + " -> " + target);
        Thread.currentThread().join();
    }

    /** Offers an update from sourceVersion to targetVersion, whose file holds the given bytes; listens on port (0: any free port). */
    public UpdateSiteStub(int port, String sourceVersion, String targetVersion, String description, byte[] file) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        String xml = "<WebCheck><Package><SourceVersion>" + sourceVersion + "</SourceVersion><TargetVersion>" + targetVersion
                + "</TargetVersion><FileSize>" + file.length + "</FileSize><URL>" + url + "/download/update-" + targetVersion.replace(' ', '_')
                + ".zip</URL><Description>" + description + "</Description></Package></WebCheck>";
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().startsWith("/download/") ? file : xml.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The address to give webcheck.url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/webcheck";
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
