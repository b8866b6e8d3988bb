/*
 * Writes a bar of up to four action buttons in the fixed order Save, Copy, Retry, Delete, chosen
 * by the include flags; by default only Save is shown. Each button is a branded div with an icon
 * and a label, and its onclick clicks a hidden image input. That input submits the form with the
 * action key as its parameter name, which isPressed checks for Save. Any body of the tag is
 * skipped.
 */
package com.valvizo.webtags;

import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.value.ClientBranding;
import com.valvizo.value.ControlCenterBranding;

import java.io.Serializable;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

public class SaveButtonTag extends ValviZoBaseTag implements Serializable {
	private static final long serialVersionUID = 5631153378946933704L;

	/**
	 * Each key serves as the hidden input's name, value, alt and title, and as the visible label.
	 */
	public static final String SAVE_ACTION_KEY = "Save";
	public static final String COPY_ACTION_KEY = "Copy";
	public static final String RETRY_ACTION_KEY = "Retry";
	public static final String DELETE_ACTION_KEY = "Delete";

	private boolean shiftRight = false;
	private boolean positionHere = false;
	private boolean includeSave = true;
	private boolean includeDelete = false;
	private boolean includeCopy = false;
	private boolean includeRetry = false;
	private ClientBranding clientBranding = null;
	private ControlCenterBranding controlCenterBranding = null;

	/**
	 * Creates the tag, which writes to the page's out stream
	 */
	public SaveButtonTag () {
		super();
	}

	/**
	 * Creates the tag with the given writer
	 * @param jspWriter write object which the tag will use.  This is useful if a text block needs to 
	 * insert content to an arbitrary buffer, rather than the page buffer.  
	 */
	public SaveButtonTag (JspWriter jspWriter) {
		super(jspWriter);
	}

	/**
	 * Clicking the hidden image input submits Save.x and Save.y; a plain Save parameter, as
	 * produced by getAsPressed, also counts.
	 */
	public static final boolean isPressed(WebRequestData webRequestData) {
		return webRequestData.hasParameter(SAVE_ACTION_KEY) || webRequestData.hasParameter(SAVE_ACTION_KEY + ".x");
	}
	
	public static final String getAsPressed() {
		return SAVE_ACTION_KEY + '=' + SAVE_ACTION_KEY;
	}

