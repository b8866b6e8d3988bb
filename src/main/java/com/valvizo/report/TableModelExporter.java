package com.valvizo.report;

import com.valvizo.util.DateUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.text.NumberFormat;
import java.util.Date;

import javax.swing.table.TableModel;

/**
 * Enables export of TableModel data to a stream.
 */
public class TableModelExporter
{

    private String columnSeparator;
    private String stringDelimiter = "\"";
    /**
     * Exclusion is a substring test against this one string, so a column is skipped when its name
     * appears anywhere in it; "Total" would also exclude "Tot".
     */
    private String excludeColumnNames = "";

    public TableModelExporter()
    {
        this.columnSeparator = ",";
    } // TableModelExporter()

    public TableModelExporter(String columnSeparator)
    {
        this.columnSeparator = columnSeparator;
    } // TableModelExporter(String)

    protected String getColumnSeparator()
    {
        return columnSeparator;
    }

    public void setColumnSeparator(String columnSeparator)
    {
        this.columnSeparator = columnSeparator;
    }

    public String getStringDelimiter()
    {
        return stringDelimiter;
    }

    public void setStringDelimiter(String stringDelimiter)
    {
        this.stringDelimiter = stringDelimiter;
    }

    public String getExcludeColumnNames()
    {
        return excludeColumnNames;
    }

    public void setExcludeColumnNames(String excludeColumnNames)
    {
        this.excludeColumnNames = excludeColumnNames;
    }

    public void export(TableModel data, File file) throws IOException
    {
        // The stream is closed by export(TableModel, OutputStream) through its PrintWriter.
        FileOutputStream fos = new FileOutputStream(file);
        export(data, fos);
    } // export()

    public void export(TableModel data, OutputStream os)
    {
        if (excludeColumnNames == null)
            excludeColumnNames = "";

        // Closing the writer also closes the caller's stream; write errors hidden by PrintWriter
        // are reported as an UncheckedIOException after the last row.
        try (PrintWriter pw = new PrintWriter(os))
        {
            int colCount;

            // Numbers use the default locale with at most two decimals and no grouping, so
            // 1234.567 prints as 1234.57; in a locale with a decimal comma such numbers are
            // delimited when they contain the separator.
            NumberFormat numberFormat = NumberFormat.getNumberInstance();
            numberFormat.setMinimumFractionDigits(0);
            numberFormat.setMaximumFractionDigits(2);
            numberFormat.setGroupingUsed(false);

            // -- export the header (excluded columns are skipped):

            String colName;

            colCount = 0;
            for (int col = 0; col < data.getColumnCount(); col++)
            {
                colName = data.getColumnName(col);
                // The header applies the same exclusion test as each data row, keeping the columns
                // aligned.
                if (!excludeColumnNames.contains(colName))
                {
                    // The separator goes before every kept column but the first, so there is no
                    // trailing separator.
                    if (colCount > 0)
                        pw.print(columnSeparator);

                    pw.print(colName);
                    colCount++;
                }
            } // for(cols)
            pw.println();

            // -- export the data:
            for (int row = 0; row < data.getRowCount(); row++)
            {

                colCount = 0;
                for (int col = 0; col < data.getColumnCount(); col++)
                {
                    colName = data.getColumnName(col);
                    if (!excludeColumnNames.contains(colName))
                    {

                        if (colCount > 0)
                            pw.print(columnSeparator);

                        Object value = data.getValueAt(row, col);
                        // Dates are written without the string delimiter, so a separator inside
                        // them is not escaped; numbers are delimited only if they hold the separator.
                        if (value instanceof Number)
                        {
                            String num = numberFormat.format((Number) value);
                            if (columnSeparator != null && columnSeparator.length() > 0
                                    && num.contains(columnSeparator))
                                num = wrapStringField(num);
                            pw.print(num);
                        }
                        else if (value instanceof Date)
                        {
                            pw.print(DateUtil.formatDateTime((Date) value));
                        }
                        else
                        {
                            String str;
                            // Null cells become an empty delimited field, e.g. "".
                            if (value == null)
                                str = "";
                            else
                                str = value.toString();
                            // double embedded delimiters before wrapping the field
                            if (stringDelimiter != null && stringDelimiter.length() > 0)
                                str = str.replaceAll(stringDelimiter, stringDelimiter
                                        + stringDelimiter);
                            // Only non-number, non-date values are wrapped; the delimiter is
                            // treated as a regex by replaceAll, so a delimiter with regex meaning
                            // behaves differently from the default quote.
                            pw.print(wrapStringField(str));
                        }
                        colCount++;
                    }

                }

                pw.println();
            }

            if (pw.checkError())
                throw new UncheckedIOException(new IOException("Error writing exported data"));
        }
    } // export()

    protected String wrapStringField(String str)
    {
        // With a null or empty delimiter the field is written bare, and nothing escapes embedded
        // separators.
        if (stringDelimiter != null && stringDelimiter.length() > 0)
            return stringDelimiter + str + stringDelimiter;
        else
            return str;
    } // wrapStringField()
}
