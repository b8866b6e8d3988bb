/*
 * Holds a set of print switches and a preview mode, exchanged as XML elements with short prefixed
 * names in the order given by propOrder. Every flag defaults to false and the preview to
 * PREWVIEW_NONE, so a default object marshals with everything off. Getters carry the element names
 * while setters stay plain, since access type NONE binds only annotated properties.
 */
package com.obvaren.cocad.value;

import com.obvaren.cocad.types.PreviewMode;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * @brief printer options
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.NONE)
@XmlType(propOrder = {"copies", "save","monochrome","duplex", "pageable", "preview"})
public class PrintOptions {
	
	private boolean copies;       /**< Copies  */
	private boolean save;         /**< Save */
	private boolean monochrome;   /**< Monochrome mode */
	private boolean duplex;       /**< Duplex (double-side) mode */
	private boolean pageable;     /**< Pageable */
	private PreviewMode preview;  /**< Preview */

	/**
         * @brief printer options
         */
	public PrintOptions(boolean copies, boolean save, boolean monochrome, boolean duplex, boolean pageable, PreviewMode preview) {
		this.copies = copies;
		this.save = save;
		this.monochrome = monochrome;
		this.duplex = duplex;
		this.pageable = pageable;
		this.preview = preview;
	}

	public PrintOptions() {
		this(false, false, false, false, false, PreviewMode.PREWVIEW_NONE);
	}

	public void setCopies(boolean copies) {
		this.copies = copies;
	}

	// The copies flag is written as b_nb, not b_copies, so XML on either side must use that name.
	@XmlElement (name = "b_nb")
	public boolean isCopies() {
		return copies;
	}

	public void setSave(boolean save) {
		this.save = save;
	}

	@XmlElement (name = "b_save")
	public boolean isSave() {
		return save;
	}

	public void setMonochrome(boolean monochrome) {
		this.monochrome = monochrome;
	}

	@XmlElement (name = "b_bw")
	public boolean isMonochrome() {
		return monochrome;
	}

	public void setDuplex(boolean duplex) {
		this.duplex = duplex;
	}

	@XmlElement (name = "b_duplex")
	public boolean isDuplex() {
		return duplex;
	}

	public void setPageable(boolean pageable) {
		this.pageable = pageable;
	}

	// The flag is stored as pageable but exchanged as b_pgsel.
	@XmlElement (name = "b_pgsel")
	public boolean isPageable() {
		return pageable;
	}

	public void setPreview(PreviewMode m_preview) {
		this.preview = m_preview;
	}

	// PreviewMode tokens are the digits 0, 1 and 2, so PREWVIEW_FIRST is written as an m_preview
	// element whose text is 1.
	@XmlElement (name = "m_preview")
	public PreviewMode getPreview() {
		return preview;
	}
}
