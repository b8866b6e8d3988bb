package com.valvizo.webtags;

import com.valvizo.dispatch.view.WebView;

import java.io.Serializable;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>This tag generates an interface for allowing the user to pick a color.</p>
 * 
 * <p>The tag has several configurable elements about how it looks and functions: it is both its own control for input and display of a color, and opens a popup window for picking a new color.</p>
 * 
 * <p>The tag MUST be nested inside a FormTag object.</p>
 */
public class ColorPickerTag extends ValviZoBaseTag implements Serializable {
	
	/**
	 * The serial UUID.
	 */
	private static final long serialVersionUID = 11499043233529122L;
	
	/**
	 * A static Logger for logging messages to the logging tool.
	 */
	private static Logger log = LoggerFactory.getLogger(ColorPickerTag.class);
		
	/**
	 * The name of the field used as the display/input for the color, which is also used in the submitted form.
	 */
	private String name = null;
	
	/**
	 * The value of the color currently represented by this color picker.
	 */
	private String value = null;
	
	/**
	 * Whether or not to include the text input field of the color picker, so the user can change the value directly.
	 */
	private boolean includeInputField = true;
	
	/**
	 * Whether or not to include the button which opens up the popup window for selecting the color.
	 */
	private boolean includeColorPickerButton = true;
	
	/**
	 * Whether or not to include the area to show the actual color based on the current value.
	 */
	private boolean includeColorShowArea = true;
	
	
	
	/**
	 * Constructor
	 */
	public ColorPickerTag() {
		// Do nothing here.
	}
	
