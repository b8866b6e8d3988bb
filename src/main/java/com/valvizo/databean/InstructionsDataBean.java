/*
 * Reads rows of the instructions table into Instructions objects and writes them back, using the
 * query and persist helpers inherited from DataBean. makeDTO copies one result row into an
 * Instructions. persist builds the column list for a write. Each query method builds its SQL with
 * QueryDef and passes it, with the Instructions class, to getList or getDTO.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.JoinDef;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.InstructionsTable;
import com.valvizo.table.PrinterInstructionsTable;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.Instructions;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * InstructionsDataBean.java
 *
 * A databean for accessing the instructions table.
 *
 */
public class InstructionsDataBean extends DataBean
{
	private static final Logger log = LoggerFactory.getLogger(InstructionsDataBean.class);

	public InstructionsDataBean()
	{
		super();
	}

	public InstructionsDataBean(SqlWorkUnit sqlWorkUnit)
	{
		super(sqlWorkUnit);
	}

	/**
	 * Only an Instructions is filled; any other DTO type passed in is left untouched. The key
	 * comes from the InstructionsKey column, so a row read here carries the same key that persist
	 * later writes against.
	 */
	protected void makeDTO(DataTransferObject dto, ResultSet rs)
		throws SQLException
	{
		if (dto instanceof Instructions)
		{
			Instructions instructions = (Instructions) dto;
			instructions.setKey(getInt(rs, InstructionsTable.InstructionsKey));
			instructions.setInstructions(getString(rs, InstructionsTable.Instructions));
			instructions.setName(getString(rs, InstructionsTable.Name));
			instructions.setStock(getBoolean(rs, InstructionsTable.Stock));
		}
	}

	/**
	 * Only the three data columns go into the UpdateDef; the key is not a field here but is
	 * handled by persistDTO through PK_INSTRUCTIONS. The same object passed in is returned.
	 */
	public Instructions persist(Instructions instruct) throws DataAccessException
	{
		UpdateDef ud = new UpdateDef(InstructionsTable.Table, getDbDriver());
		ud.addField(InstructionsTable.Instructions, instruct.getInstructions());
		ud.addField(InstructionsTable.Name, instruct.getName());
		ud.addField(InstructionsTable.Stock, instruct.isStock());
		persistDTO(instruct, ud, InstructionsTable.PK_INSTRUCTIONS);
		return instruct;
	}

	/**
	 * There are no parameters or sort, so every row comes back in whatever order the database
	 * returns.
	 */
	public List<Instructions> getAllInstructions() throws DataAccessException
	{
		QueryDef qd = new QueryDef(InstructionsTable.Table, getDbDriver());

		return getList(Instructions.class, qd.getSelectSQL());
	}
	public Instructions getInstructionsByKey(int key) throws DataAccessException
	{
		QueryDef qd = new QueryDef(InstructionsTable.Table, getDbDriver());
		qd.addParameter(InstructionsTable.InstructionsKey, key);

		return getDTO(Instructions.class, qd.getSelectSQL());
	}

	/**
	 * Selects from instructions (alias instr) and printer instructions (alias pinstr), joined
	 * where the two InstructionsKey columns match. Rows are then limited to those whose
	 * PrinterCatalogKey equals printerKey.
	 */
	public List<Instructions> getAllPrinterInstructionsByKey(int printerKey) throws DataAccessException
	{
		QueryDef qd = new QueryDef(InstructionsTable.Table, "instr", getDbDriver());
		qd.addTable(PrinterInstructionsTable.Table, "pinstr");
		JoinDef jd = new JoinDef(InstructionsTable.Table, JoinDef.LeftJoin);
		jd.addParameter(InstructionsTable.InstructionsKey, PrinterInstructionsTable.InstructionsKey);
		qd.addJoin(jd);
		qd.addParameter(PrinterInstructionsTable.PrinterCatalogKey, printerKey);

		return getList(Instructions.class, qd.getSelectSQL());
	}
}
