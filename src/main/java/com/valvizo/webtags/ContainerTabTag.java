/*
 * Renders one tab cell inside a ContainerHeaderTag, or inside a ContainerFooterTag if no header
 * encloses it; the header is checked first. In a header, the start tag increments the header's tab
 * count, adds a "|" separator before every tab after the first, and opens the cell. It then opens
 * an optional link to action and, for inactive tabs, an optional dimming span. The end tag closes
 * these in reverse order. In a footer, only a plain cell is opened and closed. The action can be
 * given as a URI or resolved from an action class.
 */
package com.valvizo.webtags;

import com.valvizo.dispatch.action.Action;
import com.valvizo.util.StrUtil;

import java.io.Serializable;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

/**
 * <p>Special tag for making a tab inside a container header or footer.</p>
 */
public class ContainerTabTag extends ValviZoBaseTag implements Serializable {
	private static final long serialVersionUID = -2510710760228857914L;

	private String action;

	public ContainerTabTag() {
		init();
	}

	public void setPageContext(PageContext pageContext) {
		// Clean out data for the next usage.
		super.setPageContext(pageContext);
		init();
	}

	private void init() {
		action = null;
	}

	@Override
	public int doStartTag() throws JspException
	{
		clearTag();

		ContainerTag containerTag = (ContainerTag)findAncestorWithClass(this,
				ContainerTag.class);

		ContainerHeaderTag headerTag = (ContainerHeaderTag)findAncestorWithClass(this,
				ContainerHeaderTag.class);

		ContainerFooterTag footerTag = (ContainerFooterTag)findAncestorWithClass(this,
				ContainerFooterTag.class);

		if (headerTag != null) {

			headerTag.incrementTabCount();

			// tabCount has just been incremented, so tabCount-1 is this tab's 0-based position;
			// the third tab sees tabCount 3 and is active when activeTab is 2.
			boolean isActiveTab = (headerTag.getActiveTab() == headerTag.getTabCount()-1);

			if (headerTag.getTabCount() > 1) {
				tag.append("<td class='" + containerTag.getType() + "TabSeparator'>|</td>\n");
			}

			tag.append("<td class='" + containerTag.getType() + "HeaderCell'");
			addAttribute("style",getStyle());
			tag.append(">");

			//make this a link if action specified
			if (!StrUtil.isEmpty(action)) {
				tag.append("<a ");
					tag.addQuoteSafeAttribute("href", action);

				if (!StrUtil.isEmpty(getTitle())) {
					tag.append(" title='").append(getTitle()).append('\'');
				}
				tag.append(">");
			}

			// Inactive tabs are dimmed only when the header has highlighting enabled, so the
			// active tab keeps full weight.
			if (headerTag.isHighlightActiveTab() && !isActiveTab) {
				tag.append("<span style='font-weight: normal; opacity: 0.7;'>");
			}



		}else if (footerTag != null) {

			footerTag.incrementTabCount();

			tag.append("<td class='" + containerTag.getType() + "FooterCell'");
			addAttribute("style",getStyle());
			tag.append(">\n");
		}

		writeTag();

		return EVAL_BODY_INCLUDE;

	}

	@Override
	public int doEndTag() throws JspException
	{
		clearTag();

		ContainerTag containerTag = (ContainerTag)findAncestorWithClass(this,
				ContainerTag.class);

		ContainerHeaderTag headerTag = (ContainerHeaderTag)findAncestorWithClass(this,
				ContainerHeaderTag.class);

		ContainerFooterTag footerTag = (ContainerFooterTag)findAncestorWithClass(this,
				ContainerFooterTag.class);

		if (headerTag != null) {

			// The test is recomputed from the same header state, so the closing span is written
			// only when the start tag opened one.
			boolean isActiveTab = (headerTag.getActiveTab() == headerTag.getTabCount()-1);

			if (headerTag.isHighlightActiveTab() && !isActiveTab) {
				tag.append("</span>");
			}

			if (!StrUtil.isEmpty(action)) {
				tag.append("</a>");
			}

		}

		// The closing cell tag is written in every case, including when neither a header nor a
		// footer encloses this tag.
		tag.append("</td>\n");
		writeTag();

		return EVAL_PAGE;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * This overload stores the URI that Action.getActionURI resolves for the given class.
	 */
	public void setAction(Class<?> actionClass) {
		this.action = Action.getActionURI(actionClass);
	}



}
