package com.valvizo.webtags;

import java.io.Serializable;

import javax.servlet.jsp.PageContext;

/**
 * JSP tag that writes a form input field. Like the select and text area tags, it marks the form
 * modified on change and, when the dispatcher returns to the previous page, shows the value the
 * user posted instead of the one given.
 */
public class InputTag extends ValviZoBaseTag implements Serializable
{
   private static final long serialVersionUID = 4719512033405263177L;

   private String name;
   private String type;
   private String value;
   private String size;
   private String maxlength;

   public InputTag()
   {
      // init runs here and again in setPageContext, so a reused instance starts over with type
      // "text" and every other attribute null.
      init();
   }

   @Override
   public String getTagName() { return "input"; }

   @Override
   public void setPageContext(PageContext pageContext)
   {
      super.setPageContext(pageContext);
      init();
   }

   private void init()
   {
      name = null;
      type = "text";
      value = null;
      size = null;
      maxlength = null;
   }

   @Override
   public int doStartTag()
   {
      startTag();

      FormTag formTag = getParentForm();
      // If getParentForm returns null, this throws NullPointerException, so the tag has to be
      // nested in a form tag.
      final int trackingNo = formTag.trackFieldUse(name);

      addAttribute("type", type);
      addAttribute("name", name);
      addValueAttribute(formTag.getValueToUse(name, value, trackingNo));
      addAttribute("size", size);
      addAttribute("maxlength", maxlength);

      if(!isExcludeChangeCheck()) setIncludeInOnchange(FORMFIELD_ONCHANGE);

      addBaseAttributes();

      // The element is self-closing, which is why any tag body is skipped.
      tag.append("/>");
      writeTag();

      return SKIP_BODY;
   }

   @Override
   public int doEndTag()
   {
      return EVAL_PAGE;
   }

   public String getName() { return name; }
   public void setName(String name) { this.name = name; }

   public String getType() { return type; }
   public void setType(String type) { this.type = type; }

   public String getValue() { return value; }
   public void setValue(String value) { this.value = value; }

   public String getSize() { return size; }
   public void setSize(String size) { this.size = size; }

   public String getMaxlength() { return maxlength; }
   public void setMaxlength(String maxlength) { this.maxlength = maxlength; }
}
