/*
 * Writes one HTML option element, which must sit inside a SelectTag. doStartTag uses the base
 * tag's buffer to add the value and common attributes. It marks the option selected when its value
 * matches the select's selected value, or when its own selected attribute is anything but "false".
 * It then writes either the given text or, if the text is empty, lets the body supply the label.
 * doEndTag writes the closing tag, and every setValue overload stores a string, with null becoming
 * empty.
 */
package com.valvizo.webtags;

import com.valvizo.util.StrUtil;

import java.io.Serializable;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OptionTag
	extends ValviZoBaseTag
	implements Serializable
{
	private static final long serialVersionUID = -1611249487454084124L;
	private static Logger log = LoggerFactory.getLogger(OptionTag.class);

	private String value = null;
	private String text = null;
	private String wordForSelected = null;
	private String selected = null;
	
	public OptionTag(){
		init();
	}
	public OptionTag(JspWriter jspWriter){
		super(jspWriter);
		init();
	}
	
	@Override
	public void setPageContext(PageContext pageContext) {
		super.setPageContext(pageContext);
		init();
	}
	
	/**
	 * Runs at construction and on each setPageContext, so no attribute from a previous use carries
	 * over.
	 */
	private void init(){
		value = null;
		text = null;
		wordForSelected = null;
		selected = null;
	}

	@Override
	public String getTagName(){
		return "option";
	}	

	@Override
	public int doStartTag()
		throws JspTagException
	{
		// The ancestor supplies the selected value that decides the selected attribute.
		SelectTag selectTag = (SelectTag)findAncestorWithClass(this, SelectTag.class);
		if(selectTag == null){
			throw new JspTagException(SelectTag.class + " must be the parent tag of " + getClass());
		}
		
		startTag();
		
		// the value attribute is always written, so provide a default if necessary
		if(value == null){
			// A null value is written as an empty value attribute.
			value = "";
		}
		addValueAttribute(value);
		
		addBaseAttributes();

		// is this selected?
		String selectedValue = selectTag.getSelectedValue();
		// A value match wins whatever the selected attribute says. Otherwise selected="FALSE" or
		// "false" leaves the option unselected, while any other non-null text, such as "yes",
		// selects it.
		if(selectedValue != null && selectedValue.equals(value)){
            tag.append(" selected");
		}
        else if(selected != null) {
            if(!selected.equalsIgnoreCase(Boolean.FALSE.toString())){
                tag.append(" selected");
            }
		}

		tag.append(">");
		
		// are there are any values?
		if(!StrUtil.isEmpty(text)){
		
			// has this value already been selected?
            if(selectedValue != null && selectedValue.equals(value) && wordForSelected != null) {
				// Example: text "Red" with wordForSelected "(current)" becomes "Red (current)".
				// This only happens on a value match, not when the option is selected through the
				// selected attribute.
				tag.append(text + ' ' + wordForSelected);
			}else{
				tag.append(text);
			}
		}
		writeTag();
		if(!StrUtil.isEmpty(text)){
			// With text present, any body is skipped; otherwise the body is included so that it
			// can supply the label.
			return Tag.SKIP_BODY;
		}
		return Tag.EVAL_BODY_INCLUDE;
	}


	@Override
	public int doEndTag()
	{
		// The closing tag is written in both cases, after the text or after the included body.
		writeClosingTag();
	    return Tag.EVAL_PAGE;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		// The boxed overloads below follow the same rule: null becomes "" and anything else
		// becomes its toString text.
		this.value = (value==null? "" : value); //Value set cannot be null.
	}
	public void setValue(Integer value) {
		this.value = (value==null? "" : value.toString()); //Value set cannot be null.
	}
	public void setValue(Short value) {
		this.value = (value==null? "" : value.toString()); //Value set cannot be null.
	}
	public void setValue(Float value) {
		this.value = (value==null? "" : value.toString()); //Value set cannot be null.
	}
	public void setValue(Double value) {
		this.value = (value==null? "" : value.toString()); //Value set cannot be null.
	}
	public void setValue(Boolean value) {
		this.value = (value==null? "" : value.toString()); //Value set cannot be null.
	}
	public void setValue(Character value) {
		this.value = (value==null? "" : value.toString()); //Value set cannot be null.
	}
	public void setValue(Long value) {
		this.value = (value==null? "" : value.toString()); //Value set cannot be null.
	}

	public void setValue(boolean value) {
		// Primitive overloads cannot be null and store String.valueOf of the value, so true
		// becomes "true".
		this.value = String.valueOf(value);
	}
	public void setValue(int value) {
		this.value = String.valueOf(value);
	}
	public void setValue(short value) {
		this.value = String.valueOf(value);
	}
	public void setValue(long value) {
		this.value = String.valueOf(value);
	}
	public void setValue(float value) {
		this.value = String.valueOf(value);
	}
	public void setValue(double value) {
		this.value = String.valueOf(value);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

    public String getWordForSelected() {
        return wordForSelected;
    }

    public void setWordForSelected(String wordForSelected) {
        this.wordForSelected = wordForSelected;
    }

    public String getSelected() {
        return selected;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }
    
}
