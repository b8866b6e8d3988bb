/*
 * Builds the footer table of an enclosing ContainerTag. The start tag writes the table, its single
 * row and a bottom-left corner cell, then includes the body, where ContainerTabTag adds footer
 * cells and calls incrementTabCount. The end tag closes the row and the table. Both tabCount and
 * tabindex are reset on every setPageContext call.
 */
package com.valvizo.webtags;

import java.io.Serializable;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

public class ContainerFooterTag extends ValviZoBaseTag implements Serializable {
	private static final long serialVersionUID = -2443168334761716050L;

	private int tabCount;
	private int tabindex;

	public ContainerFooterTag() {
		this.tabCount = 0;
		init();
	}

	public void setPageContext(PageContext pageContext) {
		// Clean out data for the next usage.
		super.setPageContext(pageContext);
		init();
	}

	private void init() {
		this.tabCount = 0;
		this.tabindex = -1;
	}

	@Override
	public int doStartTag() throws JspException
	{
		clearTag();

		ContainerTag containerTag = (ContainerTag)findAncestorWithClass(this,
				ContainerTag.class);

		// A tabindex of -1 leaves the attribute out. With type "major" and tabindex 2, this
		// produces "<table class='majorFooter'  tabindex='2'>".
		tag.append("<table class='" + containerTag.getType() + "Footer' "
				+ (tabindex>-1? " tabindex='" + tabindex+ "'" : "") + ">\n");
		tag.append("<tr>\n");

		tag.append("\t<td class='" + containerTag.getType() + "BottomLeftCorner'><br></td>\n");

		writeTag();

		return EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() throws JspException
	{
		clearTag();

		ContainerTag containerTag = (ContainerTag)findAncestorWithClass(this,
				ContainerTag.class);

		tag.append("</tr>\n");
		tag.append("</table>\n");
		writeTag();

		return EVAL_PAGE;
	}

	public int getTabCount() {
		return tabCount;
	}
	public void incrementTabCount() {
		tabCount++;
	}

	public int getTabindex() {
		return tabindex;
	}

	public void setTabindex(int tabindex) {
		this.tabindex = tabindex;
	}


}
