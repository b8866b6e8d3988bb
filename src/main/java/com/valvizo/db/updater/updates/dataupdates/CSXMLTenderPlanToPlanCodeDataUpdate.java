/*
 * Supplies the column pair for an inherited field rename: the deprecated TenderPlan field of the
 * CBORD CSXML table is the old field and PlanCode is the new one.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.db.updater.updates.FieldRenameDataUpdate;
import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.sql.FieldDescriptor;
import com.valvizo.table.CBORDCSXMLTable;

/**
 * Refactors the Tender/Plan field into the PlanCode field
 */
public class CSXMLTenderPlanToPlanCodeDataUpdate extends FieldRenameDataUpdate {
	@Override
	public DeprecatedFieldDescriptor getOldField() {
		return CBORDCSXMLTable.TenderPlan;
	}

	@Override
	public FieldDescriptor getNewField() {
		return CBORDCSXMLTable.PlanCode;
	}
}
