/*
 * Declares the CloudPrintJob table as static column descriptors that share one TableDescriptor,
 * with a primary key on CloudPrintID set up in the static block. Only that key is declared: there
 * are no other indexes and no relations. Columns such as SubmitID and PrintJobID are therefore
 * plain integers in this description.
 */
package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

public class CloudPrintJobTable extends DatabaseTable {

	public final static TableDescriptor Table = 
		      new TableDescriptor("CloudPrintJob",
		      "CloudPrintJob in the system");
	
	/**
	 * CloudPrintID is the only primary key column. It passes true as the fourth argument, as do
	 * FileName, Duplex, Color and CreatedDate.
	 */
	public final static FieldDescriptor CloudPrintID = 
		new FieldDescriptor(Table, "CloudPrintID", 
		SqlDataType.getIntegerType(), true,
		"The cloud print job id");
	
	public final static FieldDescriptor PrintName = 
		new FieldDescriptor(Table, "PrintName", 
		SqlDataType.getVarcharType(60), false,
		"Owner of the Cloud Print Job");
	
	public final static FieldDescriptor SubmitID = 
		new FieldDescriptor(Table, "SubmitID",
		SqlDataType.getIntegerType(), false,
		"SubmitID");
	
	public final static FieldDescriptor PassCode = 
		new FieldDescriptor(Table, "PassCode", 
		SqlDataType.getVarcharType(60), false,
		"PassCode for the Cloud Print Job");
		
	public final static FieldDescriptor FileName = 
		new FieldDescriptor(Table, "FileName", 
		SqlDataType.getVarcharType(125), true,
		"File Name of the job");  
		
	public final static FieldDescriptor Duplex = 
		new FieldDescriptor(Table, "Duplex", 
		SqlDataType.getBooleanType(), true,
		"whether job is duplex");
		
	public final static FieldDescriptor Color = 
		new FieldDescriptor(Table, "Color", 
		SqlDataType.getBooleanType(), true,
		"whether job is Color");	

	public final static FieldDescriptor Copy = 
		new FieldDescriptor(Table, "Copy",
		SqlDataType.getIntegerType(), false,
		"Number of copies");

	public final static FieldDescriptor PageRange = 
		new FieldDescriptor(Table, "PageRange", 
		SqlDataType.getVarcharType(60), false,
		"Page range for the Cloud Print Job");
			
	public final static FieldDescriptor SiteCode = 
		new FieldDescriptor(Table, "SiteCode", 
		SqlDataType.getVarcharType(20), false,
		"SiteCode for the Cloud Print Job");	
		
	public final static FieldDescriptor Status = 
		new FieldDescriptor(Table, "Status",
		SqlDataType.getIntegerType(), false,
		"Status");
	
	/**
	 * Neither PrintJobID nor SubmitID has a relation declared, so nothing in this schema
	 * description ties them to other tables.
	 */
	public final static FieldDescriptor PrintJobID = 
		new FieldDescriptor(Table, "PrintJobID",
		SqlDataType.getIntegerType(), false,
		"PrintJobID");		

	public final static FieldDescriptor UrlPrint = 
		new FieldDescriptor(Table, "UrlPrint",
		SqlDataType.getVarcharType(256), false,
		"UrlPrint");
		
	/**
	 * CreatedDate and LastUpdate both use getDateType(true). CreatedDate passes true as the fourth
	 * argument, while LastUpdate passes false.
	 */
	public final static FieldDescriptor CreatedDate =
		new FieldDescriptor(Table, "CreatedDate",
		SqlDataType.getDateType(true), true,
		"The date of the create");
		
	/**
	 * Retry is the only column in this table built with an extra string argument, "0", placed
	 * between the boolean and the description. That extra argument selects a different
	 * FieldDescriptor constructor.
	 */
	public final static FieldDescriptor Retry = 
		new FieldDescriptor(Table, "Retry",
		SqlDataType.getIntegerType(), false, "0", 
		"Retry");
	
	public final static FieldDescriptor LastUpdate =
		new FieldDescriptor(Table, "LastUpdate",
		SqlDataType.getDateType(true), false,
		"The last update timestamp");		
	
	public final static FieldDescriptor OrigFileName =
		new FieldDescriptor(Table, "OrigFileName",
		SqlDataType.getVarcharType(125), false,
		"Original File Name of the job");
	
	public final static FieldDescriptor FileSizeKB =
		new FieldDescriptor(Table, "FileSizeKB",
		SqlDataType.getIntegerType(), false,
		"File Size in KB");
	
	public final static FieldDescriptor HostIP = 
		new FieldDescriptor(Table, "HostIP",
		SqlDataType.getVarcharType(30), false,
		"Client host IP");
	
	public final static FieldDescriptor HostName = 
		new FieldDescriptor(Table, "HostName",
		SqlDataType.getVarcharType(30), false,
		"Client hostname");

	public final static FieldDescriptor Application = 
		new FieldDescriptor(Table, "Application",
		SqlDataType.getVarcharType(30), false,
		"Application");

	public final static FieldDescriptor Build = 
		new FieldDescriptor(Table, "Build",
		SqlDataType.getVarcharType(30), false,
		"Build info");
		
	/**
	 * Created with no columns; CloudPrintID is added in the static block below, after all the
	 * column constants exist.
	 */
	public final static IndexDescriptor PK_CLOUDPRINTJOB = 
		new IndexDescriptor(Table, "PK_CLOUDPRINTJOB");

	static {	
		// Adds the column first and then registers the key as Table's primary key. The result
		// allows at most one row per CloudPrintID value.
		PK_CLOUDPRINTJOB.addField(CloudPrintID);
		Table.setPrimaryKey(PK_CLOUDPRINTJOB);	
	}		

}