	/* (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.Tag#doStartTag()
	 */
	@Override
	public int doStartTag() throws JspException {
		// The right-aligned wrapper div opens only when shiftRight is set and positionHere is not.
		if (!positionHere && shiftRight) {
			print("<div style='position: relative; height: 25px; padding-top: 2px; padding-bottom: 2px; text-align: right;'>\n");
		}

		if (includeSave) {
			// The visible div forwards its click to the hidden input, whose own onclick sets
			// window.isFormSubmitting before the form submits.
			print("<div class=\"button-header-brand\" id=\"saveButtonWrap\"  onclick=\"document.getElementById('saveButton').click();\" style=\"margin-top: 8px; margin-bottom: 8px;\">");
			print("<input type=\"image\" id=\"saveButton\" name=\"");
			print(SAVE_ACTION_KEY);
			print("\" value=\"");
			print(SAVE_ACTION_KEY);
			print("\" alt=\"[");
			print(SAVE_ACTION_KEY);
			print("]\" title=\"");
			print(SAVE_ACTION_KEY);
			print("\" onclick=\"window.isFormSubmitting = true;\" style=\"display: none;\"/>");
			print("<img ");
			print("src=\"/images/button/save_clean.png\" ");
			print("/>");
			print(SAVE_ACTION_KEY);
			print("</div>");
			// Only when the tag is outside any FormTag does it print FormTag's extra form script
			// itself, passing this page context and null.
			FormTag formTag = (FormTag)findAncestorWithClass(this, FormTag.class);
			if (null == formTag) {
				print (FormTag.getFormExtraJavaScript(this.pageContext, null));
			}
		}

		// Copy, Retry and Delete follow the same pattern as Save, each with its own element id,
		// icon and key.
		if (includeCopy) {
			print("<div class=\"button-header-brand\" onclick=\"document.getElementById('copyButton').click(); \" style=\"margin-top: 8px; margin-bottom: 8px;\">");
			print("<input type=\"image\" id=\"copyButton\" name=\"");
			print(COPY_ACTION_KEY);
			print("\" value=\"");
			print(COPY_ACTION_KEY);
			print("\" alt=\"[");
			print(COPY_ACTION_KEY);
			print("]\" title=\"");
			print(COPY_ACTION_KEY);
			print("\" onclick=\"window.isFormSubmitting = true;\" style=\"display: none;\"/>");
			print("<img ");
			print("src=\"/images/button/copy.png\" ");
			print("/>");
			print(COPY_ACTION_KEY);
			print("</div>");
		}

		if (includeRetry) {
			print("<div class=\"button-header-brand\" onclick=\"document.getElementById('retryButton').click();\" style=\"margin-top: 8px; margin-bottom: 8px;\">");
			print("<input type=\"image\" id=\"retryButton\" name=\"");
			print(RETRY_ACTION_KEY);
			print("\" value=\"");
			print(RETRY_ACTION_KEY);
			print("\" alt=\"[");
			print(RETRY_ACTION_KEY);
			print("]\" title=\"");
			print(RETRY_ACTION_KEY);
			print("\" onclick=\"window.isFormSubmitting = true;\" style=\"display: none;\"/>");
			print("<img ");
			print("src=\"/images/button/retry.png\" ");
			print("/>");
			print(RETRY_ACTION_KEY);
			print("</div>");
		}

		if (includeDelete) {
			print("<div class=\"button-header-brand\" onclick=\"document.getElementById('deleteButton').click();\" style=\"margin-top: 8px; margin-bottom: 8px;\">");
			print("<input type=\"image\" id=\"deleteButton\" name=\"");
			print(DELETE_ACTION_KEY);
			print("\" value=\"");
			print(DELETE_ACTION_KEY);
			print("\" alt=\"[");
			print(DELETE_ACTION_KEY);
			print("]\" title=\"");
			print(DELETE_ACTION_KEY);
			print("\" onclick=\"window.isFormSubmitting = true;\" style=\"display: none;\"/>");
			print("<img ");
			print("src=\"/images/button/delete.png\" ");
			print("/>");
			print(DELETE_ACTION_KEY);
			print("</div>");
		}

		if (shiftRight) {
			print("</div>");
		}

		// Any body content of the tag is ignored.
		return SKIP_BODY;
	}

	/**
	 * @return the shiftRight
	 */
	public boolean isShiftRight() {
		return shiftRight;
	}

	/**
	 * @param shiftRight the shiftRight to set
	 */
	public void setShiftRight(boolean shiftRight) {
		this.shiftRight = shiftRight;
	}

	public boolean isIncludeSave() {
		return includeSave;
	}

	public void setIncludeSave(boolean includeSave) {
		this.includeSave = includeSave;
	}

	public boolean isIncludeDelete() {
		return includeDelete;
	}

	public void setIncludeDelete(boolean includeDelete) {
		this.includeDelete = includeDelete;
	}

	public boolean isIncludeRetry() {
		return includeRetry;
	}

	public void setIncludeRetry(boolean includeRetry) {
		this.includeRetry = includeRetry;
	}

	public boolean isIncludeCopy() {
		return includeCopy;
	}

	public void setIncludeCopy(boolean includeCopy) {
		this.includeCopy = includeCopy;
	}

	public boolean isPositionHere() {
		return positionHere;
	}

	public void setPositionHere(boolean positionHere) {
		this.positionHere = positionHere;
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

	public void setControlCenterBranding(ControlCenterBranding controlCenterBranding) {
		this.controlCenterBranding = controlCenterBranding;
	}


}
