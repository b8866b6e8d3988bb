package com.valvizo.value.minimal;

import com.valvizo.value.DataTransferObject;

/**
 * The summary of a branding that all branding kinds share: name, whether it is active or a stock
 * branding, which vendor logo suits it and when it was last changed. DataBeans load lists of these
 * without the full branding.
 */
public class BaseBranding extends DataTransferObject {

	/**
	 * A fixed serialVersionUID keeps serialized brandings readable after recompiling, as long as
	 * field changes stay compatible.
	 */
	private static final long serialVersionUID = 6299078381033774073L;

	private String name;
	/**
	 * All flags start false, so a new branding is inactive, not stock and not using the
	 * dark-background vendor logo until set.
	 */
	private boolean active;
	private boolean stock;
	private boolean useVendorLogoForDarkBg;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		// setModified receives the old value, so it must run before the assignment.
		setModified(this.name, name);
		this.name = name;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		setModified(this.active, active);
		this.active = active;
	}

	public boolean isStock() {
		return stock;
	}

	public void setStock(boolean stock) {
		setModified(this.stock, stock);
		this.stock = stock;
	}

	public boolean isUseVendorLogoForDarkBg() {
		return useVendorLogoForDarkBg;
	}

	public void setUseVendorLogoForDarkBg(boolean useVendorLogoForDarkBg) {
		setModified(this.useVendorLogoForDarkBg, useVendorLogoForDarkBg);
		this.useVendorLogoForDarkBg = useVendorLogoForDarkBg;
	}
}
