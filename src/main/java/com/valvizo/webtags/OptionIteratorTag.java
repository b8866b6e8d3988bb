/*
 * Writes one option element for each element of an iterator inside an enclosing SelectTag. A
 * single OptionTag on the same writer is reused for every element. For each element, the value and
 * text templates are resolved against its properties by StrUtil.resolveProperties, using the
 * option-iterator marker pattern, while wordForSelected and selected are passed on unchanged. The
 * tag's own body is never evaluated.
 */
package com.valvizo.webtags;

import com.valvizo.types.RegExPattern;
import com.valvizo.util.StrUtil;

import java.io.Serializable;
import java.util.Iterator;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OptionIteratorTag
	extends ValviZoBaseTag
	implements Serializable
{
	private static final long serialVersionUID = -752018055906415552L;
	private static Logger log = LoggerFactory.getLogger(OptionIteratorTag.class);
	
	private Iterator iterator = null;
	private String value = null;
	private String text = null;
	private String wordForSelected = null;
	private String selected = null;
	
	public OptionIteratorTag(){
		init();
	}
	
	@Override
	public void setPageContext(PageContext pageContext) {
		super.setPageContext(pageContext);
		init();
	}
	
	/**
	 * Runs at construction and on each setPageContext, so the iterator and templates from a
	 * previous use are cleared.
	 */
	private void init(){
		iterator = null;
		value = null;
		text = null;
		wordForSelected = null;
	}
	
	@Override
	public int doStartTag()
		throws JspTagException
	{
		// get the parent tag
		SelectTag selectTag = (SelectTag)findAncestorWithClass(this, SelectTag.class);
		if(selectTag == null){
			// The SelectTag ancestor is required; without it no option is written.
			throw new JspTagException(SelectTag.class + " must be the parent tag of " + getClass());
		}
		OptionTag optionTag = new OptionTag(getJspWriter());
		// Setting the parent lets the child's own ancestor lookup find the same SelectTag and its
		// selected value.
		optionTag.setParent(selectTag);
		// The iterator is consumed here; once the loop ends it is exhausted and cannot be rendered
		// again.
		while(iterator.hasNext()){
			Object bean = iterator.next();
			try{
				optionTag.setValue(StrUtil.resolveProperties(bean, value, RegExPattern.OPTION_ITERATOR_MARKER));
				optionTag.setText(StrUtil.resolveProperties(bean, text, RegExPattern.OPTION_ITERATOR_MARKER));
				optionTag.setWordForSelected(wordForSelected);
				optionTag.setSelected(selected);
				optionTag.doStartTag();
				optionTag.doEndTag();
			}
			catch(Exception ex){
				log.info("Error writing option list", ex);
				// A failing element gets a placeholder option, and the loop goes on with the next
				// one.
				print("<option value=''>Error writing option list</option>");
			}
		}
		return Tag.SKIP_BODY;
	}
	
	@Override
	public int doEndTag()
	{
	    return Tag.EVAL_PAGE;
	}

	public Iterator getIterator() {
		return iterator;
	}

	public void setIterator(Iterator iterator) {
		this.iterator = iterator;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		// A null template is stored as an empty string.
		this.value = (value==null? "" : value); //Value set cannot be null.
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