	/**
	 * Constructor
	 * 
	 * @param out		The JspWriter to which the tag writes its output.
	 */
	public ColorPickerTag(JspWriter out) {
		super(out);
	}
	
	
	// Overrides for BaseTag methods:
	
	
	/**
	 * Sets the page context for this tag, and resets the name and value when set.
	 *
	 * @param pageContext The page context for this tag
	 */
	public void setPageContext(PageContext pageContext) {
		// Tag instances may be pooled and reused, so the name and value are cleared here; the
		// three include flags are not reset and keep whatever an earlier use set.
		super.setPageContext(pageContext);
		
		// Properties that are default to null:
		this.name = null;
		this.value = null;
	}
	
	
	
	
	/**
	 * Writes the input field, the popup button and the swatch as cells of one table row, each only
	 * if its include flag is set, and always returns EVAL_PAGE.
	 */
	public int doStartTag() {
		
		// Created even when the input field is skipped, because the swatch reads its value later;
		// in that case its value is never set.
		InputTag inputField = new InputTag();
		
		// The picker parts are laid out in a single table row:
		print("<table border=0 cellspacing=0 cellpadding=0>\n");
		print("<tr>\n");
		
		// Add the display/input field:
		if (includeInputField) {
			print("<td>\n");
			
			// Add the InputField:
			inputField.setPageContext(pageContext);
			// The input field is given the enclosing form as parent, which is why this tag has to
			// sit inside a form tag.
			inputField.setParent(getParentForm());
			inputField.setId(id);
			inputField.setName(name);
			inputField.setValue(value);
			inputField.setOnchange(getOnchange());
			inputField.setCssClass("colorPickerField");
			// The input field writes its own markup straight away, so its cell is complete before
			// the button markup is buffered.
			inputField.doStartTag();
			inputField.doEndTag();
			
			// End the cell:
			print("</td><td>&nbsp;</td>\n");
		}
		
		// Add the popup window button, which is a button image with an onclick script:
		if (includeColorPickerButton) {
			
			// The button and swatch markup is collected in the tag buffer and only written by the
			// single writeTag call at the end.
			tag.clear();
			
			print("<td>\n");
			
			tag.append("<span");
			tag.append(" style='cursor:pointer;cursor:hand;'");
			// The popup's sourceId is set to this tag's id, so the id given here has to match the
			// id of the input field the popup writes back to.
			tag.append(" onclick=\"createPopupWindow(").append('\'').append(WebView.colorPickerView.getPathName()).append("','ColorPicker','350','370')")
			   .append(".sourceId='").append(id).append("'; return false;\"");
			if (getTitle() != null) {
				tag.append(" title=\"" + getTitle() + "\"");
			}
			tag.append(">");
			tag.append("<img ");
			// The quote-safe helper is used for the image URL because it holds query-string
			// characters.
			tag.addQuoteSafeAttribute("src","/images/button?width=25&height=24&image=colorpicker.png&text=");
			tag.append(" alt='[Color Picker]'");
			tag.append(" border=0");
			tag.append(" style='vertical-align: middle;'");
			tag.append("/>");
			tag.append("</span>\n");
			
			// End the cell:
			tag.append("</td><td width=20>&nbsp;</td>\n");
		}
		
		// Add the color show area:
		if (includeColorShowArea) {
			// The swatch cell id is the id plus "Swatch", so with an id of "bg" the cell is
			// "bgSwatch".
			tag.append("<td width='40' id='" + getSwatchId() + "' ");
			tag.append(" style='border: 1px solid black;");
			// Prefers the value held by the embedded input field; falls back to this tag's own
			// value when the field was skipped or is empty, and leaves out the background when
			// neither is set.
			if (inputField.getValue() != null && inputField.getValue().length() > 0) {
				tag.append(" background-color: " + inputField.getValue());
			}else if (value != null && value.length() > 0) {
				tag.append(" background-color: " + value);
			}
			tag.append("'"); // end style
			// The swatch only opens the popup when the button is shown too; unlike the button, its
			// onclick does not return false.
			if (includeColorPickerButton) {
				tag.append(" onclick=\"createPopupWindow(")
				   .append('\'').append(WebView.colorPickerView.getPathName())
					.append("','ColorPicker','350','370')")
					 .append(".sourceId='")
					 .append(id)
					 .append("';\"");
			}
			
			tag.append(">\n");
			
			tag.append("<br>\n");
			
			tag.append("</td>\n");
		}
		
		tag.append("</tr>\n");
		tag.append("</table>\n");
		// Flushes everything buffered since the button section in one write.
		writeTag();
		
		return EVAL_PAGE;
	}
	
	
	// End methods overrides for BaseTag
	
	
	/**
	 * Returns the extended ID to use for the embedded PopupWindow.
	 * 
	 * @return	Returns the ID of this control with "Picker" appended.
	 */
	public String getPickerId() {
		// With an id of "bg" this returns "bgPicker"; it is built from the id alone.
		return id + "Picker";
	}
	
	
	/**
	 * Returns the extended ID to use for the embedded swatch area, that just shows the color.
	 * 
	 * @return	Returns the extended ID to use for the embedded swatch area, that just shows the color.
	 */
	public String getSwatchId() {
		return id + "Swatch";
	}
	
	
	/**
	 * Returns the name of the field used as the display/input for the color, which is also used in the submitted form.
	 * 
	 * @return	Returns the name of the field used as the display/input for the color, which is also used in the submitted form.
	 */
	public String getName() {
		return name;
	}
	
	
	/**
	 * Sets the name of the field used as the display/input for the color, which is also used in the submitted form.
	 * 
	 * @param 	name	Sets the name of the field used as the display/input for the color, which is also used in the submitted form.
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	
	/**
	 * Returns the value of the color currently represented by this color picker.
	 * 
	 * @return	value	The value of the color currently represented by this color picker.
	 */
	public String getValue() {
		return value;
	}
	
	
	/**
	 * Sets the value of the color currently represented by this color picker.
	 * 
	 * @param 	value	The value of the color currently represented by this color picker.
	 */
	public void setValue(String value) {
		this.value = value;
	}
	
	
	/**
	 * Returns whether or not to include the text input field of the color picker, so the user can change the value directly.
	 * 
	 * @return	Returns whether or not to include the text input field of the color picker, so the user can change the value directly.
	 */
	public boolean isIncludeInputField() {
		return this.includeInputField;
	}
	
	
	/**
	 * Set whether or not to include the text input field of the color picker, so the user can change the value directly.
	 * 
	 * @param 	includeInputField	Set whether or not to include the text input field of the color picker, so the user can change the value directly.
	 */
	public void setIncludeInputField(boolean includeInputField) {
		this.includeInputField = includeInputField;
	}
	
	
	/**
	 * Returns whether or not to include the button which opens up the popup window for selecting the color.
	 * 
	 * @return	Returns whether or not to include the button which opens up the popup window for selecting the color.
	 */
	public boolean isIncludeColorPickerButton() {
		return this.includeColorPickerButton;
	}
	
	
	/**
	 * Sets whether or not to include the button which opens up the popup window for selecting the color.
	 * 
	 * @param 	includeColorPickerButton	Sets whether or not to include the button which opens up the popup window for selecting the color.
	 */
	public void setIncludeColorPickerButton(boolean includeColorPickerButton) {
		this.includeColorPickerButton = includeColorPickerButton;
	}
	
	
	/**
	 * Returns whether or not to include the area to show the actual color based on the current value.
	 * 
	 * @return	Returns whether or not to include the area to show the actual color based on the current value.
	 */
	public boolean isIncludeColorShowArea() {
		return this.includeColorShowArea;
	}
	
	
	/**
	 * Sets whether or not to include the area to show the actual color based on the current value.
	 * 
	 * @param 	includeColorShowArea	Sets whether or not to include the area to show the actual color based on the current value.
	 */
	public void setIncludeColorShowArea(boolean includeColorShowArea) {
		this.includeColorShowArea = includeColorShowArea;
	}

	
}
