/*
 * Shows a form for viewing and changing the database connection settings kept in SystemProperties.
 * GET fills the form from the stored values. POST reads the trimmed fields and requires a known
 * driver and a server. It then tests a connection with DatabaseTools and stores and saves the
 * settings only when the test succeeds. Both paths end in writeForm, which rebuilds the page from
 * the values it is given plus an optional message, and that page never contains the password.
 */
package com.valvizo.node.web;

import com.valvizo.db.tools.DatabaseTools;
import com.valvizo.sql.DatabaseDriver;
import com.valvizo.system.SystemProperties;
import com.valvizo.util.StrUtil;

import java.io.IOException;
import java.io.Serializable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.util.StringUtil;

/**
 * Configure Database: sets the GTX database connection (the db.* keys of valvizo.cfg). Save tests
 * the connection first and stores the settings only when it succeeds.
 */
public class DatabaseConfigurationServlet extends NodeServlet implements Serializable {

    private static final long serialVersionUID = 3050178271964531820L;

    /**
     * writeForm writes the form with these names and doPost reads them back, so both must keep
     * using the same constants.
     */
    private static final String FIELD_DRIVER_CLASS = "driverClass";
    private static final String FIELD_SERVER = "server";
    private static final String FIELD_DATABASE = "database";
    private static final String FIELD_SCHEMA = "schema";
    private static final String FIELD_USERID = "userId";
    private static final String FIELD_PASSWORD = "dbPassword";

    @Override
    public String getServletInfo() {
        return "Configure Database";
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        SystemProperties sysProps = SystemProperties.getInstance();
        // No password is passed, so the page never shows the stored one.
        writeForm(response, null, sysProps.getDbDriverClass(), sysProps.getDbServer(),
                sysProps.getDbDatabase(), sysProps.getDbSchema(), sysProps.getDbUserId());
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        SystemProperties sysProps = SystemProperties.getInstance();
        // param turns a missing field into "", so the server length check below cannot meet null.
        String driverClass = param(request, FIELD_DRIVER_CLASS);
        String server = param(request, FIELD_SERVER);
        String database = param(request, FIELD_DATABASE);
        String schema = param(request, FIELD_SCHEMA);
        String userId = param(request, FIELD_USERID);
        // Read without trimming, unlike the other fields, so spaces at either end of a password
        // are kept; a missing field gives null here.
        String password = request.getParameter(FIELD_PASSWORD);
        // A blank password field keeps the stored one.
        if (StrUtil.isEmpty(password)) {
            password = sysProps.getDbPassword();
        }

        String message;
        // A null driver means no usable driver was chosen; then no connection is tested and
        // nothing is stored.
        DatabaseDriver driver = DatabaseDriver.findByDriverClass(driverClass);
        // Database, schema and user ID may be empty; only a driver and a server are required.
        if (driver == null || server.length() == 0) {
            message = "A JDBC Driver and a Server must be provided.";
        } else {
            DatabaseTools dbTools = new DatabaseTools(driver, server, database, schema, userId, password);
            // Only the two failure codes are checked here; any other result counts as success and
            // the settings are stored.
            int result = dbTools.testConnection();
            if (result == DatabaseTools.DB_TEST_NO_DRIVER) {
                message = "Failed to locate JDBC driver " + driverClass + ": " + dbTools.getLastError();
            } else if (result == DatabaseTools.DB_TEST_NO_CONNECTION) {
                // The message shows the JDBC URL built from the submitted server and database, so
                // the user sees the exact address that failed.
                message = "Failed to connect to database " + database + " at "
                        + driver.createUrl(server, database) + ": " + dbTools.getLastError();
            } else {
                // The URL is stored together with its separate parts, and only after a test
                // succeeds, so a failed attempt leaves the stored settings unchanged.
                sysProps.setDbConnection(driverClass, driver.createUrl(server, database), server,
                        database, schema, userId, password);
                sysProps.save();
                message = "The database settings were saved to valvizo.cfg. Restart the GTX service to use them.";
            }
        }
        // Redraws the form with the posted values rather than the stored ones, so a failed attempt
        // can be corrected without retyping everything; the password field still comes back empty.
        writeForm(response, message, driverClass, server, database, schema, userId);
    }

    private void writeForm(HttpServletResponse response, String message, String driverClass,
            String server, String database, String schema, String userId) throws IOException {
        StringBuilder html = createPage(true);
        if (message != null) {
            // The message may carry driver error text and posted values, so it is escaped before
            // it goes into the page.
            html.append("<strong>").append(StringUtil.sanitizeXmlString(message)).append("</strong><br>\n");
        }
        html.append("<p>The database used by the GTX service on this node.</p>\n");
        // encodeURL can add a session id to the action URL when the client does not accept
        // cookies.
        html.append("<form action='").append(response.encodeURL(getContextPath())).append("' method='POST'><table>\n");
        html.append("<tr><td>JDBC Driver</td><td><select name='").append(FIELD_DRIVER_CLASS).append("'>");
        for (DatabaseDriver driver : DatabaseDriver.asList()) {
            html.append("<option value='").append(driver.getDriverClassName()).append('\'');
            // Marks the option that matches the given class, so the form shows the stored or
            // posted choice; when none matches, the browser shows the first option.
            if (driver.getDriverClassName().equals(driverClass)) {
                html.append(" selected");
            }
            html.append('>').append(StringUtil.sanitizeXmlString(driver.getDisplayName())).append("</option>");
        }
        html.append("</select></td></tr>\n");
        appendField(html, "Server", FIELD_SERVER, "text", server);
        appendField(html, "Database", FIELD_DATABASE, "text", database);
        appendField(html, "Schema", FIELD_SCHEMA, "text", schema);
        appendField(html, "User ID", FIELD_USERID, "text", userId);
        // Always drawn empty, so the stored password never reaches the page; posting it blank
        // keeps the stored one.
        appendField(html, "Password", FIELD_PASSWORD, "password", "");
        html.append("<tr><td></td><td><input type='submit' name='action' value='Save'></td></tr>\n");
        html.append("</table></form>\n");
        writeHtmlPage(response, html);
    }

    private static String param(HttpServletRequest request, String name) {
        String value = request.getParameter(name);
        // A missing parameter becomes "" and any other is trimmed, so callers can call length()
        // without a null check.
        return value == null ? "" : value.trim();
    }

    private static void appendField(StringBuilder html, String label, String name, String type,
            String value) {
        // The value is escaped because it may be posted text sent back to the browser; label, type
        // and name come from this class.
        html.append("<tr><td>").append(label).append("</td><td><input type='").append(type)
                .append("' name='").append(name).append("' size='40' value='")
                .append(StringUtil.sanitizeXmlString(value)).append("'></td></tr>\n");
    }
}
