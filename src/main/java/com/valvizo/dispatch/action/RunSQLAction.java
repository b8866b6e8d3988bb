package com.valvizo.dispatch.action;

import com.valvizo.databean.QueryRunner;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.exception.DataAccessException;
import com.valvizo.report.builder.ReportTableModel;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.types.ACLCode;
import com.valvizo.validator.Validator;
import com.valvizo.webtags.ButtonTag;

import java.sql.ResultSet;

/**
 * Action for the Run SQL Report
 */
public class RunSQLAction extends WebAction {

    /**
     * Button identifier for run SQL references.
     */
    public static final String RUN_TEST_BUTTON = "run";

    /**
     * SQL Statement identifer for the SQL text field
     */
    public static final String SQL_STATEMENT = "sql";

    /**
     * Authorizes the action.
     * @return True if the action is authorized, otherwise false
     */
    public boolean authorize() {
        // Read access to SYSTEM_ADMIN is enough to open the page and run SELECT. EXEC and any
        // other statement also need write access, which execute checks before running them.
        ACLCode accessCategory = ACLCode.SYSTEM_ADMIN;

        boolean accessGranted = getWebContext().getLoggedInUserToken().getMembership().hasReadAccess(accessCategory);

        if (!accessGranted) {
            return false;
        }
        return true;
    }

    /**
     * Validates the action.
     * @return True if the input is valid, otherwise false.
     */
    public boolean validate() {

        Validator v = new Validator();

        if (ButtonTag.isPressed(this.getWebRequestData(), RUN_TEST_BUTTON)) {


        }

        return checkValidator(v);
    }

    /**
     * Executes the report request and generates a report.
     * @return The Run SQL View.
     */
    public Dispatchable execute() {

        ResultSet reportResultSet = null;
        String sql = "";
        int count = 0;
        String error = "";
        
        ReportTableModel grid = new ReportTableModel();

        // Defaults are set before any run, so the view always finds count, error and grid, even
        // when the button was not pressed.
        this.getWebRequestData().setAttribute("count", count);
        this.getWebRequestData().setAttribute("error", error);
        this.getWebRequestData().setAttribute("grid", grid);

        // Only if the button was pressed. we will run the statement
        if (ButtonTag.isPressed(this.getWebRequestData(), RUN_TEST_BUTTON)) {
            sql = getSQLStatement();
            this.getWebRequestData().setAttribute("sql", sql);

            SqlWorkUnit wu = SqlWorkUnit.requiresNew();

            try {

                try {

                    wu.begin();

                    QueryRunner qRunner = new QueryRunner(wu);

                    try {

                        sql = sql.trim();
                        // Rejecting fewer than 5 characters after trimming also guarantees the
                        // four-character prefix below exists.
                        if (sql.length() < 5) {
                            /* INVALID SQL Statement */
                            getActionMessage().addToNegativeContent("Invalid SQL statement.");
                            return WebView.runSQLView;
                        }

                        // Only the first four letters, upper-cased, choose the path. "select *
                        // from t" gives "SELE" and runs as a query, while "exec p" gives "EXEC".
                        // Anything else, including text starting with a comment or a parenthesis,
                        // runs as an update.
                        String sqlType = sql.trim().substring(0, 4).toUpperCase();
                        if ((sqlType.equals("SELE")) || (sqlType.equals("EXEC"))) {

                            // Stored procedures may modify data, which requires write access
                            if (sqlType.equals("EXEC") && !getWebContext().getLoggedInUserToken().getMembership()
                                    .hasWriteAccess(ACLCode.SYSTEM_ADMIN)) {
                                getActionMessage().addToNegativeContent(
                                        "Write access is required to run stored procedures.");
                                return WebView.runSQLView;
                            }
                            reportResultSet = qRunner.executeSqlQuery(sql);
                            grid.fillFromResultSet(reportResultSet);
                            this.getWebRequestData().setAttribute("grid", grid);
                            this.getWebRequestData().setAttribute("result", "Y");

                        } else {
                            // Anything else is run as an update statement, which requires write access
                            if (!getWebContext().getLoggedInUserToken().getMembership()
                                    .hasWriteAccess(ACLCode.SYSTEM_ADMIN)) {
                                getActionMessage().addToNegativeContent(
                                        "Write access is required to run update statements.");
                                return WebView.runSQLView;
                            }
                            count = qRunner.executeSql("Run SQL", sql);
                            this.getWebRequestData().setAttribute("count", count);
                            this.getWebRequestData().setAttribute("result", "Y");

                        }

                    } catch (Exception ex) {
                        // Errors from the statement are shown on the page rather than as a
                        // negative message. Setting result to "Y" still marks that a run happened.
                        error = ex.getMessage();
                        this.getWebRequestData().setAttribute("error", error);
                        this.getWebRequestData().setAttribute("result", "Y");
                    } finally {

                        // Always close the result set
                        try {
                            // This runs before wu.end(), so the result set is closed while the
                            // work unit is still open.
                            qRunner.closeResultSet(reportResultSet);
                        } catch (Exception ex) {
                            log.warn("Error closing result set: " + ex.getMessage(), ex);
                        }

                    }
                } finally {
                    // The work unit is ended on every path, including the early returns for short
                    // SQL and missing write access.
                    wu.end();
                }
            } catch (DataAccessException ex) {
                // A DataAccessException from begin or end is shown the same way as a statement
                // error.
                error = ex.getMessage();
                this.getWebRequestData().setAttribute("error", error);
                this.getWebRequestData().setAttribute("result", "Y");

            }

        }

        return WebView.runSQLView;



    }

    /**
     * Gets the SQL statement entered by the user.
     * @return The SQL statement entered by the user, or an empty string if the statement doesn't exist.
     */
    public String getSQLStatement() {
        // The empty default lets a missing parameter reach the length check in execute instead of
        // a null trim.
        String sql = "";
        if (this.getWebRequestData().hasParameter(SQL_STATEMENT)) {
            sql = this.getWebRequestData().getParameter(SQL_STATEMENT);
        }
        return sql;
    }
}
