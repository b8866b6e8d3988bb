/*
 * Reports the node's software update status and handles restarting the node. doGet shows the
 * running version and sorts the files in the home directory's Updates folder by name prefix into
 * pending, "[Bad]" and "[Failed]" groups. It offers a restart button only when pending updates
 * exist. doPost runs a two-step restart: the "restart" action only shows a confirmation button,
 * and only the second action, "restartConfirm", actually restarts.
 */
package com.valvizo.node.web;

import com.valvizo.system.SystemProperties;
import com.valvizo.system.Version;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Serializable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.tanukisoftware.wrapper.WrapperManager;

public class UpdateServlet extends NodeServlet implements Serializable {

    private static final long serialVersionUID = 4855316968812029196L;

    private static final String RESTART_COMMAND = "restart";
    private static final String RESTART_CONFIRM = "restartConfirm";

    /**
     * Returns a short description of the servlet.
     */
    @Override
    public String getServletInfo() {
        return "Updates";
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {
        // File.listFiles returns null when the directory is missing or unreadable, which is why
        // each result below is null-checked.
        File updatesDirectory = new File(SystemProperties.getHomeDirectory(), "Updates");

        File[] updateFiles = updatesDirectory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Pending files are everything without either prefix, so each file name falls into
                // exactly one of the three groups.
                return !name.startsWith("[Bad]") && !name.startsWith("[Failed]");
            }
        });

        File[] badUpdateFiles = updatesDirectory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith("[Bad]");
            }
        });

        File[] failedUpdateFiles = updatesDirectory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith("[Failed]");
            }
        });

        StringBuilder html = createPage(true);
        html.append("<p><strong>You are currently running version ").append(Version.getVersion()).append(" (").append(
                Version.getBuildNo()).append(").</strong></p>");

        // A missing directory (null) and an empty one are reported the same way.
        if (updateFiles == null || updateFiles.length == 0) {
            html
                    .append("<p>There are no updates waiting to be applied. Please use the System | Web Update menu item in Control Center to check for updates.</p>\n");
        } else {
            html.append("<p><strong>There are updates waiting to be applied. Please restart the node to apply updates.</strong><br><br>");
            // This button sends the first-step restart action, which doPost answers with the
            // confirmation page rather than a restart.
            html.append(createActionButtonForm("/update", RESTART_COMMAND, "Restart Node"));
            html.append("Update files:<br>");
            for (File updateFile : updateFiles) {
                html.append(updateFile.getName()).append("<br>");
            }
            html.append("</p>\n");
        }

        if ((badUpdateFiles != null) && (badUpdateFiles.length != 0)) {
            html
                    .append("<p><strong>There are invalid updates which failed to be applied. The wrapper.log file in the logs directory may contain information as to why the updates failed. Please contact support regarding these updates.</strong><br><br>");
            html.append("Invalid update files:<br>");
            for (File badUpdateFile : badUpdateFiles) {
                html.append(badUpdateFile.getName()).append("<br>");
            }
            html.append("</p>\n");
        }

        if ((failedUpdateFiles != null) && (failedUpdateFiles.length != 0)) {
            html
                    .append("<p><strong>There are updates which failed to be completely applied. The wrapper.log file in the logs directory may contain information as to why the update failed.  Please contact support regarding these updates.</strong><br><br>");
            html.append("Partially failed update files:<br>");
            for (File failedUpdateFile : failedUpdateFiles) {
                html.append(failedUpdateFile.getName()).append("<br>");
            }
            html.append("</p>\n");
        }

        writeHtmlPage(response, html);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {
        String action = request.getParameter("action");
        StringBuilder html = createPage(true);
        // Comparing from the constant side tolerates a null action. Any unrecognised or missing
        // action yields a page with only the common header.
        if (RESTART_COMMAND.equals(action)) {
            html.append("<strong>This will restart the entire ValviZo system.</strong><br>");
            html.append("Please ensure no users are online before restarting.<br>");
            html.append(createActionButtonForm("/update", RESTART_CONFIRM, "Restart Node"));
        } else if (RESTART_CONFIRM.equals(action)) {
            html.append("The ValviZo system will restart shortly.<br>");
            // The returning variant requests the restart and comes back at once, so the
            // confirmation page can still be written.
            WrapperManager.restartAndReturn();
        }
        writeHtmlPage(response, html);
    }
}
