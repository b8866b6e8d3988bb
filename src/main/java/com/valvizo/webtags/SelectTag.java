/*
 * Renders an HTML select element that belongs to an enclosing form tag. Each page context resets
 * the fields through init, and setters then fill them from the page. doStartTag registers the
 * field name with the parent form and writes the opening tag with its attributes. It then replaces
 * selectedValue with the value the form resolves for that field. The body is included between the
 * tags, and doEndTag writes the closing tag.
 */
package com.valvizo.webtags;

import java.io.Serializable;

import javax.servlet.jsp.PageContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelectTag extends ValviZoBaseTag implements Serializable
{
   private static final long serialVersionUID = 3947342138041539763L;

   public static final Logger log = LoggerFactory.getLogger(SelectTag.class);

   private String name = null;

   private String selectedValue = null;

   private String size = null;

   /**
    * A value of -1 means no tabindex attribute is written; any value of 0 or more is emitted.
    */
   private int tabindex;

   private boolean multiple = false;

   public SelectTag()
   {
      init();
   }

   @Override
   public String getTagName()
   {
      return "select";
   }

   @Override
   public void setPageContext(PageContext pageContext)
   {
      super.setPageContext(pageContext);
      // Resets the fields when a handler instance is given a new page context, so values from an
      // earlier use do not carry over into this one.
      init();
   }

   private void init()
   {
      name = null;
      selectedValue = null;
      size = null;
      tabindex = -1;
   }

   @Override
   public int doStartTag()
   {
      startTag();

      FormTag formTag = getParentForm();
      // The form returns a number for this use of the field name, and that number is passed back
      // to getValueToUse once the opening tag has been written.
      final int trackingNo = formTag.trackFieldUse(name);

      addAttribute("name", name);

      addAttribute("size", size);

      // When change checking is not excluded, the select's onchange calls window.onFormModified if
      // the page defines it.
      if(!isExcludeChangeCheck()) setIncludeInOnchange("if (window.onFormModified) window.onFormModified();");

      if (multiple) tag.append(" multiple");

      // For example, a tabindex of 2 appends " tabindex='2'", while the default of -1 appends
      // nothing.
      if (tabindex > -1) tag.append(" tabindex='").append(tabindex).append('\'');

      addBaseAttributes();

      endTag();

      // The form's chosen value overwrites the value from the setter and is what getSelectedValue
      // returns afterwards.
      selectedValue = formTag.getValueToUse(name, selectedValue, trackingNo);

      return EVAL_BODY_INCLUDE;
   }

   @Override
   public int doEndTag()
   {
      writeClosingTag();
      return EVAL_PAGE;
   }

   public String getName() { return name; }
   public void setName(String name) { this.name = name; }

   public String getSelectedValue() { return selectedValue; }
   /**
    * A null argument is stored as "" rather than null, and the wrapper overloads below follow the
    * same rule.
    */
   public void setSelectedValue(String selectedValue) { this.selectedValue = selectedValue == null ? "" : selectedValue; }

   public void setSelectedValue(Integer selectedValue) { this.selectedValue = selectedValue == null ? "" : selectedValue.toString(); }
   public void setSelectedValue(Short selectedValue) { this.selectedValue = selectedValue == null ? "" : selectedValue.toString(); }
   public void setSelectedValue(Float selectedValue) { this.selectedValue = selectedValue == null ? "" : selectedValue.toString(); }
   public void setSelectedValue(Double selectedValue) { this.selectedValue = selectedValue == null ? "" : selectedValue.toString(); }
   public void setSelectedValue(Boolean selectedValue) { this.selectedValue = selectedValue == null ? "" : selectedValue.toString(); }
   public void setSelectedValue(Character selectedValue) { this.selectedValue = selectedValue == null ? "" : selectedValue.toString(); }
   public void setSelectedValue(Long selectedValue) { this.selectedValue = selectedValue == null ? "" : selectedValue.toString(); }

   /**
    * Primitives are converted with String.valueOf, so 5 becomes "5" and true becomes "true".
    */
   public void setSelectedValue(boolean selectedValue) {this.selectedValue = String.valueOf(selectedValue);}
   public void setSelectedValue(int selectedValue) {this.selectedValue = String.valueOf(selectedValue);}
   public void setSelectedValue(short selectedValue) {this.selectedValue = String.valueOf(selectedValue);}
   public void setSelectedValue(long selectedValue) {this.selectedValue = String.valueOf(selectedValue);}
   public void setSelectedValue(float selectedValue) {this.selectedValue = String.valueOf(selectedValue);}
   public void setSelectedValue(double selectedValue) {this.selectedValue = String.valueOf(selectedValue);}

   public String getSize() { return size; }
   public void setSize(String size) { this.size = size; }

   public boolean isMultiple() { return multiple; }
   public void setMultiple(boolean multiple) { this.multiple = multiple; }

   public int getTabindex() { return tabindex; }
   public void setTabindex(int tabindex) { this.tabindex = tabindex; }
}
