package com.valvizo.report;

import java.io.OutputStream;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperPrint;

/**
 * Intended to export a JasperPrint to various file formats.
 */
public class ReportExporter
{
    /**
     * Export a report to PDF format.
     * 
     * @param report the filled report
     * @param pdfStream the stream to write the PDF to
     * @throws net.sf.jasperreports.engine.JRException
     */
    public static void exportToPdf(JasperPrint report, OutputStream pdfStream) throws JRException
    {
        // The caller owns pdfStream; this method writes to it and leaves opening and closing to
        // the caller.
        JasperExportManager.exportReportToPdfStream(report, pdfStream);
    }
}
