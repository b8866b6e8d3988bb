/*
 * Describes the MeterRead table as static descriptors: an integer key, three text names of up to
 * 65 characters, three fixed-point amounts and a creation date. The static block runs after every
 * field initializer above it, so it can attach the already built key field to the primary-key
 * index and register that index with the table.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class MeterReadTable extends DatabaseTable {
	public static final TableDescriptor Table = new TableDescriptor("MeterRead", "MeterRead 5400");
	//fields
	public static final FieldDescriptor MeterReadID = new FieldDescriptor(Table, "meterReadID", SqlDataType.getIntegerType(), true, "meterReadID");
	public static final FieldDescriptor CustomerName = new FieldDescriptor(Table, "CustomerName", SqlDataType.getVarcharType(65), false, "CustomerName");
	public static final FieldDescriptor SiteName = new FieldDescriptor(Table, "SiteName", SqlDataType.getVarcharType(65), false, "SiteName");
	public static final FieldDescriptor DeviceName = new FieldDescriptor(Table, "DeviceName", SqlDataType.getVarcharType(65), false, "DeviceName");
	/**
	 * NUMERIC(19,4) keeps four decimal places and up to 15 integer digits, e.g. 12345.6789.
	 */
	public static final FieldDescriptor PrintCash = new FieldDescriptor(Table, "PrintCash", SqlDataType.getNumericType(19,4), false, "PrintCash");
	public static final FieldDescriptor PrintCreditCard = new FieldDescriptor(Table, "PrintCreditCard", SqlDataType.getNumericType(19,4), false, "PrintCreditCard");
	public static final FieldDescriptor PrintByPass = new FieldDescriptor(Table, "PrintByPass", SqlDataType.getNumericType(19,4), false, "PrintByPass");
	public static final FieldDescriptor CreatedDate = new FieldDescriptor(Table, "CreatedDate", SqlDataType.getDateType(true), true, "The date of the create");
	
	public static final IndexDescriptor PK_METER_READ = new IndexDescriptor(Table, "PK_METER_READ");
	
	static{
		
		PK_METER_READ.addField(MeterReadID);
		Table.setPrimaryKey(PK_METER_READ);
	}
}
