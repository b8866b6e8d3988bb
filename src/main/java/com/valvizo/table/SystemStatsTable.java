/*
 * Describes the SystemStats table of time-sampled counters as static descriptors, keyed on the
 * pair of measure and sample time.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class SystemStatsTable {

	public static final TableDescriptor Table =
			new TableDescriptor("SystemStats", "System Stats - performance counters as time based sampling");

	public static final FieldDescriptor MeasureId = new FieldDescriptor(Table, "measure_id", SqlDataType.getIntegerType(), true,
			"The type of system stat.");
	public static final FieldDescriptor SampleTime = new FieldDescriptor(Table, "sample_time", SqlDataType.getDateType(true), true,
			"The time the sampling was taken for the system stat.");
	
	/**
	 * The Java names differ from the column strings, for example SampleCount maps to
	 * sample_intval, so SQL must use the strings.
	 */
	public static final FieldDescriptor SampleCount = new FieldDescriptor(Table, "sample_intval", SqlDataType.getIntegerType(), false,
			"The count of the system stat.");

	public static final FieldDescriptor SampleMoney = new FieldDescriptor(Table, "sample_money", SqlDataType.getNumericType(19, 4), false,
			"The amount of money collected.");

	public static final IndexDescriptor PK_SYSTEM_STATS = new IndexDescriptor(Table, "PK_SYSTEM_STATS");

	static {
		// This block runs after the field initializers above it, so MeasureId and SampleTime
		// already exist. The composite key allows one row per measure per sample time.
		PK_SYSTEM_STATS.addField(MeasureId);
		PK_SYSTEM_STATS.addField(SampleTime);
		Table.setPrimaryKey(PK_SYSTEM_STATS);
	}

}
