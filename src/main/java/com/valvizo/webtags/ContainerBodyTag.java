/*
 * Wraps the tag body in a div whose class is the enclosing ContainerTag's type with "Body"
 * appended, plus an optional style attribute. The start tag writes the opening div and includes
 * the body; the end tag writes the closing div.
 */
package com.valvizo.webtags;

import java.io.Serializable;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

public class ContainerBodyTag extends ValviZoBaseTag implements Serializable {
	private static final long serialVersionUID = -2917190924143706484L;

	public ContainerBodyTag() {
		init();
	}

	public void setPageContext(PageContext pageContext) {
		// Clean out data for the next usage.
		super.setPageContext(pageContext);
		init();
	}

	private void init() {

	}

	@Override
	public int doStartTag() throws JspException
	{
		clearTag();

		// The tag must be nested in a ContainerTag, because its type forms the class name.
		ContainerTag containerTag = (ContainerTag)findAncestorWithClass(this,
				ContainerTag.class);

		tag.append("<div class='" + containerTag.getType() + "Body'");
		addAttribute("style",getStyle());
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

}
