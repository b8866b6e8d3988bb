/*
 * Holds the inputs for filling a report: a JasperReports data source, a parameter map and a
 * ReportTableModel, each set independently.
 */
package com.valvizo.report;

import com.valvizo.report.builder.ReportTableModel;

import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;

/**
 * Report source data.
 * @see JRDataSource
 * @see ReportTableModel
 */
public class ReportSourceData
{
    /**
     * With the no-arg constructor all three fields start null, so the data source and parameters
     * must be set before ReportGenerator uses them.
     */
    private JRDataSource jrDataSource = null;
    private Map<String, Object> parameters = null;
    private ReportTableModel reportTable = null;
    
    public ReportSourceData()
    {
    
    }
    
    /**
     * Leaves the report table null; the map is stored by reference, so later changes the caller
     * makes are seen here.
     */
    public ReportSourceData(JRDataSource jrDataSource, Map<String, Object> parameters)
    {
        this.jrDataSource = jrDataSource;
        this.parameters = parameters;
    }

    public void setJRDataSource(JRDataSource jrDataSource)
    {
        this.jrDataSource = jrDataSource;
    }
    
    public JRDataSource getJRDataSource()
    {
        return jrDataSource;
    }
    
    public void setJRParameters(Map<String, Object> parameters)
    {
        this.parameters = parameters;
    }
    
    /**
     * ReportGenerator reads REPORT_TITLE from this map for the print's name.
     */
    public Map<String, Object> getJRParameters()
    {
        return parameters;
    }
    
    public void setReportTable(ReportTableModel reportTable)
    {
        this.reportTable = reportTable;
    }
    
    public ReportTableModel getReportTable()
    {
        return reportTable;
    }

}
