/*
 * Holds the results of analysing one print job: page and copy counts, title, user, duplex, paper
 * size, color, resolution and language, each with a default. copyFrom clones another instance
 * field by field. It passes the title through setTitle so its trimming rules apply. getSummary
 * joins the main fields into one line of bracketed text.
 */
package com.valvizo.pagecount.common;

import com.valvizo.pagecount.pjl.PrinterOnDirectives;
import com.valvizo.util.StrUtil;
import com.valvizo.value.MetricPaperSize;

public class PageCountData 
{		
	private int					pageCount								= 0;
	private int					copies									= 1;
	private String				title									= "";
	private String				userName								= "";
	/**
	 * Null means duplex could not be determined; getSummary then prints indeterminate.
	 */
	private Boolean				duplex;	
	/**
	 * Paper size defaults come from the default metric paper size, in whole inches.
	 */
	private int					paperLength								= MetricPaperSize.getDefaultPaperSize().getHeightInInches();
	private int					paperWidth								= MetricPaperSize.getDefaultPaperSize().getWidthInInches();	
	private boolean				color									= false;
	/**
	 * Empty by default; getSummary lists it only when non-empty.
	 */
	private String				exceptionMessage						= "";
	private boolean				adobeBinaryDetected						= false;
	private int					dpi										= 300;
	private String				protocol								= "";
	private String				machineName								= "";
	private PrinterOnDirectives	ponDirectives							= null;
	private int					colorPages								= 0;

	/**
	 * Copies all values from the given page count data into this one.
	 */
	public void copyFrom(PageCountData pageCountData)
	{
		 pageCount = pageCountData.pageCount;
		 copies = pageCountData.copies;
		 setTitle(pageCountData.title);
		 userName = pageCountData.userName;
		 duplex = pageCountData.duplex;
		 paperLength = pageCountData.paperLength;	
		 paperWidth = pageCountData.paperWidth;
		 color = pageCountData.color;
		 exceptionMessage = pageCountData.exceptionMessage;
		 adobeBinaryDetected = pageCountData.adobeBinaryDetected;
		 dpi = pageCountData.dpi;		 
		 protocol = pageCountData.protocol;
		 machineName = pageCountData.machineName;
		 // The directives object is shared by reference, not duplicated.
		 ponDirectives = pageCountData.ponDirectives;
		 colorPages = pageCountData.colorPages;
	}
	
	public int getPageCount() 
	{
		return pageCount;
	}

	public void setPageCount(int pageCount) 
	{
		this.pageCount = pageCount;
	}

	public int getDpi() 
	{
		return dpi;
	}

	public void setDpi(int dpi) 
	{
		this.dpi = dpi;
	}

	public int getCopies() 
	{
		return copies;
	}

	public void setCopies(int copies) 
	{
		this.copies = copies;
	}

	public String getTitle() 
	{
		return title;
	}

	public void setTitle(String title) 
	{
		// Cut the title off two characters before a "DISPLAY" marker
		if (!StrUtil.isEmpty(title) && title.contains("DISPLAY"))
			title = title.substring(0, Math.max(0, title.indexOf("DISPLAY") - 2)).trim();

		// Titles are capped at 255 characters after the DISPLAY cut.
		if(title.length() > 255)
			this.title = title.substring(0, 255);
		else
			this.title = title;
	}

	public String getUserName() 
	{
		return userName;
	}

	public void setUserName(String userName) 
	{
		this.userName = userName;
	}

	public Boolean getDuplex() 
	{
		return duplex;
	}

	public void setDuplex(Boolean duplex) 
	{
		this.duplex = duplex;
	}

	public int getPaperLength() 
	{
		return paperLength;
	}

	public void setPaperLength(int paperLength) 
	{
		this.paperLength = paperLength;
	}
	
	public int getPaperWidth() 
	{
		return paperWidth;
	}

	public void setPaperWidth(int paperWidth) 
	{
		this.paperWidth = paperWidth;
	}

	/**
	 * Sets both dimensions together from a paper size, in inches.
	 */
	public void setPaperSize(MetricPaperSize paperSize)
	{
		paperLength = paperSize.getHeightInInches();
		paperWidth = paperSize.getWidthInInches();
	}
	
	public boolean isColor()
	{
		return color;
	}

	public void setColor(boolean bColor) 
	{
		color = bColor;
	}

	public String getExceptionMessage() 
	{
		return exceptionMessage;
	}

	public void setExceptionMessage(String exceptionMessage) 
	{
		this.exceptionMessage = exceptionMessage;
	}

	public boolean isAdobeBinaryDetected() 
	{
		return adobeBinaryDetected;
	}

	public void setAdobeBinaryDetected(boolean b) 
	{
		adobeBinaryDetected = b;
	}
	
	public String getProtocol()
	{
		return (this.protocol);
	}
	
	public void setProtocol(String protocol)
	{
		this.protocol = protocol;
	}
	
	public String getMachineName()
	{
		return (this.machineName);
	}
	
	public void setMachineName(String machineName)
	{
		this.machineName = machineName;
	}
	
	public PrinterOnDirectives getPonDirectives()
	{
		return (this.ponDirectives);
	}
	
	public void setPonDirectives(PrinterOnDirectives ponDirectives)
	{
		this.ponDirectives = ponDirectives;
	}
	
	public String getSummary()
	{
		StringBuilder summary = new StringBuilder();
		
		// Produces text such as [Language: PCL][Pages: 3][Copies: 1] and so on; Exception appears
		// only when a message is set, and Adobe Binary Detected only when true.
		summary.append(getOptionData("Language", protocol));
		if (exceptionMessage != null && exceptionMessage.length() > 0)
		{
			summary.append(getOptionData("Exception", exceptionMessage));
		}
		summary.append(getOptionData("Pages", pageCount));
		summary.append(getOptionData("Copies", copies));
		summary.append(getOptionData("Title", title));
		summary.append(getOptionData("Username", userName));
		summary.append(getOptionData("Duplex", (duplex != null) ? duplex.toString(): "indeterminate"));
		// Width comes first, so width 8 and length 11 give [Paper Size: 8x11].
		summary.append(getOptionData("Paper Size", Integer.toString(paperWidth) + 'x' + Integer.toString(paperLength)));
		summary.append(getOptionData("Color", color));
		if (adobeBinaryDetected)
		{
			summary.append(getOptionData("Adobe Binary Detected", adobeBinaryDetected));
		}
		
		return (summary.toString());
	}
	
	private String getOptionData(String name, String value)
	{
		return ('[' + name + ": " + value + ']');
	}
	
	
	private String getOptionData(String name, int value)
	{
		return getOptionData(name, Integer.toString(value));
	}
	
	private String getOptionData(String name, boolean value)
	{
		return getOptionData(name, (value) ? "Yes" : "No");
	}

	/**
	 * Unboxes the value, so it needs a non-null Boolean.
	 */
	private String getOptionData(String name, Boolean value)
	{
		return getOptionData(name, (value) ? "Yes" : "No");
	}
	
	public int getColorPages()
	{
		return (this.colorPages);
	}
	
	public void setColorPages(int colorPages)
	{
		this.colorPages = colorPages;
	}
}
