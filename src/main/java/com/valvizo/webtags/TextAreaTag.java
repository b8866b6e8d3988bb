/*
 * Renders an HTML textarea tied to an enclosing form tag. doStartTag registers the field, writes
 * the opening tag, and asks the form for the value to show. It prints that value HTML-escaped,
 * then decides whether the tag body is also output. doEndTag closes the element.
 */
package com.valvizo.webtags;

import com.valvizo.util.StrUtil;

import java.io.Serializable;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TextAreaTag extends ValviZoBaseTag implements Serializable
{
   private static final long serialVersionUID = -1964567731341717992L;

   public static final Logger log = LoggerFactory.getLogger(TextAreaTag.class);

   private String name;
   private String value;

   private int rows;
   private int cols;

   public TextAreaTag()
   {
      init();
   }

   @Override
   public String getTagName() { return "textarea"; }

   @Override
   public void setPageContext(PageContext pageContext)
   {
      super.setPageContext(pageContext);
      init();
   }

   private void init()
   {
      name = null;
      value = null;
      // Default size is 3 rows by 40 columns, reapplied on every page context.
      rows = 3;
      cols = 40;
   }

   @Override
   public int doStartTag()
   {
      startTag();

      FormTag formTag = getParentForm();
      final int trackingNo = formTag.trackFieldUse(name);

      addAttribute("name", name);

      // A rows or cols value of zero or less leaves that attribute out, so setRows(0) writes no
      // rows attribute.
      if (rows > 0)
      {
         addAttribute("rows", Integer.toString(rows));
      }
      if (cols > 0)
      {
         addAttribute("cols", Integer.toString(cols));
      }

      if(!isExcludeChangeCheck()) setIncludeInOnchange("if (window.onFormModified) window.onFormModified();");

      addBaseAttributes();

      endTag();

      value = formTag.getValueToUse(name, value, trackingNo);
      // Mapping null to "" keeps escapeHtml from being called on null, which would fail on
      // text.length().
      if (value == null)
      {
         value = "";
      }

      print(escapeHtml(value));

      // The body is skipped when the form is returning to a previous page or the value is
      // non-empty. For example, a value of "abc" gives SKIP_BODY, while "" on a fresh page
      // includes the body as the content.
      return (formTag.isReturningToPreviousPage() || !StrUtil.isEmpty(value)) ? SKIP_BODY : EVAL_BODY_INCLUDE;
   }

   @Override
   public int doEndTag() throws JspException
   {
      writeClosingTag();
      return EVAL_PAGE;
   }

   /**
    * Replaces &, <, >, double quote and single quote with entities, so "a<b" becomes "a&lt;b".
    */
   private static String escapeHtml(String text)
   {
      StringBuilder sb = new StringBuilder(text.length());
      for (int i = 0; i < text.length(); i++)
      {
         char c = text.charAt(i);
         switch (c)
         {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
         }
      }
      return sb.toString();
   }

   public String getName() { return name; }
   public void setName(String name) { this.name = name; }

   public String getValue() { return value; }
   public void setValue(String value) { this.value = value; }

   public int getRows() { return rows; }
   public void setRows(int rows) { this.rows = rows; }

   public int getCols() { return cols; }
   public void setCols(int cols) { this.cols = cols; }
}
