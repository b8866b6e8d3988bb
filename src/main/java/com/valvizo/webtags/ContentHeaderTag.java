/*
 * Writes a full-width header table. The left cell holds an optional icon or exit link followed by
 * the title. The right cell holds a SaveButtonTag that is built and run inline from this tag's
 * include flags and branding. Markup is collected in the tag buffer and flushed with writeTag at
 * each point where the button's own output must follow. init clears every attribute on
 * construction and for each page context.
 */
package com.valvizo.webtags;

import com.valvizo.dispatch.action.Action;
import com.valvizo.util.BrandingUtil;
import com.valvizo.util.StrUtil;
import com.valvizo.value.ClientBranding;
import com.valvizo.value.ControlCenterBranding;

import java.io.Serializable;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContentHeaderTag extends ValviZoBaseTag implements Serializable {
	private static final long serialVersionUID = -3341133249747178605L;

	public static final Logger log = LoggerFactory.getLogger(ContentHeaderTag.class);
	
	private String title;
	private String includeIcon;
	private String includeExitUrl;
	
	private boolean includeSave;
	private boolean includeCopy;
	private boolean includeDelete;
	private boolean includeRetry;

	private ClientBranding clientBranding;
	private ControlCenterBranding controlCenterBranding;

	public ContentHeaderTag() {
		super();
		init();
	}

	public void setPageContext(PageContext pageContext) {
		super.setPageContext(pageContext);
		init();
	}

	private void init() {
		title = null;
		includeIcon = null;
		includeExitUrl = null;
		
		includeSave = false;
		includeCopy = false;
		includeDelete = false;
		includeRetry = false;
		
		clientBranding = null;
		controlCenterBranding = null;
	}

	public int doStartTag() throws JspException {
		tag.append("<table border=0 cellspacing=0 cellpadding=0 width='100%' style=\"height: 64px;\">\n");
		tag.append("	<tr>\n");
		tag.append("		<td class='contentHeader'>\n");
		// When an icon is given, it becomes the exit link only if an exit URL is also set.
		if (!StrUtil.isEmpty(includeIcon)) {
			if (!StrUtil.isEmpty(includeExitUrl)) {
				tag.append("<a ");
				tag.addQuoteSafeAttribute("href", includeExitUrl);
				tag.append(" title='Exit'>");
			}
			tag.append("<img ");
			tag.addQuoteSafeAttribute("src", includeIcon);
			tag.append(" style='vertical-align: middle;' border='0'>");
			if (!StrUtil.isEmpty(includeExitUrl)) {
				tag.append("</a>");
			}
			tag.append("\n");
		} else if (!StrUtil.isEmpty(includeExitUrl)) {
			tag.append("<a ");
			tag.addQuoteSafeAttribute("href", includeExitUrl);
			tag.append(" title='Exit'>");
			String src = "/images/clear.png";

			if (clientBranding != null) {
				src = BrandingUtil.brandButton(src, clientBranding);
			} else if (controlCenterBranding != null) {
				src = BrandingUtil
						.brandButton(src, controlCenterBranding);
			}

			tag.append("<img ");
			tag.addQuoteSafeAttribute("src", src);
			tag.append(" style='vertical-align: text-top;' border='0' alt='Exit'>");
			tag.append("</a>");
			tag.append("\n");
		}
		// The title is appended as given, unlike the href and src values, which go through
		// addQuoteSafeAttribute.
		tag.append(title);
		tag.append("		</td>\n");
		tag.append("		<td align=right style=\"float: right; margin-top: 22px;\">\n");
		// Flushing here makes the header cells come before the button markup, which is written
		// through the same JspWriter that is handed to SaveButtonTag.
		writeTag();

		SaveButtonTag saveButton = new SaveButtonTag(getJspWriter());
		// The button is parented to the nearest enclosing FormTag. Without one it still renders,
		// and a warning is logged only if some button was requested.
		FormTag formTag = (FormTag) findAncestorWithClass(this, FormTag.class);
		if (formTag != null) {
			saveButton.setParent(formTag);
		} else if (includeSave || includeCopy || includeDelete || includeRetry) {
			log.warn("Use of content header Save button outside of a controlled Form tag");
		}

		saveButton.setShiftRight(false);
		saveButton.setIncludeSave(includeSave);
		saveButton.setIncludeCopy(includeCopy);
		saveButton.setIncludeDelete(includeDelete);
		saveButton.setIncludeRetry(includeRetry);
		saveButton.setClientBranding(clientBranding);
		saveButton.setControlCenterBranding(controlCenterBranding);

		// The button is not declared in the page, so its lifecycle methods are called directly, in
		// start-then-end order.
		saveButton.doStartTag();
		saveButton.doEndTag();

		tag.append("		</td>\n");
		tag.append("		<td width=33><br></td>\n");
		tag.append("	</tr>\n");
		tag.append("</table>\n");
		writeTag();

		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() {
		return EVAL_PAGE;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIncludeIcon() {
		return includeIcon;
	}

	public void setIncludeIcon(String includeIcon) {
		this.includeIcon = includeIcon;
	}

	public String getIncludeExitUrl() {
		return includeExitUrl;
	}

	public void setIncludeExitUrl(String includeExitUrl) {
		this.includeExitUrl = includeExitUrl;
	}

	/**
	 * Resolves the action class to its URI at set time.
	 */
	public void setIncludeExitUrl(Class<?> actionClass) {
		this.includeExitUrl = Action.getActionURI(actionClass);
	}

	public boolean isIncludeSave() {
		return includeSave;
	}

	public void setIncludeSave(boolean includeSave) {
		this.includeSave = includeSave;
	}
	
	/**
	 * The Boolean overloads unbox their argument, so passing null throws a NullPointerException.
	 */
	public void setIncludeSave(Boolean includeSave) {
		this.includeSave = includeSave;
	}

	public boolean isIncludeCopy() {
		return includeCopy;
	}

	public void setIncludeCopy(boolean includeCopy) {
		this.includeCopy = includeCopy;
	}

	public void setIncludeCopy(Boolean includeCopy) {
		this.includeCopy = includeCopy;
	}

	public boolean isIncludeDelete() {
		return includeDelete;
	}

	public void setIncludeDelete(boolean includeDelete) {
		this.includeDelete = includeDelete;
	}
	
	public void setIncludeDelete(Boolean includeDelete) {
		this.includeDelete = includeDelete;
	}

	public boolean isIncludeRetry() {
		return includeRetry;
	}

	public void setIncludeRetry(boolean includeRetry) {
		this.includeRetry = includeRetry;
	}

	public void setIncludeRetry(Boolean includeRetry) {
		this.includeRetry = includeRetry;
	}

	public ClientBranding getClientBranding() {
		return clientBranding;
	}

	public void setClientBranding(ClientBranding clientBranding) {
		this.clientBranding = clientBranding;
	}

	public ControlCenterBranding getControlCenterBranding() {
		return controlCenterBranding;
	}

	public void setControlCenterBranding(
			ControlCenterBranding controlCenterBranding) {
		this.controlCenterBranding = controlCenterBranding;
	}
}
