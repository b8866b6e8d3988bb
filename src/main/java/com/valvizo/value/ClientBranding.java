/*
 * Holds one client's branding choices for page styling: colour strings for page areas, links,
 * buttons, tabs, tables and cost summaries, plus two background images with their repeat modes, on
 * top of the state kept by BaseBranding. Every setter hands the old and the new value to the
 * inherited setModified before it overwrites the field, so change tracking lives in the base class
 * and this class only stores values. Most colour fields start as null. majorContentBg and the two
 * repeat modes start with defaults, and the button face and text getters fill in defaults when
 * read. No setter checks the format of the strings it stores.
 */
package com.valvizo.value;

import com.valvizo.types.CssBgRepeatType;
import com.valvizo.value.minimal.BaseBranding;

public class ClientBranding extends BaseBranding
{
	private static final long serialVersionUID = 2021787057468366511L;


	/**
	 * Default for majorContentBg, assigned when an instance is built, so a new instance already
	 * has a content background before any setter runs.
	 */
	public static final String DEFAULT_MAJOR_CONTENT_BG = "#FFFFFF"; 

	
	/**
	 * The colour fields below start as null, and their getters return that null unchanged, except
	 * the button face and button text getters.
	 */
	private String globalFg = null;
	private String globalBg = null;
	
	private byte[] globalBgImage = null;
	/**
	 * The two repeat modes have different defaults: the global image is stretched, while the page
	 * header image is not repeated.
	 */
	private CssBgRepeatType globalBgImageRepeat = CssBgRepeatType.stretch;

	
	private String pageHeaderFg = null;
	private String pageHeaderBg = null;
	
	private byte[] pageHeaderBgImage = null;
	private CssBgRepeatType pageHeaderBgImageRepeat = CssBgRepeatType.repeatNo;
	

	private String headerLinkFg = null;
	private String headerLinkOnHoverFg = null;
	
	
	private String globalLinkFg = null;
	private String globalLinkOnHoverFg = null;
	
	
	private String buttonBorder = null;
	private String buttonFace = null;
	private String buttonText = null;
	
	private String majorHeaderFg = null;
	private String majorHeaderBg = null;

	/**
	 * Starts at DEFAULT_MAJOR_CONTENT_BG rather than null, so the first setMajorContentBg call
	 * hands "#FFFFFF" to setModified as the old value.
	 */
	private String majorContentBg = DEFAULT_MAJOR_CONTENT_BG;
	
	private String majorFooterBg = null;
	
	
	private String majorTabSeparatorFg = null;
	
	
	private String minorHeaderFg = null;
	private String minorHeaderBg = null;
	private String minorContentFg = null;
	private String minorContentBg = null;

	private String minorTabSeparatorFg = null;
	
	
	private String tableHeaderFg = null;
	private String tableHeaderBg = null;

	private String costSummaryFg = null;


	/* Getters/Setters */
	
	public
	String getGlobalFg()
	{
		return globalFg;
	}


	public
	void setGlobalFg(final String globalFg)
	{
		// setModified must run before the assignment, because once the field is overwritten the
		// old value is lost and both arguments would be the new value. Every setter below keeps
		// this same order.
		super.setModified(this.globalFg, globalFg);
		
		this.globalFg = globalFg;
	}

	
	public
	String getGlobalBg()
	{
		return globalBg;
	}


	public
	void setGlobalBg(final String globalBg)
	{
		super.setModified(this.globalBg, globalBg);

		this.globalBg = globalBg;
	}


	public
	byte [] getGlobalBgImage()
	{
		// Returns the stored array itself, since the shown code makes no copy on either get or
		// set.
		return globalBgImage;
	}


	public
	void setGlobalBgImage(final byte [] globalBgImage)
	{
		// The array reference is stored as given, so later edits made through a reference the
		// caller still holds change this image without going through setModified.
		super.setModified(this.globalBgImage, globalBgImage);

		this.globalBgImage = globalBgImage;
	}


	/**
	 * @return {@link #globalBgImageRepeat}
	 */
	public
	CssBgRepeatType getGlobalBgImageRepeat()
	{
		return globalBgImageRepeat;
	}

	public
	void setGlobalBgImageRepeat(final CssBgRepeatType globalBgImageRepeat)
	{
		
		super.setModified(this.globalBgImageRepeat, globalBgImageRepeat);

		this.globalBgImageRepeat = globalBgImageRepeat;
	}


	public
	void setGlobalBgImageRepeat(final String globalBgImageRepeatKey)
	{
		// Converts the key with CssBgRepeatType.find and then calls the typed setter, so a
		// key-based update also reaches setModified. Whatever find returns for an unknown key is
		// stored as it is.
		this.setGlobalBgImageRepeat(CssBgRepeatType.find(globalBgImageRepeatKey));
	}


	public
	String getPageHeaderFg()
	{
		return pageHeaderFg;
	}


