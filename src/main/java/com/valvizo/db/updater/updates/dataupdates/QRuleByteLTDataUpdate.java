/*
 * Names QRuleTable's deprecated BytesLT field as the old field and BigBytesLT as the new field for
 * the inherited FieldRenameDataUpdate logic. No other behavior is added.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.db.updater.updates.FieldRenameDataUpdate;
import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.sql.FieldDescriptor;
import com.valvizo.table.QRuleTable;

public class QRuleByteLTDataUpdate extends FieldRenameDataUpdate
{
	@Override
	public DeprecatedFieldDescriptor getOldField()
	{
		return QRuleTable.BytesLT;
	}

	@Override
	public FieldDescriptor getNewField()
	{
		return QRuleTable.BigBytesLT;
	}
}
