/*
 * Writes an opening div whose class is the enclosing ContainerTag's type with "BodyFooter"
 * appended, then includes the body inside it, and closes the div in the end tag. The tab index is
 * reset to -1 on construction and on every setPageContext call, so a reused instance does not keep
 * an earlier value.
 */
package com.valvizo.webtags;

import java.io.Serializable;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

public class ContainerBodyFooterTag extends ValviZoBaseTag implements Serializable {
	private static final long serialVersionUID = -766400267260448460L;
	private int tabindex;

	public ContainerBodyFooterTag() {
		init();
	}

	public void setPageContext(PageContext pageContext) {
		// Clean out data for the next usage.
		super.setPageContext(pageContext);
		init();
	}

	private void init() {
		this.tabindex = -1;
	}

	@Override
	public int doStartTag() throws JspException
	{
		clearTag();

		// The tag must be nested in a ContainerTag, because getType is called on the result
		// directly.
		ContainerTag containerTag = (ContainerTag)findAncestorWithClass(this,
				ContainerTag.class);

		tag.append("<div class='" + containerTag.getType() + "BodyFooter'");
		addAttribute("style",getStyle());
		// Only non-negative values are written, so the reset value -1 means no attribute; tabindex
		// 0 gives " tabindex='0'".
		if (tabindex > -1) {
			tag.append(" tabindex='").append(tabindex).append('\'');
		}
		tag.append(">\n");
		writeTag();

		return EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() throws JspException
	{
		print("</div>\n");

		return EVAL_PAGE;
	}

	public int getTabindex() {
		return tabindex;
	}

	public void setTabindex(int tabindex) {
		this.tabindex = tabindex;
	}



}