	public
	void setPageHeaderFg(final String pageHeaderFg)
	{
		
		super.setModified(this.pageHeaderFg, pageHeaderFg);

		this.pageHeaderFg = pageHeaderFg;
	}


	public
	String getPageHeaderBg()
	{
		return pageHeaderBg;
	}


	public
	void setPageHeaderBg(final String pageHeaderBg)
	{

		super.setModified(this.pageHeaderBg, pageHeaderBg);

		this.pageHeaderBg = pageHeaderBg;
	}


	public
	byte [] getPageHeaderBgImage()
	{
		return pageHeaderBgImage;
	}


	public
	void setPageHeaderBgImage(final byte [] pageHeaderBgImage)
	{

		// Stored by reference in the same way as the global background image.
		super.setModified(this.pageHeaderBgImage, pageHeaderBgImage);

		this.pageHeaderBgImage = pageHeaderBgImage;
	}


	/**
	 * @return {@link #pageHeaderBgImageRepeat}
	 */
	public
	CssBgRepeatType getPageHeaderBgImageRepeat()
	{
		return pageHeaderBgImageRepeat;
	}


	public
	void setPageHeaderBgImageRepeat(final CssBgRepeatType pageHeaderBgImageRepeat)
	{
		
		super.setModified(this.pageHeaderBgImageRepeat, pageHeaderBgImageRepeat);

		this.pageHeaderBgImageRepeat = pageHeaderBgImageRepeat;
	}


	public
	void setPageHeaderBgImageRepeat(final String pageHeaderBgImageRepeatKey)
	{
		// Uses the same key conversion as the global overload, routed through the typed page
		// header setter.
		this.setPageHeaderBgImageRepeat(CssBgRepeatType.find(pageHeaderBgImageRepeatKey));
	}


	public
	String getHeaderLinkFg()
	{
		return headerLinkFg;
	}


	public
	void setHeaderLinkFg(final String headerLinkFg)
	{
		
		super.setModified(this.headerLinkFg, headerLinkFg);

		this.headerLinkFg = headerLinkFg;
	}


	public
	String getHeaderLinkOnHoverFg()
	{
		return headerLinkOnHoverFg;
	}


	public
	void setHeaderLinkOnHoverFg(final String headerLinkOnHoverFg)
	{
		
		super.setModified(this.headerLinkOnHoverFg, headerLinkOnHoverFg);

		this.headerLinkOnHoverFg = headerLinkOnHoverFg;
	}


	public
	String getGlobalLinkFg()
	{
		return globalLinkFg;
	}


	public
	void setGlobalLinkFg(final String globalLinkFg)
	{
		
		super.setModified(this.globalLinkFg, globalLinkFg);

		this.globalLinkFg = globalLinkFg;
	}


	public
	String getGlobalLinkOnHoverFg()
	{
		return globalLinkOnHoverFg;
	}


	public
	void setGlobalLinkOnHoverFg(final String globalLinkOnHoverFg)
	{

		super.setModified(this.globalLinkOnHoverFg, globalLinkOnHoverFg);

		this.globalLinkOnHoverFg = globalLinkOnHoverFg;
	}


	public
	String getButtonBorder()
	{
		return buttonBorder;
	}


	public
	void setButtonBorder(final String buttonBorder)
	{

		super.setModified(this.buttonBorder, buttonBorder);

		this.buttonBorder = buttonBorder;
	}


	public
	String getButtonFace()
	{
		// A null or empty face is replaced by "#EEEECC" and written back into the field without a
		// call to setModified. For example, after setButtonFace("") this getter returns "#EEEECC",
		// and later reads see the stored default.
		if ((this.buttonFace == null) || this.buttonFace.isEmpty())
		{
			this.buttonFace = "#EEEECC";
		}
		
		return buttonFace;
	}


	public
	void setButtonFace(final String buttonFace)
	{
		
		// Because the getter writes a default into the field, the old value passed here depends on
		// call order: it is the raw null or empty value if the face was never read, and "#EEEECC"
		// if it was read first.
		super.setModified(this.buttonFace, buttonFace);

		this.buttonFace = buttonFace;
	}


	public
	String getButtonText()
	{
		// Uses the same fill-on-read as getButtonFace, with "#000066" as the default text colour.
		// Setting null clears the field, but the next read restores the default.
		if ((this.buttonText == null) || this.buttonText.isEmpty())
		{
			this.buttonText = "#000066";
		}
		
		return buttonText;
	}


	public
	void setButtonText(final String buttonText)
	{

		// As with the button face, the old value passed here is "#000066" if the getter ran before
		// this call, and the raw unset value otherwise.
		super.setModified(this.buttonText, buttonText);

		this.buttonText = buttonText;
	}


	/**
	 * @return {@link #majorHeaderFg}
	 */
	public
	String getMajorHeaderFg()
	{
		return majorHeaderFg;
	}


