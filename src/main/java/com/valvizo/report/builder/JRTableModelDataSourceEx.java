package com.valvizo.report.builder;

import javax.swing.table.TableModel;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

/**
 * Table model data source whose report fields match the model's columns ignoring case, since the
 * databases return column labels in upper, lower or mixed case.
 */
public class JRTableModelDataSourceEx implements JRRewindableDataSource
{
	private final TableModel tableModel;
	/**
	 * -1 places the cursor before the first row. next() then moves to row 0, and moveFirst()
	 * resets so the report can read the rows again.
	 */
	private int index = -1;

	public JRTableModelDataSourceEx(TableModel tableModel)
	{
		this.tableModel = tableModel;
	}

	@Override
	public boolean next()
	{
		index++;
		return index < tableModel.getRowCount();
	}

	@Override
	public void moveFirst()
	{
		index = -1;
	}

	@Override
	public Object getFieldValue(JRField field) throws JRException
	{
		for (int column = 0; column < tableModel.getColumnCount(); column++)
		{
			// The first column whose name matches wins, so when two columns differ only in case
			// the later one is never read.
			if (tableModel.getColumnName(column).equalsIgnoreCase(field.getName()))
			{
				return tableModel.getValueAt(index, column);
			}
		}
		throw new JRException("Unknown column name: " + field.getName());
	}
}
