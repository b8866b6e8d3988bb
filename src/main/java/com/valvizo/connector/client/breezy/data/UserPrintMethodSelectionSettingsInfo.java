/*
 * A JAXB-bound bean holding per-user print method settings: five boolean allow flags and a
 * document timeout in minutes. It is embedded in a user record under
 * print_method_selection_settings. Each value has an annotated getter that names its element and a
 * plain setter that JAXB uses when unmarshalling.
 */
package com.valvizo.connector.client.breezy.data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The root name equals the element name used by the enclosing user record, so this class marshals
 * the same tag whether it is embedded or stands alone. The propOrder entries fix the order of the
 * child elements.
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name="print_method_selection_settings")
@XmlType (propOrder = {"allowMyPrinters", "allowMyCompanyPrinters", "allowNearbyPrinters", "allowFax",
			"documentTimeoutMinutes", "allowAirPrint"})
public class UserPrintMethodSelectionSettingsInfo  {
	
	private boolean allowMyPrinters;
	private boolean allowMyCompanyPrinters;
	private boolean allowNearbyPrinters;
	private boolean allowFax;
	// The timeout is stored as a plain int with no range check, so zero and negative values pass
	// through unchanged.
	private int documentTimeoutMinutes;
	private boolean allowAirPrint;
	
	public UserPrintMethodSelectionSettingsInfo(boolean allowMyPrinters, boolean allowMyCompanyPrinters,
			boolean allowNearbyPrinters, boolean allowFax, int documentTimeoutMinutes, boolean allowAirPrint) {
		super();
		this.allowMyPrinters = allowMyPrinters;
		this.allowMyCompanyPrinters = allowMyCompanyPrinters;
		this.allowNearbyPrinters = allowNearbyPrinters;
		this.allowFax = allowFax;
		this.documentTimeoutMinutes = documentTimeoutMinutes;
		this.allowAirPrint = allowAirPrint;
	}
	
	// A default instance disables every print method and sets the timeout to 0. Any element
	// missing from the input keeps these values.
	public UserPrintMethodSelectionSettingsInfo() {
		this(false, false, false, false, 0, false);	
	}

	@XmlElement(name = "allow_my_printers")
	public boolean isAllowMyPrinters() {
		return allowMyPrinters;
	}

	public void setAllowMyPrinters(boolean allowMyPrinters) {
		this.allowMyPrinters = allowMyPrinters;
	}

	@XmlElement(name = "allow_my_company_printers")
	public boolean isAllowMyCompanyPrinters() {
		return allowMyCompanyPrinters;
	}

	public void setAllowMyCompanyPrinters(boolean allowMyCompanyPrinters) {
		this.allowMyCompanyPrinters = allowMyCompanyPrinters;
	}

	@XmlElement(name = "allow_nearby_printers")
	public boolean isAllowNearbyPrinters() {
		return allowNearbyPrinters;
	}

	public void setAllowNearbyPrinters(boolean allowNearbyPrinters) {
		this.allowNearbyPrinters = allowNearbyPrinters;
	}

	@XmlElement(name = "allow_fax")
	public boolean isAllowFax() {
		return allowFax;
	}

	public void setAllowFax(boolean allowFax) {
		this.allowFax = allowFax;
	}

	// This is the only non-boolean property here, so it is the one that uses a "get" getter. JAXB
	// writes it as a decimal integer such as 30.
	@XmlElement(name = "document_timeout_minutes")
	public int getDocumentTimeoutMinutes() {
		return documentTimeoutMinutes;
	}

	public void setDocumentTimeoutMinutes(int documentTimeoutMinutes) {
		this.documentTimeoutMinutes = documentTimeoutMinutes;
	}

	@XmlElement(name = "allow_air_print")
	public boolean isAllowAirPrint() {
		return allowAirPrint;
	}

	public void setAllowAirPrint(boolean allowAirPrint) {
		this.allowAirPrint = allowAirPrint;
	}
}