	public
	void setMajorHeaderFg(final String majorHeaderFg)
	{
		
		super.setModified(this.majorHeaderFg, majorHeaderFg);

		this.majorHeaderFg = majorHeaderFg;
	}


	/**
	 * @return {@link #majorHeaderBg}
	 */
	public
	String getMajorHeaderBg()
	{
		return majorHeaderBg;
	}


	public
	void setMajorHeaderBg(final String majorHeaderBg)
	{
		
		super.setModified(this.majorHeaderBg, majorHeaderBg);

		this.majorHeaderBg = majorHeaderBg;
	}


	
	/**
	 * @return {@link #majorContentBg}
	 */
	public
	String getMajorContentBg()
	{
		return majorContentBg;
	}


	public
	void setMajorContentBg(final String majorContentBg)
	{

		super.setModified(this.majorContentBg, majorContentBg);

		// A null stored here is returned as null. Unlike the button getters, this one has no
		// fallback to DEFAULT_MAJOR_CONTENT_BG.
		this.majorContentBg = majorContentBg;
	}


	/**
	 * @return {@link #majorFooterBg}
	 */
	public
	String getMajorFooterBg()
	{
		return majorFooterBg;
	}


	public
	void setMajorFooterBg(final String majorFooterBg)
	{
		
		super.setModified(this.majorFooterBg, majorFooterBg);

		this.majorFooterBg = majorFooterBg;
	}


	/**
	 * @return {@link #majorTabSeparatorFg}
	 */
	public
	String getMajorTabSeparatorFg()
	{
		return majorTabSeparatorFg;
	}


	public
	void setMajorTabSeparatorFg(final String majorTabSeparatorFg)
	{
		
		super.setModified(this.majorTabSeparatorFg, majorTabSeparatorFg);

		this.majorTabSeparatorFg = majorTabSeparatorFg;
	}


	/**
	 * @return {@link #minorHeaderFg}
	 */
	public
	String getMinorHeaderFg()
	{
		return minorHeaderFg;
	}


	public
	void setMinorHeaderFg(final String minorHeaderFg)
	{

		super.setModified(this.minorHeaderFg, minorHeaderFg);

		this.minorHeaderFg = minorHeaderFg;
	}


	/**
	 * @return {@link #minorHeaderBg}
	 */
	public
	String getMinorHeaderBg()
	{
		return minorHeaderBg;
	}


	public
	void setMinorHeaderBg(final String minorHeaderBg)
	{
		
		super.setModified(this.minorHeaderBg, minorHeaderBg);

		this.minorHeaderBg = minorHeaderBg;
	}


	/**
	 * @return {@link #minorContentFg}
	 */
	public
	String getMinorContentFg()
	{
		return minorContentFg;
	}


	public
	void setMinorContentFg(final String minorContentFg)
	{
		
		super.setModified(this.minorContentFg, minorContentFg);

		this.minorContentFg = minorContentFg;
	}


	/**
	 * @return {@link #minorContentBg}
	 */
	public
	String getMinorContentBg()
	{
		return minorContentBg;
	}


	public
	void setMinorContentBg(final String minorContentBg)
	{
	
		super.setModified(this.minorContentBg, minorContentBg);

		this.minorContentBg = minorContentBg;
	}


	/**
	 * @return {@link #minorTabSeparatorFg}
	 */
	public
	String getMinorTabSeparatorFg()
	{
		return minorTabSeparatorFg;
	}


	public
	void setMinorTabSeparatorFg(final String minorTabSeparatorFg)
	{

		super.setModified(this.minorTabSeparatorFg, minorTabSeparatorFg);

		this.minorTabSeparatorFg = minorTabSeparatorFg;
	}


	/**
	 * @return {@link #tableHeaderFg}
	 */
	public
	String getTableHeaderFg()
	{
		return tableHeaderFg;
	}


	public
	void setTableHeaderFg(final String tableHeaderFg)
	{

		super.setModified(this.tableHeaderFg, tableHeaderFg);

		this.tableHeaderFg = tableHeaderFg;
	}


	/**
	 * @return {@link #tableHeaderBg}
	 */
	public
	String getTableHeaderBg()
	{
		return tableHeaderBg;
	}


	public
	void setTableHeaderBg(final String tableHeaderBg)
	{

		super.setModified(this.tableHeaderBg, tableHeaderBg);

		this.tableHeaderBg = tableHeaderBg;
	}


	/**
	 * @return {@link #costSummaryFg}
	 */
	public
	String getCostSummaryFg()
	{
		return costSummaryFg;
	}


	public
	void setCostSummaryFg(final String costSummaryFg)
	{
		
		// Like every setter above, it stores null or empty strings unchanged, and the getter
		// returns them unchanged as well.
		super.setModified(this.costSummaryFg, costSummaryFg);

		this.costSummaryFg = costSummaryFg;
	}

}
