package com.valvizo.extended;

import com.valvizo.util.StrUtil;
import com.valvizo.value.PrintJob;

import java.io.Serializable;

/**
 * Printjob with additional data for presentation layer.
 *
 */
public class PrintJobExtended extends PrintJob implements Serializable  {

	/**
	 * The Serial Version UID.
	 */
	private static final long serialVersionUID = -6426127433386835074L;

	/**
	 * String print server name.
	 */
	private String printServerName = null;

	/**
	 * String print queue name.
	 */
	private String printQueueName = null;

	/**
	 * String auto discard name.
	 */
	private String autoDiscardName = null;
	
	/**
	 * String auto discard description.
	 */
	private String autoDiscardDesc = null;

	/**
	 * Boolean for whether job is selected.
	 */
	private boolean selected = false;
	
	/**
	 * Boolean for whether print user has access rights to print job.
	 */
	private boolean hasAccess = true;
	
	/**
	 * Mobile user link key.
	 */
	private int mobileUserLinkKey = 0;
	
	/**
	 * Mobile username.
	 */
	private String mobileUsername = null;
	
	/**
	 * Mobile user account key.
	 */
	private int mobileUserAccountKey = 0;

	/**
	 * @return the printServerName
	 */
	public String getPrintServerName() {
		return printServerName;
	}

	/**
	 * @param printServerName the printServerName to set
	 */
	public void setPrintServerName(String printServerName) {
		this.printServerName = printServerName;
	}

	/**
	 * @return the printQueueName
	 */
	public String getPrintQueueName() {
		return printQueueName;
	}

	/**
	 * @param printQueueName the printQueueName to set
	 */
	public void setPrintQueueName(String printQueueName) {
		this.printQueueName = printQueueName;
	}
	
	/**
	 * @return the autoDiscardName
	 */
	public String getAutoDiscardName() {
		return autoDiscardName;
	}

	/**
	 * @param autoDiscardName the autoDiscardName to set
	 */
	public void setAutoDiscardName(String autoDiscardName) {
		this.autoDiscardName = autoDiscardName;
	}

	/**
	 * @return the autoDiscardDesc
	 */
	public String getAutoDiscardDesc() {
		return autoDiscardDesc;
	}

	/**
	 * @param autoDiscardDesc the autoDiscardDesc to set
	 */
	public void setAutoDiscardDesc(String autoDiscardDesc) {
		this.autoDiscardDesc = autoDiscardDesc;
	}

	/**
	 * @return the selected
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * @param selected the selected to set
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	/**
	 * Get display string for auto discard name and description of the print job.
	 * A print processor exception takes precedence when present.
	 * @return Name : Description of auto discard rule.
	 */
	public String getAutoDiscardDisplay() {
		StringBuilder display = new StringBuilder();
		
		// A print processor exception replaces the discard text entirely.
		if (!StrUtil.isEmpty(getPrintProcessorException())) {
			display.append(getPrintProcessorException());
		} else {
			// Either part may be empty. Name only gives "Name", and description only gives "Desc".
			if (!StrUtil.isEmpty(autoDiscardName)) {
				display.append(autoDiscardName);
			}
			
			if (!StrUtil.isEmpty(autoDiscardDesc)) {
				
				// The separator goes in only when a name precedes it, giving "Name : Desc".
				if (display.length() != 0) {
					display.append(" : ");
				}
				
				display.append(autoDiscardDesc);
			}
		}
		
		// Returns an empty string, never null, when nothing is set.
		return display.toString();		
	}

	/**
	 * @return the hasAccess
	 */
	public boolean isHasAccess() {
		// Access defaults to true until set otherwise.
		return hasAccess;
	}

	/**
	 * @param hasAccess the hasAccess to set
	 */
	public void setHasAccess(boolean hasAccess) {
		this.hasAccess = hasAccess;
	}

	/* (non-Javadoc)
	 * @see com.valvizo.value.PrintJob#getMobileUserLinkKey()
	 */
	@Override
	public int getMobileUserLinkKey() {
		// The link key is held in this class's own field. It does not read the value kept by
		// PrintJob.
		return mobileUserLinkKey;
	}

	/* (non-Javadoc)
	 * @see com.valvizo.value.PrintJob#setMobileUserLinkKey(int)
	 */
	@Override
	public void setMobileUserLinkKey(int mobileUserLinkKey) {
		this.mobileUserLinkKey = mobileUserLinkKey;
	}

	/**
	 * @return the mobileUsername
	 */
	public String getMobileUsername() {
		return mobileUsername;
	}

	/**
	 * @param mobileUsername the mobileUsername to set
	 */
	public void setMobileUsername(String mobileUsername) {
		this.mobileUsername = mobileUsername;
	}

	/**
	 * @return the mobileUserAccountKey
	 */
	public int getMobileUserAccountKey() {
		return mobileUserAccountKey;
	}

	/**
	 * @param mobileUserAccountKey the mobileUserAccountKey to set
	 */
	public void setMobileUserAccountKey(int mobileUserAccountKey) {
		this.mobileUserAccountKey = mobileUserAccountKey;
	}
}
