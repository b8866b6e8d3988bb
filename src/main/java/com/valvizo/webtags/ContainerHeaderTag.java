/*
 * Writes the header table of an enclosing ContainerTag and, for the "major" type, a row of tab
 * indicators. The start tag opens the table, the first row and a top-left corner cell. Nested
 * ContainerTabTag instances then add cells and call incrementTabCount. The end tag adds a filler
 * cell if no tab was added, then the top-right corner, then closes the table. setPageContext
 * resets activeTab, highlightActiveTab and tabCount, so the active tab must be set after that call
 * and before the tabs render.
 */
package com.valvizo.webtags;

import java.io.Serializable;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

public class ContainerHeaderTag extends ValviZoBaseTag implements Serializable {
	private static final long serialVersionUID = 5546309757354941449L;

	private int activeTab;
	private boolean highlightActiveTab;
	private int tabCount;

	protected static final String SPECIAL_MAJOR_CONTAINER = "major";

	public ContainerHeaderTag() {
		activeTab = -1;
		highlightActiveTab = false;
		tabCount = 0;
		init();
	}

	public void setPageContext(PageContext pageContext) {
		// Clean out data for the next usage.
		super.setPageContext(pageContext);
		init();
	}

	private void init() {
		activeTab = -1;
		highlightActiveTab = false;
		tabCount = 0;
	}

	@Override
	public int doStartTag() throws JspException
	{
		clearTag();

		ContainerTag containerTag = (ContainerTag)findAncestorWithClass(this,
				ContainerTag.class);

		tag.append("<table cellpadding='0' class='" + containerTag.getType() + "Header'>\n");
		// Rows of a "major" header get a fixed height of 21.
		if (containerTag.getType()!=null && containerTag.getType().equals(SPECIAL_MAJOR_CONTAINER)) {
			tag.append("\t<tr height=21>\n");
		}else {
			tag.append("\t<tr>\n");
		}
		tag.append("\t<td class='" + containerTag.getType() + "TopLeftCorner'></td>\n");

		writeTag();

		return EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() throws JspException
	{
		clearTag();

		ContainerTag containerTag = (ContainerTag)findAncestorWithClass(this,
				ContainerTag.class);

		// If no tab cells were added, one empty header cell fills the row between the two corners.
		if (tabCount == 0) {
			tag.append("\t<td class='" + containerTag.getType() + "HeaderCell'>&nbsp;</td>\n");
		}

		tag.append("\t<td class='" + containerTag.getType() + "TopRightCorner'></td>\n");
		tag.append("\t</tr>\n");

		/*
		 * Now we make an extra row below this one only for the Major container
		 * - these output the indicator to tell what tab is selected.
		 */
		if (activeTab !=0 && containerTag.getType()!=null && containerTag.getType().equals(SPECIAL_MAJOR_CONTAINER)) {

			// The count is one column per tab, one per separator between tabs, and the two
			// corners; for example, 3 tabs give 3 + 2 + 2 = 7 columns.
			int columns = tabCount + (tabCount-1) + 2;

			tag.append("<tr>");
			for (int x=0; x<columns; x++) {
				tag.append("<td valign='top' class='" + containerTag.getType() + "TabIndicatorHolder'>");

				// Column 0 is the left corner and separators alternate with tabs, so 1-based tab n
				// sits at column 2n-1; activeTab 2 marks column 3. When activeTab is -1 the target
				// is column -3, so the row is written without any indicator.
				if (x == (2*activeTab-1)) {
					tag.append("<div class='" + containerTag.getType() + "TabIndicator'></div>");
				}

				tag.append("</td>");
			}
			tag.append("</tr>");
		}

		tag.append("</table>");
		writeTag();

		return EVAL_PAGE;
	}

	public int getActiveTab() {
		return activeTab;
	}

	public void setActiveTab(int activeTab) {
		this.activeTab = activeTab;
	}

	public boolean isHighlightActiveTab() {
		return highlightActiveTab;
	}

	public void setHighlightActiveTab(boolean highlightActiveTab) {
		this.highlightActiveTab = highlightActiveTab;
	}

	public int getTabCount() {
		return tabCount;
	}
	public void incrementTabCount() {
		tabCount++;
	}

}
