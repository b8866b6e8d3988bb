/*
 * Wraps its body in a div with the id relatedActivitiesBar: doStartTag writes the opening div and
 * a title, and doEndTag writes the closing div.
 */
package com.valvizo.webtags;

import java.io.Serializable;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

public class RelatedActivitiesBarTag extends ValviZoBaseTag implements Serializable {

    private static final long serialVersionUID = -7508775245514067027L;

    public RelatedActivitiesBarTag() {
		super();
		init();
	}

	@Override
	public void setPageContext(PageContext pageContext) {
		super.setPageContext(pageContext);
		init();
	}

	private void init() {

	}

	@Override
	public int doStartTag() throws JspException {
		clearTag();
		
		tag.append("<div id='relatedActivitiesBar'>");
		tag.append("<div id='relatedActivitiesBarTitle'>Related Activities</div>");
		
		writeTag();
		// EVAL_BODY_INCLUDE writes the body between the opening and closing markup.
		return EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() throws JspException {
		clearTag();
		
		tag.append("</div>");
		
		writeTag();
		return EVAL_PAGE;
	} 
}
