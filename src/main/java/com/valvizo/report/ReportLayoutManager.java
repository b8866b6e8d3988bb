/*
 * Loads a Java-serialized JasperReport layout from the classpath through the current thread's
 * context class loader, using a fixed folder plus the file name that the layout type supplies. A
 * missing resource, or any read or cast failure, is reported as AppException.
 */
package com.valvizo.report;

import com.valvizo.exception.AppException;
import com.valvizo.types.ReportLayoutType;

import java.io.InputStream;
import java.io.ObjectInputStream;

import net.sf.jasperreports.engine.JasperReport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Deserializes a precompiled report layout file.
 */
public class ReportLayoutManager
{
    private static final Logger log = LoggerFactory.getLogger(ReportLayoutManager.class);
    /**
     * The trailing slash matters, because the report file name is appended with no separator.
     */
    private static String REPORT_LOCATION = "com/valvizo/reports/def/";

    public JasperReport loadReportLayout(ReportLayoutType layoutType) throws AppException
    {
        JasperReport reportLayout = null;
        InputStream reportLayoutInputStream = null;
        
        //Load report layout.
        reportLayoutInputStream = 
            Thread.currentThread().getContextClassLoader().getResourceAsStream(
                REPORT_LOCATION+layoutType.getReportFile());
        // getResourceAsStream returns null instead of throwing when the resource is absent, so
        // this check is the only not-found signal.
        if (reportLayoutInputStream == null)
        {
            throw new AppException("Unable to find report layout.");
        }
        
        try
        {            
            ObjectInputStream oisReport = new ObjectInputStream(reportLayoutInputStream);
            
            // The resource must hold a serialized JasperReport object; other content fails in
            // readObject or in the cast.
            reportLayout = (JasperReport) oisReport.readObject();
            
            return reportLayout;
        }
        catch (Exception ex)
        {
            log.error("Error loading report layout: " + ex.getMessage(), ex);
            throw new AppException("Error loading report layout: " + ex.getMessage(), ex);
        }
    }    
}
