/*
 * Base for report builders: a subclass composes SQL and calls createReport, which runs the query
 * inside an SQL work unit and loads the rows into a ReportTableModel. That model is handed to the
 * shared ReportSourceData as both the table and the JasperReports data source, and the report
 * layout is then filled. The fill step merges layout default parameters with those already on the
 * source data and adds a title and the Y/N flag parameters when no title is present. It then loads
 * the layout and generates the JasperPrint. The result set is closed and the work unit ended
 * whether or not a step fails.
 */
package com.valvizo.report.builder;

import com.valvizo.databean.DatabaseAccessor;
import com.valvizo.exception.AppException;
import com.valvizo.report.ReportGenerator;
import com.valvizo.report.ReportLayoutManager;
import com.valvizo.report.ReportSourceData;
import com.valvizo.types.ReportLayoutType;
import com.valvizo.util.StrUtil;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseReportBuilder extends DatabaseAccessor {

    private static final Logger log =
        LoggerFactory.getLogger(BaseReportBuilder.class);

    /**
     * Parameter names for the layouts; in this class only the title and the two SQL flag names are
     * set.
     */
    public static final String REPORT_TITLE_PARAMETER = "REPORT_TITLE";
    public static final String REPORT_SQL_TRUE_PARAMETER = "REPORT_SQL_TRUE";
    public static final String REPORT_SQL_FALSE_PARAMETER = "REPORT_SQL_FALSE";
    public static final String REPORT_GROUPBY_PARAMETER = "REPORT_GROUPBY_TYPE";
    public static final String REPORT_QUERY_GROUPBY_PARAMETER = "REPORT_QUERY_GROUPBY_TYPE";
    public static final String REPORT_COUNT_PARAMETER = "REPORT_COUNT";
    public static final String REPORT_LIMIT_PARAMETER = "REPORT_LIMIT";

    /**
     * Shared with the caller and changed by createReport and fillReport, which store the data
     * source, the table and the merged parameters on it.
     */
    private ReportSourceData sourceData = null;
    private ReportLayoutType layoutType = null;

    /**
     * Package-private, so only builders in this package can extend it.
     */
    BaseReportBuilder(ReportSourceData sourceData, ReportLayoutType layoutType) {
        this.sourceData = sourceData;
        this.layoutType = layoutType;
    }

    protected ReportSourceData getSourceData() {
        return sourceData;
    }

    protected ReportLayoutType getLayoutType() {
        return layoutType;
    }

    /**
     * Passes 0 as the limit; executeSqlQuery decides what 0 means.
     */
    protected JasperPrint createReport(String description,
            String sqlQuery) throws AppException {
        return createReport(description, sqlQuery, 0);
    }

    protected JasperPrint createReport(String description,
            String sqlQuery, int limit) throws AppException {
        JasperPrint report = null;
        ResultSet reportResultSet = null;
        try {
            long startTime = System.currentTimeMillis();
            // The work unit begins before the query and ends in the finally block, so it is ended
            // even when the query, table building or rendering throws.
            getSqlWorkUnit().begin();
            reportResultSet = executeSqlQuery(sqlQuery, limit);
            long afterQueryTime = System.currentTimeMillis();

            ReportTableModel reportTable = null;
            // For ledger report
            if (!StrUtil.isEmpty(description) && "Ledger Report".equalsIgnoreCase(description)) {
                reportTable = generateTableModel(reportResultSet, description);
            } else {
                reportTable = generateTableModel(reportResultSet);
            }
            long afterDataSourceFillTime = System.currentTimeMillis();
            // The timings split the work into query time and table preparation time for the log.
            log.info("Ready to render report '" + description
                + "' -- time spent: " + (afterQueryTime - startTime)
                + "ms for SQL query, " + (afterDataSourceFillTime - afterQueryTime)
                + "ms for report data preparation of "
                + reportTable.getRowCount() + " rows");

            ReportSourceData sourceData = this.sourceData;
            // The table model must be stored on the source data before fillReport runs, because
            // the report is generated from that source data.
            sourceData.setJRDataSource(new JRTableModelDataSourceEx(reportTable));
            sourceData.setReportTable(reportTable);

            report = fillReport();
            long afterReportGenerationTime = System.currentTimeMillis();
            log.info("Ready to deliver report '" + description
                + "' -- time spent: "
                + (afterReportGenerationTime - afterDataSourceFillTime)
                + "ms to render " + report.getPages().size() + " pages");
        } finally {
            try {
                // A failure while closing is logged, not thrown, so it neither replaces an
                // exception from the try block nor skips ending the work unit.
                closeResultSet(reportResultSet);
            } catch (Exception ex) {
                log.warn("Error closing result set: " + ex.getMessage(), ex);
            }
            getSqlWorkUnit().end();
        }

        return report;
    }

    /**
     * Protected so subclasses can return a model with extra columns; the defaults fill a plain
     * ReportTableModel.
     */
    protected ReportTableModel generateTableModel(ResultSet reportResultSet)
            throws AppException {
        ReportTableModel reportTable = new ReportTableModel();
        reportTable.fillFromResultSet(reportResultSet);
        return reportTable;
    }

    protected ReportTableModel generateTableModel(ResultSet reportResultSet, String description)
            throws AppException {
        ReportTableModel reportTable = new ReportTableModel();
        reportTable.fillFromResultSet(reportResultSet, description);
        return reportTable;
    }

    private JasperPrint fillReport(ReportSourceData sourceData,
                                   ReportLayoutType layoutType) throws AppException {
        // Both arguments are checked before anything is built; a missing one fails with
        // AppException.
        if (layoutType == null) {
            throw new AppException("Report Layout not specified.");
        }

        if (sourceData == null) {
            throw new AppException("Report Source Data not specified.");
        }

        Map<String, Object> parameters = new HashMap<String, Object>();

        // always use the default parameters defined in the layout type
        Map<String, Object> layoutDefaultParameters =
            layoutType.getLayoutDefaultParameters();
        // Later putAll calls win, so parameters already on the source data override layout
        // defaults with the same name.
        if (layoutDefaultParameters != null && layoutDefaultParameters.size() != 0) {
            parameters.putAll(layoutDefaultParameters);
        }

        // add the parameters already previously set to the report source data
        Map<String, Object> givenParameters = sourceData.getJRParameters();
        if (givenParameters != null && givenParameters.size() != 0) {
            parameters.putAll(givenParameters);
        }

        // The Y and N flags are added only together with a default title; when a title was
        // supplied, they are present only if the caller set them too.
        if (!parameters.containsKey(REPORT_TITLE_PARAMETER)) {
            // set report title based on layout name if not already set
            parameters.put(REPORT_TITLE_PARAMETER, layoutType.getName());
            parameters.put(REPORT_SQL_TRUE_PARAMETER, "Y");
            parameters.put(REPORT_SQL_FALSE_PARAMETER, "N");
        }

        // The merged map replaces the source data's parameters, so a later fill starts from it.
        sourceData.setJRParameters(parameters);

        JasperReport layout = (new ReportLayoutManager()).loadReportLayout(layoutType);
        return (new ReportGenerator()).generateReport(sourceData, layout);
    }

    protected JasperPrint fillReport() throws AppException {
        return fillReport(sourceData, layoutType);
    }
}
