/*
 * Holds whether one page is color and its page size, defaulting to non-color and letter; copyFrom
 * copies both references from another instance.
 */
package com.valvizo.pagecount.common;

import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;

/**
 * Stores the color flag and size of a page.
 */
public class PageDetail 
{
	private Boolean 			colorPage									= false;
	private Rectangle			pageSize									= PageSize.LETTER;
	
	public void copyFrom(PageDetail pageDetail)
	{
		colorPage = pageDetail.colorPage;
		pageSize = pageDetail.pageSize;
	}
	
	public Boolean getColorPage() 
	{
		return colorPage;
	}
	
	public void setColorPage(Boolean colorPage) 
	{
		this.colorPage = colorPage;
	}
	
	public Rectangle getPageSize()
	{
		return (this.pageSize);
	}
	
	public void setPageSize(Rectangle pageSize)
	{
		this.pageSize = pageSize;
	}
}
