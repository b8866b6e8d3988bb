/*
 * Gives the FieldConversionDataUpdate base three things: QRuleTable's deprecated OversizedPaper
 * field as the source, OversizedPaperOption as the target, and a map from old stored values to new
 * option keys.
 */
package com.valvizo.db.updater.updates.dataupdates;

import com.valvizo.db.updater.updates.FieldConversionDataUpdate;
import com.valvizo.sql.DeprecatedFieldDescriptor;
import com.valvizo.sql.FieldDescriptor;
import com.valvizo.table.QRuleTable;
import com.valvizo.types.QRuleOptionType;

import java.util.HashMap;
import java.util.Map;

public class QRuleOversizedOptionDataUpdate extends FieldConversionDataUpdate
{
	@Override
	public DeprecatedFieldDescriptor getOldField()
	{
		return QRuleTable.OversizedPaper;
	}

	@Override
	public FieldDescriptor getNewField()
	{
		return QRuleTable.OversizedPaperOption;
	}

	@Override
	public Map<String, String> getConversionMap()
	{
		// Only Y and N are mapped: Y becomes the YesOption key and N becomes the NAOption key. A
		// new map is built on every call.
		Map<String, String> conversionMap = new HashMap<String, String>();

		conversionMap.put("Y", QRuleOptionType.YesOption.getKey());
		conversionMap.put("N", QRuleOptionType.NAOption.getKey());
		return conversionMap;
	}
}
