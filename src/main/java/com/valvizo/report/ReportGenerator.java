/*
 * Fills a precompiled JasperReport layout with the parameter map and data source carried by a
 * ReportSourceData, and names the resulting JasperPrint from its REPORT_TITLE parameter.
 */
package com.valvizo.report;

import com.valvizo.exception.AppException;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generate a JasperPrint object.
 */
public class ReportGenerator
{
    private static final Logger log = LoggerFactory.getLogger(ReportGenerator.class);

    public JasperPrint generateReport(ReportSourceData sourceData, JasperReport layout) throws AppException
    {
        try
        {
            JasperPrint jasperPrint = JasperFillManager.fillReport(
                    layout, sourceData.getJRParameters(), sourceData.getJRDataSource());
            // A missing REPORT_TITLE leaves the print with a null name; a non-String value throws
            // ClassCastException, which the Exception handler below wraps.
            jasperPrint.setName((String) sourceData.getJRParameters().get("REPORT_TITLE"));

            return jasperPrint;
        }
        catch (Exception ex)
        {
            log.error("Failed to generate report: " + ex.getMessage(), ex);
            throw new AppException("Failed to generate report: ", ex);
        }
        catch (Throwable t)
        {
            throw new AppException("Unexpected error generating report: " + t.getMessage(), t);
        }
    }
}
