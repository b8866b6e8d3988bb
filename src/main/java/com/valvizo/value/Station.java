package com.valvizo.value;

import com.valvizo.types.EntityType;
import com.valvizo.types.StationPrinterSettingType;

/**
 * Station settings with a primary and a colour-specific server, queue and printer setting.
 */
public interface Station {

	public void setEntityType(EntityType entityType);
	public EntityType getEntityType();

	/**
	 * Keys and queue numbers are Integer, so null is a legal value for an unset primary.
	 */
	public void setPrimaryPrintServerKey(Integer primaryPrintServerKey);	
	public Integer getPrimaryPrintServerKey();
	public Integer getColorPrimaryPrintServerKey();
	
	public void setPrimaryQueueNo(Integer primaryQueueNo);
	public Integer getPrimaryQueueNo();
	public Integer getColorPrimaryQueueNo();
	
	/**
	 * Used to determine whether client supplies any primary printer for this station.
	 * @return true if client specifies any primary printer to use
	 */
	public boolean hasPrimaryPrinterSpecified(); 

	/**
	 * Used to determine whether client primary printer is colour printer.
	 * @return true if a primary colour printer is specified, otherwise false
	 */
	public boolean hasPrimaryColourPrinterSpecified();
	
	public void setPrinterSettings(StationPrinterSettingType printerSettings);
	public StationPrinterSettingType getPrinterSettings();
	public StationPrinterSettingType getColourPrinterSetting();
	
	public boolean isPayStation();
	
}
