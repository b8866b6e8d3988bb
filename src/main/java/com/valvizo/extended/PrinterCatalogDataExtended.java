package com.valvizo.extended;

import com.valvizo.value.Instructions;
import com.valvizo.value.QRule;
import com.valvizo.value.ResourceLink;
import com.valvizo.value.ResourceLinks;

import java.util.List;

/**
 * Contains extension data for the PrinterCatalogData value object
 */
public class PrinterCatalogDataExtended extends PrinterCatalogData {

	/**
	 * Application resource links
	 */
	private ResourceLinks resourceLinks = null;

	/**
	 * Resource links as a plain list
	 */
	private List<ResourceLink> resourceLinksList = null;

	/**
	 * Instructions attached to the queue
	 */
	private List<Instructions> instructionsList = null;

	/**
	 * Automatic delete rule attached to queue
	 */
	private QRule autoDeleteRule = null;

	/**
	 * Price sheet pricing setting
	 */
	private String priceSheetPricing = null;

	/**
	 * Internal User Classes list for the queue
	 */
	private List<String> allowUserClasses = null;

	/**
	 * @return the resourceLinks
	 */
	public ResourceLinks getResourceLinks() {
		// Returns the stored reference as is; it stays null until a setter assigns it, so callers
		// must handle a missing value.
		return resourceLinks;
	}

	/**
	 * @param resourceLinks
	 *            the resourceLinks to set
	 */
	public void setResourceLinks(ResourceLinks resourceLinks) {
		this.resourceLinks = resourceLinks;
	}

	/**
	 * @param instructionsList
	 *            the instructionsList to set
	 */
	public void setInstructionsList(List<Instructions> instructionsList) {
		// Keeps the caller's list itself, so later changes the caller makes to it show through
		// this object.
		this.instructionsList = instructionsList;
	}

	/**
	 * @return the instructionsList
	 */
	public List<Instructions> getInstructionsList() {
		return instructionsList;
	}

	/**
	 * @return the resourceLinksList
	 */
	public List<ResourceLink> getResourceLinksList() {
		// Held apart from the ResourceLinks value; this class does not keep the two in step.
		return resourceLinksList;
	}

	/**
	 * @param resourceLinksList
	 *            the resourceLinksList to set
	 */
	public void setResourceLinksList(List<ResourceLink> resourceLinksList) {
		// Nothing here derives this list from resourceLinks; each must be set on its own.
		this.resourceLinksList = resourceLinksList;
	}

	/**
	 * @return the autoDeleteRule
	 */
	public QRule getAutoDeleteRule() {
		return autoDeleteRule;
	}

	/**
	 * @param autoDeleteRule
	 *            the autoDeleteRule to set
	 */
	public void setAutoDeleteRule(QRule autoDeleteRule) {
		// Null means no automatic delete rule is attached, which is also the default.
		this.autoDeleteRule = autoDeleteRule;
	}

	/**
	 * @return the priceSheetPricing
	 */
	public String getPriceSheetPricing() {
		return priceSheetPricing;
	}

	/**
	 * @param priceSheetPricing
	 *            the priceSheetPricing to set
	 */
	public void setPriceSheetPricing(String priceSheetPricing) {
		this.priceSheetPricing = priceSheetPricing;
	}

	/**
	 * @return the allowUserClasses
	 */
	public List<String> getAllowUserClasses() {
		// Null until set; callers cannot tell an unset list from one that was never loaded.
		return allowUserClasses;
	}

	/**
	 * @param allowUserClasses
	 *            the allowUserClasses to set
	 */
	public void setAllowUserClasses(List<String> allowUserClasses) {
		// Stores the caller's list without copying it.
		this.allowUserClasses = allowUserClasses;
	}

}
